/*
 * Maintains the trip request bill form and, when the bill is a loan, keeps the approved loan
 * amount, the receiving-account rows, exchange rates and the repayment date in step with the
 * itinerary rows. Framework events drive everything: creation and binding set the loan flag,
 * labels and mandatory cost fields, and propertyChanged dispatches each edited field to its
 * recalculation. The itinerary dialog callback and row deletion recompute the totals through
 * TempEncashAmountUtils. The trip-change operation goes through a confirm round trip:
 * beforeDoOperation cancels and asks, then confirmCallBack re-invokes it with a flag option.
 * Closing runs its own unsaved-changes prompt and then reopens the bill list, and itinerary
 * deletions started from the delete image are checked for linked orders through a page-cache flag.
 */
package kd.fi.er.formplugin.web;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.operate.botp.Push;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentFieldModelProxy;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.IFormController;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.service.ServiceFactory;
import kd.fi.er.business.messagepublish.ErMessagePublisher;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.TripBillTravelerUtils;
import kd.fi.er.business.utils.TripReimburseTypeControlUtils;
import kd.fi.er.formplugin.daily.web.util.TempEncashAmountUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 出差申请单
 */
public class TripReqBill extends TripBaseBillEdit implements UploadListener {

    private static final Log logger = LogFactory.getLog(TripReqBill.class);

    /**
     * Option variable that confirmCallBack sets when it re-invokes the trip-change operation; when
     * beforeDoOperation finds it, it lets the operation run instead of asking again.
     */
    private static final String CONFIRM_AFTERTRIPCHANGE = "afterTripChangeConfirm";
    private static final String TRIPCHANGE_OP = "tripchange";
    /**
     * Page-cache key set by beforeClick when the delete image is clicked and removed by
     * beforeDeleteRow, so the linked-order check runs only for deletions started from that image.
     */
    private static final String DEL_TRIPENTRY_CHECK = "deltripentrycheck";

