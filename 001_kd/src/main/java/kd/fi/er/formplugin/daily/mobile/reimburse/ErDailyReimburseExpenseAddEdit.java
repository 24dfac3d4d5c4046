/*
 * Drives the mobile page that adds or edits expense-detail rows of a reimbursement-type bill
 * opened from a parent bill page, then writes those rows back into the parent. afterCreateNewData
 * and afterBindData seed the page from the show parameters and the parent model: currency, cost
 * department and company, org, applier, status and, when an index is passed, a copy of the
 * parent's row at that index. propertyChanged chains recalculations row by row through shared
 * utility classes. Entry currency sets the exchange rate, and the rate and original amount set the
 * local amount. The local amount resets the approved amount, which in turn feeds the offset and
 * tax figures. Pressing save validates the currency, copies invoice entries and expense rows into
 * the parent (replacing the indexed row or appending new ones), refreshes the parent view and
 * closes this page.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.budget.BudgetCommonUtil;
import kd.fi.er.formplugin.daily.mobile.ErApplyProjectAddEntryMobEdit;
import kd.fi.er.formplugin.daily.mobile.util.MobileEntryUtil;
import kd.fi.er.formplugin.util.EntryCopyUtil;
import kd.fi.er.formplugin.util.OffsetUtils;
import kd.fi.er.formplugin.web.ErTripReimAutoWriteDescription;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 日常费用报销单 - 费用明细 - 手机端 - 新增/编辑
 *
 */
public class ErDailyReimburseExpenseAddEdit extends AbstractMobBillPlugIn implements ClickListener {

    /**
     * Shared logger used to trace the offset decisions and the empty-input exits of the invoice
     * serial-number lookup.
     */
    private static Log logger = LogFactory.getLog(ErDailyReimburseExpenseAddEdit.class);

