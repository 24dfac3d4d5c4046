package kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

/**
 * 根据上下文中的发票(InvoiceEntryBO)和发票明细(InvoiceItemEntryBO)生成发票分录的服务.
 * Subclasses decide where the rows go: the bill's invoice entries, or the page cache on mobile.
 */
public abstract class CreateInvoiceServiceI extends AbstractInvoiceService {

    /**
     * Only hands the context to the base service; which rows are produced, and where they go,
     * depends on the subclass.
     */
    public CreateInvoiceServiceI(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }
}
