/*
 * Filters the project picker by each row's "reimburser", falling back to the bill's "applier" when
 * that row is empty.
 */
package kd.fi.er.formplugin.project;

public class DailyReimburseExpEntryProjectPlugin extends ExpenseEntryProjectPlugin {

	/**
	 * 日常费用报销单，项目过滤根据分录表中报销员工
	 */
	@Override
	protected String getFilterUserPropertyName() {
		return "reimburser";
	}

	/**
	 * 日常费用报销单，按分录行获取过滤用户，不是单据申请人
	 */
	@Override
	protected Boolean isFilterUserFromEntry() {
		return  Boolean.TRUE;
	}

}
