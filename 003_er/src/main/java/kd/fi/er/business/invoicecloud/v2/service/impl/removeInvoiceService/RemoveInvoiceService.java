/*
 * Abstract base for steps that remove invoices already present on a bill. It keeps the invoice
 * context and the set of serial numbers found on the bill so that subclasses can compare the two.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService;

import java.util.Set;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

/**
 * 去除已存在发票service基类
 */
public abstract class RemoveInvoiceService extends AbstractInvoiceService {

    // 单据上已存在的发票序列号
    protected Set<String> serialNos;

    public RemoveInvoiceService(InvoiceContext invoiceContext, Set<String> serialNos) {
        super(invoiceContext);
        this.serialNos = serialNos;
    }

}
