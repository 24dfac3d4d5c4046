/*
 * Abstract base for invoice pre-processing steps. It only hands the invoice context to
 * AbstractInvoiceService, and subclasses read it from there.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

/**
 * @Description 发票预处理Service
 */
public abstract class PreHandleInvoiceService extends AbstractInvoiceService {

    public PreHandleInvoiceService(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }

}
