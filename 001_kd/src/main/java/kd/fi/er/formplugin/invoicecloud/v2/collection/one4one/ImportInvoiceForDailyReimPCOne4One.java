/*
 * Configures the PC daily-reimbursement one-for-one invoice import. The base class gets a
 * daily-reimbursement pre-import service, org-aware expense-item mapping and expense entry
 * creation, with no-op services before and after entry creation. After the base processing, only
 * the invoice offset refresh runs here. Labels, write-off amounts and display rules are not
 * touched.
 */
package kd.fi.er.formplugin.invoicecloud.v2.collection.one4one;

import java.util.List;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DailyReimburseBeforeImportInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpenseItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class ImportInvoiceForDailyReimPCOne4One extends AbstractImportInvoiceForReimPCOne4One {

    @Override
    protected IInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext, this.getModel());
    }

    @Override
    protected IInvoiceService getMappingItemImpl(InvoiceContext invoiceContext) {
        return new MappingItemWithOrgInvoiceServiceImp(invoiceContext, getBillType(), this.getModel().getDataEntity(true));
    }

    @Override
    protected IInvoiceService getBeforeCreateItemServiceImpl(InvoiceContext invoiceContext) {
        return new DoNothingImpl(invoiceContext);
    }

    @Override
    protected IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // isOrgOffset() is read when the service is built and passed to the expense entry
        // creation.
        return new CreateExpenseItemEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }

    @Override
    protected IInvoiceService getAfterCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        return new DoNothingImpl(invoiceContext);
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOS) {
        // The base processing runs first, so the offset refresh sees the model as it left it.
        super.processInvoiceVO(invoiceVOS);
        //处理发票抵账，同时更新特殊字段
        InvoiceOffsetUtils.refreshPage(this.getModel());
    }

}
