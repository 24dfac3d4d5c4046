/*
 * Provides the shared set of field keys for the contract entries of public bills, filled in once
 * by the private constructor and read through getInstance.
 */
package kd.fi.er.common.field.writeoffmoney;

public class PublicContractWriteOffFields extends WriteOffFields {

	private static PublicContractWriteOffFields instance = new PublicContractWriteOffFields();
	
	/**
	 * No loan-clearing, balance or encash key is set, so those fields stay null.
	 */
	private PublicContractWriteOffFields(){	
		entryKey = "contractentry";
		entryCurrencyKey = "contractexpcurrency";
		entryExchangerateKey = "contractexpchangerate";
		entryQuoteTypeKey = "contractexpquotetype";
		approveAmtOriKey = "contractcanamount";
		approveAmtKey = "contractcurrcanamount";
		checkAmtOriKey = "contractwriteoff";
		checkAmtKey = "contractcurrwriteoff";
		expAmountKey = "expeapprovecurramount";
	}

	public static PublicContractWriteOffFields getInstance(){
		return instance;
	}
	
}
