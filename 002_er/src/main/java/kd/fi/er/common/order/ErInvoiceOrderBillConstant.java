/*
 * Holds the field keys of the er_invoiceorderbill entity as String constants, several of which
 * repeat the keys in OrderBaseCons under different constant names.
 */
package kd.fi.er.common.order;

/**
 * 发票订单
 */
public class ErInvoiceOrderBillConstant {

    public static final String ENTITY_NAME = "er_invoiceorderbill";

    public static final String ID = "id";

    public static final String ACCOUNTID = "accountid"; //员工

    public static final String BILLNO = "billno"; //单号

    /**
     * Uses the same "operationtype" key as the other order and checking bill classes.
     */
    public static final String OPERATIONTYPE = "operationtype";

    public static final String ORDER_AMOUNT = "orderamount"; //差旅费用

    /**
     * SERVER_AMOUNT maps to "serviceamount", a key not spelled like the constant's name, so look
     * the field up through the constant.
     */
    public static final String SERVER_AMOUNT = "serviceamount"; //公司出资服务费

    public static final String TOTAL_AMOUNT = "totalamount"; //总金额

    public static final String INVOICE_DATE = "invoicedate"; //开票日期

    public static final String EXPCOMPANY = "expcommitcomnum"; //公司承担金额

    public static final String SERVER = "server";    //事务类型

    public static final String HASSEND = "hassend"; //是否发送成功

    public static final String VATCOM_INVOICE_NUM = "vatcominvoicenum"; //增值税号

    public static final String VATCOM_INVOICE_CODE = "vatcominvoicecode"; //增值税代码

    /**
     * "vatdednvoicenum" and "vatdednvoicecode" must keep this exact spelling to match
     * OrderBaseCons' special invoice keys and the stored field names.
     */
    public static final String VATDED_INVOICE_NUM = "vatdednvoicenum"; //专用发票号码

    public static final String VATDED_INVOICE_CODE = "vatdednvoicecode"; //专用发票代码

    public static final String INVOICE_AMOUNT = "invoiceamount"; //发票金额

    public static final String INVOICEHEADNAMETYPE = "invoiceheadnametype"; //发票抬头

    public static final String INVOICETYPE = "invoicetype";//整理后类型（行程单/票）

    public static final String BATCHNO = "batchno"; // 批次号
}
