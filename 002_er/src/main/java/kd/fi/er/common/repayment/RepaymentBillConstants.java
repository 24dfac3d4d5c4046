/*
 * Collects, as public constants, the string key of the repayment bill form (PAGE_ID) and the keys
 * of its header and entry fields. Code that reads or writes that bill then refers to each field
 * through one shared name. The class holds no state and no methods, so changing a value here
 * changes every lookup that uses the constant.
 */
package kd.fi.er.common.repayment;

public class RepaymentBillConstants {

    public static final String PAGE_ID = "er_repaymentbill";

    public static final String CURRENCY = "currency";
    public static final String AMOUNT = "amount";
    public static final String TOTALNOTACTRECAMT = "totalnotactrecamt";
    public static final String APPROVEAMOUNT = "approveamount";
    public static final String ISGENERATE_RECEIPT = "isgenerate_receipt";
    public static final String RECEIPTBILLNO = "receiptbillno";

    public static final String BILLSTATUS = "billstatus";

    /**
     * Key of the repayment entry; the ENTRY_-prefixed constants that follow are grouped under it.
     */
    public static final String ENTRY_ID_REPAYMENTENTRY = "repaymententry";
    public static final String ENTRY_RELATIONLOANBILL = "relationloanbill";
    public static final String ENTRY_ORIREPAYAMOUNT = "orirepayamount";
    public static final String ENTRY_SOURCEEXCHANGERATE = "sourceexchangerate";
    public static final String ENTRY_REPAYEXCHANGERATE = "repayexchangerate";
    public static final String ENTRY_REPAYAMOUNT = "repayamount";
    public static final String ENTRY_REVERREPAYAMOUNT_ORI = "reverseorirepayamount";
    public static final String ENTRY_REVERREPAYAMOUNT = "reverserepayamount";
    public static final String ENTRY_REVERSECURRENCY = "reversecurrency";
    public static final String ENTRY_TOTALLOANAMOUNT = "totalloanamount";
    public static final String ENTRY_ORIREPAYAPPROVEAMOUNT = "orirepayapproveamount";
    public static final String ENTRY_REPAYAPPROVEAMOUNT = "repayapproveamount";
    //账户币种
    public static final String ENTRY_ACCOUNTCURRENCY = "accountcurrency";
    //详细汇率类型
    public static final String ENTRY_DETAILQUOTETYPE = "detailquotetype";
}
