/*
 * Configures the PC trip reimbursement one-for-one import. It uses trip-item mapping, same-item
 * removal before entry creation, trip entry creation and the view-based after-create service, with
 * no pre-import check. After the base processing, only the offset and special field computation
 * for all items runs. Unlike the mobile trip variant, it neither redraws a grid nor overrides the
 * company lookups.
 */
package kd.fi.er.formplugin.invoicecloud.v2.collection.one4one;

import java.util.List;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.AfterCreateTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.TripRemoveSameItemServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class ImportInvoiceForTripReimPCOne4One extends AbstractImportInvoiceForReimPCOne4One {

    @Override
    protected IInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new DoNothingImpl(invoiceContext);
    }

    @Override
    protected IInvoiceService getMappingItemImpl(InvoiceContext invoiceContext) {
        return new MappingItemWithOrgInvoiceServiceImp(invoiceContext, getBillType(),this.getModel().getDataEntity(true));
    }

    @Override
    protected IInvoiceService getBeforeCreateItemServiceImpl(InvoiceContext invoiceContext) {
        return new TripRemoveSameItemServiceImpl(invoiceContext, this.getModel());
    }

    @Override
    protected IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // isOrgOffset() is read when the service is built and passed to the trip entry creation.
        return new CreateTripItemEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }

    @Override
    protected IInvoiceService getAfterCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        return new AfterCreateTripItemEntryServiceImpl(this.getView(),invoiceContext);
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.TripItem;
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOS) {
        // The base processing runs first, so the offset computation works on the model it left.
        super.processInvoiceVO(invoiceVOS);
        //处理发票抵账，同时更新特殊字段
        InvoiceOffsetUtils.computeAllItemOffsetAndSpecial(this.getModel());
    }
}
