/*
 * Holds the field keys of project write-off entries in one eagerly built shared instance. The
 * private constructor fills the inherited public fields, and callers reach them through
 * getInstance.
 */
package kd.fi.er.common.field.writeoffmoney;

public class ContractProjectWriteOffFields extends WriteOffFields {

	private static ContractProjectWriteOffFields instance = new ContractProjectWriteOffFields();
	
	private ContractProjectWriteOffFields(){	
		
		entryKey = "projectentryentity";
		entryCurrencyKey = "projectcurrency";
		entryExchangerateKey = "projectchangerate";
		entryQuoteTypeKey = "projectquotetype";
		approveAmtOriKey = "oriprojectcanamount";
		approveAmtKey = "projectcanamount";
		checkAmtOriKey = "oriprojectwriteoffamount";
		checkAmtKey = "projectwriteoffamount";
		// Same key as entryExchangerateKey. The loan, balance and encash keys are never set here
		// and stay null.
		entryChangeRateKey = "projectchangerate";
		expAmountKey = "currexpenseamount";
	}
	
	public static ContractProjectWriteOffFields getInstance(){
		return instance;
	}
	
}
