package kd.fi.er.business.task.report;

import kd.bos.dataentity.resource.ResManager;

/*
 * 员工为主体,费用为拆分行, 对公报销单表
 * */
public class PublicreimbursebillSyncData extends DailyreimbursebillSyncData {

	/**
	 * The same rows as the daily reimbursement's: the public reimbursement has the same head and expense line fields.
	 */
	@Override
	protected String getBillType() {
		return "er_publicreimbursebill";
	}

	@Override
	protected String getSql() {
		// The search text must match the base SQL character for character, quotes included.
		// Otherwise the rows keep the daily bill type.
		return super.getSql().replace("'er_dailyreimbursebill' as billtype", "'er_publicreimbursebill' as billtype");
	}

	@Override
	protected String getBillName() {
		return ResManager.loadKDString("对公报销单",
				"PublicreimbursebillSyncData_0", "fi-er-business",
				new Object[0]);
	}
}
