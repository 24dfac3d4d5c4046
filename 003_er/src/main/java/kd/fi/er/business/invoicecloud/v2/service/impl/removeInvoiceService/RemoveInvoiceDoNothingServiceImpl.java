/*
 * A removal step whose process method is empty, so invoices already on the bill stay in the list;
 * the serial numbers it gets are only stored by the base class.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService;

import java.util.Set;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

/**
 * 去除已存在发票-什么都不做service类
 */
public class RemoveInvoiceDoNothingServiceImpl extends RemoveInvoiceService {

    public RemoveInvoiceDoNothingServiceImpl(InvoiceContext invoiceContext, Set<String> serialNos) {
        super(invoiceContext, serialNos);
    }

    @Override
    public void process() {

    }
}