    /**
     * Control key of a tab container and a page-cache key for its counter, both read by
     * closeClientForm.
     */
    private static final String SUB_MAIN_TAB = "_submaintab_";
    private static final String SUBMAINTAB_COUNT = "_submaintab_count_";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration beforeClick would never see clicks on the delete image, and
        // the linked-order check in beforeDeleteRow would not run.
        this.addClickListeners("deltripentry");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The loan flag is written to the isloan field because later handlers, such as the
        // accexchangerate case, read that field rather than calling isLoan again.
        Boolean isLoan = this.isLoan();
        getModel().setValue("isloan", isLoan);
        if (isLoan) {
            // 借款时计算预计还款日期
            refreshRepaymentDate();
        }
        CommonServiceHelper.setIsMulTravelers(getModel(), getView());
    }

    @Override
    protected boolean isNeedToSetFundingOrg() {
        // The funding organization is set only for loan bills.
        Boolean loan = isLoan();
        logger.info("是否需要设置支付公司" + loan);
        return loan;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = getModel();

        // 刷新行程信息栏
        refreshTripInfoLabels();

        DynamicObject company = (DynamicObject) model.getValue("company");
        if (company != null) {
            // A show type of 1 makes cost department and cost company mandatory; any other value
            // leaves their mandatory flags as they were, since nothing here switches them off.
            int showType = ErCommonUtils.getExpenseAssumeShowTypes((Long) company.getPkValue());
            model.setValue("expensesassumeshowtypes", String.valueOf(showType));
            logger.info("出差借款单-共享审批>>>>费用承担单头显示" + showType);
            if (showType == 1) {
                BasedataEdit costdept = (BasedataEdit) this.getControl("costdept");
                costdept.setMustInput(true);
                BasedataEdit costcompany = (BasedataEdit) this.getControl("costcompany");
                costcompany.setMustInput(true);
            }
        }
        // Resetting the changed flag after the writes made during binding keeps them from counting
        // as user edits, which would otherwise trigger the unsaved-changes prompt in beforeClosed.
        CoreBaseBillServiceHelper.setValueVhc(model);
        model.setDataChanged(false);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "bar_sncyyzj":
                // The message is published with a null payload; the item key alone triggers it.
                ErMessagePublisher.publishMessageToMq("fi", "fi.er.ext.tripReqBill.delete", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propName = e.getProperty().getName();
        // Only the first entry of the change set is used, so for a batch change the value and row
        // index come from its first changed row.
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        int rowIndex = valueSet[0].getRowIndex();
        IDataModel model = getModel();

        switch (propName) {
            case "bizdate": // 业务日期
                refreshRepaymentDate(); // 预计还款日期
                break;
            case "company":
                // Repeats the company handling from afterBindData and also recomputes the
                // repayment date, because the date depends on the company.
                DynamicObject company = (DynamicObject) model.getValue("company");
                if (company != null) {
                    int showType = ErCommonUtils.getExpenseAssumeShowTypes((Long) company.getPkValue());
                    model.setValue("expensesassumeshowtypes", String.valueOf(showType));
                    if (showType == 1) {
                        BasedataEdit costdept = (BasedataEdit) this.getControl("costdept");
                        costdept.setMustInput(true);
                        BasedataEdit costcompany = (BasedataEdit) this.getControl("costcompany");
                        costcompany.setMustInput(true);
                    }
                    // 预计还款日期
                    refreshRepaymentDate();
                }
                break;
            // The account-entry amounts are synchronized only for a loan with exactly one account
            // row whose currency is set; with several rows the user distributes the amounts.
            case "approveamount":
                // 借款且只有一行收款信息时
                if (isLoan() && model.getEntryRowCount("accountentry") == 1
                        && model.getValue("accountcurrency", 0) != null) {

                    // 借款金额改变，更新收款金额、原币收款金额
                    BigDecimal receiveAmount = (BigDecimal) propValue;
                    // Both the encash amount and the row-0 base receive amount take the new
                    // approved amount directly.
                    model.setValue("encashamount", receiveAmount);// 兑现金额
                    model.setValue("receiveamount", receiveAmount, 0); // 本位币收款金额
                    BigDecimal oriReceiveAmount = BigDecimal.ZERO;
                    // 单币种
                    if (isSingleSectionCurrency(model)) {
                        oriReceiveAmount =
                                refreshTotalAmount("tripentry", "triporiaccappamount", null);
                    } else {
                        BigDecimal accexchangerate =
                                (BigDecimal) model.getValue("accexchangerate", 0);
                        DynamicObject currency =
                                (DynamicObject) model.getValue("accountcurrency", 0);
                        oriReceiveAmount = AmountUtils.getOriAmount(receiveAmount,
                                accexchangerate, currency.getInt("amtprecision"),
                                (String) model.getValue("accquotetype", 0));
                    }
                    // Writing in init mode keeps the orireceiveamount case below from firing,
                    // which would otherwise recompute receiveamount from the converted figure and
                    // overwrite the amount just set.
                    model.beginInit();
                    model.setValue("orireceiveamount", oriReceiveAmount, 0); // 原币收款金额
                    model.endInit();
                    // 原币未冲销金额
                    model.setValue("oriaccnotpayamount", oriReceiveAmount, 0);
                    // 本位币未冲销金额
                    model.setValue("accnotpayamount", receiveAmount, 0);
                    // 刷新原币收款金额
                    this.getView().updateView("orireceiveamount", 0);
                }
                break;
            case "accountcurrency":
                // The rate and quote type are looked up for the new currency first, and then the
                // rate field is locked or unlocked according to that currency.
                accountCurrencyChange(rowIndex, (DynamicObject) propValue);
                // 收款币种锁定汇率
                isLockAccexchangeByAccCurrency(rowIndex, (DynamicObject) propValue);
                break;
            case "iscurrency": // 单据开启多币种
                Boolean isCurrency = (Boolean) propValue;
                // Turning multi-currency off forces every itinerary row onto the bill currency,
                // re-rates it, and copies the recomputed base amounts into both loan-amount
                // columns of the row.
                if (!isCurrency) {
                    DynamicObject currency = (DynamicObject) model.getValue("currency");
                    DynamicObjectCollection tripEntry = model.getEntryEntity("tripentry");
                    BigDecimal totalAmount = new BigDecimal(0);
                    for (int i = 0; i < tripEntry.size(); i++) {
                        model.setValue("tripcurrency", ErCommonUtils.getPk(currency), i);
                        BigDecimal tripOriamount =
                                (BigDecimal) model.getValue("triporiamount", i);
                        Map<String, Object> exchangeMap = refreshExchangeRate("tripexchangerate",
                                currency);

                        BigDecimal tripExchangerate =
                                (BigDecimal) ObjectUtils.defaultIfNull(exchangeMap.get("exchangeRate"),
                                        BigDecimal.ONE);
                        String quoteType = (String) ObjectUtils
                                .defaultIfNull(exchangeMap.get("quoteType"), "0");
                        // The quote type is written only if the entity defines tripquotetype.
                        if (model.getProperty("tripquotetype") != null) {
                            model.setValue("tripquotetype", quoteType, i);
                        }
                        model.setValue("tripexchangerate", tripExchangerate, i);
                        int currencyPrecision = AmountUtils.getCurrencyPrecision(ErCommonUtils.getPk(currency));
                        BigDecimal tripAmount = AmountUtils.getCurrencyAmount(tripOriamount,
                                tripExchangerate, currencyPrecision, quoteType);
                        model.setValue("tripamount", tripAmount, i);
                        model.setValue("triporiaccappamount", tripOriamount, i);
                        model.setValue("tripaccappamount", tripAmount, i);
                        totalAmount = totalAmount.add(tripAmount);

                    }
                    // 把借款金额中的币种都改成本位币
                    DynamicObjectCollection accEntry = model.getEntryEntity("accountentry");
                    for (int i = 0; i < accEntry.size(); i++) {
                        model.setValue("accountcurrency", ErCommonUtils.getPk(currency), i);
                    }
                    // 单币种借款，刷新原币收款金额
                    if (accEntry.size() == 1) {
                        model.setValue("orireceiveamount", totalAmount, 0);
                        refreshEncashamountlabel(totalAmount);
                    }
                    refreshTripInfo();
                    // The early return skips the rate-lock step below, which applies only when
                    // multi-currency is turned on.
                    return;

                }
                // The change comes from a header field, so its row index means nothing for
                // accountentry; the current account row is used instead.
                rowIndex = model.getEntryCurrentRowIndex("accountentry");
                DynamicObject accountCurrency =
                        (DynamicObject) model.getValue("accountcurrency", rowIndex);
                isLockAccexchangeByAccCurrency(rowIndex, accountCurrency);
                break;
            case "accexchangerate": // 账户币种汇率修改
                // 借款、只有一行收款信息且开启多币种时，按兑现金额反算原币收款金额
                Boolean isCurrensyOpen = (Boolean) this.getModel().getValue("iscurrency");
                Boolean isLoan = (Boolean) this.getModel().getValue("isloan");
                int rowCount = this.getModel().getEntryRowCount("accountentry");
                // For a multi-currency loan with one account row, the original amount is derived
                // from the encash amount. For example, an encash amount of 700 at rate 7 with
                // precision 2 gives 100.00; a rate of 0 is replaced by 1 to avoid dividing by
                // zero.
                if (isLoan && rowCount == 1 && isCurrensyOpen) {
                    BigDecimal encashAMount = (BigDecimal) this.getModel().getValue("encashamount");
                    DynamicObject accCurrency =
                            (DynamicObject) this.getModel().getValue("accountcurrency", rowIndex);
                    // The precision falls back to 8 places when the row has no currency.
                    int amtprecision = 8;
                    if (accCurrency != null) {
                        amtprecision = accCurrency.getInt("amtprecision");
                    }
                    BigDecimal exchangeRate = (BigDecimal) propValue;
                    if (exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
                        exchangeRate = BigDecimal.ONE;
                    }
                    BigDecimal amount = encashAMount.divide(exchangeRate, amtprecision,
                            BigDecimal.ROUND_HALF_UP);
                    this.getModel().setValue("orireceiveamount", amount, rowIndex);
                    this.getModel().setValue("receiveamount", encashAMount, rowIndex);
                    this.getModel().setValue("oriaccnotpayamount", amount, rowIndex);
                } else {
                    // In every other case the base amount is recomputed forward from the original
                    // amount and the new rate.
                    refreshReceiveAmount(rowIndex, model);
                }
                // The shared helper runs in both branches, after the row amounts have been
                // settled.
                AmountChangeUtil.accExchangeRateChange(propValue, rowIndex, model, this.getView());
                break;
            case "orireceiveamount": // 原币收款金额修改
                // The base amounts are recomputed first, so the helper call that follows sees the
                // updated receiveamount.
                refreshReceiveAmount(rowIndex, model);
                AmountChangeUtil.orireceiveamountChange(propValue, rowIndex, model);
                break;
            case "triporiaccappamount": // 行程原币借款金额
                // The balance follows the loan amount in the same row; init mode keeps the copy
                // from raising a further change event.
                model.beginInit();
                model.setValue("oriaccbalanceamount", propValue, rowIndex);
                model.endInit();
                break;
            case "tripaccappamount":
                model.beginInit();
                model.setValue("accbalanceamount", propValue, rowIndex);
                model.endInit();
                break;
            case "currency": // 本位币
                // A changed base currency alters how the trip amounts convert, so the loan
                // information is recomputed.
                this.refreshTripInfo();
                break;
            case "vehicles": // 交通工具
                CoreBaseBillServiceHelper.setValueVhc(model);
                break;
            default:
                break;
        }
    }

    private void refreshRepaymentDate() {
        // The date is computed from the whole model by the helper, which is why both bizdate and
        // company changes call this method.
        getModel().setValue("repaymentdate", CoreBaseBillServiceHelper.computeRepaymentDate(getModel()));
    }

    /**
     * @Description: 根据原币及汇率 计算本位币
     */
    private void refreshReceiveAmount(int rowIndex, IDataModel model) {
        // 原币申请金额
        BigDecimal orireceiveamount = (BigDecimal) model.getValue("orireceiveamount", rowIndex);
        // 汇率
        BigDecimal changeRate = (BigDecimal) model.getValue("accexchangerate", rowIndex);
        // A null rate is treated as 1; the quote type is "0" when the entity lacks accquotetype or
        // the row value is null, and the precision comes from the bill's currency field.
        if (changeRate == null) {
            changeRate = BigDecimal.ONE;
        }
        String accQuoteType = model.getProperty("accquotetype") == null ? "0"
                : (String) ObjectUtils.defaultIfNull(model.getValue("accquotetype", rowIndex), "0");
        BigDecimal receiveamount =
                AmountUtils.getCurrencyAmount(orireceiveamount, changeRate,
                        AmountUtils.getCurrencyPrecision(model, "currency"), accQuoteType);
        model.setValue("receiveamount", receiveamount, rowIndex);
        // 原币未冲销金额
        model.setValue("oriaccnotpayamount", model.getValue("orireceiveamount", rowIndex), rowIndex);
        // 本位币未冲销金额
        model.setValue("accnotpayamount", model.getValue("receiveamount", rowIndex), rowIndex);
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        EntryProp entryprop = e.getEntryProp();
        // Only new account rows get a value: each takes the header repayment date as its own repay
        // date, and rows added to other entries are ignored.
        if (entryprop.getName().equals("accountentry")) {
            for (RowDataEntity rowDataEntity : e.getRowDataEntities()) {
                int rowIndex = rowDataEntity.getRowIndex();
                // 预计还款日期赋值
                this.getModel().setValue("entryrepaydate", this.getModel().getValue("repaymentdate"),
                        rowIndex);
            }
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // 计算借款金额
        refreshTripInfo();
        refshAccCurrency(getModel());

        if ("accountentry".equals(e.getEntryProp().getName())) {
            AmountChangeUtil.handleDiiff(getModel(), "accountentry", "receiveamount",
                    "orireceiveamount", "accexchangerate", "currency");
        }
    }

    @Override
    protected boolean initAccount() {
        // Bills that are not loans get no default account row.
        if (!isLoan()) {
            return false;
        }
        return super.initAccount();
    }

    @Override
    protected int initAccountEntryDefaultData(IDataModel model) {
        int rowIndex = super.initAccountEntryDefaultData(model);
        // 预计还款日期赋值
        model.setValue("entryrepaydate", model.getValue("repaymentdate"), rowIndex);
        return rowIndex;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        final String actionId = event.getActionId();
        IDataModel model = this.getView().getModel();
        // 处理行程弹框回调，收款金额等信息
        if (getTripEntryEditForm().equals(actionId)) {
            // 行程弹框主要引起借款金额刷新
            if (event.getReturnData() != null) {
                refreshTripInfo();
                TempEncashAmountUtils.triploan_refshAccCurrency(model, this.getView());
            }
            // 非更新时记录行程录入时间
            if (event.getReturnData() instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) event.getReturnData();
                if (!(boolean) map.get("isUpdate")) {
                    int currentTripEntryIndex = (int) map.get("currentTripEntryIndex");
                    // The returned index is checked against the current row count, so an index
                    // past the end is ignored rather than written.
                    if (currentTripEntryIndex < getModel().getEntryRowCount("tripentry")) {
                        getModel().setValue("entrycreatetime", new Date(), currentTripEntryIndex);
                    }
                }
            }
        }
    }

    /**
     * 刷新收款币种，子类可重写
     */
    protected void refshAccCurrency(IDataModel model) {
        // Override point for subclasses; the default delegates to the same helper used after the
        // itinerary dialog closes.
        TempEncashAmountUtils.triploan_refshAccCurrency(model, this.getView());
    }

    /**
     * @Description: 刷新借款信息
     */
    private void refreshTripInfo() {
        // The helper recomputes the amounts first, so the labels refreshed next show the new
        // values.
        TempEncashAmountUtils.triploan_refreshTripInfo(this.getModel(), this.getView());
        refreshTripInfoLabels();
    }

    private void refreshTripInfoLabels() {
        IDataModel model = getModel();
        BigDecimal appAmount = (BigDecimal) model.getValue("approveamount");
        refreshTripAmountLabel(appAmount);
        refreshPlanDays(model);

        // The encash label is shown only for loan bills.
        if (isLoan()) {
            // 出差借款单处理兑现金额信息
            BigDecimal encashAmount = (BigDecimal) model.getValue("encashamount");
            refreshEncashamountlabel(encashAmount);
        }

    }

    private void refreshPlanDays(IDataModel model) {
        // 计划出差天数
        DynamicObjectCollection tripEntrys = model.getEntryEntity("tripentry");
        // If any itinerary row lacks a start or end date, the planned days and label are left
        // unchanged; an empty itinerary passes this check with two empty lists.
        List<Date> startdateList = tripEntrys.stream()
                .map(tripEntry -> tripEntry.getDate("startdate")).collect(Collectors.toList());
        List<Date> enddateList = tripEntrys.stream()
                .map(tripEntry -> tripEntry.getDate("enddate")).collect(Collectors.toList());
        logger.info("startdateList:" + startdateList + "--enddateList:" + enddateList);
        if (startdateList.contains(null) || enddateList.contains(null)) {
            // 行程中不能存在空
            return;
        }
        int planDays = TripBillTravelerUtils.getPlayDays(startdateList, enddateList);
        // The planned-day count is stored as text and also shown in the label control.
        model.setValue("plandays", Integer.toString(planDays));
        
        // 出差天数和金额显示
        Label planDaysLabel = (Label) this.getControl("labelplandays");
        planDaysLabel.setText(String.valueOf(planDays));
    }

    public Boolean isLoan() {
        // Loan status is decided by the helper from the model and view, not just read from the
        // isloan field, which afterCreateNewData fills from this result.
        return TempEncashAmountUtils.isLoan(this.getModel(), this.getView());
    }

    private void accountCurrencyChange(int rowIndex, DynamicObject accountCurrency) {
        Map<String, Object> exchangerateMap =
                refreshExchangeRate("accexchangerate", accountCurrency);
        BigDecimal accexchangerate =
                (BigDecimal) ObjectUtils.defaultIfNull(exchangerateMap.get("exchangeRate"), BigDecimal.ONE);
        String quoteType =
                (String) ObjectUtils.defaultIfNull(exchangerateMap.get("quoteType"), "0");
        if (accexchangerate == null) {
            logger.info(String.format("币别id:%s 未设置汇率", accountCurrency.getPkValue()));
            accexchangerate = BigDecimal.ONE;
        }
        // The quote type is stored only if the entity has an accquotetype field; the rate is
        // always written, which in turn fires the accexchangerate case.
        if (getModel().getProperty("accquotetype") != null) {
            getModel().setValue("accquotetype", quoteType, rowIndex);
        }
        getModel().setValue("accexchangerate", accexchangerate, rowIndex);
    }

    /**
     * @Description: 是否整单单一收款币种，子类可重写
     */
    protected boolean isSingleSectionCurrency(IDataModel model) {
        // Override point for subclasses; propertyChanged uses it to choose between summing
        // itinerary amounts and converting from the base amount.
        return TempEncashAmountUtils.isSingleSectionCurrency(model);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // A push gets special handling only for the pushreimburse operate key. The target form id
        // chosen by the helper is placed in the botp_push_target_bill_formid option variable, and
        // the bill's reimbursement submission type is then set.
        if (source instanceof Push) {
            Push push = (Push) source;

            // 当且仅当推送员工报销时，重设报销类型弹框的值
            if (StringUtils.equals(push.getOperateKey(), "pushreimburse")) {
                Long billId = (Long) this.getModel().getDataEntity().getPkValue();
                String formId = TripReimburseTypeControlUtils
                        .getTripReqBillReimType(Collections.singletonList(billId), false);
                push.getOption().setVariableValue("botp_push_target_bill_formid", formId);
                // 设置单据报销交单类型
                TripReimburseTypeControlUtils
                        .setTripReqBillReimType(Collections.singletonList(billId));
            }
        } else if (((FormOperate) source).getOperateKey().equals(TRIPCHANGE_OP)) {
            RefObject<String> afterConfirm = new RefObject<>();
            boolean b = ((FormOperate) source).getOption()
                    .tryGetVariableValue(CONFIRM_AFTERTRIPCHANGE, afterConfirm);
            // On the first attempt the flag is absent, so a confirmation is shown and the
            // operation is cancelled; confirmCallBack starts it again with the flag set.
            if (!b) {
                ConfirmCallBackListener confirmCallBacks =
                        new ConfirmCallBackListener(TRIPCHANGE_OP, this);
                String confirmTip = ResManager
                        .loadKDString("行程变更后，数据无法恢复到原行程。是否确认变更？", "TripReqBill_0", "fi-er-formplugin");
                this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        BillView formView = (BillView) messageBoxClosedEvent.getSource();
        if (StringUtils.equals(TRIPCHANGE_OP, messageBoxClosedEvent.getCallBackId())) {
            // On Yes the operation is re-invoked with the flag, which beforeDoOperation accepts,
            // and the data is then reloaded to show the bill as changed.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(CONFIRM_AFTERTRIPCHANGE, "true");
                getView().invokeOperation(TRIPCHANGE_OP, operateOption);

                IFormController srv = getView().getService(IFormController.class);
                srv.loadData();
            }
        } else if ("continue_close".equals(messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                String formId = formView.getModel().getDataEntityType().getName();
                String pageId = formView.getPageId();
                IAttachmentFieldModelProxy attachmentFieldModel = ServiceFactory
                        .getService(IAttachmentFieldModelProxy.class);
                // 表单支持上传，删除缓存附件
                if (attachmentFieldModel.checkIfHasAttProp(formId)) {
                    attachmentFieldModel.removeTempAttachments(pageId);
                }
                // 关闭当前卡片
                closeClientForm();
                openListView(formView, pageId);
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        /** 记录变更日期(最新) **/
        this.setMax();
    }

    private void setMax() {
        // The history rows are read from the data entity; with no rows, maxchangedate falls back
        // to the current date.
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripchangehistoryentry");
        // 变更日期最新
        Optional<DynamicObject> optional = collection.stream().max(Comparator.comparing(v -> (Date) v.get("changetime")));
        if (optional.isPresent()) {
            DynamicObject dynamicObject = optional.get();
            this.getModel().setValue("maxchangedate", dynamicObject.getDate("changetime"));
        } else {
            this.getModel().setValue("maxchangedate", new Date());
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        IDataModel model = getModel();
        // A copied bill starts with no change history and is marked as unchanged.
        model.deleteEntryData("tripchangehistoryentry");
        model.setValue("ischange", Boolean.FALSE);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        if (evt.getSource() instanceof Image) {
            // Only clicks on the delete image raise the flag, so deletions started elsewhere skip
            // the linked-order check.
            if ("deltripentry".equals(((Image) evt.getSource()).getKey())) {
                this.getView().getPageCache().put(DEL_TRIPENTRY_CHECK, "true");
            }
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        String name = e.getEntryProp().getName();
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");
        // The check applies only when the flag is set and the deletion is in tripentry.
        if (!Boolean.parseBoolean(this.getView().getPageCache().get(DEL_TRIPENTRY_CHECK)) || !"tripentry".equals(name)) {
            return;
        }
        // 进来就删除
        this.getView().getPageCache().remove(DEL_TRIPENTRY_CHECK);
        // 空行不用处理
        if (e.getRowIndexs().length == 0 || collection.isEmpty()) {
            return;
        }

        // 如果存在关联单据则取消删除
        Long id = (Long) this.getModel().getDataEntity(true).getPkValue();
        // If any selected row has a linked travel order, the whole deletion is cancelled and a tip
        // is shown; rows before it in the selection are not deleted either.
        for (int i = 0; i < e.getRowIndexs().length; i++) {
            int index = e.getRowIndexs()[i];
            Long entryid = (Long) collection.get(index).getPkValue();
            if (TripCommonUtil.checkTripExistOrder(id, entryid)) {
                e.setCancel(true);
                this.getView().showTipNotification(ResManager
                        .loadKDString("当前行程存在关联的商旅订单，不允许删除。", "TripReqBill_1", "fi-er-formplugin"));
                return;
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        BillView billView = (BillView) e.getSource();
        logger.info("当前关闭单据formId" + billView.getEntityId());
        // When changes are detected, the close is cancelled and a confirm with custom button
        // labels is shown; its continue_close callback finishes the close. The default data-change
        // check is switched off so the framework does not prompt a second time.
        if (e.isCheckDataChange() && this.checkDataChanged(e)) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", this);
            Map<Integer, String> btnNameMaps = new HashMap();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc"));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc");
            // The loaded text may contain literal backslash-r-backslash-n sequences; they are
            // turned into real line breaks before display.
            msg = kd.bos.dataentity.utils.StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
            this.getView().showConfirm(msg, getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
            e.setCheckDataChange(false);
            e.setCancel(true);

        } else {
            // With no pending changes, closing goes straight on to reopen the bill list.
            openListView(billView, this.getView().getPageId());
        }

    }


    private boolean checkDataChanged(BeforeClosedEvent e) {
        final BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // Bills shown in view mode, and non-basedata bills in audit status, never count as
        // changed.
        if (showParameter.getStatus() == OperationStatus.VIEW || showParameter.getBillStatus() == BillOperationStatus.VIEW) {
            return false;
        } else if (showParameter.getBillStatus() == BillOperationStatus.AUDIT && !(this.getModel().getDataEntityType() instanceof BasedataEntityType)) {
            return false;
        } else {
            // The skip-no-field choice of the event is passed to the model through a context
            // variable before the changed flag is read.
            if (e.isSkipNoField()) {
                this.getModel().putContextVariable("bos_datachanged_skipnofield", true);
            } else {
                this.getModel().removeContextVariable("bos_datachanged_skipnofield");
            }
            // Both the changed flag and a non-blank change description are required, so edits that
            // leave no description do not trigger the prompt.
            return this.getModel().getDataChanged() && kd.bos.dataentity.utils.StringUtils.isNotBlank(this.getModel().getChangeDesc());
        }
    }

    private void closeClientForm() {
        FormShowParameter param = this.getView().getFormShowParameter();
        // 业务单据从首页打开的情况
        if (param.getOpenStyle().getShowType().equals(ShowType.NewTabPage)) {
            IFormView mainview = this.getView().getMainView();
            if (mainview != null && param.getOpenStyle().getShowType() != ShowType.Modal) {
                IFormView parentView = this.getView().getParentView();
                Control c = parentView == null ? null : parentView.getControl(SUB_MAIN_TAB);
                if (c instanceof Tab) {
                    param.getOpenStyle().setTargetKey(SUB_MAIN_TAB);
                    mainview = parentView;
                } else if (c == null) {
                    IPageCache pageCache = mainview.getService(IPageCache.class);
                    String _submaintab_count_ = pageCache.get(SUBMAINTAB_COUNT);
                    int count = _submaintab_count_ == null ? 3 : Integer.parseInt(_submaintab_count_);
                    pageCache.put(SUBMAINTAB_COUNT, --count + "");
                }
            }
        }

        Map<String, Object> arg = new HashMap();
        arg.put("pageId", this.getView().getPageId());
        // The browser page is closed only when this page is the root page itself; every other page
        // closes its window.
        if (this.getView().getPageId().startsWith("root")) {
            if (this.getView().getPageId().equals(param.getRootPageId())) {
                this.getView().getService(IClientViewProxy.class).addAction("closeBrowserPage", arg);
            } else {
                this.getView().getService(IClientViewProxy.class).addAction("closeWindow", arg);
            }
        } else {
            this.getView().getService(IClientViewProxy.class).addAction("closeWindow", arg);
        }
        // The mutex lock is released, and the intent lock is also released when intent locks are
        // enabled, using the object id kept in the page cache.
        MutexHelper.release(getView());
        if (MutexHelper.isOpenIntentLocks()) {
            MutexHelper.releaseIntent(getView(), getPageCache().get("HMUTEX_OBJ_ID"), (StringBuilder) null);
        }
    }


    private void openListView(BillView formView, String pageId) {
        /** 处理交互始终打开列表界面 **/
        if ("er_tripreqbill".equals(formView.getEntityId())) {
            IFormView mainView = this.getView().getMainView();
            // 重新打开原业务列表
            if (mainView != null) {
                String mainPageId = mainView.getPageId();
                logger.info("pageId:" + pageId);
                // The menu id is the part of the page id before its first "root"; a null id, one
                // starting with er_tripreqbill, one without "root", or one with an empty prefix
                // uses a fixed default id. For example, a page id of "abcroot1" yields "abc".
                String menuId = pageId == null ? "18X/3QX9BW+D" :
                        pageId.startsWith("er_tripreqbill") ? "18X/3QX9BW+D" :
                                !pageId.contains("root") ? "18X/3QX9BW+D" :
                                        StringUtils.isEmpty(pageId.split("root")[0]) ? "18X/3QX9BW+D"
                                                : pageId.split("root")[0];
                String appID = this.getView().getFormShowParameter().getAppId();
                // Bills opened from a workflow task get no list page.
                if ("wftask".equals(appID)) {
                    // 工作流打开明细不需要处理
                    return;
                }
                // The list opens only if no view with id menu id plus main page id already exists.
                // The menu is looked up in the current app first and then in the tra app; if
                // neither has it, openApp is called with only the view in the map.
                if (mainView.getViewNoPlugin(menuId + mainPageId) == null) {
                    logger.info("appId:" + appID + "  menuId:" + menuId);
                    AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appID, menuId);
                    logger.info("查询到的菜单信息为:" + menu);
                    Map<String, Object> map = new HashMap<>();
                    map.put("view", this.getView());
                    if (menu == null) {
                        menu = AppMetadataCache.getAppMenuInfo("tra", menuId);
                    }
                    if (menu != null) {
                        map.put("formnumber", menu.getFormId());
                        map.put("parametertype", menu.getParamType());
                        map.put("parameter", JSONArray.parseObject(menu.getParams()));
                        map.put("menuname", menu.getName());
                        map.put("openType", menu.getOpenType());
                        map.put("permItem", menu.getPermission());
                    }
                    OpenPageUtils.openApp(appID, menuId, map, this.getView());
                }
            }
        }
    }
}
