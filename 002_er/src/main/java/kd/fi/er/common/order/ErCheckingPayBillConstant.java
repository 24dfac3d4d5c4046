/*
 * Names the er_checkingpaybill entity and its field keys as String constants used to read and
 * write payment checking records by name.
 */
package kd.fi.er.common.order;

public class ErCheckingPayBillConstant {

    public static final String ENTITY_NAME = "er_checkingpaybill";

    public static final String ID = "id";

    public static final String PERIOD="period";    //对账期间

    public static final String COMPANY="company"; //公司

    public static final String SERVER="server"; //事务类型

    public static final String OPERATION_TYPE ="operationtype";  //业务类型

    /**
     * The total key here is "totalamount_head", unlike the plain "totalamount" used by the order
     * and checking bill constants. Code shared across these entities cannot reuse a single key for
     * the total.
     */
    public static final String TOTAL_AMOUNT ="totalamount_head";  //金额总计

    public static final String PAYAMOUNT ="payamount";  //支付总计

    public static final String CURRENCY ="currency"; //币别

    public static final String PAYBILL_NUM ="paybillnum";   //支付账号

    public static final String ORDER_FORM_ID="orderformid";   //订单客户端

    public static final String HAPPEND_DATE ="happenddate";   //发生日期

    public static final String BANK_ACCOUNT ="bankaccount";   //银行账号

    public static final String BANK_NAME ="bankname";    //银行名称

    /**
     * Holds the key of the payment checking write-back field, kept apart from the amount and
     * account keys above.
     */
    public static final String PAYBILL_WRITE_BACK = "paybillwriteback";  //支付对账回写

}
