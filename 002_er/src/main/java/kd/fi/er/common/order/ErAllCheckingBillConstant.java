/*
 * Collects the field keys of the er_allcheckingbill entity as String constants, so code that reads
 * or writes those records by key shares one spelling.
 */
package kd.fi.er.common.order;

public class ErAllCheckingBillConstant {

    public static final String ENTITY_NAME = "er_allcheckingbill";

    public static final String ID = "id";

    public static final String ORDER_NUM="ordernum";    //预定人

    public static final String OA_BILL_NUM="oabillnum"; //OA申请单

    public static final String TOTAL_AMOUNT="totalamount"; //总金额

    public static final String CHECKING_ID="checkingid"; //对账单主键

    public static final String SERVER="server";    //事务类型

    public static final String ORDER_DATE="orderdate"; //预定日期

    public static final String OPERATION_TYPE ="operationtype";  //返回类型

    /**
     * APPLY_COMPANY holds the plain key "company", the same key the other bill constant classes
     * here use for their company field.
     */
    public static final String APPLY_COMPANY ="company";//公司

    public static final String PAY_BILL_NUM="paybillnum"; //支付单号

    public static final String HAPPEND_DATE="happenddate"; //发生日期

    public static final String CHECKING_FORM_ID="checkingformid"; //对账单客户端

    /**
     * Shares the key "checkingpayid" with ErAllOrderBillConstant.CHECKINGPAYID, so both entities
     * name the payment detail id field identically.
     */
    public static final String CHECKINGPAYID="checkingpayid";//支付明细主键

}
