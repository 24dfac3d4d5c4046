/*
 * Names the daily apply bill page er_dailyapplybill and its field keys: header amounts, loanable
 * amounts at bill and row level, dates, and three available-amount keys. The row keys
 * canloanamount and canloancurramount carry no bill prefix, unlike billcanloanamount.
 */
package kd.fi.er.common.constant;

public class ApplyBillPageConstant {

	/**
	 * Same value as BasePageConstant.ER_DAILYAPPLYBILL, so both constants name one page.
	 */
	public static final String PAGE_ID = "er_dailyapplybill";

	// 申请金额
	public static final String APPLY_AMOUNT = "applyamount";

	// 审批金额
	public static final String APPROVEA_MOUNT = "approveamount";

	// 抵借款金额
	public static final String BALANCE_AMOUNT = "balanceamount";

	// 借款单可借款金额
	public static final String BILL_CANLOANAMOUNT = "billcanloanamount";

	// 借款单行可借款金额
	public static final String ENTRY_CANLOANAMOUNT = "canloanamount";

	// 借款单行费用标准币可借款金额
	public static final String ENTRY_CANLOANCURRAMOUNT = "canloancurramount";
	
	// 借款公司
	public static final String REIMBURSECONTROLCOMANY = "reimbursecontrolcomany";

	// 单据头费用项目
	public static final String HEADEXPENSEITEM = "headexpenseitem";
	
	// 生效日期
	public static final String EFFECTIVEDATE = "effectivedate";
	
	// 到期日期
	public static final String DUEDATE = "duedate";

    /*****************市/专票****************/
    //本单位可用金额
    public static final String ORI_EXP_CAN_CONTRACT_AMOUNT = "oriexpcancontractamount";
    //报销单位可用金额
    public static final String EXP_CAN_CONTRACT_AMOUNT = "expcancontractamount";
    //项目类型可用金额
    public static final String CAN_CONTRACT_AMOUNT = "cancontractamount";
}
