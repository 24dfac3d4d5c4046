/*
 * Points the project handling at the "expenseentryentity" entry rows.
 */
package kd.fi.er.formplugin.project;

/**
 * 报销单项目
 */
public class ExpenseEntryProjectPlugin extends AbstractEntryProjectPlugin {

	@Override
	protected String getEntryNumOfProject() {
		return "expenseentryentity";
	}

}
