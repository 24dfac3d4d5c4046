/*
 * Builds one expense entry per invoice in the context instead of merging them, passing each
 * invoice's items to the inherited expenseEntryBO builder. The context gets a new expense list
 * sized to the invoice count, filled in invoice order.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService;

import com.google.common.collect.Lists;

import java.util.List;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;

public class MergeInvoicesOne4OneServiceImpl extends MergeInvoiceServiceImpl{

    public MergeInvoicesOne4OneServiceImpl(InvoiceContext invoiceContext, String entityName) {
        super(invoiceContext,entityName);
    }

    @Override
    public void process() {
        //每张发票生成一条费用明细
        List<InvoiceEntryBO> invoiceEntryBoList = this.invoiceContext.getInvoiceEntryBOs();
        List<ExpenseEntryBO> expenseEntryBOs = Lists.newArrayListWithExpectedSize(invoiceEntryBoList.size());
        // The list is assigned to the context before the loop, and entries are added to it through
        // this reference.
        invoiceContext.setExpenseEntryBOs(expenseEntryBOs);

        for (InvoiceEntryBO invoiceEntryBO : invoiceEntryBoList) {
            expenseEntryBOs.add(expenseEntryBO(invoiceEntryBO.getInvoiceItemEntryBOs()));
        }
    }
}
