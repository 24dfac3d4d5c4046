/*
 * Abstract base for mapping-item invoice services; it adds no behaviour and only passes its
 * invoice context upward.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

public abstract class MappingItemServiceI extends AbstractInvoiceService {
    /**
     * Subclasses must call this with the context, which goes straight to the
     * AbstractInvoiceService constructor.
     */
    public MappingItemServiceI(InvoiceContext context) {
        super(context);
    }
}
