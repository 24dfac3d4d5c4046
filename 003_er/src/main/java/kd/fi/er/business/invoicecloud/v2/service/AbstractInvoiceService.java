/*
 * Base class for the invoice services; it keeps the shared InvoiceContext that each subclass's
 * process() reads or updates.
 */
package kd.fi.er.business.invoicecloud.v2.service;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

public abstract class AbstractInvoiceService implements IInvoiceService {
    protected InvoiceContext invoiceContext;

    public AbstractInvoiceService(InvoiceContext invoiceContext) {
        this.invoiceContext = invoiceContext;
    }
}
