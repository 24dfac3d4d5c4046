/*
 * Provides the shared set of field keys for withholding write-offs. The expense-entry keys match
 * the daily reimbursement ones, while the clearing, currency and amount keys point at withholding
 * columns.
 */
package kd.fi.er.common.field.writeoffmoney;

public class WithholdingWriteFields extends WriteOffFields {
	private static WriteOffFields instance = new WithholdingWriteFields();
	
	public static final WriteOffFields getInstance(){
		return instance;
	}
	
	private WithholdingWriteFields(){
		// Quote type, change rate and expense amount keys stay null.
		loanClearKey = "withholdingentry";
		entryKey = "expenseentryentity";//费用字段标志
		entryCurrencyKey = "entrycurrency";//币别
		loanClearCurrencyKey="whcurrency";
		entryExchangerateKey = "exchangerate";//汇率
		approveAmtKey = "expeapprovecurramount";//审批金额(本位币)
		approveAmtOriKey = "expeapproveamount";//审批金额(原币)
		checkAmtOriKey = "whbursedamount";//本次冲账合计金额(原币)
		checkAmtKey = "whbursedcurramount";//本次冲账合计金额(本位币)
		loanBalanceOriAmtkey = "orgiwhbalanceamount";//剩余冲账金额(原币)
		loanBalanceAmtkey="whbalanceamount";//剩余冲账金额(本位币)
		encashAmtKey="payamount";//兑现金额(本位币)
	}

}