    /**
     * Registers this plug-in for clicks on the save button and on the budget toolbar button, both
     * handled in click.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btn_save", "buttonap");
    }

    /**
     * Central recalculation dispatcher for edits on this page; it reads only the first change in
     * the set, so its new value, old value and row index are taken from valueSet[0]. Several
     * branches call setValue outside beginInit/endInit, which can re-enter this method for the
     * written field, so branches such as entrycurrency to exchangerate to currexpenseamount to
     * expeapproveamount cascade. Branches that depend on the bill type check the entity name
     * first, so the same page serves daily, public, loan, prepay and project bills differently.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        int rowIndex = valueSet[0].getRowIndex();

        IDataModel dataModel = getModel();
        IDataModel parentModel = getView().getParentView().getModel();
        String entityId = dataModel.getDataEntityType().getName();
        switch (propName) {
            case "entrycurrency":
                // Clearing the currency is undone by writing the previous currency back, so a row
                // never keeps an empty currency; any other value refreshes the rate.
                if (propValue == null) {
                    propValue = valueSet[0].getOldValue();
                    getModel().setValue("entrycurrency", ((DynamicObject) propValue).getPkValue(), rowIndex);
                } else {
                    refreshExchangeRate(dataModel, (DynamicObject) propValue, "exchangerate", rowIndex);
                }

                break;
            case "exchangerate":
                // 根据原币金额, 汇率, 计价方式, 更新本位币金额
                BigDecimal orgiReimAmount = (BigDecimal) dataModel.getValue("expenseamount", rowIndex);
                // A new rate recomputes the local-currency expense amount from the original amount
                // and the quote type; when the entity has a price field, the local price is also
                // rescaled with the same rate.
                AmountUtils.refreshCurrAmount(dataModel, orgiReimAmount, "currexpenseamount", "exchangerate", "expquotetype", rowIndex);
                if (dataModel.getProperty("price") != null) {
                    BigDecimal price = (BigDecimal) dataModel.getValue("price", rowIndex);
                    setCurPrice(price, rowIndex);
                }

                break;
            case "taxamount":
                // Tax changes first split the amount into net, approved tax and deductible tax,
                // then for daily and public reimbursements pass mode "1" with the parent row index
                // to the shared amount updater.
                whenTaxAmountChanged(rowIndex);
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    AmountChangeUtil.updateInOutAmount(getModel(), rowIndex, valueSet[0].getParentRowIndex(),"1");
                }
                break;
            case "expenseamount":
                // The original amount drives the local amount; the offset is then recalculated
                // with a flag telling whether the row's tax rate is non-zero, using the
                // reimbursement or project helper depending on the bill type.
                AmountUtils.refreshCurrAmount(dataModel, (BigDecimal) propValue, "currexpenseamount", "exchangerate", "expquotetype", rowIndex);
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    BigDecimal taxRate = (BigDecimal) dataModel.getValue("taxrate", rowIndex);
                    OffsetUtils.calculateOffset(rowIndex, taxRate.compareTo(BigDecimal.ZERO) != 0, getModel(), getView());
                }
                if (ErEntityTypeUtils.isApplyProjectBill(entityId)) {
                    BigDecimal taxRate = (BigDecimal) dataModel.getValue("taxrate", rowIndex);
                    ErApplyProjectAddEntryMobEdit.calculateOffset(rowIndex, taxRate.compareTo(BigDecimal.ZERO) != 0, getModel(), getView());
                }
                break;
            case "currexpenseamount":
                // 主位币金额变更之前的审批金额
                BigDecimal approveAmountOld = (BigDecimal) dataModel.getValue("expeapproveamount", rowIndex);
                // 默认情况下审核本位币金额 = 本位币金额 , 审核原币金额 = 原币金额
                dataModel.setValue("expeapproveamount", dataModel.getValue("expenseamount", rowIndex), rowIndex);
                BigDecimal approveAmountNew = (BigDecimal) dataModel.getValue("expeapproveamount", rowIndex);
                // When the reset changed the approved amount, that change reaches the
                // expeapproveamount branch below, which runs approveAmountChanged itself. The
                // direct call here therefore only covers the case where the value stayed equal, so
                // the dependent amounts are still refreshed without doing it twice.
                if (approveAmountOld.compareTo(approveAmountNew) == 0) {
                    approveAmountChanged(approveAmountNew, entityId, rowIndex);
                }
                break;
            case "expeapproveamount":
                // The edited approved amount refreshes its local-currency copy and the amounts
                // derived from it; reimbursements then also refresh approval tax details, passing
                // whether the tax rate is non-zero.
                approveAmountChanged((BigDecimal) propValue, entityId, rowIndex);
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    BigDecimal taxRate = (BigDecimal) dataModel.getValue("taxrate", rowIndex);
                    AmountChangeUtil.updateApproveInfo(getModel(), rowIndex, taxRate.compareTo(BigDecimal.ZERO) != 0);
                }
                break;
            case "expenseitem":
                // Budget amounts are rebuilt only when budget querying was turned on in
                // afterBindData and an item was actually chosen.
                if (BudgetCommonUtil.getIsQueryBudgetFlag(getPageCache())) {
                    if (propValue != null) {
                        BudgetCommonUtil.buildBudgetAmountField(getView(), rowIndex);
                    }
                }
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    // 获取费用来源,用于确定可抵扣的默认值
                    String itemFrom = (String) dataModel.getValue("itemfrom", rowIndex);

                    FormShowParameter formShowParameter = getView().getFormShowParameter();
                    Object index = formShowParameter.getCustomParam("index");
                    //传入了index时用index取父界面上的费用项目明细数据
                    if(index != null) {
                        itemFrom = (String) parentModel.getValue("itemfrom", Integer.parseInt(index.toString()));
                    }
                    // 费用类型的默认值，暂时默认取费用项目的默认值
                    DynamicObject expenseItemDO = (DynamicObject) valueSet[0].getNewValue();
                    // A cleared item leaves the switch early, so the offset and tax defaults below
                    // are not touched.
                    if (expenseItemDO == null) {
                        logger.info("切换后的费用项目为空");
                        break;
                    }
                    BigDecimal taxRate = expenseItemDO.getBigDecimal("taxrate");
                    // The item's default tax rate is applied through the invoice helper only for
                    // the cases that helper accepts, based on its name when the tax amount is
                    // zero.
                    InvoiceUtils.updateIfTaxAmountZero(dataModel, taxRate, rowIndex);


                    boolean itemOffset = expenseItemDO.getBoolean("offset");
                    DynamicObject pDataEntity = getView().getParentView().getModel().getDataEntity(true);
                    Long companyId = ErCommonUtils.getPk(parentModel.getValue("company"));
                    // 如果纳税人性质为一般纳税人,则可以正常取默认
                    boolean isOrgOffset = InvoiceOffsetUtils.deductibleOfTaxPayer(parentModel);
                    // When the parent's taxpayer cannot deduct, tax rate and tax amount are forced
                    // to zero, and both offset branches below also end up false.
                    if (!isOrgOffset) {
                        dataModel.setValue("taxrate", BigDecimal.ZERO, rowIndex);
                        dataModel.setValue("taxamount", BigDecimal.ZERO, rowIndex);
                    }
                    // Manually added rows take the item's offset flag only if the company's system
                    // parameter allows it and the taxpayer can deduct. For example, item offset
                    // true with the parameter off gives offset false.
                    if (StringUtils.equals(itemFrom, ItemFrom.Manual.getValue())) {
                        //取系统参数是否勾选
                        Boolean offsetOfExpense = SystemParamterUtil.manuallyaddexpenseoffset(companyId);
                        offsetOfExpense = offsetOfExpense && isOrgOffset;
                        //钩选了并且是一般纳税人
                        if (offsetOfExpense) {
                            dataModel.setValue("offset", itemOffset, rowIndex);
                        } else {
                            dataModel.setValue("offset", false, rowIndex);
                        }
                    } else if (StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())) {
                        // Rows that came from invoice import need the parent row index to find
                        // their invoices; a missing index or -1 (a new row) leaves the offset
                        // unchanged.
                        Integer pEntryIndex = (Integer)formShowParameter.getCustomParam("index");
                        if(pEntryIndex == null || pEntryIndex == -1) {
                            break;
                        }
                        Long entryId = ErCommonUtils.getPk(valueSet[0].getDataEntity());
                        DynamicObject bill = dataModel.getDataEntity(true);
                        boolean invoiceOffset = false;
                        // 获取发票明细
                        if(bill.getBoolean("automapinvoice")) {
                            // With automatic invoice mapping, invoice items linked to this entry
                            // id are gathered from both this page's bill and the parent bill;
                            // otherwise only the parent's non-automatic invoice items are used.
                            List<DynamicObject> invoiceEntry = InvoiceUtils.getAutoInvoiceItemByItemId(bill, entryId);
                            invoiceEntry.addAll(InvoiceUtils.getAutoInvoiceItemByItemId(pDataEntity, entryId));
                            invoiceOffset = InvoiceUtils.isOffsetOfItem(invoiceEntry);
                        }else {
                            List<DynamicObject> invoiceEntry = InvoiceUtils.getNonAutoInvoiceItemByItemId(pDataEntity, entryId);
                            invoiceOffset = InvoiceUtils.isOffsetOfItem(invoiceEntry);
                        }
                        // 发票可抵扣还需纳税人可抵扣
                        invoiceOffset = invoiceOffset && isOrgOffset;
                        logger.info("rowIndex:" + rowIndex + ", invoiceOffset:" + invoiceOffset);
                        // 如果发票不可抵扣，则费用项目可抵扣取false；如果发票可抵扣，则取费用项目的可抵扣字段
                        boolean isOffset = itemOffset && invoiceOffset;
                        getModel().setValue("offset", isOffset, rowIndex);
                    }
                }

                break;
            //可抵扣
            case "offset":
                // Changing the offset flag relinks the row's invoices and, for reimbursements,
                // recalculates the price from the approved amount in the header currency.
                OffsetUtils.setInvoiceOffset(valueSet, getModel().getDataEntity(true), rowIndex, getModel(), getView());
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    AmountChangeUtil.updatePrice(getModel(), getView(), "expenseentryentity", "expeapproveamount", rowIndex, "currency" ,false);
                }
                break;
            case "taxrate":
                // An edited tax rate always recalculates the offset and approval details with the
                // non-zero-rate flag set to true, using the helper matching the bill type.
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    OffsetUtils.calculateOffset(rowIndex, true, getModel(), getView());
                    AmountChangeUtil.updateApproveInfo(getModel(), rowIndex, true);
                }
                if(ErEntityTypeUtils.isApplyProjectBill(entityId)) {
                    ErApplyProjectAddEntryMobEdit.calculateOffset(rowIndex, true, getModel(), getView());
                    AmountChangeUtil.updateApproveInfo(getModel(), rowIndex, true);
                }
                break;
            case "std_project":
                // 选择项目后刷新预算金额
                if (BudgetCommonUtil.getIsQueryBudgetFlag(getPageCache())) {
                    BudgetCommonUtil.buildBudgetAmountField(getView(), rowIndex);
                }
                break;
            // Net amount changes are written by whenTaxAmountChanged inside init mode and need no
            // follow-up here.
            case "orientryamount":
                break;
            case "approvetax":
                // Approved-tax edits recalculate the price, then the shared updater runs in mode
                // "2"; deductible-tax edits below use mode "3".
                AmountChangeUtil.updatePrice(getModel(), getView(), "expenseentryentity", "expeapproveamount", rowIndex, "currency" ,false);
                AmountChangeUtil.updateInOutAmount(getModel(), rowIndex, valueSet[0].getParentRowIndex(),"2");
                break;
            case "deductibletax":
                AmountChangeUtil.updateInOutAmount(getModel(), rowIndex, valueSet[0].getParentRowIndex(),"3");
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the local approved amount from the original approved amount, the row's rate and
     * its quote type, then updates the fields each bill type derives from it. Daily applications
     * refresh both balance and loanable amounts, loans and prepayments refresh only the balance,
     * and daily and public reimbursements recalculate the offset with the tax-rate flag false.
     */
    private void approveAmountChanged(BigDecimal approveAmount, String entityId, int rowIndex) {

        IDataModel dataModel = getModel();

        AmountUtils.refreshCurrAmount(dataModel, approveAmount, "expeapprovecurramount", "exchangerate", "expquotetype", rowIndex);

        if (ErEntityTypeUtils.isDailyApplyBill(entityId)) {
            modifyExpeBalanceRelAmount(dataModel, rowIndex);
            modifyExpeCanLoanAmount(dataModel, rowIndex);

        }
        if (ErEntityTypeUtils.isDailyLoanBill(entityId) || ErEntityTypeUtils.isPrePayBill(entityId)) {
            modifyExpeBalanceRelAmount(dataModel, rowIndex);
        }
        if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            OffsetUtils.calculateOffset(rowIndex, false, dataModel, getView());
        }
    }

    /**
     * Sets the loanable amounts equal to the approved amounts, original and local, in init mode so
     * these writes do not start further change handling.
     */
    private void modifyExpeCanLoanAmount(IDataModel dataModel, int rowIndex) {
        dataModel.beginInit();
        dataModel.setValue("canloanamount", dataModel.getValue("expeapproveamount", rowIndex), rowIndex);
        dataModel.setValue("canloancurramount", dataModel.getValue("expeapprovecurramount", rowIndex), rowIndex);
        dataModel.endInit();
    }


    /**
     * Sets the balance amounts equal to the approved amounts, pairing the local balance with the
     * local approved amount and the original balance with the original approved amount, in init
     * mode.
     */
    private void modifyExpeBalanceRelAmount(IDataModel dataModel, int rowIndex) {
        dataModel.beginInit();
        dataModel.setValue("expebalanceamount", dataModel.getValue("expeapprovecurramount", rowIndex), rowIndex);
        dataModel.setValue("orgiexpebalanceamount", dataModel.getValue("expeapproveamount", rowIndex), rowIndex);
        dataModel.endInit();
    }

    /**
     * Looks up the rate from the row currency to the header currency; if the header has none, the
     * base currency of the company and the parent's cost company is used. Without a row currency,
     * a target currency or a company, the rate stays 1 with quote type "0", so the local amount
     * equals the original amount at the target precision. Writing the rate outside init mode also
     * triggers the exchangerate branch of propertyChanged.
     */
    private void refreshExchangeRate(IDataModel dataModel, DynamicObject entryCurrency, String exchangeRateProp, int rowIndex) {
        BigDecimal exchangeRate = BigDecimal.ONE;
        String quoteType = "0";
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        DynamicObject company = (DynamicObject) getModel().getValue("company");
        Object costcompany = getView().getParentView().getModel().getValue("costcompany");
        Long currencyId = null;
        if (currency != null) {
            currencyId = (Long) ((DynamicObject) getModel().getValue("currency")).getPkValue();
        } else if (currency == null && company != null) {
            currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(company, costcompany);
        }
        if (entryCurrency != null && currencyId != null && company != null) {
            Long srcCurrencyId = (Long) entryCurrency.getPkValue();
            Long targetCurrencyId = currencyId;
            Map<String, Object> exchangeRateAndQuoteType = CommonServiceHelper.getExchangeRateFromSysParams(company, costcompany, srcCurrencyId, targetCurrencyId, dataModel);
            // Missing entries in the returned map fall back to quote type "0" and rate 1 rather
            // than leaving nulls in the row.
            quoteType = (String) ObjectUtils.defaultIfNull(exchangeRateAndQuoteType.get("quoteType"), "0");
            exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(exchangeRateAndQuoteType.get("exchangeRate"), BigDecimal.ONE);
        }
        if (dataModel.getProperty("expquotetype") != null) {
            dataModel.setValue("expquotetype", quoteType, rowIndex);
        }
        dataModel.setValue(exchangeRateProp, exchangeRate, rowIndex);
        BigDecimal orgiReimAmount = (BigDecimal) dataModel.getValue("expenseamount", rowIndex);
        // The local amount is written here directly from the new rate, using the precision of the
        // resolved target currency.
        BigDecimal currencyAmount = AmountUtils.getCurrencyAmount(orgiReimAmount, exchangeRate, AmountUtils.getCurrencyPrecision(currencyId), quoteType);
        dataModel.setValue("currexpenseamount", currencyAmount, rowIndex);

    }

    /**
     * Turns off the unsaved-change prompt on close, so closing after save, or backing out, never
     * asks the user to confirm.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCheckDataChange(false);
    }

    /**
     * Prepares the page after binding, in order. First the budget flag from the custom parameters,
     * then the cost-organisation display type and header currency, then multi-currency visibility.
     * Next comes the copy of the parent row when an index is passed, then the row defaults for new
     * rows, then header fields from the parent, and last the field locks when opened from a daily
     * loan with a source bill. The index copy must come before the row defaults because the loop
     * works over whatever rows exist by then.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter showParameter = getView().getFormShowParameter();

        // 预算分录
        Map<String, Object> mapCustomParam = showParameter.getCustomParams();
        if (mapCustomParam != null && mapCustomParam.size() > 0) {
            if (mapCustomParam.get("isquerybudget") != null) {
                // The budget flag is kept in the page cache so the expenseitem and std_project
                // branches and setBudgetShow can read it later; only row 0's budget field is set
                // here.
                boolean isQueryBudget = (boolean) mapCustomParam.get("isquerybudget");
                BudgetCommonUtil.setIsQueryBudgetFlag(getPageCache(), isQueryBudget);
                setBudgetShow(0);
            }
        }

        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object billStatus = formShowParameter.getCustomParam("billstatus");
        String costCompanyshowType = CommonServiceHelper.getBillCostOrgShowType(getView().getParentView());
        model.setValue("expensesassumeshowtypes", costCompanyshowType);
        Object currency = getCurrency();
        if(currency != null) {
            getModel().setValue("currency", ErCommonUtils.getObjectValue(currency));
        }

        Object iscurrency = formShowParameter.getCustomParam("iscurrency");
        String entityId = getView().getEntityId();
        // Prepay, apply-pay and reimbursement-control application bills skip the multi-currency
        // hiding rules and keep their currency fields as designed.
        if (!(ErEntityTypeUtils.isPrePayBill(entityId) || ErEntityTypeUtils.isApplyPayBill(entityId) || ErEntityTypeUtils.isReimCtlApplyBill(entityId))) {
            pageRules(iscurrency);
        }

        Object isMultiReimburser = formShowParameter.getCustomParam("ismultireimburser");
        if(isMultiReimburser != null) {
            getModel().setValue("ismultireimburser", isMultiReimburser);
        }

        Object index = formShowParameter.getCustomParam("index");
        IDataModel parentModel = getView().getParentView().getModel();
        if(index != null) {
            DynamicObjectCollection expenseColl = parentModel.getEntryEntity("expenseentryentity");
            // 对表体entryId字段赋值
            model.beginInit();
            int newRowIndex = MobileEntryUtil.addEntryToModel(getModel(), "expenseentryentity",
                    expenseColl.get(((Integer) index).intValue()), true);
            model.endInit();
            getView().updateView("expenseentryentity", newRowIndex);
            if(newRowIndex > -1) {
                DynamicObject expenseItemEntryDO = dataEntity.getDynamicObjectCollection("expenseentryentity").get(newRowIndex);
                DynamicObject expenseItemEntryParentDO = expenseColl.get(Integer.parseInt(index.toString()));
                // The copied row gets the parent row's primary key as its id, and the parent's
                // expense item is set outside init mode. That setValue re-runs the expenseitem
                // branch, so the offset and tax defaults are recalculated for the copied row.
                expenseItemEntryDO.set("id", expenseItemEntryParentDO.getPkValue());
                getModel().setValue("expenseitem", ErCommonUtils.getPk(parentModel.getValue("expenseitem", Integer.parseInt(index.toString()))), newRowIndex);
            }
        }

        int entryRowCount = getModel().getEntryRowCount("expenseentryentity");
        if(entryRowCount > 0) {
            // 获取父界面的成本部门,成本公司
            IDataModel pModel = getView().getParentView().getModel();
            DynamicObject costDept = (DynamicObject) pModel.getValue("costdept");
            DynamicObject costCompany = (DynamicObject) pModel.getValue("costcompany");
            for(int i = 0; i < entryRowCount; i++) {
                FormShowParameter param = getView().getFormShowParameter();
                // Only when no entryedit parameter was passed, meaning a new row, are currency,
                // cost department and cost company defaulted; edited rows keep their own values.
                if(param.getCustomParam("entryedit") == null) {
                    model.setValue("entrycurrency", ErCommonUtils.getObjectValue(currency), i);
                    model.setValue("entrycostdept", costDept == null ? null : costDept.getPkValue(), i);
                    model.setValue("entrycostcompany", costCompany == null ? null : costCompany.getPkValue(), i);
                }
            }
        }

        Object costCompanyId = formShowParameter.getCustomParam("costcompany");
        // Header fields are copied from the parent so the lookups in refreshExchangeRate and the
        // offset helpers see the same company, org and status as the parent bill.
        getModel().setValue("costcompany", costCompanyId);

        getModel().setValue("org", parentModel.getValue("org"));
        getModel().setValue("company", parentModel.getValue("company"));
        getModel().setValue("applier", parentModel.getValue("applier"));
        getModel().setValue("billstatus", parentModel.getValue("billstatus"));
        getModel().setValue("bizdate", parentModel.getValue("bizdate"));

        Object sourcebillid = formShowParameter.getCustomParam("sourcebillid");
        // When opened from a daily loan bill with a source bill, the budget button is hidden and
        // currency and rate are locked on row 0. Unless the status passed in is EDIT or ADDNEW,
        // save is also hidden and item, amount and remark are locked.
        if (ErEntityTypeUtils.isDailyLoanBill(formShowParameter.getParentFormId()) && sourcebillid != null) {
            getView().setVisible(false, "buttonap");
            getView().setEnable(Boolean.FALSE, 0, "entrycurrency", "exchangerate");
            if (!("EDIT".equalsIgnoreCase(billStatus.toString()) || "ADDNEW".equalsIgnoreCase(billStatus.toString()))) {
                getView().setVisible(false, "mtoolbarap", "btn_save");
                getView().setEnable(Boolean.valueOf(false), 0, "expenseitem", "expenseamount", "remark");            }
        }

        // 移动端单据页面公用状态控制
        ShowPageUtils.setMobilePageFormStatus(getView());
    }

    /**
     * 多币种页面控件规则
     *
     * @param iscurrency 是否多币种
     */
    private void pageRules(Object iscurrency) {
        // A missing flag counts as single currency: exchange rate, local amount and row currency
        // are all hidden through the "vi" metadata key.
        if (iscurrency == null || Boolean.FALSE.equals(iscurrency)) {
            Map<String, Object> map = new HashMap<>();
            map.put("vi", false);
            getView().updateControlMetadata("exchangerate", map);
            getView().updateControlMetadata("currexpenseamount", map);
            getView().updateControlMetadata("entrycurrency", map);
        }
    }

    /**
     * Handles the two registered buttons: save writes this page's rows back into the parent bill,
     * and the budget button toggles the budget field for the current row.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch (key) {
            case "btn_save":
                // 校验必填
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("expenseentryentity");
                // Row 0's currency is kept as a fallback for rows that reach the loop without one.
                DynamicObject currecncy = (DynamicObject) getModel().getValue("entrycurrency", 0);
                String requireds = "entrycurrency";
                for (DynamicObject expenseEntry : entryEntity) {
                    // Validation stops at the first row that fails the required-field check, and
                    // nothing is copied to the parent.
                    if (!CommonServiceHelper.requireValidate(expenseEntry, requireds.split(","), this)) {
                        return;
                    }
                    if (expenseEntry.getDynamicObject("entrycurrency") == null)
                        expenseEntry.set("entrycurrency", currecncy == null ? null : currecncy.getPkValue());
                }

                IFormView parentView = getView().getParentView();

                // 需要将以上已有页面修改的数据移过去,根据Index来判断
                DynamicObject parentDataEntity = parentView.getModel().getDataEntity(true);
                DynamicObjectCollection parentExpenseEntry = parentDataEntity.getDynamicObjectCollection("expenseentryentity");
                FormShowParameter param = this.getView().getFormShowParameter();
                List<String> entryList = Lists.newArrayList("invoiceitementry", "invoiceentry");
                // Invoice item and invoice entries are copied into the parent only when this
                // entity defines them and they hold rows, so empty collections never reach the
                // parent.
                for(String entryName: entryList) {
                    if(getModel().getProperty(entryName) == null) {
                        continue;
                    }
                    DynamicObjectCollection invoiceEntity = dataEntity.getDynamicObjectCollection(entryName);
                    if(invoiceEntity == null || invoiceEntity.size() <= 0) {
                        continue;
                    }
                    DynamicObjectCollection pInvoiceEntity = parentDataEntity.getDynamicObjectCollection(entryName);
                    EntryCopyUtil.copyColl2TargetColl(pInvoiceEntity, invoiceEntity);
                }
                // The entryedit parameter marks an edit of an existing parent row: that row at the
                // passed index is updated in place, while without it the rows are appended as new
                // parent rows.
                if (param.getCustomParam("entryedit") != null) {
                    // 修改了行
                    int index = ((Integer)param.getCustomParam("index")).intValue();
                    EntryCopyUtil.updateColl2TargetColl(parentExpenseEntry, entryEntity, index);
                    // 可抵扣联动发票
                    if(parentExpenseEntry.getDynamicObjectType().getProperty("offset") != null) {
                        DynamicObject entryItem = parentExpenseEntry.get(index);
                        // 获取可抵扣字段
                        Boolean offset = entryItem.getBoolean("offset");
                        // A change record is built with the old value as the negation of the
                        // current flag, so setInvoiceOffset treats it as a real toggle to the
                        // current value and relinks the parent's invoices.
                        ChangeData changeData = new ChangeData(index, entryItem, !offset, offset);
                        ChangeData[] valueSet = {changeData};
                        OffsetUtils.setInvoiceOffset(valueSet,parentDataEntity, index, parentView.getModel(), parentView);
                    }
                } else {
                    // 新增了行
                    EntryCopyUtil.copyColl2TargetColl(parentExpenseEntry, entryEntity);
                }
                // 选择日常费用分录-费用项目-自动回写事由说明到报销事由,没有说明时才会回写
                Object description = parentView.getModel().getValue("description");
                // The reason text is auto-filled from the expense items only when the parent's
                // description is null or empty, so text the user typed is never overwritten.
                if(description == null || ((String)description).isEmpty()) {
                    ErTripReimAutoWriteDescription.setDiscription(parentView);
                }
                parentView.updateView();
                // The parent view is refreshed and its pending actions are sent before this page
                // closes, so the parent shows the copied rows.
                this.getView().sendFormAction(parentView);
                this.getView().close();
                break;
            case "buttonap":
                // 显示或隐藏当前行的预算金额
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("expenseentryentity");
                setBudgetShow(entryCurrentRowIndex);
                break;
        }
    }

    /**
     * Shows the budget amount on the given row when either the standard budget flag or the other
     * budget flag is cached; otherwise it is hidden.
     */
    private void setBudgetShow(int rowIndex) {
        CardEntry billShowParameter = (CardEntry) this.getControl("expenseentryentity");
        if (BudgetCommonUtil.getIsQueryBudgetFlag(getPageCache()) || BudgetCommonUtil.getIsQueryEASBudgetFlag(getPageCache())) {
            billShowParameter.setChildVisible(true, rowIndex, "budgetamount");
        } else {
            billShowParameter.setChildVisible(false, rowIndex, "budgetamount");
        }
    }

    /**
     * New daily reimbursement data always gets at least one expense row, and row 0's
     * special-invoice flag is set to 0. Prepay bills instead copy the multi-currency flag from the
     * parent when a parent view exists.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String entityId = getView().getEntityId();
        if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
            int entryRowCount = getModel().getEntryRowCount("expenseentryentity");
            if (entryRowCount == 0) {
                getModel().createNewEntryRow("expenseentryentity");
            }
            //是专票信息
            getModel().setValue("is_special_invoice", 0, 0);
        } else if(ErEntityTypeUtils.isPrePayBill(entityId)){
            if(getView().getParentView() != null) {
                Boolean bo = (Boolean)getView().getParentView().getModel().getValue("iscurrency");
                getModel().setValue("iscurrency", bo);
            }
        }
    }

    /**
     * The currency is passed in by the parent as a custom parameter and may be null, in which case
     * afterBindData leaves the header currency unset.
     */
    private Object getCurrency() {
        // 币别默认为父界面传入的币别
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        return formShowParameter.getCustomParam("currency");
    }

    /**
     * Every row added to the expense entry gets the parent's currency, cost department and cost
     * company. A missing department or company is written as null rather than skipped.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        IDataModel model = getModel();
        if ("expenseentryentity".equals(entryName)) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();

            if (rowDataEntities.length > 0) {
                // 默认币别 = 父界面币别
                Object currency = getCurrency();

                // 获取父界面的成本部门,成本公司
                IDataModel pModel = getView().getParentView().getModel();
                DynamicObject costDept = (DynamicObject) pModel.getValue("costdept");
                DynamicObject costCompany = (DynamicObject) pModel.getValue("costcompany");

                for(RowDataEntity rowDataEntity: rowDataEntities) {
                    int rowIndex = rowDataEntity.getRowIndex();
                    model.setValue("entrycurrency", ErCommonUtils.getObjectValue(currency), rowIndex);
                    model.setValue("entrycostdept", costDept == null ? null : costDept.getPkValue(), rowIndex);
                    model.setValue("entrycostcompany", costCompany == null ? null : costCompany.getPkValue(), rowIndex);
                }
            }
        }
    }

    /**
     * Splits the original amount into net amount and tax. For example, amount 106 with tax 6 gives
     * net 100, approved tax 6 and deductible tax 6 if offset is on, or 0 if not. The writes run in
     * init mode so they do not re-enter propertyChanged, so the four fields are pushed to the view
     * explicitly afterwards.
     */
    private void whenTaxAmountChanged(int rowIndex) {
        IDataModel dataModel = getModel();
        BigDecimal expenseAmountAppOri = (BigDecimal)dataModel.getValue("expenseamount", rowIndex);
        BigDecimal taxAmount = (BigDecimal)dataModel.getValue("taxamount", rowIndex);
        BigDecimal noTaxAmount = expenseAmountAppOri.subtract(taxAmount);
        dataModel.beginInit();
        dataModel.setValue("orientryamount", noTaxAmount, rowIndex);
        dataModel.setValue("approvetax", taxAmount, rowIndex);
        refreshDeductibletax(dataModel, taxAmount, rowIndex);
        AmountChangeUtil.updatePrice(getModel(), getView(), "expenseentryentity", "expeapproveamount", rowIndex, "currency" ,false);
        dataModel.endInit();
        getView().updateView("orientryamount", rowIndex);
        getView().updateView("deductibletax", rowIndex);
        getView().updateView("approvetax", rowIndex);
        getView().updateView("price", rowIndex);
    }

    /**
     * 根据发票号码、发票代码在发票查询返回发票序列号, 再根据序列号查询被合并发票序列号
     * @param invoiceNos 发票号码
     * @param invoiceCodes 发票代码
     * @return 被合并的发票序列号
     */
    protected Set<String> getSerialNosByInvoiceNoAndCode(Set<String> invoiceNos, Set<String> invoiceCodes){
        // Maps invoice numbers and codes to the serial numbers of the invoices merged into them. A
        // header row matches when its number is in invoiceNos and its code is in invoiceCodes,
        // each checked on its own. For example, number N1 and code C1 with serial S1 match, merge
        // rows keyed S1 give S2 and S3, and the result is {S2, S3}. Every empty input or lookup
        // returns an empty set.
        Set<String> serialNos = Sets.newHashSet();
        // 发票号码或发票代码为空，不能查询发票序列号
        if(invoiceNos.isEmpty() || invoiceCodes.isEmpty()) {
            logger.info("发票号码或发票代码为空, 不需要查询发票序列号.");
            return serialNos;
        }
        // 获取单据上发票分录及发票合并分录
        DynamicObject dataEntity = getView().getParentView().getModel().getDataEntity(true);
        DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceMergeEntryDOs = new DynamicObjectCollection();
        // The merge entry is optional on the parent entity; without it the collection stays empty
        // and the method returns early below.
        boolean hasInvoiceMergeEntry = dataEntity.getDataEntityType().getProperties().containsKey("invoicemerge");
        if (hasInvoiceMergeEntry) {
            invoiceMergeEntryDOs = dataEntity.getDynamicObjectCollection("invoicemerge");
        }
        if(invoiceHeadEntryDOs.isEmpty() || invoiceMergeEntryDOs.isEmpty()) {
            logger.info("发票信息分录或发票合并信息分录为空, 不需要查询发票序列号.");
            return serialNos;
        }

        // 根据发票号码、发票代码获取发票序列号
        Set<String> keySerialNos = invoiceHeadEntryDOs.stream()
                .filter(invoiceHead -> invoiceNos.contains(invoiceHead.getString("invoiceno"))
                        && invoiceCodes.contains(invoiceHead.getString("invoicecode")))
                .map(invoiceHead -> invoiceHead.getString("serialno"))
                .collect(Collectors.toSet());
        if(keySerialNos.isEmpty()) {
            logger.info("根据发票号码,发票代码未查询到对应发票." + "发票号码:" +
                    invoiceNos + ",发票代码:" + invoiceCodes);
            return serialNos;
        }

        // 根据发票序列号获取被合并的发票序列号
        serialNos = invoiceMergeEntryDOs.stream()
                .filter(invoiceMerge -> keySerialNos.contains(invoiceMerge.getString("keyserialno")))
                .map(invoiceMerge -> invoiceMerge.getString("serialno_merge"))
                .collect(Collectors.toSet());

        return serialNos;
    }

    /**
     * Entities without an offset field skip this; otherwise the deductible tax equals the tax
     * amount when offset is on and zero when it is off.
     */
    private void refreshDeductibletax(IDataModel dataModel, BigDecimal taxAmount, int rowIndex) {
        if (dataModel.getProperty("offset") == null) {
            return;
        }
        if ((Boolean) dataModel.getValue("offset", rowIndex))
            dataModel.setValue("deductibletax", taxAmount, rowIndex);
        else {
            dataModel.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
        }
    }

    /**
     * Writes the original price and then derives the local price from it through setCurPrice.
     */
    private void setPrice(BigDecimal price, int rowIndex){
        IDataModel model = getModel();
        model.setValue("price", price, rowIndex);
        setCurPrice(price, rowIndex);
    }
    /**
     * Converts the price to the header currency's precision with HALF_UP rounding. A zero rate is
     * treated as 1. Quote type "1" divides by the rate and any other type multiplies. For example,
     * price 10 with rate 0.5 and precision 2 gives 20.00 for type "1" and 5.00 otherwise. Nothing
     * happens when the price is null or there is no curprice field.
     */
    private void setCurPrice(BigDecimal price, int rowIndex){
        IDataModel model = getModel();
        IDataEntityProperty curPriceProp = model.getProperty("curprice");
        if(price != null & curPriceProp != null) {
            BigDecimal exchangeRate = (BigDecimal)model.getValue("exchangerate", rowIndex);
            exchangeRate = exchangeRate.compareTo(BigDecimal.ZERO) != 0 ? exchangeRate : BigDecimal.ONE;
            BigDecimal curPrice = BigDecimal.ZERO;
            String quoteType = StringUtils.isEmpty("expquotetype") || model.getProperty("expquotetype") == null ?
                    "0" : (String) ObjectUtils.defaultIfNull(model.getValue("expquotetype", rowIndex), "0");
            if (StringUtils.equals("1", quoteType)) {
                curPrice = price.divide(exchangeRate, AmountUtils.getCurrencyPrecision(model, "currency"), RoundingMode.HALF_UP);
            } else {
                curPrice = price.multiply(exchangeRate).setScale(AmountUtils.getCurrencyPrecision(model, "currency"), RoundingMode.HALF_UP);
            }
            model.setValue("curprice", curPrice, rowIndex);
            getView().updateView("curprice", rowIndex);
        }
    }
}
