/*
 * Holds one batch result: two BigDecimal totals, one for amount and one for tax, alongside the
 * list of InvoiceDataVO entries they go with. Plain setters and getters store and return the
 * fields with no checks, copying or summing.
 */
package kd.fi.er.common.model.invoice.pc;

import java.math.BigDecimal;
import java.util.List;

public class DataVO {

    private BigDecimal invoicesAmount;

    private BigDecimal invoicesTaxAmount;

    private List<InvoiceDataVO> invoiceData;

    public void setInvoicesAmount(BigDecimal invoicesAmount) {
        this.invoicesAmount = invoicesAmount;
    }

    public BigDecimal getInvoicesAmount() {
        return invoicesAmount;
    }

    public void setInvoicesTaxAmount(BigDecimal invoicesTaxAmount) {
        this.invoicesTaxAmount = invoicesTaxAmount;
    }

    public BigDecimal getInvoicesTaxAmount() {
        return invoicesTaxAmount;
    }

    public void setInvoiceData(List<InvoiceDataVO> invoiceData) {
        this.invoiceData = invoiceData;
    }

    public List<InvoiceDataVO> getInvoiceData() {
        return invoiceData;
    }
}
