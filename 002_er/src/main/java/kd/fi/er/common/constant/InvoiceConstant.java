/*
 * Holds a single camel-case key for the relation between expense items and invoices.
 */
package kd.fi.er.common.constant;

/**
 * 发票常量
 *
 */
public class InvoiceConstant {

    public static final String ITEM_INVOICE_RELATION = "itemInvoiceRelation";

}
