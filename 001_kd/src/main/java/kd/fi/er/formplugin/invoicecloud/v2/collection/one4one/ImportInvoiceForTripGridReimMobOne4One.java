/*
 * Configures the mobile trip-grid one-for-one invoice import. It uses no pre-import check,
 * trip-item mapping, a same-item removal service before entry creation, trip entry creation, and
 * an after-creation service built on the view. After the base class processes the invoices,
 * processInvoiceVO computes offsets and special fields for all items and refreshes the invoice
 * count and total labels. It then recalculates the reimbursement amount and the pay amount, all on
 * the same form model.
 */
package kd.fi.er.formplugin.invoicecloud.v2.collection.one4one;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.AfterCreateTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.TripRemoveSameItemServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class ImportInvoiceForTripGridReimMobOne4One extends AbstractImportInvoiceForReimMobOne4One {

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
        // The before-create step gets the model, unlike the no-op used for daily reimbursement.
        return new TripRemoveSameItemServiceImpl(invoiceContext, this.getModel());
    }

    @Override
    protected IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        return new CreateTripItemEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }

    @Override
    protected IInvoiceService getAfterCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // The after-create service is built from the view rather than the model.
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
        updateInvoiceLabel();
        AmountChangeUtil.recalcReimburseAmountField(getView(), getModel(), true);
        // The pay amount refresh gets the bill's loanchecktype read as a String at call time, and
        // it runs after the reimbursement amount has been recalculated.
        AmountChangeUtil.refreshPayAmount(getView(), getModel(),(String)this.getModel().getValue("loanchecktype"));
    }

    /**
     * Sums invoiceentry counts as ints and totalamount values as BigDecimal. For example, counts 1
     * and 4 with totals 20.00 and 30.00 give 5 and 50.00, and an empty entry gives 0 and zero.
     */
    private void updateInvoiceLabel(){
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection invoiceEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        int invoiceCount = invoiceEntryDOs.stream().mapToInt(invoiceHead -> invoiceHead.getInt("count")).sum();
        BigDecimal invoiceTotalAmount = invoiceEntryDOs.stream().map(invoiceEntryDO -> invoiceEntryDO.getBigDecimal("totalamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        Label countLab = (Label) this.getControl("lbl_invoicecount");
        Label amountLab = (Label) this.getControl("lbl_totalamount");
        countLab.setText(String.valueOf(invoiceCount));
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // Used only when the bill has no currency; otherwise the sign and precision come from the
        // currency record.
        Integer amtprecision = 4;
        String sign = "￥";
        if(currency != null) {
            sign = currency.getString("sign");
            amtprecision = currency.getInt("amtprecision");
        }

        // Formats the summed total with the chosen sign and precision for the current request's
        // user id.
        String formatMoneyByUser = AmountUtils.formatMoneyByUser(RequestContext.get().getCurrUserId(), sign, amtprecision, invoiceTotalAmount);
        amountLab.setText(formatMoneyByUser);
    }

}
