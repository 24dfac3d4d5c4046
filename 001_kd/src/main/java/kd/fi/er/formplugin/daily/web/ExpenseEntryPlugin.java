/*
 * Keeps the expense entry rows of several expense bill types consistent with the bill header and
 * with each other, reacting to form events: new data, copy, added and deleted rows, property
 * changes and operations. Most of the work happens in propertyChanged, which dispatches on the
 * changed field and recomputes related amounts, tax, offset flags, exchange rates and prices. A
 * setValue outside a beginInit/endInit pair goes through the same change handling, so one edit can
 * cascade: for example, taxamount sets approvetax, and expenseamount sets expeapproveamount. Two
 * page-cache keys carry state between handlers: "isentrycopy" is set in beforeDoOperation and
 * consumed by the next afterAddRow, and "isByCode" is set only around one local-currency refresh.
 */
package kd.fi.er.formplugin.daily.web;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Submit;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.formop.CopyEntryRow;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;
import kd.fi.er.formplugin.util.OffsetUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class ExpenseEntryPlugin extends AbstractFormPlugin {
    private static Log logger = LogFactory.getLog(ExpenseEntryPlugin.class);
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = getModel();
        int entryRowCount = model.getEntryRowCount("expenseentryentity");
        if (entryRowCount > 0) {
            DynamicObject currency = (DynamicObject)model.getValue("currency");
            // A missing header currency means the header defaults were not loaded, so default bill
            // data is built for the current user, extended and written into the model before the
            // currency is read again.
            if (currency == null) {
                Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(Long.valueOf(RequestContext.get().getUserId()));
                CoreBaseBillServiceHelper.extService(this.getView(), billMap);
                CoreBaseBillServiceHelper.initObjByMap(model, billMap);
                currency = (DynamicObject)model.getValue("currency");
            }

            ((BasedataEdit)this.getControl("entrycostcompany")).setMustInput(true);
            ((BasedataEdit)this.getControl("entrycostdept")).setMustInput(true);
            // Header values are read once, before the loop, so every row gets the same cost
            // company and department.
            DynamicObject costCompany = (DynamicObject)model.getValue("costcompany");
            DynamicObject costDept = (DynamicObject)model.getValue("costdept");

            // These setValue calls run outside an init block, so each one fires propertyChanged.
            // Setting entrycurrency this way also fills the row's exchange rate and quote type
            // through refreshExchangeRate.
            for(int i = 0; i < entryRowCount; ++i) {
                model.setValue("entrycurrency", currency == null ? null : currency.getPkValue(), i);
                model.setValue("entrycostcompany", costCompany == null ? null : costCompany.getPkValue(), i);
                model.setValue("entrycostdept", costDept == null ? null : costDept.getPkValue(), i);
            }
        }

    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        if (this.isReimburseBill()) {
            DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");

            for(int i = 0; i < collection.size(); ++i) {
                this.getModel().setValue("expeapproveamount", this.getModel().getValue("expenseamount", i), i);
                // Runs for every copied row whatever the company parameter checked in
                // isNeedCaculateDeductibletax says.
                this.appAmountToDeductibletax(i);
                BigDecimal taxRate = (BigDecimal)this.getModel().getValue("taxrate", i);
                // The flag passed is true when the row's tax rate is non-zero, the same rule used
                // in the expenseamount and airportconstructionfee cases.
                AmountChangeUtil.updateApproveInfo(this.getModel(), i, taxRate.compareTo(BigDecimal.ZERO) != 0);
            }
        }
    }

    /**
     * True only when the company's "isamounttodeductibletax" parameter reads "1" and the bill is a
     * reimbursement or withholding bill. With no company, the lookup uses id 0.
     */
    private boolean isNeedCaculateDeductibletax() {
        DynamicObject company = (DynamicObject)this.getModel().getValue("company");
        long companyId = company == null ? 0L : ErCommonUtils.getPk(company);
        Object isamounttodeductibletax = ErCommonUtils.getEMParameter(companyId, "isamounttodeductibletax");
        // String.valueOf turns a null parameter into "null", so a missing parameter counts as off.
        return StringUtils.equals("1", String.valueOf(isamounttodeductibletax)) && (this.isReimburseBill() || ErEntityTypeUtils.isWithholdingBill(this.getModel().getDataEntityType().getName()));
    }

    /**
     * Matches the two shared-service entity numbers by name and the daily and public reimbursement
     * types through ErEntityTypeUtils.
     */
    private boolean isReimburseBill() {
        String entityNumber = this.getModel().getDataEntityType().getName();
        return StringUtils.equals(entityNumber, "er_dailyreimbursebil_ssc") || StringUtils.equals(entityNumber, "er_publicreimburse_ssc") || ErEntityTypeUtils.isDailyReimburseBill(entityNumber) || ErEntityTypeUtils.isPublicReimburseBill(entityNumber);
    }

    /**
     * Only the first ChangeData entry is read, so the row index, parent row index and old and new
     * values all come from it. entityId comes from the view, while some cases below test the
     * model's entity type name instead.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propNewValue = valueSet[0].getNewValue();
        Object propOldValue = valueSet[0].getOldValue();
        int rowIndex = valueSet[0].getRowIndex();
        int parentRowIndex = valueSet[0].getParentRowIndex();
        IDataModel dataModel = this.getModel();
        IFormView view = this.getView();
        String entityId = this.getView().getEntityId();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        switch (propName) {
            case "entrycurrency":
                // Clearing the entry currency is not allowed. The old value is put back, and that
                // change refreshes the exchange rate of the old currency.
                if (propNewValue == null) {
                    dataModel.setValue("entrycurrency", propOldValue, rowIndex);
                } else {
                    this.refreshExchangeRate(dataModel, (DynamicObject)propNewValue, "exchangerate", "expquotetype", rowIndex);
                }
                break;
            // Copies the new tax into approvetax, which fires the approvetax case. For the listed
            // bill types it then recomputes the net amount, the deductible tax and the price.
            case "taxamount":
                this.setDefaultApproveTax(rowIndex);
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId) || ErEntityTypeUtils.isApplyProjectBill(entityId) || ErEntityTypeUtils.isWithholdingBill(entityId) || ErEntityTypeUtils.isCostEstimateBill(entityId)) {
                    this.whenTaxAmountChanged(rowIndex);
                }

                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    // Passes -1 where the approvetax case passes the parent row index.
                    AmountChangeUtil.updateInOutAmount(this.getModel(), rowIndex, -1, "1");
                }
                break;
            // For reimbursement bills the approved amount follows the claimed amount, and that
            // change runs the expeapproveamount case before the local amount is refreshed here.
            case "expenseamount":
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    Object expenseAmountOri = dataModel.getValue("expenseamount", rowIndex);
                    this.getModel().setValue("expeapproveamount", expenseAmountOri, rowIndex);
                }

                // Converts the new claimed amount into currexpenseamount with the row's exchange
                // rate and quote type, which in turn fires the currexpenseamount case.
                AmountUtils.refreshCurrAmount(dataModel, (BigDecimal)propNewValue, "currexpenseamount", "exchangerate", "expquotetype", rowIndex);
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    BigDecimal taxRate = (BigDecimal)dataModel.getValue("taxrate", rowIndex);
                    // The boolean tells calculateOffset whether the row carries a non-zero tax
                    // rate.
                    OffsetUtils.calculateOffset(rowIndex, taxRate.compareTo(BigDecimal.ZERO) != 0, dataModel, view);
                }

                if (ErEntityTypeUtils.isWithholdingBill(entityId)) {
                    this.changeTaxAmount(rowIndex);
                }
                break;
            // For every bill type, a change to the local amount resets the approved amount to the
            // claimed amount.
            case "currexpenseamount":
                dataModel.setValue("expeapproveamount", dataModel.getValue("expenseamount", rowIndex), rowIndex);
                break;
            // Runs twice when the approved amount is too high. validateExpeCurrAmount clamps it to
            // the claimed amount and returns false, and that clamping setValue re-enters this case
            // with the valid value. For example, claimed 100 and approved 120 gives a first pass
            // that sets 100 and returns, then a second pass that does the refresh below.
            case "expeapproveamount":
                if (!this.validateExpeCurrAmount(rowIndex)) {
                    return;
                }

                // marks the following amount refresh as a code-driven change
                IPageCache pageCache = this.getView().getPageCache();
                String traceId = RequestContext.get().getTraceId();
                // The value combines the current request's trace id with a fixed suffix, and the
                // key is removed right after the one refresh it brackets.
                pageCache.put("isByCode", traceId + "modifyByCode");
                AmountUtils.refreshCurrAmount(dataModel, (BigDecimal)propNewValue, "expeapprovecurramount", "exchangerate", "expquotetype", rowIndex);
                pageCache.remove("isByCode");
                if (this.isNeedCaculateDeductibletax()) {
                    this.appAmountToDeductibletax(rowIndex);
                }

                // Loan and prepayment bills mirror the approved amounts into their balance fields.
                // This test uses the model's entity type name, while the test below uses the
                // view's entity id.
                if (ErEntityTypeUtils.isDailyLoanBill(dataModel.getDataEntityType().getName()) || dataModel.getDataEntityType().getName().equalsIgnoreCase("er_dailyloanbill_ssc") || ErEntityTypeUtils.isPrePayBill(dataModel.getDataEntityType().getName())) {
                    this.modifyExpeBalanceRelAmount(dataModel, rowIndex);
                }

                // Approval info is not updated for apply, loan, prepayment, shared-service loan
                // and reimbursement-control apply bills.
                if (!ErEntityTypeUtils.isDailyApplyBill(entityId) && !ErEntityTypeUtils.isDailyLoanBill(entityId) && !ErEntityTypeUtils.isPrePayBill(entityId) && !entityId.equalsIgnoreCase("er_dailyloanbill_ssc") && !ErEntityTypeUtils.isReimCtlApplyBill(entityId)) {
                    BigDecimal taxRate = (BigDecimal)this.getModel().getValue("taxrate", rowIndex);
                    AmountChangeUtil.updateApproveInfo(this.getModel(), rowIndex, taxRate.compareTo(BigDecimal.ZERO) != 0);
                }

                // Project apply and cost estimate bills recompute tax, net amount, deductible tax
                // and price from the claimed amount.
                if (ErEntityTypeUtils.isApplyProjectBill(entityId) || ErEntityTypeUtils.isCostEstimateBill(entityId)) {
                    this.changeTaxAmount(rowIndex);
                }

                if (ErEntityTypeUtils.isWithholdingBill(entityId)) {
                    OffsetUtils.updatePrice(dataModel, view, rowIndex);
                }
                break;
            case "proxyamt":
                // Refreshes curproxyamt, whose change fires the write-off case below.
                this.proxyamtchange(rowIndex, dataModel);
                break;
            // The write-off type comes from the page cache. Write-off amounts, received amount and
            // the pay-amount label are recomputed in that order before the header payamount is
            // read.
            case "curproxyamt":
                WriteOffMoneyUtils.writeOffMoney(dataModel, this.getPageCache().get("writeOffType"), view);
                WriteOffMoneyUtils.refreshReceiveAmount(dataModel, this.getPageCache().get("writeOffType"), this.getView());
                WriteOffMoneyUtils.showPayAmount(dataModel, (Label)this.getControl("totalencashamountlabel"));
                BigDecimal totalNotPayAmount = (BigDecimal)dataModel.getValue("payamount");
                // Copies payamount into notpayamount inside an init block, so that field's own
                // change handling does not run.
                dataModel.beginInit();
                dataModel.setValue("notpayamount", totalNotPayAmount);
                dataModel.endInit();
                break;
            // A new rate refreshes every amount derived from it on this row: local claimed amount,
            // local proxy amount, loan and prepayment balances, and the local price.
            case "exchangerate":
                BigDecimal orgiReimAmount = (BigDecimal)dataModel.getValue("expenseamount", rowIndex);
                AmountUtils.refreshCurrAmount(dataModel, orgiReimAmount, "currexpenseamount", "exchangerate", "expquotetype", rowIndex);
                this.proxyamtchange(rowIndex, dataModel);
                if (dataModel.getDataEntityType().getName().equalsIgnoreCase("er_dailyloanbill") || dataModel.getDataEntityType().getName().equalsIgnoreCase("er_dailyloanbill_ssc") || dataModel.getDataEntityType().getName().equalsIgnoreCase("er_prepaybill")) {
                    this.modifyExpeBalanceRelAmount(dataModel, rowIndex);
                }

                // The local price is refreshed only when the model defines the property checked
                // here.
                IDataEntityProperty curPriceProp = dataModel.getProperty("curPrice");
                if (curPriceProp != null) {
                    BigDecimal price = (BigDecimal)dataModel.getValue("price", rowIndex);
                    AmountUtils.refreshCurrAmount(dataModel, price, "curprice", "exchangerate", "entrycurrency", "expquotetype", rowIndex);
                }
                break;
            case "expenseitem":
                DynamicObject expenseItemDO = (DynamicObject)dataModel.getValue("expenseitem", rowIndex);
                // For the types listed here, a cleared expense item stops all handling. The break
                // leaves the whole switch, so the reimbursement block below never sees a null
                // item, because daily and public reimbursement are in this list.
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId) || ErEntityTypeUtils.isApplyProjectBill(entityId) || ErEntityTypeUtils.isWithholdingBill(entityId) || ErEntityTypeUtils.isCostEstimateBill(entityId) || ErEntityTypeUtils.isDailyReimburseBillShare(entityId) || ErEntityTypeUtils.isPublicReimburseBillShare(entityId)) {
                    if (expenseItemDO == null) {
                        break;
                    }

                    BigDecimal taxRateFromExpenseItem = expenseItemDO.getBigDecimal("taxrate");
                    boolean isOrgOffset = InvoiceOffsetUtils.deductibleOfTaxPayer(dataModel);
                    // Rows are treated as manual when the model has no itemfrom field. Rows from
                    // the invoice cloud or from entry import keep their tax amount, and only other
                    // rows get the item's default tax rate.
                    String itemFrom = ItemFrom.Manual.getValue();
                    if (dataModel.getProperty("itemfrom") != null) {
                        itemFrom = (String)dataModel.getValue("itemfrom", rowIndex);
                    }

                    if (isOrgOffset && !StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue()) && !StringUtils.equals(itemFrom, ItemFrom.EntryImport.getValue())) {
                        InvoiceUtils.updateIfTaxAmountZero(dataModel, taxRateFromExpenseItem, rowIndex);
                    }

                    // On withholding bills the offset flag follows the item's offset flag only
                    // when the company allows offsets on manually added expenses. The deductible
                    // tax is always reset to zero here.
                    if (ErEntityTypeUtils.isWithholdingBill(entityId)) {
                        Long companyId = ErCommonUtils.getPk(dataModel.getValue("company"));
                        Boolean offsetOfExpense = SystemParamterUtil.manuallyaddexpenseoffset(companyId);
                        boolean isOffset;
                        if (offsetOfExpense) {
                            isOffset = expenseItemDO.getBoolean("offset");
                        } else {
                            isOffset = false;
                        }

                        dataModel.setValue("offset", isOffset, rowIndex);
                        dataModel.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
                    }
                }

                // The offset flag is an AND of conditions. Invoice-cloud rows combine the item's
                // flag, the offset state of the invoices mapped to this row and the taxpayer
                // check. Other rows combine the company parameter, the taxpayer check and the
                // item's flag. For example, with the parameter on, a deductible taxpayer, an item
                // marked offset and a tax of 6, the row gets offset true and deductibletax 6.
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    boolean offset = expenseItemDO.getBoolean("offset");
                    Long companyId = ErCommonUtils.getPk(dataModel.getValue("company"));
                    boolean isOrgOffset = InvoiceOffsetUtils.deductibleOfTaxPayer(dataModel);
                    String itemFrom = (String)dataModel.getValue("itemfrom", rowIndex);
                    if (StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())) {
                        boolean expenseItemOffset = offset;
                        // The row's key comes from the change data's own entity, which links the
                        // expense row to its invoices.
                        boolean invoiceOffset = InvoiceOffsetUtils.getExpenseRowMapInvoicesOffset(dataEntity, ErCommonUtils.getPk(valueSet[0].getDataEntity()), this.getView());
                        logger.info("rowIndex:" + rowIndex + ", invoiceOffset:" + invoiceOffset);
                        boolean isOffset = expenseItemOffset && invoiceOffset;
                        isOffset = isOffset && isOrgOffset;
                        this.getModel().setValue("offset", isOffset, rowIndex);
                    } else {
                        Boolean offsetOfExpense = SystemParamterUtil.manuallyaddexpenseoffset(companyId);
                        offsetOfExpense = offsetOfExpense && isOrgOffset;
                        if (offsetOfExpense) {
                            dataModel.setValue("offset", offset, rowIndex);
                            if (offset) {
                                dataModel.setValue("deductibletax", dataModel.getValue("taxamount", rowIndex), rowIndex);
                            } else {
                                dataModel.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
                            }
                        } else {
                            dataModel.setValue("offset", Boolean.FALSE, rowIndex);
                            dataModel.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
                        }
                    }
                }
                break;
            // Reimbursement bills, including the share variants, recompute the offset with the tax
            // flag forced to true. Project apply, withholding and cost estimate bills recompute
            // tax first and then approval info. Other bill types ignore a rate change.
            case "taxrate":
                if (!ErEntityTypeUtils.isDailyReimburseBill(entityId) && !ErEntityTypeUtils.isPublicReimburseBill(entityId) && !ErEntityTypeUtils.isDailyReimburseBillShare(entityId) && !ErEntityTypeUtils.isPublicReimburseBillShare(entityId)) {
                    if (ErEntityTypeUtils.isApplyProjectBill(entityId) || ErEntityTypeUtils.isWithholdingBill(entityId) || ErEntityTypeUtils.isCostEstimateBill(entityId)) {
                        this.changeTaxAmount(rowIndex);
                        AmountChangeUtil.updateApproveInfo(this.getModel(), rowIndex, true);
                    }
                } else {
                    OffsetUtils.calculateOffset(rowIndex, true, dataModel, view);
                    AmountChangeUtil.updateApproveInfo(this.getModel(), rowIndex, true);
                }
                break;
            case "airportconstructionfee":
                // The airport construction fee is excluded from the taxable base, so a change to
                // it redoes the offset and approval info with the same non-zero-rate flag.
                BigDecimal taxRate = (BigDecimal)dataModel.getValue("taxrate", rowIndex);
                OffsetUtils.calculateOffset(rowIndex, taxRate.compareTo(BigDecimal.ZERO) != 0, dataModel, view);
                AmountChangeUtil.updateApproveInfo(this.getModel(), rowIndex, taxRate.compareTo(BigDecimal.ZERO) != 0);
                break;
            case "offset":
                // Withholding bills keep their offset on the row only. All other bills pass the
                // change on to the invoice offset logic.
                if (!ErEntityTypeUtils.isWithholdingBill(entityId)) {
                    OffsetUtils.setInvoiceOffset(valueSet, dataEntity, rowIndex, this.getModel(), this.getView());
                } else {
                    OffsetUtils.setWithholdingOffset(this.getModel(), valueSet);
                }
                break;
            case "deductibletax":
                // The out amount is refreshed for every bill type except withholding bills.
                // Reimbursement bills also refresh the in/out amount.
                if (!ErEntityTypeUtils.isWithholdingBill(entityId)) {
                    OffsetUtils.updateOutAmount(valueSet[0], this.getModel(), this.getView());
                }

                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    AmountChangeUtil.updateInOutAmount(this.getModel(), rowIndex, -1, "3");
                }
                break;
            case "itemreasonfortransferout":
                // The row index and the reason text come from the first change entry.
                OffsetUtils.updateInvoiceOutReason(valueSet[0].getRowIndex(), (String)valueSet[0].getNewValue(), this.getView());
                break;
            case "iteminoutamount":
                OffsetUtils.updateInvoiceOutAmount(valueSet[0].getRowIndex(), (BigDecimal)valueSet[0].getNewValue(), this.getView());
                break;
            case "offset_invoice":
                OffsetUtils.updateInvoiceEntry(valueSet, rowIndex, this.getModel());
                break;
            case "reimburser":
                // A reimburser cannot be cleared once set. Clearing it puts back the previous
                // value, while going from empty to empty does nothing.
                if (propNewValue == null && propOldValue != null) {
                    this.getModel().setValue("reimburser", propOldValue, rowIndex);
                }
                break;
            case "price":
                OffsetUtils.setCurPrice(dataModel, this.getView(), (BigDecimal)propNewValue, rowIndex);
                break;
            case "approvetax":
                // Recomputes the row price from the approved amount against the header currency.
                // Reimbursement bills also pass the parent row index on to the in/out amount
                // update.
                AmountChangeUtil.updatePrice(dataModel, view, "expenseentryentity", "expeapproveamount", rowIndex, "currency", false);
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    AmountChangeUtil.updateInOutAmount(this.getModel(), rowIndex, parentRowIndex, "2");
                }
                break;
            case "invoicecurrency":
                // A cleared invoice currency is ignored, so the lock state stays as it is.
                if (propNewValue != null) {
                    this.lockCurrency((DynamicObject)propNewValue);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Handles only the invoice entry. Deleting rows from any other entry does nothing here.
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        String entryName = e.getEntryProp().getName();
        switch (entryName) {
            case "invoiceentry":
                int rowCount = this.getModel().getEntryRowCount("invoiceentry");
                // With the header currency passed as the invoice currency, both ids match and
                // lockCurrency changes nothing.
                if (rowCount <= 0) {
                    this.lockCurrency((DynamicObject)this.getModel().getValue("currency"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the local proxy amount only when the bill's type defines "proxytax", so bill types
     * without that field skip it. Being protected, it can be overridden by a subclass.
     */
    protected void proxyamtchange(int rowIndex, IDataModel dataModel) {
        if (dataModel.getDataEntity().getDataEntityType().getProperties().get("proxytax") != null) {
            BigDecimal oriproxyamt = (BigDecimal)dataModel.getValue("proxyamt", rowIndex);
            AmountUtils.refreshCurrAmount(dataModel, oriproxyamt, "curproxyamt", "exchangerate", "expquotetype", rowIndex);
        }

    }

    /**
     * Both balance fields are set inside an init block, so no change handling fires. The two
     * updateView calls then push the values to the grid.
     */
    private void modifyExpeBalanceRelAmount(IDataModel dataModel, int rowIndex) {
        dataModel.beginInit();
        dataModel.setValue("expebalanceamount", dataModel.getValue("expeapprovecurramount", rowIndex), rowIndex);
        dataModel.setValue("orgiexpebalanceamount", dataModel.getValue("expeapproveamount", rowIndex), rowIndex);
        dataModel.endInit();
        this.getView().updateView("expebalanceamount", rowIndex);
        this.getView().updateView("orgiexpebalanceamount", rowIndex);
    }

    /**
     * Returns false after clamping an approved amount that exceeds the claimed amount, because the
     * clamping setValue has already re-run the handling. An equal or smaller amount passes
     * unchanged.
     */
    private boolean validateExpeCurrAmount(int rowIndex) {
        IDataModel dataModel = this.getModel();
        BigDecimal expeApproveAmount = (BigDecimal)dataModel.getValue("expeapproveamount", rowIndex);
        BigDecimal expenseAmount = (BigDecimal)dataModel.getValue("expenseamount", rowIndex);
        if (expeApproveAmount.compareTo(expenseAmount) > 0) {
            dataModel.setValue("expeapproveamount", expenseAmount, rowIndex);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Converts from the row currency (source) to the bill currency (target), using the company and
     * the cost company. The cost company may be null.
     */
    private void refreshExchangeRate(IDataModel dataModel, DynamicObject entryCurrency, String exchangeRateProp, String quoteTypeProp, int rowIndex) {
        BigDecimal exchangeRate = BigDecimal.ONE;
        String quoteType = "0";
        DynamicObject currency = (DynamicObject)dataModel.getValue("currency");
        DynamicObject company = (DynamicObject)dataModel.getValue("company");
        DynamicObject costCompany = (DynamicObject)dataModel.getValue("costcompany");
        Map<String, Object> exchangeRateAndQuoteType = null;
        // Without the entry currency, the bill currency and the company, the defaults stay at rate
        // 1 and quote type "0". When the service is queried but returns no rate, the rate is 1 too.
        if (entryCurrency != null && currency != null && company != null) {
            Long srcCurrencyId = (Long)entryCurrency.getPkValue();
            Long targetCurrencyId = (Long)currency.getPkValue();
            exchangeRateAndQuoteType = CommonServiceHelper.getExchangeRateFromSysParams(ErCommonUtils.getPk(company), ErCommonUtils.getPk(costCompany), srcCurrencyId, targetCurrencyId, dataModel);
            exchangeRate = ObjectUtils.defaultIfNull((BigDecimal)exchangeRateAndQuoteType.get("exchangeRate"), BigDecimal.ONE);
            quoteType = ObjectUtils.defaultIfNull((String)exchangeRateAndQuoteType.get("quoteType"), "0");
        }

        // The quote type is written before the rate, because the rate's change handler recomputes
        // local amounts with whatever quote type the row holds.
        if (StringUtils.isNotEmpty(quoteType)) {
            dataModel.setValue(quoteTypeProp, quoteType, rowIndex);
        }

        // This setValue fires the exchangerate case, which refreshes the row's local amounts.
        dataModel.setValue(exchangeRateProp, exchangeRate, rowIndex);
        // Setting the rate can change the price, so it is set again only when the model has a
        // price field.
        if (dataModel.getProperty("price") != null) {
            BigDecimal price = (BigDecimal)dataModel.getValue("price", rowIndex);
            OffsetUtils.setPrice(dataModel, this.getView(), price, rowIndex);
        }

    }

    /**
     * Reads the copy flag and removes it at once, so it applies only to this one add-row event.
     * Boolean.valueOf gives false when the key is missing.
     */
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        IDataModel model = this.getModel();
        Boolean isCopy = Boolean.valueOf(this.getPageCache().get("isentrycopy"));
        this.getPageCache().remove("isentrycopy");
        isCopy = isCopy == null ? Boolean.FALSE : isCopy;
        if ("expenseentryentity".equals(entryName)) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            if (rowDataEntities.length > 0) {
                DynamicObject currency = (DynamicObject)model.getValue("currency");
                DynamicObject costCompany = (DynamicObject)model.getValue("costcompany");
                DynamicObject costDept = (DynamicObject)model.getValue("costdept");

                for (RowDataEntity rowDataEntity : rowDataEntities) {
                    int rowIndex = rowDataEntity.getRowIndex();
                    if (isCopy) {
                        // The copied amount is read defensively, and any read failure falls back
                        // to zero.
                        BigDecimal amount = BigDecimal.ZERO;

                        try {
                            amount = rowDataEntity.getDataEntity().getBigDecimal("expenseamount");
                        } catch (Exception ex) {
                            amount = BigDecimal.ZERO;
                        }

                        // reset then restore the amount so the change handlers run for the copied row
                        this.getModel().setValue("expenseamount", BigDecimal.ZERO, rowIndex);
                        // Setting zero first makes the second setValue a real change even though
                        // the copied row already holds that amount. For example, a copied 50 goes
                        // 50→0 and then 0→50, and the second change recomputes the approved
                        // amount, the local amount and the offset for 50.
                        this.getModel().setValue("expenseamount", amount, rowIndex);
                    } else {
                        // Cost company and department are set silently and then shown with
                        // updateView. The currency is set after the init block, so its change
                        // handler fills the exchange rate.
                        model.beginInit();
                        model.setValue("entrycostcompany", costCompany == null ? null : costCompany.getPkValue(), rowIndex);
                        model.setValue("entrycostdept", costDept == null ? null : costDept.getPkValue(), rowIndex);
                        model.endInit();
                        this.getView().updateView("entrycostcompany", rowIndex);
                        this.getView().updateView("entrycostdept", rowIndex);
                        model.setValue("entrycurrency", currency == null ? null : currency.getPkValue(), rowIndex);
                    }
                }
            }
        }

    }

    /**
     * Before submit, reimbursement bills have their invoice offsets brought up to date. Before an
     * entry-row copy, the copy flag is raised for afterAddRow.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object operate = args.getSource();
        String entityId = this.getView().getEntityId();
        if (operate instanceof Submit) {
            boolean isReimber = ErEntityTypeUtils.isTripReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId) || ErEntityTypeUtils.isDailyReimburseBill(entityId);
            if (isReimber) {
                OffsetUtils.updateInvoiceOffsetBeforeOpe(this.getView(), this.getModel());
            }
        }

        if (operate instanceof CopyEntryRow) {
            boolean isEntryCopy = ErEntityTypeUtils.isPublicReimburseBill(entityId) || ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isDailyLoanBill(entityId) || ErEntityTypeUtils.isDailyApplyBill(entityId) || ErEntityTypeUtils.isReimCtlApplyBill(entityId);
            String entryId = "expenseentryentity";
            CopyEntryRow copyEntryRow = (CopyEntryRow)args.getSource();
            // The target grid is "expenseentryentity" unless the copy operation names another
            // entry.
            if (copyEntryRow.getParameter().containsKey("entryId")) {
                entryId = copyEntryRow.getParameter().get("entryId").toString();
            }

            EntryGrid grid = (EntryGrid)this.getView().getControl(entryId);
            int[] rowsIndex = grid.getSelectRows();
            // The flag is set only for the listed bill types, and only when rows are selected, so
            // a copy with nothing selected leaves afterAddRow on its default path.
            if (isEntryCopy && rowsIndex.length > 0) {
                this.getPageCache().put("isentrycopy", "true");
            }
        }

    }

    /**
     * Sets the deductible tax from the approved amount as (approved − airport fee) × r / (1 + r),
     * where r is the rate divided by 100 at four decimals and the result is rounded half-even to
     * the row currency's precision. For example, approved 106 with no fee at 6% gives 6.36 / 1.06
     * = 6.00, while with a fee of 50 it gives 3.36 / 1.06 = 3.17. A row not marked offset gets
     * zero instead.
     */
    private void appAmountToDeductibletax(int rowIndex) {
        BigDecimal expenseAmountAppOri = (BigDecimal)this.getModel().getValue("expeapproveamount", rowIndex);
        BigDecimal expenseTaxrate = (BigDecimal)this.getModel().getValue("taxrate", rowIndex);
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
        DynamicObject expenseCurrencyDO = (DynamicObject)this.getModel().getValue("entrycurrency", rowIndex);
        int precision = expenseCurrencyDO.getInt("amtprecision");
        // The airport fee is subtracted only when the expense entry type defines that field, and
        // is otherwise zero.
        IDataEntityProperty airConstrFeeProp = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity").getDynamicObjectType().getProperties().get("airportconstructionfee");
        BigDecimal airportConstructionAmount;
        if (airConstrFeeProp != null) {
            airportConstructionAmount = (BigDecimal)this.getModel().getValue("airportconstructionfee", rowIndex);
        } else {
            airportConstructionAmount = BigDecimal.ZERO;
        }

        BigDecimal taxAmount = expenseAmountAppOri.subtract(airportConstructionAmount).multiply(expenseTaxrate).divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
        if ((Boolean)this.getModel().getValue("offset", rowIndex)) {
            this.getModel().setValue("deductibletax", taxAmount, rowIndex);
        } else {
            this.getModel().setValue("deductibletax", BigDecimal.ZERO, rowIndex);
        }

    }

    /**
     * Sets the net amount to the claimed amount minus the tax, with an empty tax counted as zero.
     * For example, claimed 106 and tax 6 gives 100. The net amount is written silently and pushed
     * to the view. The deductible tax follows the offset flag, and the price is recomputed last.
     */
    private void whenTaxAmountChanged(int rowIndex) {
        IDataModel dataModel = this.getModel();
        BigDecimal expenseAmount = (BigDecimal)dataModel.getValue("expenseamount", rowIndex);
        BigDecimal taxAmount = (BigDecimal)dataModel.getValue("taxamount", rowIndex);
        BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount == null ? BigDecimal.ZERO : taxAmount);
        dataModel.beginInit();
        dataModel.setValue("orientryamount", noTaxAmount, rowIndex);
        dataModel.endInit();
        this.getView().updateView("orientryamount", rowIndex);
        if (dataModel.getProperty("offset") != null) {
            if ((Boolean)dataModel.getValue("offset", rowIndex)) {
                dataModel.setValue("deductibletax", taxAmount, rowIndex);
            } else {
                dataModel.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
            }
        }

        this.updatePrice(rowIndex);
    }

    /**
     * When the approve-tax formula type is "1", the price is the approved amount minus the
     * deductible tax, or minus zero when the entry has no deductibletax field. Otherwise the price
     * is the approved amount minus approvetax. For example, approved 106 with a deductible tax of
     * 6 gives a price of 100.
     */
    private void updatePrice(int currentRowIndex) {
        IDataModel model = this.getModel();
        // Works on the row index it is given, so the price lands on that row.
        DynamicObject currentRowEntity = model.getEntryRowEntity("expenseentryentity", currentRowIndex);
        BigDecimal expeapproveAmount = currentRowEntity.getBigDecimal("expeapproveamount");
        String formulaType = ErStdConfig.getApproveTaxFormulaType();
        BigDecimal price;
        if (org.apache.commons.lang.StringUtils.equals(formulaType, "1")) {
            BigDecimal deductibleTax;
            if (Boolean.FALSE.equals(currentRowEntity.getDataEntityType().getProperties().containsKey("deductibletax"))) {
                deductibleTax = BigDecimal.ZERO;
            } else {
                deductibleTax = currentRowEntity.getBigDecimal("deductibletax");
            }

            price = expeapproveAmount.subtract(deductibleTax);
        } else {
            BigDecimal approveTax = currentRowEntity.getBigDecimal("approvetax");
            price = expeapproveAmount.subtract(approveTax);
        }

        model.setValue("price", price, currentRowIndex);
    }

    /**
     * Derives the tax from the gross claimed amount as E × r / (1 + r), with r the rate divided by
     * 100 and rounding to the currency precision. For example, 1060 at 6% gives a tax of 60 and a
     * net amount of 1000. All writes, including the price updates called here, happen while one
     * init block is open. The four affected fields are then refreshed on the view.
     */
    private void changeTaxAmount(int rowIndex) {
        IDataModel dataModel = this.getModel();
        BigDecimal expenseAmount = (BigDecimal)dataModel.getValue("expenseamount", rowIndex);
        BigDecimal expenseTaxrate = (BigDecimal)dataModel.getValue("taxrate", rowIndex);
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
        DynamicObject expenseCurrencyDO = (DynamicObject)dataModel.getValue("entrycurrency", rowIndex);
        int precision = expenseCurrencyDO.getInt("amtprecision");
        BigDecimal taxAmount = expenseAmount.multiply(expenseTaxrate).divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
        BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount);
        dataModel.beginInit();
        dataModel.setValue("taxamount", taxAmount, rowIndex);
        dataModel.setValue("orientryamount", noTaxAmount, rowIndex);
        // Models with an offset field base the deductible tax and price on that flag. Models
        // without one get a price through updatePublicPrice instead.
        if (dataModel.getProperty("offset") != null) {
            if (Boolean.TRUE.equals(dataModel.getValue("offset", rowIndex))) {
                dataModel.setValue("deductibletax", taxAmount, rowIndex);
            } else {
                dataModel.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
            }

            OffsetUtils.updatePrice(dataModel, this.getView(), rowIndex);
        } else {
            this.updatePublicPrice(dataModel, rowIndex);
        }

        dataModel.endInit();
        this.getView().updateView("taxamount", rowIndex);
        this.getView().updateView("orientryamount", rowIndex);
        this.getView().updateView("deductibletax", rowIndex);
        this.getView().updateView("price", rowIndex);
    }

    /**
     * Sets the price to the approved amount divided by (1 + r), rounded half-even to the currency
     * precision. For example, 106 at 6% gives 106 / 1.06 = 100.
     */
    private void updatePublicPrice(IDataModel dataModel, int rowIndex) {
        BigDecimal expeapproveamount = (BigDecimal)dataModel.getValue("expeapproveamount", rowIndex);
        DynamicObject expenseCurrencyDO = (DynamicObject)dataModel.getValue("entrycurrency", rowIndex);
        int precision = expenseCurrencyDO.getInt("amtprecision");
        BigDecimal taxrate = (BigDecimal)dataModel.getValue("taxrate", rowIndex);
        taxrate = taxrate.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
        BigDecimal price = expeapproveamount.divide(taxrate.add(BigDecimal.ONE), precision, RoundingMode.HALF_EVEN);
        OffsetUtils.setPrice(dataModel, this.getView(), price, rowIndex);
    }

    /**
     * This setValue runs outside an init block, so the approvetax case in propertyChanged follows.
     */
    private void setDefaultApproveTax(int rowIndex) {
        BigDecimal taxAmount = (BigDecimal)this.getModel().getValue("taxamount", rowIndex);
        this.getModel().setValue("approvetax", taxAmount, rowIndex);
    }

    /**
     * When the invoice currency differs from the bill currency, iscurrency is set to true and the
     * field is disabled. Matching ids leave the field as it is. Objects.equals also handles null
     * ids.
     */
    private void lockCurrency(DynamicObject invoiceCurrency) {
        DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
        Object currencyId = currency.getPkValue();
        Object entryCurrencyId = invoiceCurrency.getPkValue();
        boolean isLock = !Objects.equals(currencyId, entryCurrencyId);
        if (isLock) {
            this.getModel().setValue("iscurrency", true);
            this.getView().setEnable(false, new String[]{"iscurrency"});
        }

    }
}
