/*
 * Lists the field keys of the er_allorderbill entity as String constants for code that loads or
 * saves those records by name.
 */
package kd.fi.er.common.order;

/**
 * 差旅订单(后台)
 */
public class ErAllOrderBillConstant {

    public static final String ENTITY_NAME = "er_allorderbill";

    public static final String ID = "id";

    public static final String ORDER_NUM="ordernum";    //订单人

    public static final String OA_BILL_NUM="oabillnum"; //OA申请单

    public static final String TOTAL_AMOUNT="totalamount"; //总金额

    public static final String ORDER_ID="orderid"; //订单号id

    public static final String SERVER="server";    //事务类型

    public static final String ORDER_DATE="orderdate"; //下单日期

    public static final String OPERATION_TYPE ="operationtype";  //返回类型

    public static final String INVOICE_ID ="invoiceid"; //发票id

    /**
     * "expcommitcomnum" is also OrderBaseCons.BEAR_COST_COMPANY and
     * ErInvoiceOrderBillConstant.EXPCOMPANY, so renaming that field touches all three classes.
     */
    public static final String EXPCOMMIT_COM_NUM ="expcommitcomnum"; //公司承担金额

    public static final String EXPCOMMIT_DEP_NUM ="expcommitdepnum"; //部门承担金额

    /**
     * ISAPPROVE and IS_APPPROVE both hold "isapprove", so either name reaches the same field.
     * Changing one without the other would split them.
     */
    public static final String ISAPPROVE ="isapprove"; //是否审核通过

    public static final String APPLY_COMPANY ="company";//公司

    public static final String PAY_BILL_NUM="paybillnum"; //支付单号

    public static final String HAPPEND_DATE="happenddate"; //发生日期

    public static final String IS_REIMBURSE = "isreimburse"; //是否关联报销单

    public static final String ORDER_FORM_ID = "orderformid"; //订单客户端

    public static final String IS_APPPROVE = "isapprove"; //是否审核通过

    /**
     * Uses the same key as ErAllCheckingBillConstant.CHECKINGPAYID, so order rows and checking
     * rows carry the payment id under one field name.
     */
    public static final String CHECKINGPAYID = "checkingpayid"; //支付对账单Id

    public static final String ISDEDUCTIBLE = "isdeductible";    //是否可以抵扣

    public static final String ISCONFIRM = "isconfirm"; //确认单确认

    public static final String REIMBURSENUM ="reimbursenum"; //报销金额
}
