/*
 * Before-import service for bill types that need no preparation; its process method is empty, so
 * calling it does nothing.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

/**
 * 当对应的单据种类下，不需要做为发票导入前做任何动作的话，则可以直接用此实现类
 */
public class DoNothingImpl extends BeforeImportInvoiceService {
    public DoNothingImpl(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }

    @Override
    public void process() {

    }
}
