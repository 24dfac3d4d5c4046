/*
 * Pool-to-daily-reimbursement variant: it gives the base class the target entity number and a cost
 * department id of 0.
 */
package kd.fi.er.formplugin.pool.botp;

/**
 * 费用池转日常费用报销单插件
 *
 */
public class ReimPoolToDailyReimburseBotpPlugin extends AbstractReimPoolToReimburseBotpPlugin {

	@Override
	protected String getNumber() {
		return "er_dailyreimbursebill";
	}

	@Override
	protected long getCostDeptPkId() {
		return 0L;
	}
}
