/*
 * Plugs the mobile daily-reimbursement one-for-one invoice import into the base import flow. Each
 * service getter hands the base class the service for one step: a daily-reimbursement pre-import
 * service, org-aware expense-item mapping and expense entry creation, with no-op services before
 * and after entry creation. Once the base class has processed the invoices, processInvoiceVO
 * refreshes the page in a fixed order: offsets, invoice summary labels, expense amount, offsets
 * again, write-off amounts, then the mobile display rules. Every step reads and writes the same
 * form model, so each later step sees the values the earlier ones left.
 */
package kd.fi.er.formplugin.invoicecloud.v2.collection.one4one;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DailyReimburseBeforeImportInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpenseItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.MobShowUtils;
import kd.fi.er.business.utils.ReimburseUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.daily.mobile.common.CommonUtilHelper;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;

public class ImportInvoiceForDailyReimMobOne4One extends AbstractImportInvoiceForReimMobOne4One {

    @Override
    protected IInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext, this.getModel());
    }

    @Override
    protected IInvoiceService getMappingItemImpl(InvoiceContext invoiceContext) {
        // The mapping service gets the bill's whole data entity, and getBillType fixes the mapping
        // to expense items.
        return new MappingItemWithOrgInvoiceServiceImp(invoiceContext, getBillType(),this.getModel().getDataEntity(true));
    }

    @Override
    protected IInvoiceService getBeforeCreateItemServiceImpl(InvoiceContext invoiceContext) {
        return new DoNothingImpl(invoiceContext);
    }

    @Override
    protected IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // isOrgOffset() is read when the service is built, so the creation service keeps the flag
        // value from that moment.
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
        // The base processing runs first, and every refresh below reads the model as it left it.
        super.processInvoiceVO(invoiceVOS);
        //处理发票抵账，同时更新特殊字段
        InvoiceOffsetUtils.refreshPage(this.getModel());
        // The labels are summed from invoiceentry after the first offset refresh.
        updateInvoiceLabel();
        CommonViewControlUtil.setExpenseAmount(this.getModel(), this.getView());
        // Offsets are refreshed again after the expense amount step and before the write-off
        // refresh, which then reads the model as these two steps leave it.
        InvoiceOffsetUtils.refreshPage(this.getModel());
        refreshAccount();
        // The display rules run last, after every amount has been recomputed.
        MobShowUtils.updateInvoiceCloudEnable(this.getModel(), this.getView());
        MobShowUtils.accountPageRules(this.getModel(),this.getView());
    }

    /**
     * Sums count and totalamount over every invoiceentry row into the two labels. For example,
     * rows with counts 2 and 3 and totals 100.00 and 50.50 show 5 and 150.50, formatted with the
     * currency sign and precision. An empty entry shows 0 and a formatted zero.
     */
    private void updateInvoiceLabel() {

        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection invoiceEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        int invoiceCount = invoiceEntryDOs.stream().mapToInt(invoiceHead -> {
            return invoiceHead.getInt("count");
        }).sum();
        BigDecimal invoiceTotalAmount = invoiceEntryDOs.stream().map(invoiceEntryDO -> {
            return invoiceEntryDO.getBigDecimal("totalamount");
        }).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        Label countLab = (Label) this.getControl("lbl_invoicecount");
        Label amountLab = (Label) this.getControl("lbl_totalamount");
        countLab.setText(String.valueOf(invoiceCount));
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // With no currency on the bill, the amount uses this fixed sign and a precision of 4;
        // otherwise both come from the currency record.
        Integer amtprecision = 4;
        String sign = "￥";
        if (currency != null) {
            sign = currency.getString("sign");
            amtprecision = currency.getInt("amtprecision");
        }

        // Formats the summed total with the chosen sign and precision for the current request's
        // user id.
        String formatMoneyByUser = AmountUtils.formatMoneyByUser(RequestContext.get().getCurrUserId(), sign, amtprecision, invoiceTotalAmount);
        amountLab.setText(formatMoneyByUser);
    }

    /**
     * 刷新账款
     */
    protected void refreshAccount() {
        IDataModel model = this.getModel();
        String writeOffType = null;
        // Reading the write-off type, sorting, write-off amount calculation and the per-row
        // currency refreshes all happen between beginInit and endInit. The label, total offset and
        // receive amount are set only after endInit.
        model.beginInit();
        // 核销方式
        writeOffType = (String) model.getValue("writeofftype");
        //排序
        WriteOffMoneyUtils.sortWriteOffEntry(this.getView());
        //核销金额
        WriteOffMoneyUtils.writeOffMoney(model, writeOffType, this.getView());
        // 外部核销
        if (WriteOffTypeEnum.ORGI_WO.getValue().equalsIgnoreCase(writeOffType)) {
            // 借款核销金额
            if (model.getEntryRowCount("writeoffmoney") > 0) {
                // Runs only for external write-off, which is matched case-insensitively; a null
                // type fails the match and skips both loops. For each loan row, accloanamount and
                // that row's loanexchangerate give curraccloanamount. The row count is read again
                // on every pass.
                for (int i = 0; i < model.getEntryRowCount("writeoffmoney"); i++) {
                    BigDecimal woAmount = (BigDecimal) model.getValue("accloanamount", i);
                    // 借款币对本位币汇率
                    //更新外部核销金额的原币金额
                    AmountUtils.refreshCurrAmount(model,woAmount,"curraccloanamount","loanexchangerate",i);
                }
            }
            // 申请核销金额
            if (model.getEntryRowCount("writeoffapply") > 0) {
                // Does the same per-row step for apply rows: reimbursedamount and
                // applyexchangerate give reimbursedcurramount.
                for (int i = 0; i < model.getEntryRowCount("writeoffapply"); i++) {
                    BigDecimal woApplyAmount = (BigDecimal) model.getValue("reimbursedamount", i);
                    // 申请币对本位币汇率
                    //更新外部核销金额的原币金额
                    AmountUtils.refreshCurrAmount(model,woApplyAmount,"reimbursedcurramount","applyexchangerate",i);
                }
            }
        }
        model.endInit();
        // 设置核销金额标签
        CommonUtilHelper.setWriteOffAmountLable(model, this.getView());
        // 总冲销金额
        BigDecimal totalOffsetAmount = ReimburseUtils.sumOffsetAmount(model, this.getView());
        // The total offset is stored after the write-off label step. The receive amount and
        // expense amount below use the writeOffType read inside the init block.
        model.setValue("totaloffsetamount", totalOffsetAmount);
        // 设置报销金额
        WriteOffMoneyUtils.refreshReceiveAmount(this.getModel(), writeOffType, this.getView());
        //更新报销金额和本次报销金额是否可以编辑
        CommonViewControlUtil.expensePageRules(model, this.getView());
        // 设置本次报销金额
        CommonViewControlUtil.setExpenseAmount(model, getView());

    }

}
