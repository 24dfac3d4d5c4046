package kd.fi.er.common.model.invoice;

/**
 * How the expense rows of a bill and its invoices are linked to each other.
 */
public enum ItemInvoiceRelationEnum {
    /**
     * 一条费用明细对应一张发票
     */
    IsOneForOne,
    /**
     * 一条费用明细对应多张发票
     */
    IsOneForN,
    /**
     * 多条费用明细对应一张发票
     */
    IsNForOne,
    /**
     * 多条费用明细对应多张发票
     */
    IsNForN
}
