/*
 * Lists the sources an invoice can come from, each constant carrying the string code that getValue
 * returns.
 */
package kd.fi.er.business.invoicecloud.v2;

/**
 * 发票操作方.
 */
public enum InvoiceFrom {
    /** 发票通. */
    InvoiceCloud("1"),
    /** ocr. */
    ORC("2"),
    /** 商旅推送. */
    TripBusiness("3"),
    /**采购入库. */
    PurReceipt("5");
    
    private String value;

    InvoiceFrom(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return this.value;
    }
}
