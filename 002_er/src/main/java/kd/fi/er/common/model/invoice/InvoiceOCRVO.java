package kd.fi.er.common.model.invoice;

import java.io.Serializable;

/**
 * Header of a recognised (OCR) invoice. Invoice fills it by a JSON round trip of its key/value
 * rows, so the property names are the row keys and every value is kept as the recognised text;
 * keys without a property here are dropped.
 */
public class InvoiceOCRVO implements Serializable {

    /**
     * Keep this fixed unless serialized forms from earlier builds are allowed to break.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发票流水号
     */
    private String serialNo;

    /**
     * 发票类型
     */
    private String invoiceType;

    /**
     * 发票代码
     */
    private String invoiceCode;

    /**
     * 发票号码
     */
    private String invoiceNo;

    /**
     * 开票日期
     */
    private String invoiceDate;

    /**
     * 价税合计
     */
    private String totalAmount;

    /**
     * 税额
     */
    private String taxAmount;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    /**
     * The date is kept as the recognised text in whatever form recognition gave it; unlike
     * InvoiceVO's it is not a Date, and callers must parse it themselves.
     */
    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * The amounts are text too, so they must be parsed before any sum or comparison with
     * InvoiceVO's BigDecimal amounts.
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }
}
