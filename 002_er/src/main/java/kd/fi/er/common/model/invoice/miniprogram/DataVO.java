/*
 * Plain holder for a batch of invoices: the total amount, the total tax amount and the serial
 * numbers. It serves as the data part of ExtraDataVO. No validation or defaults apply, so every
 * field stays null until set.
 */
package kd.fi.er.common.model.invoice.miniprogram;

import java.math.BigDecimal;

public class DataVO {

    private BigDecimal invoicesAmount;

    private BigDecimal invoicesTaxAmount;

    /**
     * All serial numbers share one String, and no separator or format is enforced here.
     */
    private String serialNos;

    public BigDecimal getInvoicesAmount() {
        return invoicesAmount;
    }

    public void setInvoicesAmount(BigDecimal invoicesAmount) {
        this.invoicesAmount = invoicesAmount;
    }

    public BigDecimal getInvoicesTaxAmount() {
        return invoicesTaxAmount;
    }

    public void setInvoicesTaxAmount(BigDecimal invoicesTaxAmount) {
        this.invoicesTaxAmount = invoicesTaxAmount;
    }

    public String getSerialNos() {
        return serialNos;
    }

    public void setSerialNos(String serialNos) {
        this.serialNos = serialNos;
    }
}
