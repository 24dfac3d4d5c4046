/*
 * Configures the mobile trip reimbursement one-for-one import with the same trip services as the
 * other trip imports. Its company lookups come from the parent view's model rather than this
 * view's. After the base processing, item offsets and special fields are computed and the
 * entryentity grid is redrawn.
 */
package kd.fi.er.formplugin.invoicecloud.v2.collection.one4one;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.AfterCreateTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.TripRemoveSameItemServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class ImportInvoiceForTripReimMobOne4One extends AbstractImportInvoiceForReimMobOne4One {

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
        super.processInvoiceVO(invoiceVOS);
        //处理发票抵账，同时更新特殊字段
        InvoiceOffsetUtils.computeAllItemOffsetAndSpecial(this.getModel());
        // Redraws entryentity after the offset computation, so the grid shows the values just
        // written to the model.
        this.getView().updateView("entryentity");
    }

    @Override
    protected DynamicObject getCostCompanyDO() {
        // The cost company comes from the parent view's model, not this view's.
        return (DynamicObject) this.getView().getParentView().getModel().getValue("costcompany");
    }

    @Override
    protected DynamicObject getCompany(DynamicObject actRecord) {
        // The actRecord argument is not used, so every record resolves to the bill company read
        // from the parent view.
        return this.billCompany();
    }

    protected DynamicObject billCompany() {
        IFormView view = this.getView();
        IFormView pView = view.getParentView();
        // Returns null when there is no parent view or the parent's entity type has no company
        // property. getValue is reached only when that field exists.
        if (pView != null) {
            IDataModel model = pView.getModel();
            if (model.getDataEntityType().getProperty("company") != null) {
                return (DynamicObject) model.getValue("company");
            }
        }

        return null;
    }

}
