/*
 * Gathers field keys common to trip order pages. HotelOrderCons and PlaneOrderCons inherit them
 * along with PageControlConstant's constants and add only a page id and a service label.
 */
package kd.fi.er.common.order;

import kd.fi.er.common.PageControlConstant;

/**
 * 差旅订单公共字段
 */
public class OrderBaseCons extends PageControlConstant {

    /**
     * 事务类型
     */
    public static final String SERVER = "server";

    /**
     * 承担费用公司
     */
    public static final String BEAR_COST_COMPANY = "expcommitcomnum";

    /**
     * 单号
     */
    public static final String ORDER_NUMBER = "ordernum";

    /**
     * 日期
     */
    public static final String ORDER_DATE = "orderdate";

    /**
     * 金额
     */
    public static final String ORDER_AMOUNT = "totalamount";

    /**
     * 增值税发票号码
     */
    public static final String VAT_INVOICE_NUM = "vatcominvoicenum";

    /**
     * 增值税发票代码
     */
    public static final String VAT_INVOICE_CODE = "vatcominvoicecode";

    /**
     * 增值税专用发票号码
     */
    public static final String VAT_SPECIAL_INVOICE_NUM = "vatdednvoicenum";

    /**
     * 增值税专用发票代码
     */
    public static final String VAT_SPECIAL_INVOICE_CODE = "vatdednvoicecode";

    /**
     * 商旅方支付流水
     */
    public static final String PAY_BILL_NUM = "paybillnum";

    /**
     * INVOICE_DATE reuses the "orderdate" key, so it reads the same field as ORDER_DATE.
     * ErInvoiceOrderBillConstant.INVOICE_DATE uses "invoicedate" instead.
     */
    public static final String INVOICE_DATE = "orderdate"; //开票日期
}
