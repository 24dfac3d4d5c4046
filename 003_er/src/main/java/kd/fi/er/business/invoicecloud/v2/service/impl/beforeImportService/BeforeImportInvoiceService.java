/*
 * Abstract base for the actions run before invoices are imported; it only hands the invoice
 * context to AbstractInvoiceService.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

/**
 * 处理发票导入接口的前置动作
 */
public abstract class BeforeImportInvoiceService extends AbstractInvoiceService {
    public BeforeImportInvoiceService(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }
}
