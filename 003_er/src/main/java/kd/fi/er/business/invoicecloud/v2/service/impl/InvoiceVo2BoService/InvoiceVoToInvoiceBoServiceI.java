/*
 * Abstract base that only passes the invoice context up to AbstractInvoiceService and adds no
 * members or behaviour of its own.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

public abstract class InvoiceVoToInvoiceBoServiceI extends AbstractInvoiceService {
    public InvoiceVoToInvoiceBoServiceI(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }
}
