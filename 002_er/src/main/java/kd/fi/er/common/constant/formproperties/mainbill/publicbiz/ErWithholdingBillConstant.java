/*
 * Four field keys for the withholding bill; two of them repeat prepayment bill values,
 * expenseentryentity and wbsrcbillid.
 */
package kd.fi.er.common.constant.formproperties.mainbill.publicbiz;

public class ErWithholdingBillConstant {
	public static final String ISDOWNBILL = "isdownbill";
	public static final String ISWRITEOFF = "iswriteoff";
	public static final String EXPE_ENTRY_ENTITY = "expenseentryentity";
	public static final String SOURCEBILLID = "wbsrcbillid";
}
