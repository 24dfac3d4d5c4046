/*
 * Provides the shared set of field keys for trip reimbursement bills. Write-off roles map onto
 * trip-entry and loan-clearing columns fixed in the private constructor.
 */
package kd.fi.er.common.field.writeoffmoney;

public class TripReimburseWriteOffFields extends WriteOffFields {
	
	private static WriteOffFields instance = new TripReimburseWriteOffFields();
	
	public static final WriteOffFields getInstance(){
		return instance;
	}
	
	private TripReimburseWriteOffFields(){
		
		// Quote type, change rate and expense amount keys are left null for this bill type.
		loanClearKey = "clearloanentry";
		//行程信息
		entryKey = "tripentry";//费用字段标志
		entryCurrencyKey = "tripcurrency";//币别
		loanClearCurrencyKey="loancurrency";
		entryExchangerateKey = "tripexchangerate";//汇率
		approveAmtOriKey = "tripapporiamount";//审批金额(原币)
		approveAmtKey = "tripappamount";//审批金额(本位币)
		checkAmtOriKey = "loanclearoriamount";//借款核销本次冲账合计金额(原币)
		checkAmtKey = "loanclearamount";//借款核销本次冲账合计金额(本位币)
		loanBalanceOriAmtkey = "loanoribalanceamount";//借款核销剩余冲账金额(原币)
		loanBalanceAmtkey="loanaccbalanceamount";//借款核销剩余冲账金额(本位币)
		encashAmtKey="encashamount";//兑现金额(本位币)
	}

}
