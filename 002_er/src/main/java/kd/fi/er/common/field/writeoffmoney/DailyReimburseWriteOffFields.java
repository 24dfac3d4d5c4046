/*
 * Provides the shared set of field keys for daily reimbursement bills. Each write-off role maps
 * onto an expense-entry or loan-clearing column, set once in the private constructor.
 */
package kd.fi.er.common.field.writeoffmoney;

public class DailyReimburseWriteOffFields extends WriteOffFields {
	
	private static WriteOffFields instance = new DailyReimburseWriteOffFields();
	
	public static final WriteOffFields getInstance(){
		return instance;
	}
	
	private DailyReimburseWriteOffFields(){
		
		// Quote type, change rate and expense amount keys are not set here and stay null.
		loanClearKey = "writeoffmoney";
		//费用信息
		entryKey = "expenseentryentity";//费用字段标志
		entryCurrencyKey = "entrycurrency";//币别
		loanClearCurrencyKey="loancurrency";
		entryExchangerateKey = "exchangerate";//汇率
		approveAmtKey = "expeapprovecurramount";//审批金额(本位币)
		approveAmtOriKey = "expeapproveamount";//审批金额(原币)
		checkAmtOriKey = "accloanamount";//借款核销本次冲账合计金额(原币)
		checkAmtKey = "curraccloanamount";//借款核销本次冲账合计金额(本位币)
		loanBalanceOriAmtkey = "loanamount";//借款核销剩余冲账金额(原币)
		loanBalanceAmtkey="currloanamount";//借款核销剩余冲账金额(本位币)
		encashAmtKey="payamount";//兑现金额(本位币)
	}

}
