/*
 * Abstract base for invoice-merge services that adds a flag, true by default, saying whether
 * non-deductible tax stays in the merged tax amount; MergeInvoicesInOneServiceImpl reads it to
 * choose between all tax and only offset tax.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

public abstract class MergeInvoiceService extends AbstractInvoiceService {
    private boolean isImportNonDeductionTaxAmount = true;

    public MergeInvoiceService(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }

    public boolean isImportNonDeductionTaxAmount() {
        return isImportNonDeductionTaxAmount;
    }

    public void setImportNonDeductionTaxAmount(boolean isImportNonDeductionTaxAmount) {
        this.isImportNonDeductionTaxAmount = isImportNonDeductionTaxAmount;
    }
}
