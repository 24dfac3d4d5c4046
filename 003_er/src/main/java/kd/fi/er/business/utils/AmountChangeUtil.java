/*
 * Recalculates the money fields of expense-claim and loan bills held in an IDataModel: loan
 * write-off amounts per clearing row, the payable amount, the single receiving-account row, trip
 * and detail currencies and rates, tax splits, and trip and header totals with their labels. Field
 * keys come either from BillsFieldNameMappingUtils, after loanClearEntryCheck(view), or from
 * TripReimburseWriteOffFields. A typical chain is recalcReimburseAmountField, then
 * updateTripEntryAndHeadAmount for totals, then refreshPayAmount, whose result feeds
 * refreshReceiveAmount and setReciveAmount. In every conversion written out here, quote type "0"
 * means standard amount equals original amount times rate, and other values mean divided by it.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.MobileBillView;
import kd.fi.er.business.daily.reimburse.AmountObject;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.daily.reimburse.topublic.AccountInfo;
import kd.fi.er.business.daily.reimburse.topublic.PublicReimbursePayerAcctUtils;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.expand.ErExpandServiceFacade;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.common.field.writeoffmoney.TripReimburseWriteOffFields;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 重新计算金额
 */
public class AmountChangeUtil {
    /**
     * Shared static logger; only the two updateInOutAmount overloads write to it, logging the
     * transfer-out amount they computed.
     */
    private final static Log logger = LogFactory.getLog(AmountChangeUtil.class);

    public void entryChange() {
    }

    public void tripEntryChange() {
    }
    // 借款核销金额校验 根据标准币核销和原币核销切换
    public static void loanClearEntryChange(IFormView view, IDataModel dataModel, String loanType) {
        // Dispatches on the write-off mode: "1" matches clearing rows to expense rows by original
        // currency, "2" allocates the approved standard amount across clearing rows in order. Any
        // other value leaves the rows untouched, and loanType must not be null because equals is
        // called on it.
        if (loanType.equals("1")) {
            changeOffMoneyByOriCurrcy(view, dataModel);
        } else if (loanType.equals("2")) {
            changeOffMoneyByStandardCurrcy(view, dataModel);
        }
    }

    /**
     * @功能描述: 标准币核销校验
     */
    private static void changeOffMoneyByStandardCurrcy(IFormView view, IDataModel dataModel) {
        // Every read of BillsFieldNameMappingUtils keys in this class is preceded by this check on
        // the view, so it is done before any of the key getters below.
        BillsFieldNameMappingUtils.loanClearEntryCheck(view);
        String loanClearKey = BillsFieldNameMappingUtils.loanClearKey.get();
        String checkAmtOriKey = BillsFieldNameMappingUtils.checkAmtOriKey.get();
        String checkAmtKey = BillsFieldNameMappingUtils.checkAmtKey.get();
        String loanBalanceOriAmtkey = BillsFieldNameMappingUtils.loanBalanceOriAmtkey.get();
        String loanBalanceAmtkey = BillsFieldNameMappingUtils.loanBalanceAmtkey.get();

        // The amount still available for clearing is the approved header total minus the
        // monthly-settlement amount; both header values must be non-null for subtract to work.
        BigDecimal approveReimburseAmount = (BigDecimal) dataModel.getValue("approveamount");
        BigDecimal monthsettleAmount = (BigDecimal) dataModel.getValue("monthsettleamount");
        approveReimburseAmount = approveReimburseAmount.subtract(monthsettleAmount);
        // 核销明细
        DynamicObjectCollection loanClearEntrys = dataModel.getEntryEntity(loanClearKey);
        // Greedy allocation in row order. Example: available 1000 with row balances 600 and 700
        // gives row 0 a cleared amount of 600, leaving 400, and row 1 a cleared amount of 400; the
        // remainder then drops to 0, so any later rows get 0.
        for (int i = 0; i < loanClearEntrys.size(); i++) {
            DynamicObject loanClearEntry = loanClearEntrys.get(i);

            if (approveReimburseAmount.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal clearLoanAmount = loanClearEntry.getBigDecimal(loanBalanceAmtkey);
                // Caps the cleared amount at whatever is still available, so a row never clears
                // more than the remaining approved amount.
                if (clearLoanAmount.compareTo(approveReimburseAmount) > 0) {
                    dataModel.setValue(checkAmtKey, approveReimburseAmount, i);
                } else {
                    dataModel.setValue(checkAmtKey, clearLoanAmount, i);
                }
                // 重新计算还需要核销金额
                approveReimburseAmount = approveReimburseAmount.subtract(clearLoanAmount);
                if (approveReimburseAmount.compareTo(BigDecimal.ZERO) <= 0) {
                    approveReimburseAmount = BigDecimal.ZERO;
                }
            } else {  // 已经没有可核销金额
                dataModel.setValue(checkAmtKey, BigDecimal.ZERO, i);
            }

            // Reads back the value just written through the model from the row object, so the
            // original-currency step below works on the cleared amount decided above.
            BigDecimal loanClearAmount = loanClearEntry.getBigDecimal(checkAmtKey);

            // 说明本次核销的是全部可核销金额
            if (loanClearAmount.compareTo(loanClearEntry.getBigDecimal(loanBalanceAmtkey)) == 0) {
                dataModel.setValue(checkAmtOriKey, loanClearEntry.getBigDecimal(loanBalanceOriAmtkey), i);
            } else {
                BigDecimal loanClearExchageRate = loanClearEntry.getBigDecimal("loanexchangerate");

                // A missing or zero loan rate is treated as 1, which keeps the division below from
                // failing.
                loanClearExchageRate = loanClearExchageRate == null ||
                        loanClearExchageRate.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : loanClearExchageRate;
                int precision = AmountUtils.getAmountFieldPrecision(loanClearEntry, checkAmtOriKey);
                BigDecimal loanamount;
                // The quote type falls back to "0" when the model has no loanentryquotetype
                // property. Example: 400 cleared at rate 7 with quote "0" and precision 2 gives
                // 400 / 7 = 57.14 in original currency; any other quote type gives 400 * 7 =
                // 2800.00.
                String quoteType =
                        dataModel.getProperty("loanentryquotetype") == null ? "0" :
                                (String) loanClearEntry.get("loanentryquotetype");
                if ("0".equals(quoteType)) {
                    loanamount = loanClearAmount.divide(loanClearExchageRate, precision, RoundingMode.HALF_UP);
                } else {
                    loanamount = loanClearAmount.multiply(loanClearExchageRate).setScale(precision, RoundingMode.HALF_UP);
                }

                // The original amount is written in init mode and then the cell is refreshed
                // explicitly with updateView.
                dataModel.beginInit();
                dataModel.setValue(checkAmtOriKey, loanamount, i);
                dataModel.endInit();
                view.updateView(checkAmtOriKey, i);

            }
        }
    }


    private static void changeOffMoneyByOriCurrcy(IFormView view, IDataModel dataModel) {
        BillsFieldNameMappingUtils.loanClearEntryCheck(view);
        String entryKey = BillsFieldNameMappingUtils.entryKey.get();
        String loanClearKey = BillsFieldNameMappingUtils.loanClearKey.get();
        String loanClearCurrencyKey = BillsFieldNameMappingUtils.loanClearCurrencyKey.get();
        String checkAmtOriKey = BillsFieldNameMappingUtils.checkAmtOriKey.get();
        String loanBalanceOriAmtkey = BillsFieldNameMappingUtils.loanBalanceOriAmtkey.get();

        DynamicObjectCollection entrys = dataModel.getEntryEntity(entryKey);
        DynamicObjectCollection loanClearEntrys = dataModel.getEntryEntity(loanClearKey);
        // Builds a map from expense currency id (as a string, matching the pk toString comparisons
        // below) to the summed approved original amount of the expense rows; each map value is
        // reduced as clearing rows consume it.
        Map<String, BigDecimal> expcurApproveAmountMap =
                AmountUtils.groupByCurrency(entrys, "entryentity"
                        , "entrycurrency", "orientryappamount");
        // For each expense currency, every clearing row is walked again. Only rows of that same
        // currency take from its amount, so each currency's remainder carries across the rows of
        // that currency alone; with no clearing rows nothing is written.
        for (Map.Entry<String, BigDecimal> entry : expcurApproveAmountMap.entrySet()) {
            if (loanClearEntrys.size() > 0) {
                String loanClearCurrencyId = null;
                // The single-row branch takes its currency from row 0; it stays null when the row,
                // its currency or the currency key is missing, and then never equals a map key.
                DynamicObject loanClearEntry = loanClearEntrys.get(0);
                if (loanClearEntry != null && loanClearEntry.get(loanClearCurrencyKey) != null
                        && ((DynamicObject) loanClearEntry.get(loanClearCurrencyKey)).getPkValue() != null) {
                    loanClearCurrencyId = ((DynamicObject) loanClearEntry.get(loanClearCurrencyKey)).getPkValue().toString();
                }
                if (loanClearEntrys.size() == 1) {
                    // 明细币别与核销币别相同只有一个且为各币别可核销金额总和
                    if (entry.getKey().equals(loanClearCurrencyId)) {
                        // Clears no more than the row's original balance and keeps the rest for
                        // later rows. Example: expense 500 against a balance of 300 sets 300 and
                        // leaves 200; expense 200 against a balance of 300 sets 200 and leaves 0.
                        if (entry.getValue().compareTo(loanClearEntry.getBigDecimal(loanBalanceOriAmtkey)) > 0) {
                            dataModel.setValue(checkAmtOriKey, loanClearEntry.getBigDecimal(loanBalanceOriAmtkey), 0);
                            entry.setValue(entry.getValue().subtract(loanClearEntry.getBigDecimal(loanBalanceOriAmtkey)));
                        } else {
                            dataModel.setValue(checkAmtOriKey, entry.getValue(), 0);
                            entry.setValue(BigDecimal.ZERO);
                        }
                        // 没有除借款核销以外的可核销金额
                    } else if (!expcurApproveAmountMap.containsKey(loanClearCurrencyId)) {
                        dataModel.setValue(checkAmtOriKey, BigDecimal.ZERO, 0);
                    }
                }
                // 借款核销有多个
                if (loanClearEntrys.size() > 1) {
                    for (int rowIndex = 0; rowIndex < loanClearEntrys.size(); rowIndex++) {
                        String loanEntryCurrency = null;
                        if (loanClearEntrys.get(rowIndex) != null
                                && loanClearEntrys.get(rowIndex).getDynamicObject(loanClearCurrencyKey) != null
                                && loanClearEntrys.get(rowIndex).getDynamicObject(loanClearCurrencyKey).getPkValue() != null) {
                            loanEntryCurrency =
                                    loanClearEntrys.get(rowIndex).getDynamicObject(loanClearCurrencyKey).getPkValue().toString();
                        }
                        DynamicObject loanEntry = loanClearEntrys.get(rowIndex);
                        if (entry.getKey().equals(loanEntryCurrency)) {
                            if (entry.getValue().compareTo(loanEntry.getBigDecimal(loanBalanceOriAmtkey)) > 0) {
                                dataModel.setValue(checkAmtOriKey, loanEntry.getBigDecimal(loanBalanceOriAmtkey), rowIndex);
                                entry.setValue(entry.getValue().subtract(loanEntry.getBigDecimal(loanBalanceOriAmtkey)));
                            } else {
                                dataModel.setValue(checkAmtOriKey, entry.getValue(), rowIndex);
                                entry.setValue(BigDecimal.ZERO);
                            }
                        } else if (!expcurApproveAmountMap.containsKey(loanEntryCurrency)) {
                            dataModel.setValue(checkAmtOriKey, BigDecimal.ZERO, rowIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * 重新计算报销人的支付金额
     *
     * @param view
     */
    public static AmountObject refreshPayAmount(IFormView view, IDataModel dataModel, String loanType) {
        // The base pay amount comes from calculatePayAmount on the live data entity. The
        // "ext.service.er.payamountCalc" extension is then offered the model, loanType, zero and
        // that base amount, and may return its own AmountObject.
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        BigDecimal payAmount = calculatePayAmount(dataEntity, loanType);
        Object invokeExtService = ErExpandServiceFacade.get().invokeExtService("ext.service.er.payamountCalc", "payamountCalc",
                new Object[]{dataModel, loanType, BigDecimal.ZERO, payAmount}, new Class[]{BillModel.class, String.class, BigDecimal.class,
                        BigDecimal.class});
        String encashAmtKey = TripReimburseWriteOffFields.getInstance().encashAmtKey;
        // A null or "-1" result means no extension answered, so the base amount floored at zero is
        // stored in the encash field and returned. Otherwise the extension's current amount,
        // floored at zero, is stored and its object is returned as is.
        if (invokeExtService == null || "-1".equals(invokeExtService)) {
            dataModel.setValue(encashAmtKey, payAmount.max(BigDecimal.ZERO));
            return new AmountObject(BigDecimal.ZERO, payAmount.max(BigDecimal.ZERO));
        } else {
            AmountObject extResult = (AmountObject)invokeExtService;
            dataModel.setValue(encashAmtKey, extResult.getCurrAmount().max(BigDecimal.ZERO));
            return extResult;
        }

    }

    // 企业差旅版报销单、通用报销单计算支付金额
    public static BigDecimal calculatePayAmount(DynamicObject dataEntity, String loanType) {

        String entryKey = TripReimburseWriteOffFields.getInstance().entryKey;
        String loanClearKey = TripReimburseWriteOffFields.getInstance().loanClearKey;
        String loanClearCurrencyKey = TripReimburseWriteOffFields.getInstance().loanClearCurrencyKey;
        String approveAmtKey = TripReimburseWriteOffFields.getInstance().approveAmtKey;
        String checkAmtOriKey = TripReimburseWriteOffFields.getInstance().checkAmtOriKey;
        String checkAmtKey = TripReimburseWriteOffFields.getInstance().checkAmtKey;
        BigDecimal payAmount;
        BigDecimal monthsettleamount = BigDecimal.ZERO;
        // The monthly-settlement amount is only read when the entity type declares that property;
        // otherwise zero is subtracted.
        if (dataEntity.getDataEntityType().getProperties().get("monthsettleamount") != null) {
            monthsettleamount = dataEntity.getBigDecimal("monthsettleamount");
        }
        // In mode "1" the approved-amount key is replaced by the detail-row keys, and expense and
        // cleared amounts are grouped per currency so they can be matched by currency id.
        if (loanType.equals("1")) {
            String approveAmtOriKey = "orientryappamount";
            approveAmtKey = "entryappamount";
            String entryCurrencyKey = "entrycurrency";
            String entryExchangerateKey = "exchangerate";
            String entryQuoteTypeKey = "detailquotetype";
            Map<String, AmountObject> expeCurrcyAmount = AmountUtils.groupByCurrencyToObject(dataEntity.getDynamicObjectCollection(entryKey),
                    "entryentity", approveAmtOriKey, approveAmtKey, entryCurrencyKey, entryExchangerateKey, entryQuoteTypeKey);
            Map<String, BigDecimal> loanClearCurrencyAmount = AmountUtils.groupByCurrency(dataEntity.getDynamicObjectCollection(loanClearKey),
                    loanClearCurrencyKey, checkAmtOriKey);

            // Subtracts each currency's cleared original amount from the expense original amount
            // of the same currency. Example: USD expense 500 with 200 cleared leaves an original
            // amount of 300; currencies with nothing cleared keep their full original amount.
            for (Map.Entry<String, AmountObject> expeEntry : expeCurrcyAmount.entrySet()) {
                for (Map.Entry<String, BigDecimal> loanClearCurrencyEnrty : loanClearCurrencyAmount.entrySet()) {
                    if (expeEntry.getKey().equals(loanClearCurrencyEnrty.getKey())) {
                        AmountObject amount = expeEntry.getValue();
                        amount.setOrgiAmount(amount.getOrgiAmount().subtract(loanClearCurrencyEnrty.getValue()));
                        expeEntry.setValue(amount);
                    }
                }
            }

            // 费用单据有1个币别 并且借款核销没有核销币别的情况 ，或者核销币别和费用单据币别与币别是1：1的关系 直接汇总即可
            if(expeCurrcyAmount.size() <= 1 && loanClearCurrencyAmount.size()==0){
                payAmount = expeCurrcyAmount.entrySet().stream().map(v -> v.getValue().getCurrAmount())
                        .reduce((a1, a2) -> a1.add(a2)).orElse(BigDecimal.ZERO).subtract( monthsettleamount);
            }else if(loanClearCurrencyAmount.isEmpty()){
                payAmount = expeCurrcyAmount.entrySet().stream().map(v -> v.getValue().getCurrAmount())
                        .reduce((a1, a2) -> a1.add(a2)).orElse(BigDecimal.ZERO).subtract( monthsettleamount);
            }else if(expeCurrcyAmount.size() ==1 && (loanClearCurrencyAmount.size() == expeCurrcyAmount.size())
                    && loanClearCurrencyAmount.containsKey(ErCommonUtils.getPk(
                    dataEntity.getDynamicObjectCollection("tripentry")
                            .get(0).getDynamicObjectCollection("entryentity").get(0)
                    .getDynamicObject(entryCurrencyKey)).toString())){
                payAmount = BigDecimal.ZERO;
                for(Map.Entry<String,AmountObject> expeEntry: expeCurrcyAmount.entrySet()){
                    AmountObject expeAmount = expeEntry.getValue();
                    int currencyPrecision = AmountUtils.getCurrencyPrecision(dataEntity, "currency");
                    String quoteType = expeEntry.getValue().getQuoteType();
                    // Converts the remaining original amount to standard currency at header
                    // precision. Example: 300 remaining at rate 7.1 with quote "0" and precision 2
                    // gives 2130.00; a non-"0" quote gives 300 / 7.1 = 42.25.
                    BigDecimal exchangeRate = expeAmount.getExchangeRate().equals(BigDecimal.ZERO) ? BigDecimal.ONE: expeAmount.getExchangeRate();
                    if (StringUtils.equals("0", quoteType)) { //正向
                        payAmount = expeAmount.getOrgiAmount().multiply(exchangeRate).setScale(
                                currencyPrecision, RoundingMode.HALF_UP);
                        } else { //反向
                            payAmount = expeAmount.getOrgiAmount().divide(exchangeRate, currencyPrecision, RoundingMode.HALF_UP);
                        }
                }
                // The monthly-settlement amount is taken off once, after the conversion, not per
                // currency.
                payAmount = payAmount.subtract( monthsettleamount);
            }
            else{
                // 有多个币别，或者多个币别与1个币别是多对一或多对多关系
                int currencyPrecision = AmountUtils.getCurrencyPrecision(dataEntity, "currency");

                // 按各币别原币金额、汇率换算为本位币后汇总
                payAmount = expeCurrcyAmount.entrySet().stream()
                        .map(v -> {
                            AmountObject amoutObj = v.getValue();
                            return AmountUtils.getCurrencyAmount(amoutObj.getOrgiAmount(), amoutObj.getExchangeRate()
                                    , currencyPrecision, amoutObj.getQuoteType());
                        })
                        .reduce((a1, a2) -> a1.add(a2)).orElse(BigDecimal.ZERO).subtract( monthsettleamount);
            }

        } else {
            // Mode "2" works in standard currency only: total approved minus total cleared minus
            // monthly settlement. Example: 1000 - 600 - 100 = 300. The result may be negative;
            // refreshPayAmount floors it at zero before storing it.
            BigDecimal entryAmount = AmountUtils.getEntryAmount(dataEntity.getDynamicObjectCollection(entryKey), approveAmtKey);
            BigDecimal loanClearAmount = AmountUtils.getEntryAmount(dataEntity.getDynamicObjectCollection(loanClearKey), checkAmtKey);
            payAmount = entryAmount.subtract(loanClearAmount).subtract( monthsettleamount);

        }
        return payAmount;
    }

    /**
     * 重新计算报销人的实收金额、实收原币金额
     *
     * @param view
     */
    public static void refreshReceiveAmount(IFormView view, IDataModel dataModel, BigDecimal encashAmount, String loanType) {
        //获取系统参数:费用支付参数：允许设置收款信息页面的实收金额币别不为本位币
        String isgetaccountcurrency = "0";
        // The company-level parameter decides whether the receiving currency may differ from the
        // standard currency; without a company it stays "0".
        if (dataModel.getValue("company") != null) {
            isgetaccountcurrency = SystemParamterUtil
                    .isgetaccountcurrency((Long) ((DynamicObject) dataModel.getValue("company")).getPkValue());
        }
        //收款信息只支持1条明细
        int count = dataModel.getEntryRowCount("accountentry");
        // A non-negative amount keeps or fills the account row, a negative one removes all account
        // rows. Bills with more than one account row are left unchanged.
        if (encashAmount.compareTo(BigDecimal.ZERO) >= 0) {
            if (count <= 1) {
                Object currentUser = dataModel.getValue("applier");
                // When no account row exists and an applier is set, only an empty row is created;
                // its amounts are not filled in this call.
                if (count == 0 && currentUser != null) {
                    dataModel.createNewEntryRow("accountentry");
                } else if ("0".equals(isgetaccountcurrency)
                        || ("1".equals(isgetaccountcurrency) && dataModel.getValue("accountcurrency", 0) != null)) {
                    //0不取本位币而可维护或者1收款币别存在（表示之前取的申请人常用银行账户带出来的币别）
                    setReciveAmount(view, dataModel, encashAmount, loanType);
                }
            }
        } else {
            if (count > 0) {
                // Rows are deleted from the last index down so the indices of rows still to be
                // deleted do not shift.
                for (int i = count - 1; i >= 0; i--) {
                    dataModel.deleteEntryRow("accountentry", i);
                }
            }
        }
    }

    /**
     * 设置收款原币金额、实收金额
     */
    public static void setReciveAmount(IFormView view, IDataModel dataModel, BigDecimal encashAmount, String loanType) {
        //单据状态为暂存或被打回时才根据核销情况重新设置收款币别等信息
        String billstatsus = (String) dataModel.getValue("billstatus");
        // Only the two statuses named in the comment above re-derive the receiving currency from
        // the write-off situation; every other status goes to the final branch, which converts
        // with the currency and rate already on the account row.
        if (StringUtils.equals("A", billstatsus) || StringUtils.equals("D", billstatsus)) {
            boolean setFlag = false;
            // Only daily and trip reimbursement bills ask judgeReceiveCurrency; for any other bill
            // setFlag stays false and the currency is not taken from the expense rows.
            if (BillsFieldNameMappingUtils.isDailyReimburse(view) || BillsFieldNameMappingUtils.isTripReimburse(view)) {
                setFlag = judgeReceiveCurrency(view, dataModel, loanType);
            }
            String isgetaccountcurrency = "0";
            if (dataModel.getValue("company") != null) {
                isgetaccountcurrency = SystemParamterUtil
                        .isgetaccountcurrency((Long) ((DynamicObject) dataModel.getValue("company")).getPkValue());
            }
            if (setFlag) {
                BillsFieldNameMappingUtils.loanClearEntryCheck(view);
                String entryKey = BillsFieldNameMappingUtils.entryKey.get();
                String entryCurrencyKey = BillsFieldNameMappingUtils.entryCurrencyKey.get();
                String approveAmtOriKey = BillsFieldNameMappingUtils.approveAmtOriKey.get();
                String loanClearKey = BillsFieldNameMappingUtils.loanClearKey.get();
                String checkAmtOriKey = BillsFieldNameMappingUtils.checkAmtOriKey.get();

                Long entryCurrency = null;
                BigDecimal entryExchangeRate = null;
                //企业差旅版报销单从费用明细行取信息。
                if (BillsFieldNameMappingUtils.isTripReimburse(view)) {
                    String subEntryKey = "entryentity";
                    entryCurrencyKey = "entrycurrency";
                    Set<Long> entryCurrencyIdSet = AmountUtils.getCurrencyIdSet(dataModel, entryKey, entryCurrencyKey, subEntryKey);
                    if (entryCurrencyIdSet.size() == 1) {
                        entryCurrency = entryCurrencyIdSet.iterator().next();
                    }
                    entryExchangeRate = AmountUtils.getExchangeRate(dataModel, entryKey, subEntryKey, entryCurrencyKey, entryCurrency, "exchangerate");
                }
                // Falls back to the currency and rate of entry row 0 when no single trip currency
                // was found and the parameter is "0". With parameter "1" the account row's own
                // currency and rate always win, and that row must already hold a currency.
                if (entryCurrency == null && "0".equals(isgetaccountcurrency)) {
                    //0不取本位币而可维护
                    entryCurrency = (Long) ((DynamicObject) dataModel.getValue(entryCurrencyKey, 0)).getPkValue();
                    entryExchangeRate = (BigDecimal) dataModel.getValue(BillsFieldNameMappingUtils.entryExchangerateKey.get(), 0);
                } else if ("1".equals(isgetaccountcurrency)) {
                    //系统参数设置为允许收款币别不等于本位币
                    entryCurrency = (Long) ((DynamicObject) dataModel.getValue("accountcurrency", 0)).getPkValue();
                    entryExchangeRate = (BigDecimal) dataModel.getValue("accexchangerate", 0);
                }
                //这里不取常用银行账户的收款币别，否则金额不一致。
                if (entryCurrency != null && "0".equals(isgetaccountcurrency)) {
                    dataModel.setValue("accountcurrency", entryCurrency, 0);
                    dataModel.setValue("accexchangerate", entryExchangeRate, 0);
                }

                // The standard-currency receiving amount is always the encash amount; only the
                // original-currency side differs between the cases below.
                BigDecimal receiveAmount = encashAmount;
                dataModel.setValue("receiveamount", receiveAmount, 0);

                BigDecimal oriReceiveAmount = BigDecimal.ZERO;

                // When currencies line up (see judgeReceiveOri), there is no monthly settlement,
                // the parameter is "0" and no pay-amount extension is configured, the original
                // amount is summed directly from the rows instead of converted back. Example:
                // expense originals 500 minus cleared 200 gives 300, less any proxy tax.
                if (judgeReceiveOri(view, dataModel) && !existMonth(view, dataModel) && "0".equals(isgetaccountcurrency)
                        && ErStdConfig.get("ext.service.er.payamountCalc") == null) {
                    BillsFieldNameMappingUtils.loanClearEntryCheck(view);
                    entryKey = BillsFieldNameMappingUtils.entryKey.get();
                    approveAmtOriKey = BillsFieldNameMappingUtils.approveAmtOriKey.get();
                    loanClearKey = BillsFieldNameMappingUtils.loanClearKey.get();
                    checkAmtOriKey = BillsFieldNameMappingUtils.checkAmtOriKey.get();
                    BigDecimal loanClearOriAmount = AmountUtils.getEntryAmount(dataModel, loanClearKey, checkAmtOriKey);
                    oriReceiveAmount = AmountUtils.getEntryAmount(dataModel, entryKey, approveAmtOriKey).subtract(loanClearOriAmount);
                    oriReceiveAmount = dealProxyTaxWithType(dataModel, oriReceiveAmount);
                } else if (entryCurrency != null) {
                    // Otherwise the standard amount is converted back with the account row's rate,
                    // where zero becomes 1, and its quote type, which defaults to "0".
                    BigDecimal accExchangerate = (BigDecimal)dataModel.getValue("accexchangerate",0);
                    if(BigDecimal.ZERO.compareTo(accExchangerate)==0){
                        accExchangerate = BigDecimal.ONE;
                    }
                    int entryCurrencyPrecision = AmountUtils.getCurrencyPrecision(entryCurrency);
                    String accQuoteType =
                            dataModel.getProperty("accquotetype") == null ? "0" :
                                    ObjectUtils.defaultIfNull((String) dataModel.getValue("accquotetype", 0),
                                            "0");




                    ReceiveEntryPropChange receiveentrypropchange = new ReceiveEntryPropChange(dataModel, dataModel);
                    Boolean issame = receiveentrypropchange.pubAllCurrencyEleSame((DynamicObject)dataModel.getValue("accountcurrency",0),
                            accQuoteType, accExchangerate);
                    // When pubAllCurrencyEleSame returns true for the account currency, quote type
                    // and rate, the original amount comes from
                    // ReceiveEntryPropChange.directAmount; otherwise it is converted with
                    // AmountUtils.getOriAmount at the entry currency's precision.
                    if(issame){
                        oriReceiveAmount = ReceiveEntryPropChange.directAmount(dataModel, true);
                    }else {

                        oriReceiveAmount = AmountUtils.getOriAmount(receiveAmount, accExchangerate, entryCurrencyPrecision, accQuoteType);
                    }
                }
                // A negative original amount is stored as zero. The unpaid original and standard
                // fields mirror the received ones, and they are written in init mode before the
                // explicit view refresh.
                dataModel.beginInit();
                dataModel.setValue("orireceiveamount", oriReceiveAmount.max(BigDecimal.ZERO), 0);
                dataModel.setValue("receiveamount", encashAmount, 0);
                dataModel.setValue("oriaccnotpayamount", oriReceiveAmount.max(BigDecimal.ZERO), 0);
                dataModel.setValue("accnotpayamount", receiveAmount, 0);
                dataModel.endInit();
                view.updateView("orireceiveamount", 0);
                view.updateView("receiveamount", 0);
                view.updateView("oriaccnotpayamount", 0);
            } else {
                // Without a single expense currency and with parameter "0", the account row falls
                // back to the header currency at rate 1, so all four amount fields equal the
                // encash amount.
                if ("0".equals(isgetaccountcurrency)) {
                    //0不取本位币而可维护（不是1则是0）
                    //收款币别=本位币，汇率为1，原币金额=实收金额
                    dataModel.setValue("accountcurrency", ErCommonUtils.getPk(dataModel.getValue("currency")), 0);
                    dataModel.setValue("accexchangerate", BigDecimal.ONE, 0);

                    dataModel.setValue("receiveamount", encashAmount, 0);
                    dataModel.setValue("orireceiveamount", encashAmount, 0);
                    dataModel.setValue("oriaccnotpayamount", encashAmount, 0);
                    dataModel.setValue("accnotpayamount", encashAmount, 0);
                } else {
                    // With parameter "1" the account currency stays as set and only the
                    // original-side amounts are re-derived at that currency's precision; row 0
                    // must already hold a currency here.
                    dataModel.setValue("receiveamount", encashAmount, 0);
                    dataModel.setValue("accnotpayamount", encashAmount, 0);
                    dataModel.beginInit();
                    DynamicObject accountcurrency = (DynamicObject) dataModel.getValue("accountcurrency", 0);
                    int precision = AmountUtils.getCurrencyPrecision(accountcurrency.getPkValue());
                    BigDecimal accexchangerate = (BigDecimal)dataModel.getValue("accexchangerate",0);

                    ReceiveEntryPropChange receiveentrypropchange = new ReceiveEntryPropChange(dataModel, dataModel);

                    String accquotetype = (String)dataModel.getValue("accquotetype",0);
                    Boolean issame = receiveentrypropchange.pubAllCurrencyEleSame((DynamicObject)dataModel.getValue("accountcurrency",
                            0), accquotetype, accexchangerate);
                    BigDecimal reverseorirepayamount= BigDecimal.ZERO;
                    if(issame){
                        reverseorirepayamount = ReceiveEntryPropChange.directAmount(dataModel, true);
                    }else{
                        reverseorirepayamount = AmountUtils.getOriAmount(encashAmount, accexchangerate, precision, accquotetype);
                    }
                    dataModel.setValue("orireceiveamount", reverseorirepayamount, 0);
                    dataModel.setValue("oriaccnotpayamount", reverseorirepayamount, 0);
                    dataModel.endInit();
                    view.updateView("orireceiveamount", 0);
                    view.updateView("oriaccnotpayamount", 0);
                }
            }
        } else {
            //其他状态按收款币别的汇率、换算方式计算收款原币金额
            DynamicObject accCurrency = (DynamicObject) dataModel.getValue("accountcurrency", 0);
            BigDecimal accExchangeRate = (BigDecimal) dataModel.getValue("accexchangerate", 0);
            int amountPrecision = AmountUtils.getCurrencyPrecision(ErCommonUtils.getPk(accCurrency));
            String accQuoteType = (String) dataModel.getValue("accquotetype", 0);
            BigDecimal receiveOriAmount = StringUtils.equals("0", accQuoteType)
                    ? encashAmount.divide(accExchangeRate, amountPrecision, RoundingMode.HALF_UP)
                    : encashAmount.multiply(accExchangeRate).setScale(amountPrecision, RoundingMode.HALF_UP);
            dataModel.beginInit();
            dataModel.setValue("receiveamount", encashAmount, 0);
            dataModel.setValue("orireceiveamount", receiveOriAmount, 0);
            dataModel.setValue("oriaccnotpayamount", receiveOriAmount, 0);
            dataModel.setValue("accnotpayamount", encashAmount, 0);
            dataModel.endInit();
            view.updateView("orireceiveamount", 0);
            view.updateView("oriaccnotpayamount", 0);
            view.updateView("receiveamount", 0);
            view.updateView("accnotpayamount", 0);
        }
    }

    public static Map<String, Object> getCurrencyByParamentForInit(IFormView view, IDataModel model, String isgetaccountcurrency) {
        // 根据参数获取切换后的币别和汇率、原币金额。参数：isgetaccountcurrency。给界面清空、初始化时候使用。简化代码。

        Long tragCurrency = null;
        Map<String, Object> exchangeMap = new HashMap<String, Object>();
        // Bills that are neither prepayment nor public reimbursement use the applier's default
        // account, so the applier must be set. Its currency is used only when the parameter is "1"
        // and a default account exists; otherwise the header currency is used.
        if (!ErEntityTypeUtils.isPrePayBill(view.getEntityId()) && !ErEntityTypeUtils.isPublicReimburseBill(view.getEntityId())) {
            Object currentUser = model.getValue("applier");
            DynamicObject payer = PayeeServiceHelper
                    .getDefaultAccount(Long.valueOf(((DynamicObject) currentUser).getPkValue().toString()));
            if ("1".equals(isgetaccountcurrency) && payer != null) {
                tragCurrency = ErCommonUtils
                        .getPk(payer.get("currency") == null ? null : payer.get("currency"));
            } else {
                tragCurrency = ErCommonUtils.getPk(model.getValue("currency"));
            }
        } else {
            // Prepayment and public reimbursement bills look up the payer's default account by
            // payer type: supplier or customer through PublicReimbursePayerAcctUtils, user through
            // PayeeServiceHelper. Any other type, or a missing account, leaves the currency empty.
            String billpayertype = (String) model.getValue("billpayertype");
            DynamicObject billpayer = (DynamicObject) model.getValue("billpayerid");
            if (billpayer != null) {
                switch (billpayertype) {
                    case "bd_supplier":
                    case "bd_customer":
                        AccountInfo accountInfo = PublicReimbursePayerAcctUtils.getPayerDefaultInfo(billpayertype,
                                (Long) billpayer.getPkValue());
                        if (accountInfo != null) {
                            tragCurrency = ErCommonUtils.getPk(accountInfo.getCurrency() == null ? ErCommonUtils.getPk(model.getValue("currency"))
                                    : accountInfo.getCurrency());
                        }
                        break;
                    case "bos_user":
                        List<DynamicObject> defaultAccts = PayeeServiceHelper.getOtherDefaultAccountByPayerID((Long) billpayer.getPkValue(),
                                model.getDataEntity().getPkValue(), false);
                        if (defaultAccts.size() > 0) {
                            tragCurrency = defaultAccts.get(0).get("currency") == null ? ErCommonUtils.getPk(model.getValue("currency"))
                                    : (Long) ((DynamicObject) defaultAccts.get(0).get("currency")).getPkValue();
                        }
                        break;
                    default:
                        break;
                }
            }
            // 使用币别没有值
            if (tragCurrency == null) {
                tragCurrency = ErCommonUtils.getPk(model.getValue("currency"));
            }
        }
        // Rate and quote type for the chosen currency come from getCurrentEntryExchangeRate, and
        // the currency id is added under "currencyId"; if no currency was found the map stays
        // empty.
        if (tragCurrency != null) {
            // 使用切换后的默认币别自动带出汇率。
            exchangeMap = AmountChangeUtil.getCurrentEntryExchangeRate(tragCurrency.longValue(),model);
            exchangeMap.put("currencyId", tragCurrency);
        }

        return exchangeMap;
    }

    public static void iscurrencyChangeSetAccInfo(IDataModel model, IFormView view, Map<String, Object> exchangeMap, String isgetaccountcurrency) {
        // Runs only with parameter "1", a non-empty rate map and exactly one account row. It
        // resets quote type (default "0"), rate (default 1) and currency from the map, and zeroes
        // both received amounts so they are recomputed later.
        if ("1".equals(isgetaccountcurrency) && !exchangeMap.isEmpty() && model.getEntryEntity("accountentry").size() == 1) {
            String quoteType = ObjectUtils.defaultIfNull((String) exchangeMap.get("quoteType"), "0");
            BigDecimal accchangeRate =
                    ObjectUtils.defaultIfNull((BigDecimal) exchangeMap.get("exchangeRate"), BigDecimal.ONE);
            model.setValue("accquotetype", quoteType, 0);
            model.setValue("accexchangerate", accchangeRate, 0);
            model.setValue("accountcurrency", exchangeMap.get("currencyId"), 0);
            model.setValue("orireceiveamount", BigDecimal.ZERO, 0);
            model.setValue("receiveamount", BigDecimal.ZERO, 0);
            ErCommonUtils.updateView(view, 0, new String[]{"accexchangerate", "accountcurrency", "accquotetype"});
        }
    }

    private static boolean judgeReceiveOri(IFormView view, IDataModel dataModel) {
        BillsFieldNameMappingUtils.loanClearEntryCheck(view);
        String entryKey = BillsFieldNameMappingUtils.entryKey.get();
        String loanClearKey = BillsFieldNameMappingUtils.loanClearKey.get();

        String entryCurrencyKey = BillsFieldNameMappingUtils.entryCurrencyKey.get();
        String loanClearCurrencyKey = BillsFieldNameMappingUtils.loanClearCurrencyKey.get();
        // This check uses the expense currency key directly on the expense rows, without the trip
        // sub-row variant that judgeReceiveCurrency uses.
        Set<Long> entryCurrencyIdSet = AmountUtils.getCurrencyIdSet(dataModel, entryKey, entryCurrencyKey);
        Set<Long> loanClearCurrencyIdSet = AmountUtils.getCurrencyIdSet(dataModel, loanClearKey, loanClearCurrencyKey);
        // True when there is at most one expense currency and nothing is cleared, so expense
        // originals can be summed directly.
        if (entryCurrencyIdSet.size() <= 1 && loanClearCurrencyIdSet.size() == 0) {
            return true;
        }
        // Also true for exactly one expense currency and one clearing currency that are the same;
        // the sets are compared by their string form, e.g. "[12]" against "[12]".
        if (entryCurrencyIdSet.size() == 1 && loanClearCurrencyIdSet.size() == 1 &&
                entryCurrencyIdSet.toString().equals(loanClearCurrencyIdSet.toString())) {
            return true;
        }

        return false;
    }

    private static boolean existMonth(IFormView view, IDataModel dataModel) {
        // Only trip reimbursement bills, identified by the formid value, can report a positive
        // monthly-settlement amount; a null or zero amount counts as none.
        if (ErEntityTypeUtils.isTripReimburseBill((String) dataModel.getValue("formid"))) {
            BigDecimal monthsettleamount = (BigDecimal) dataModel.getValue("monthsettleamount");
            if (monthsettleamount != null && monthsettleamount.compareTo(BigDecimal.ZERO) > 0)
                return true;
        }
        return false;
    }

    public static boolean judgeReceiveCurrency(IFormView view, IDataModel dataModel, String loanType) {
        BillsFieldNameMappingUtils.loanClearEntryCheck(view);
        String entryKey = BillsFieldNameMappingUtils.entryKey.get();
        String loanClearKey = BillsFieldNameMappingUtils.loanClearKey.get();
        String entryCurrencyKey;
        String loanClearCurrencyKey = BillsFieldNameMappingUtils.loanClearCurrencyKey.get();
        Set<Long> entryCurrencyIdSet;
        // Trip bills collect currencies from the detail sub-rows under each trip row; other bills
        // read them from the expense rows with the mapped key.
        if (BillsFieldNameMappingUtils.isTripReimburse(view)) {
            String subEntryKey = "entryentity";
            entryCurrencyKey = "entrycurrency";
            entryCurrencyIdSet = AmountUtils.getCurrencyIdSet(dataModel, entryKey,
                    entryCurrencyKey, subEntryKey);
        } else {
            entryCurrencyKey = BillsFieldNameMappingUtils.entryCurrencyKey.get();
            entryCurrencyIdSet = AmountUtils.getCurrencyIdSet(dataModel, entryKey, entryCurrencyKey);
        }
        Set<Long> loanClearCurrencyIdSet = AmountUtils.getCurrencyIdSet(dataModel, loanClearKey, loanClearCurrencyKey);
        boolean setReceiveCurrencyFlag = false;

        // With one expense currency, one clearing currency and the ORGI_WO write-off type, the
        // flag is set when row 0's clearing currency id matches the expense currency id as text.
        if (entryCurrencyIdSet.size() == 1 && loanClearCurrencyIdSet.size() == 1 && WriteOffTypeEnum.ORGI_WO.getValue().equals(loanType)) {
            Long currencyId = ErCommonUtils.getPk(dataModel.getValue("currency"));
            if (entryCurrencyIdSet.iterator().hasNext()) {
                currencyId = entryCurrencyIdSet.iterator().next();
            }
            DynamicObject loanClearCurrency = (DynamicObject) dataModel.getValue(loanClearCurrencyKey, 0);
            if (loanClearCurrency != null && loanClearCurrency.getPkValue() != null
                    && StringUtils.equalsIgnoreCase(String.valueOf(currencyId),
                    loanClearCurrency.getPkValue().toString())) {
                setReceiveCurrencyFlag = true;
            }
        }

        //明细币别只有一个且没有核销币别，或者原币核销的时候明细币别只有一个。设置币别为明细币别。
        if (entryCurrencyIdSet.size() == 1 && loanClearCurrencyIdSet.size() == 0
                || ((entryCurrencyIdSet.size() == 1) && WriteOffTypeEnum.ORGI_WO.getValue().equals(loanType))) {
            setReceiveCurrencyFlag = true;
        }
        return setReceiveCurrencyFlag;
    }

    /**
     * 支付金额
     *
     * @param dataModel
     * @param encashamountlabel
     */
    public static void showPayAmountLable(IDataModel dataModel, Label encashamountlabel, String payAmountKey) {
        BigDecimal payAmount = (BigDecimal) dataModel.getValue(payAmountKey);
        String currencySign = "";
        // The precision first comes from AmountUtils; when a header currency exists, its sign and
        // amtprecision are used instead and the amount is rounded HALF_UP to them, so the pay
        // amount must then be non-null.
        int amountPrecition = AmountUtils.getCurrencyPrecision(dataModel, "currency");
        DynamicObject currency = (DynamicObject) dataModel.getValue("currency");
        if (currency != null) {
            currencySign = currency.getString("sign");
            amountPrecition = currency.getInt("amtprecision");
            payAmount = payAmount.setScale(amountPrecition, RoundingMode.HALF_UP);
        }
        // The text is formatted with the current user's settings; a null label means nothing is
        // displayed.
        String formatMoneyByUser = AmountUtils.formatMoneyByUser(Long.valueOf(RequestContext.get().getUserId()), currencySign,
                amountPrecition, payAmount);
        if (encashamountlabel != null) {
            encashamountlabel.setText(formatMoneyByUser);
        }
    }

    /**
     * 刷新指定费用明细/费用分摊行的汇率
     *
     * @param model
     * @param view
     * @param rowIndex
     */
    @Deprecated
    public static BigDecimal refreshEnrtyExchangeRate(IDataModel model, IFormView view, int rowIndex, DynamicObject entryCurrency) {
        // Falls back to 1 when any of entry currency, header currency or company is missing; a
        // missing header currency also raises an error notification but does not stop the method.
        BigDecimal exchangeRate = BigDecimal.ONE;
        if (model.getValue("currency") == null) {
            // 请联系管理员设置本位币
            view.showErrorNotification(ResManager.loadKDString("请联系管理员设置本位币", "AmountChangeUtil_1", "fi-er" +
                    "-business", new Object[0]));
        }
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        DynamicObject company = (DynamicObject) model.getValue("company");
        DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");
        if (entryCurrency != null && currency != null && company != null) {
            //刷新 费用明细行的汇率
            Long srcCurrencyId = (Long) entryCurrency.getPkValue();
			Long targetCurrencyId = (Long) currency.getPkValue();
			Map<String, Object> exchangeRateFromSysParams = CommonServiceHelper.getExchangeRateFromSysParams(
					company, costCompany, srcCurrencyId, targetCurrencyId, model);
			// A rate missing from the system-parameter lookup also becomes 1.
			exchangeRate = ObjectUtils.defaultIfNull(
					(BigDecimal) exchangeRateFromSysParams.get("exchangeRate"), BigDecimal.ONE);
        }
        return exchangeRate;
    }

    public static Map<String, Object> refreshEnrtyExchangeRate(IDataModel model, IFormView view, DynamicObject entryCurrency) {
		// Like the deprecated overload but returns the whole lookup result and passes the
		// company's pk; it returns an empty map when entry currency, header currency or company is
		// missing.
		if (model.getValue("currency") == null) {
			// 请联系管理员设置本位币
			view.showErrorNotification(
					ResManager.loadKDString("请联系管理员设置本位币", "AmountChangeUtil_1", "fi-er-business", new Object[0]));
		}
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		DynamicObject company = (DynamicObject) model.getValue("company");
		DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");
		if (entryCurrency != null && currency != null && company != null) {
			//刷新 费用明细行的汇率
			Long srcCurrencyId = (Long) entryCurrency.getPkValue();
			Long targetCurrencyId = (Long) currency.getPkValue();
			return CommonServiceHelper.getExchangeRateFromSysParams(ErCommonUtils.getPk(company), costCompany, srcCurrencyId,
					targetCurrencyId, model);
		} else {// 缺少币别或公司时返回空的汇率信息
			return new HashMap<>(2);
		}

	}

    /**
     * 提供必要参数
     *
     * @param model
     * @param entryField
     * @param oriAmountField
     * @param amountField
     * @param exchangeRateField
     * @param rowIndex
     */
    public static void refreshEntryAmount(IDataModel model, String entryField, String oriAmountField, String amountField,
                                          String exchangeRateField, int rowIndex) {

        // A row index of -1 is read as row 0, and an entry with no rows is left untouched.
        if (rowIndex == -1) {
            rowIndex = 0;
        }
        int rowNum = model.getEntryRowCount(entryField);
        if (rowNum == 0) {
            return;
        }
        BigDecimal oriAmount = (BigDecimal) model.getValue(oriAmountField, rowIndex);
        BigDecimal exchangeRate = (BigDecimal) model.getValue(exchangeRateField, rowIndex);
        if (exchangeRate == null) {
            exchangeRate = BigDecimal.ONE;
        }
        // Always multiplies, ignoring any quote type, and rounds HALF_DOWN to header precision.
        // Example: 1.005 at rate 1 and precision 2 gives 1.00, not the 1.01 that HALF_UP would
        // give; a null rate counts as 1.
        BigDecimal amount = oriAmount.multiply(exchangeRate).setScale(AmountUtils.getCurrencyPrecision(model, "currency"),
                RoundingMode.HALF_DOWN);
        model.setValue(amountField, amount, rowIndex);
    }

    /**
     * 出差行程币别、汇率、金额、原币金额刷新
     * <p>
     * 行程汇率发生改变，其中币别相同的 费用明细的币别和汇率一起改变。
     *
     * @param view
     * @param model
     * @param curTripentry
     */
    public static void refreshCurrencyShowInTripEntryAmount(IFormView view, IDataModel model, DynamicObject curTripentry) {
        // Currency, rate and quote type (default "0") are taken from the trip row that changed.
        DynamicObject currency = curTripentry.getDynamicObject("tripcurrency");
        BigDecimal exchangeRate = curTripentry.getBigDecimal("tripexchangerate");
        String tripQuoteType = ObjectUtils.defaultIfNull(curTripentry.getString("tripquotetype"),
            "0");

        DataEntityPropertyCollection entryProCollection;
        IDataEntityProperty entrycurrencyPro;
        DynamicObjectCollection tripEntrys = model.getDataEntity(true).getDynamicObjectCollection("tripentry");
        // The current trip row is remembered because the loop below moves it, and it is put back
        // at the end.
        int currentTripIndex = model.getEntryCurrentRowIndex("tripentry");
        for (int tripIndex = 0; tripIndex < tripEntrys.size(); tripIndex++) {
            DynamicObject tripEntry = tripEntrys.get(tripIndex);
            DynamicObject curCurrency = (DynamicObject) model.getValue("tripcurrency", tripIndex);
            // Every trip row whose currency id equals the changed row's, including the changed row
            // itself, gets the new currency, rate and quote type; rows with an empty currency are
            // skipped.
            if (ErCommonUtils.getPk(curCurrency) != null && ErCommonUtils.getPk(currency) != null
                    && ErCommonUtils.getPk(curCurrency).compareTo(ErCommonUtils.getPk(currency)) == 0) {
                model.setValue("tripcurrency", currency, tripIndex);
                model.setValue("tripexchangerate", exchangeRate, tripIndex);
                model.setValue("tripquotetype", tripQuoteType, tripIndex);
                //修改 费用明细的时候，存在现在行程 所有 费用明细币别和汇率达不到一致的时候  此处刷新下拉列表没有数据源数据。
                //具体现象：可能选中不了 单据中存在的币别。
                //因此通过 refreshCellFmt 重新设置单元格格式

                DynamicObjectCollection entrys = tripEntry.getDynamicObjectCollection("entryentity");
                // Each matching trip row is made current before its detail rows are written, and
                // refreshCellFmt then refreshes the detail grid's currency cell for each detail
                // row by index.
                model.setEntryCurrentRowIndex("tripentry", tripIndex);
                for (int entryIndex = 0; entryIndex < entrys.size(); entryIndex++) {
                    model.setValue("entrycurrency", currency, entryIndex, tripIndex);
                    model.setValue("exchangerate", exchangeRate, entryIndex, tripIndex);
                    model.setValue("detailquotetype", tripQuoteType, entryIndex, tripIndex);
                    // The detail currency property is looked up from the trip entry's sub-entry
                    // type so its cell format can be overwritten with the new currency.
                    entryProCollection = model.getDataEntity(true).getDynamicObjectCollection("tripentry").getDynamicObjectType().getProperties();
                    entrycurrencyPro = ((SubEntryProp)entryProCollection.get("entryentity")).getDynamicCollectionItemPropertyType().getProperties().get("entrycurrency");
                    refreshCellFmt(view, "entryentity", entrycurrencyPro, currency, entryIndex);
                }
            }
        }
        model.setEntryCurrentRowIndex("tripentry", currentTripIndex);
    }

    /**
     * 重新设置分录币别单元格格式并刷新。
     * @param view
     * @param entryName
     * @param entrycurrencyPro
     * @param currency
     * @param entryIndex
     */
    protected static void refreshCellFmt(IFormView view, String entryName, IDataEntityProperty entrycurrencyPro, DynamicObject currency, int entryIndex) {
        // The control must be an EntryGrid present on the view. The format is set on the given
        // property and then the "entrycurrency" cell of the given row is refreshed, whichever grid
        // was passed.
        EntryGrid entryGrid = (EntryGrid)view.getControl(entryName);
        entryGrid.setFmtInfo(entrycurrencyPro, currency); //数据层面存放不了新增加的fmt.fmtinfo.覆盖进行刷新下拉列表
        entryGrid.updateCellFmt("entrycurrency", entryIndex);
    }

    /**
     * 费用明细币别、汇率刷新
     *
     * @param view
     * @param model
     * @param curTripentry
     * @param curEntry     发生变化的费用明细
     */
    public static void refreshCurrencyShowInExpenseEntryAmount(IFormView view, IDataModel model, DynamicObject curTripentry,
                                                               DynamicObject curEntry) {
        // curEntrys are the detail rows of the trip row that changed; every trip row of the bill
        // is checked against them.
        DynamicObjectCollection curEntrys = curTripentry.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection tripEntrys = model.getDataEntity(true).getDynamicObjectCollection("tripentry");
        for (int tripIndex = 0; tripIndex < tripEntrys.size(); tripIndex++) {
            BigDecimal exchangeRate = null;
            String quoteType = "0";
            DynamicObject tripEntry = tripEntrys.get(tripIndex);
            // 根据 币别是否相等刷新汇率
            DynamicObjectCollection entrys = tripEntry.getDynamicObjectCollection("entryentity");
            for (int entryIndex = 0; entryIndex < entrys.size(); entryIndex++) {
                DynamicObject currency = entrys.get(entryIndex).getDynamicObject("entrycurrency");
                // 费用明细的行币别一致时候 同样刷新
                if (curEntry != null) {
                    DynamicObject curCurrency = curEntry.getDynamicObject("entrycurrency");
                    exchangeRate = curEntry.getBigDecimal("exchangerate");
                    quoteType = ObjectUtils.defaultIfNull(curEntry.getString("detailquotetype"),
                            "0");
                    if (ErCommonUtils.getPk(currency) != null && ErCommonUtils.getPk(curCurrency) != null
                            && ErCommonUtils.getPk(currency).compareTo(ErCommonUtils.getPk(curCurrency)) == 0) {
                        model.setValue("exchangerate", exchangeRate, entryIndex, tripIndex);
                    }
                }

                // 存在行程币别没有值，导致后面的空指针错误。 比如明细币别为RMB那么行程币别也为RMB，存在行程币别没值，但是明细币别全部相等的情况
                Map<Long, List<DynamicObject>> curEntryGroupCurrencyMap = curEntrys.stream()
                        .collect(Collectors.groupingBy(v -> {
                            return ErCommonUtils.getPk(v.getDynamicObject("entrycurrency"));
                        }));
                // With no changed row given, the changed trip row's details are grouped by
                // currency, and each detail row with a matching currency takes the rate of the
                // first row in its group.
                if (curEntry == null && ErCommonUtils.getPk(currency) != null
                		&& curEntryGroupCurrencyMap.get(ErCommonUtils.getPk(currency)) != null) {
                    // 传入明细行为空时 找到与币别相同的明细行 刷新汇率
                    currency = entrys.get(entryIndex).getDynamicObject("entrycurrency");
					List<DynamicObject> list = curEntryGroupCurrencyMap.get(ErCommonUtils.getPk(currency));
					if (list == null || list.isEmpty()) {
						continue;
					}
					exchangeRate = list.get(0).getBigDecimal("exchangerate");
					quoteType = ObjectUtils
							.defaultIfNull(list.get(0).getString("detailquotetype"), "0");
					model.setValue("exchangerate", exchangeRate, entryIndex, tripIndex);
                }
            }

            //对币别分组，行程的币别要么为本位币，要么为明细币别
			Map<Long, List<DynamicObject>> groupEntryCurrencyMap = entrys.stream().collect(Collectors.groupingBy(v -> ErCommonUtils.getPk(v.getDynamicObject("entrycurrency"))));
			//如果多个币别 汇率和币别设置为1.0 与本位币相同
			if(groupEntryCurrencyMap.size() > 1){
				model.setValue("tripexchangerate", BigDecimal.ONE, tripIndex);
				model.setValue("tripcurrency", model.getValue("currency"), tripIndex);
				model.setValue("tripquotetype",BigDecimal.ZERO, tripIndex);
			}
			//如果一个币别 加载行程匹配的币别
			else if(groupEntryCurrencyMap.size()==1){
				Set<Long> keySet = groupEntryCurrencyMap.keySet();
				
				if(keySet.iterator().hasNext()){
					//明细币别为0时取本位币
					Long currencyId = keySet.iterator().next() == 0L ? ErCommonUtils.getPk(model.getValue("currency")) : keySet.iterator().next();
					model.setValue("tripcurrency", currencyId, tripIndex);
					
					//重新获取行程的值
					Map<String, Object> exchangeMap = AmountChangeUtil.getCurrentEntryExchangeRate(currencyId, model);
					BigDecimal tripExchangeRate = ObjectUtils.defaultIfNull((BigDecimal) exchangeMap.get("exchangeRate"), BigDecimal.ONE);
    	            String tripQuoteType = ObjectUtils.defaultIfNull((String) exchangeMap.get("quoteType"),
    	                "0");
    	            model.setValue("tripquotetype", tripQuoteType, tripIndex);
    	            model.setValue("tripexchangerate", tripExchangeRate, tripIndex);
				}
			}
            // The trip currency cell format is reset for every trip row so the dropdown can show
            // the currency now set.
            IDataEntityProperty entrycurrencyPro = model.getDataEntity(true).getDynamicObjectCollection("tripentry")
                    .getDynamicObjectType().getProperties().get("tripcurrency");
            refreshCellFmt(view, "tripentry", entrycurrencyPro, (DynamicObject) model.getValue("tripcurrency", tripIndex),
                    tripIndex);
        }
    }

    /**
     * 根据币别、金额、汇率、报销、申请金额不含税、增值税进行
     *
     * @param model
     */
    public static void recalcReimburseAmountField(IFormView view, IDataModel model, boolean needRecalculate) {
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection tripEntrys = dataEntity.getDynamicObjectCollection("tripentry");
        if (tripEntrys == null) {
            return;
        }
        int oldTripEntryRowIndex = model.getEntryCurrentRowIndex("tripentry");
        for (int tripEntryRowIndex = 0; tripEntryRowIndex < tripEntrys.size(); tripEntryRowIndex++) {
            int parentIndex = tripEntryRowIndex;
            DynamicObjectCollection entryItemEntrys =
                    tripEntrys.get(tripEntryRowIndex).getDynamicObjectCollection("entryentity");
            // Trip rows without details only get their totals refreshed.
            if (entryItemEntrys == null || entryItemEntrys.isEmpty()) {
                updateTripEntryAndHeadAmount(view, model, tripEntryRowIndex);
                continue;
            }
            // Builds the index list 0..n-1 so every detail row of this trip row is recalculated.
            List<Integer> entryItemRows =
                    Stream.iterate(0, i -> i + 1).limit(entryItemEntrys.size()).collect(Collectors.toList());
            recalcReimburseAmountField(view, model, tripEntryRowIndex, entryItemRows, needRecalculate);
            // 预申请信息
            entryItemRows.forEach(rowIndex -> {
                model.setValue("approvetax", model.getValue("taxamount", rowIndex, parentIndex), rowIndex,
                        parentIndex);
            });
        }
        model.setEntryCurrentRowIndex("tripentry", oldTripEntryRowIndex);
    }

    public static void recalcReimburseAmountField(IFormView view, IDataModel model, int tripEntryRowIndex, List<Integer> entryItemRows, boolean needRecalculate) {
        DynamicObject dataEntity = model.getDataEntity(true);
        int tripEntrySize = dataEntity.getDynamicObjectCollection("tripentry").size();
        // Returns when the trip row index is outside the trip entry; the detail writes below run
        // in init mode up to endInit.
        if (tripEntrySize <= 0 || tripEntrySize <= tripEntryRowIndex) {
            return;
        }

        model.beginInit();
        DynamicObjectCollection reimburseDetails =
                dataEntity.getDynamicObjectCollection("tripentry").get(tripEntryRowIndex).getDynamicObjectCollection("entryentity");
		boolean isAllowEditTaxAndTaxRate = SystemParamterUtil.isEnableItemAmountEdit(ErCommonUtils.getPk(model.getValue("company")));
        if (!reimburseDetails.isEmpty()) {
            // 1.根据币别、原币金额、汇率计算本位币报销金额、申请金额
            // 2.根据税率反算税额：报销不含税金额=报销原币金额-税额
            // 3.有机场建设费时，税额=（报销原币金额-机场建设费）/（1+税率）*税率
            for (Integer i : entryItemRows) {
                DynamicObject reimburseDetail = reimburseDetails.get(i);
                // 报销原币金额
                BigDecimal reimburseAmountOri = reimburseDetail.getBigDecimal("orientryamount");
                // 申请原币金额
                BigDecimal reimburseAppAmountOri = reimburseDetail.getBigDecimal("orientryappamount");
				String settlementType = reimburseDetail.getString("settlementtype");
				// 税率为百分比，转换为小数
				BigDecimal taxRate = reimburseDetail.getBigDecimal("taxRate").divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
				DynamicObject tripItemDO = reimburseDetail.getDynamicObject("expenseitem");
				BigDecimal taxAmountOri;
				if (needRecalculate) {
					// For rows whose expense item attribute is "2" and whose settlement type is
					// not "2", the airport fee is excluded first, floored at zero. Example: 1140
					// with fee 50 at 9% gives 1090 / 1.09 = 1000.0000, times 0.09 = 90, which is
					// not rounded here.
					if (tripItemDO != null && StringUtils.equals(tripItemDO.getString("attribute"), "2") && !StringUtils.equals(settlementType, "2")) {
						BigDecimal airportConstructionAmout = reimburseDetail.getBigDecimal("airportconstructionfee");
						// 反算税额
						taxAmountOri =
								reimburseAmountOri.subtract(airportConstructionAmout).max(BigDecimal.ZERO).divide(BigDecimal.ONE.add(taxRate), 4,
										RoundingMode.HALF_EVEN).multiply(taxRate);
					} else {
						// 反算税额
						taxAmountOri = reimburseAmountOri.divide(BigDecimal.ONE.add(taxRate), 4, RoundingMode.HALF_EVEN).multiply(taxRate);
					}
				} else {
					// Without recalculation the stored tax amount is kept as is, and the no-tax
					// amount below is derived from it.
					taxAmountOri = reimburseDetail.getBigDecimal("taxamount");
				}
				// 报销不含税金额 = 报销原币金额 - 税额
				BigDecimal noTaxAmountOri = reimburseAmountOri.subtract(taxAmountOri);
				String itemFrom = reimburseDetail.getString("itemfrom");
				// 根据币别、原币金额、汇率 计算本位币金额
				BigDecimal exchangeRate = reimburseDetail.getBigDecimal("exchangerate");
				String detailQuoteType = ObjectUtils.defaultIfNull(reimburseDetail.getString("detailquotetype"), "0");
				int precision = AmountUtils.getCurrencyPrecision(model, "currency");
				// Both reimbursed and applied originals are converted with the row's rate and
				// quote type at the header currency's precision.
				BigDecimal currencyAmount = AmountUtils.getCurrencyAmount(reimburseAmountOri, exchangeRate, precision, detailQuoteType);
				// 申请金额的本位币金额
				BigDecimal currencyAppAmount = AmountUtils.getCurrencyAmount(reimburseAppAmountOri, exchangeRate, precision, detailQuoteType);
				model.setValue("entryamount", currencyAmount, i, tripEntryRowIndex);
				model.setValue("entryappamount", currencyAppAmount, i, tripEntryRowIndex);
				// 计算完金额后，修改值
				Boolean automapinvoice = (Boolean) model.getValue("automapinvoice");
                Boolean isFromInCloud = StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue());
				//是影像单据，系统参数未打开、开启更新开关
				boolean isNotAllow = isFromInCloud && automapinvoice && !isAllowEditTaxAndTaxRate;
				//从发票云回写的不用重新计算
				if(!isNotAllow){
                // 若是移动端提交进来的数据，直接取值
                if ("1".equals(model.getValue("billkind"))
                        && "er_tripreimbursebill".equals(view.getEntityId()) && view instanceof MobileBillView) {
                    taxAmountOri = reimburseDetail.getBigDecimal("taxamount");
                } else {
				model.setValue("notaxamount", noTaxAmountOri, i, tripEntryRowIndex);
				model.setValue("taxamount", taxAmountOri, i, tripEntryRowIndex);
                }
				}
				//开启了抵扣将税额赋给可抵扣税额
				boolean isOffset = reimburseDetail.getBoolean("offset");
				// Offset rows take the computed tax as deductible tax, and their transfer-out
				// amount is the row's current tax amount minus that computed tax; rows without
				// offset have no deductible tax.
				if (isOffset){
					model.setValue("deductibletax", taxAmountOri, i, tripEntryRowIndex);
					BigDecimal taxamount = reimburseDetail.getBigDecimal("taxamount");
					model.setValue("iteminoutamount", taxamount.subtract(taxAmountOri), i, tripEntryRowIndex);
				}else {
					model.setValue("deductibletax", BigDecimal.ZERO, i, tripEntryRowIndex);
				}
				// 出差改签费用，报销原币金额为0 不含税金额税额设置0
				if (tripItemDO != null && StringUtils.equals(tripItemDO.getString("attribute"), "1") && reimburseAmountOri.compareTo(BigDecimal.ZERO) == 0) {
					model.setValue("notaxamount", BigDecimal.ZERO, i, tripEntryRowIndex);
					model.setValue("taxamount", BigDecimal.ZERO, i, tripEntryRowIndex);
				}
				//刷新发票抵扣及转出金额
				InvoiceOffsetUtils.refreshInvoiceOffsetAndOutAmount(view,i, tripEntryRowIndex);
            }
        }
        model.endInit();

        // The trip row's deductible-tax total is written after endInit, then all changed detail
        // cells are refreshed before the totals are updated.
        model.setValue("tripdeductibletax",sumAmountBy(reimburseDetails,"deductibletax"),tripEntryRowIndex);
        for (Integer i : entryItemRows) {
            ErCommonUtils.updateView(view, i, tripEntryRowIndex, new String[]{"entryamount", "entryappamount",
                    "taxrate", "notaxamount", "taxamount", "price", "deductibletax","iteminoutamount"});
        }
        updateTripEntryAndHeadAmount(view, model, tripEntryRowIndex);
    }


    /**
     * 行程匹配数据更新
     *
     * @param view
     * @param model
     * @param entryRowIndex
     */
    public static void updateTripEntryAndHeadAmount(IFormView view, IDataModel model, int entryRowIndex) {
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection reimburseDetails =
                dataEntity.getDynamicObjectCollection("tripentry").get(entryRowIndex).getDynamicObjectCollection("entryentity");
        model.beginInit();
        // 计算行程匹配的金额
        model.setValue("triporiamount", sumAmountBy(reimburseDetails, "orientryamount"), entryRowIndex);
        model.setValue("tripamount", sumAmountBy(reimburseDetails, "entryamount"), entryRowIndex);
        model.setValue("taxamounttotalori", sumAmountBy(reimburseDetails, "taxamount"), entryRowIndex);
        model.setValue("taxamounttotal", sumAmountBy(reimburseDetails, "taxamount"), entryRowIndex);
        model.setValue("notaxamounttotalori", sumAmountBy(reimburseDetails, "notaxamount"), entryRowIndex);
        model.setValue("notaxamounttotal", sumAmountBy(reimburseDetails, "notaxamount"), entryRowIndex);
        //可抵扣税额合计，不改变数据修改状态
        boolean ischanged = model.getDataChanged();
        model.setValue("tripdeductibletax",sumAmountBy(reimburseDetails,"deductibletax"),entryRowIndex);
        model.setDataChanged(ischanged);
        model.endInit();
        // 更新头上的报销金额、申请金额合计
        updateTitleAmountTotal(model);
        // 更新行程区域 报销金额小计、申请金额小计
        model.setValue("tripapporiamount", sumAmountBy(reimburseDetails, "orientryappamount"), entryRowIndex);
        model.setValue("tripappamount", sumAmountBy(reimburseDetails, "entryappamount"), entryRowIndex);
        // 更新上面的两个label
        updateTripEntryTitleAmountLabel(view, model);
        updateExpenseDetailAmountLabelForMob(view,model);
        ErCommonUtils.updateView(view, entryRowIndex, new String[]{"tripcurrency", "triporiamount", "tripamount",
                "taxamounttotalori", "taxamounttotal", "notaxamounttotalori", "notaxamounttotal","tripdeductibletax"});
        BigDecimal totalOffsetAmount = ReimburseUtils.sumOffsetAmount(model, view);
        model.setValue("totaloffsetamount", totalOffsetAmount);
    }

	/**
     * 刷新报销移动端费用明细总计
     *
     * @param view  视图
     * @param model 模型
     */
    public static void updateExpenseDetailAmountLabelForMob(IFormView view, IDataModel model) {
        // Only runs when the view has this label; it sums the standard reimbursed amounts of the
        // current trip row's details, so a current trip row must exist.
        Label tripEntryAmountTotalLable = (Label) view.getControl("totalamountlab");
        if (tripEntryAmountTotalLable != null) {
            DynamicObject dataEntity = model.getDataEntity(true);
            int tripEntryRowIndex = model.getEntryCurrentRowIndex("tripentry");
            List<DynamicObject> entryEntitys = dataEntity.getDynamicObjectCollection("tripentry")
                    .get(tripEntryRowIndex).getDynamicObjectCollection("entryentity");
            BigDecimal reimburseAppAmountTotal = sumAmountBy(entryEntitys, "entryamount");

            DynamicObject currency = (DynamicObject) model.getValue("currency");
            String moneyStringWithSymbol = "";
            // Without a header currency the label is set to an empty string.
            if (currency != null) {
                CurrencyBO currencyBO = new CurrencyBO((Long) currency.getPkValue());

                String currencyBOSymbol = currencyBO.getSymbol();
                moneyStringWithSymbol = AmountFormatsUtil.getLabelAmountAfterFormat(currencyBOSymbol,
                        reimburseAppAmountTotal, currencyBO.getPrecision().intValue());
            }
            tripEntryAmountTotalLable.setText(moneyStringWithSymbol);
        }
    }

    /**
     * 报销合计 申请合计
     *
     * @param dataModel
     */
    public static TitleAmountTotalBO updateTitleAmountTotal(IDataModel dataModel) {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        // Flattens the details of all trip rows so the header totals cover the whole bill.
        List<DynamicObject> entryEntitys =
                dataEntity.getDynamicObjectCollection("tripentry").stream().flatMap(tripEntry -> tripEntry.getDynamicObjectCollection("entryentity").stream()).collect(Collectors.toList());
        // 把所有月结费用的申请金额取出来
        List<DynamicObject> monthEntryEntitys = entryEntitys.stream().filter(x -> "2".equals(x.getString("settlementtype"))).collect(Collectors.toList());
        // 月结申请金额加总
        BigDecimal reimburseMonthMountTotal = sumAmountBy(monthEntryEntitys, "entryappamount");
        dataModel.setValue("monthsettleamount", reimburseMonthMountTotal);
        // 所有的费用报销人民币金额加总
        BigDecimal reimburseAmountTotal = sumAmountBy(entryEntitys, "entryamount");
        // 所有的费用申请人民币金额加总
        BigDecimal reimburseAppAmountTotal = sumAmountBy(entryEntitys, "entryappamount");
        dataModel.setValue("amount", reimburseAmountTotal);
        dataModel.setValue("approveamount", reimburseAppAmountTotal);
        return new TitleAmountTotalBO(reimburseAmountTotal, reimburseAppAmountTotal);
    }

    /**
     * 报销合计 申请合计label刷新
     *
     * @param view
     * @param dataModel
     */
    public static void updateTripEntryTitleAmountLabel(IFormView view, IDataModel dataModel) {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        Label tripEntryAmountTotalLable = (Label) view.getControl("totaltripamtlabel");
        Label tripEntryAppAmountTotalLable = (Label) view.getControl("totaltripappamtlabel");
        // Returns early when neither total label is on the view, and nothing is written when there
        // is no header currency.
        if (tripEntryAmountTotalLable == null && tripEntryAppAmountTotalLable == null) {
            return;
        }
        List<DynamicObject> entryEntitys =
                dataEntity.getDynamicObjectCollection("tripentry").stream().flatMap(tripEntry -> tripEntry.getDynamicObjectCollection("entryentity").stream()).collect(Collectors.toList());
        // 所有的费用申请人民币金额加总
        BigDecimal reimburseAppAmountTotal = sumAmountBy(entryEntitys, "entryappamount");
        // 所有的费用报销人民币金额加总
        BigDecimal reimburseAmountTotal = sumAmountBy(entryEntitys, "entryamount");
        // Both labels are formatted with the header currency's symbol and precision from
        // CurrencyBO.
        DynamicObject companyCurrencyDO = dataEntity.getDynamicObject("currency");
        if (companyCurrencyDO != null) {

            CurrencyBO currencyBO = new CurrencyBO((Long) companyCurrencyDO.getPkValue());
            String currencyBOSymbol = currencyBO.getSymbol();
            if (tripEntryAmountTotalLable != null) {
                tripEntryAmountTotalLable.setText(AmountFormatsUtil.getLabelAmountAfterFormat(currencyBOSymbol
                        , reimburseAmountTotal, currencyBO.getPrecision().intValue()));
                String language = ResManager.getLanguage();
                if (!"zh_CN".equals(language) && !"zh_TW".equals(language)) {
                    tripEntryAmountTotalLable.setText(AmountFormatsUtil.getLabelAmountAfterFormat(currencyBOSymbol
                            , reimburseAmountTotal, currencyBO.getPrecision().intValue()));
                }
            }
            if (tripEntryAppAmountTotalLable != null) {
                tripEntryAppAmountTotalLable.setText(AmountFormatsUtil.getLabelAmountAfterFormat(currencyBOSymbol
                        , reimburseAppAmountTotal, currencyBO.getPrecision().intValue()));
                String language = ResManager.getLanguage();
                if (!"zh_CN".equals(language) && !"zh_TW".equals(language)) {
                    tripEntryAppAmountTotalLable.setText(AmountFormatsUtil.getLabelAmountAfterFormat(currencyBOSymbol
                            , reimburseAppAmountTotal, currencyBO.getPrecision().intValue()));
                }
            }
        }

    }

    /**
     * 根据某列求和
     *
     * @param entryEntities
     * @param fieldName
     * @return
     */
    public static BigDecimal sumAmountBy(Collection<DynamicObject> entryEntities,
                                         String fieldName) {
        // Null or empty input gives zero. Otherwise the field is added up across rows, e.g. 100,
        // 50.5 and 0 give 150.5; each row must hold a non-null value.
        if (entryEntities == null || entryEntities.isEmpty()) {
            return BigDecimal.ZERO;
        } else {
            return entryEntities.stream().map(entryentity -> entryentity.getBigDecimal(fieldName)).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);
        }
    }

    /**
     * Holds the reimbursed and applied header totals returned by updateTitleAmountTotal.
     */
    static class TitleAmountTotalBO {
        /**
         * 费用明细里面的报销金额
         */
        private BigDecimal Amount;
        /**
         * 费用明细里面的申请金额
         */
        private BigDecimal ApproveAmount;

        public TitleAmountTotalBO(BigDecimal amount, BigDecimal approveAmount) {
            this.Amount = amount;
            this.ApproveAmount = approveAmount;
        }

        public BigDecimal getAmount() {
            return Amount;
        }

        public BigDecimal getApproveAmount() {
            return ApproveAmount;
        }
    }

    /**
     * 取指定币别到本位币的汇率
     *
     * @param model
     * @param currencyDOId
     * @return
     */
    @Deprecated
    public static BigDecimal getCurrentEntryExchangeRate(IDataModel model, long currencyDOId) {
        // Rate from the given currency to the header currency, using company and cost-bearing
        // company; a missing rate becomes 1.
        DynamicObject companyDO = (DynamicObject) model.getValue("company");
        DynamicObject companyCurrencyDO = (DynamicObject) model.getValue("currency");
		DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");
		Map<String, Object> exchangeRateAndQuoteType =
				CommonServiceHelper.getExchangeRateFromSysParams(companyDO, costCompany, Long.valueOf(currencyDOId),
						ErCommonUtils.getPk(companyCurrencyDO), model);
		return ObjectUtils.defaultIfNull((BigDecimal) exchangeRateAndQuoteType.get("exchangeRate"), BigDecimal.ONE);
    }

    /**
     * 取指定币别到本位币的汇率和换算方式
     *
     * @param currencyDOId
     * @param model
     * @return
     */
	public static Map<String, Object> getCurrentEntryExchangeRate(long currencyDOId, IDataModel model) {
		// Returns the lookup map itself; callers in this class read its "exchangeRate" and
		// "quoteType" entries and default them to 1 and "0".
		DynamicObject companyDO = (DynamicObject) model.getValue("company");
		DynamicObject companyCurrencyDO = (DynamicObject) model.getValue("currency");
		DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");

		return CommonServiceHelper.getExchangeRateFromSysParams(companyDO, costCompany, Long.valueOf(currencyDOId),
				ErCommonUtils.getPk(companyCurrencyDO), model);
	}

    public static void accExchangeRateChange(Object propValue, int rowIndex, IDataModel model, IFormView view) {
        // These three helpers each build a new ReceiveEntryPropChange on the model and hand the
        // call to it, so no state is kept between calls here.
        new ReceiveEntryPropChange(model).accExchangeRateChange(propValue, rowIndex, view);
    }

    public static void orireceiveamountChange(Object propValue, int rowIndex, IDataModel model) {
        new ReceiveEntryPropChange(model).orireceiveamountChange(propValue, rowIndex);
    }

    public static void handleDiiff(IDataModel model, String accountentry, String accReceiveamount,
            String accOriReceiveAmount, String accExchangeRate, String currency) {
        new ReceiveEntryPropChange(model).handleDiiff(accountentry, accReceiveamount, accOriReceiveAmount, accExchangeRate, currency);
    }


    public static BigDecimal getCashAmount(IDataModel model) {
        BigDecimal cashAmount = BigDecimal.ZERO;
        String name = model.getDataEntityType().getName();
        // Picks the cash amount field by bill type: loan, trip request and prepayment bills use
        // approveamount, daily and public reimbursement use payamount, trip reimbursement uses
        // encashamount; any other type gives zero.
        if (ErEntityTypeUtils.isDailyLoanBill(name) || ErEntityTypeUtils.isTripReqBill(name) ||
                ErEntityTypeUtils.isPrePayBill(name)) {
            cashAmount = (BigDecimal) model.getValue("approveamount");
        } else if (ErEntityTypeUtils.isDailyReimburseBill(name)) {
            cashAmount = (BigDecimal) model.getValue("payamount");
        } else if (ErEntityTypeUtils.isPublicReimburseBill(name)) {
            cashAmount = (BigDecimal) model.getValue("payamount");
        } else if (ErEntityTypeUtils.isTripReimburseBill(name)) {
            cashAmount = (BigDecimal) model.getValue("encashamount");
        }
        return cashAmount;
    }

    public static void setCashAmount(IDataModel model, BigDecimal cashAmount) {
        // Writes the amount to the field chosen by bill type in the same way; types not listed
        // here are left unchanged.
        String name = model.getDataEntityType().getName();
        if (ErEntityTypeUtils.isDailyLoanBill(name) || ErEntityTypeUtils.isTripReqBill(name)) {
            model.setValue("approveamount", cashAmount);
        } else if (ErEntityTypeUtils.isDailyReimburseBill(name)) {
            model.setValue("payamount", cashAmount);
        } else if (ErEntityTypeUtils.isPublicReimburseBill(name)) {
            model.setValue("payamount", cashAmount);
        } else if (ErEntityTypeUtils.isTripReimburseBill(name)) {
            model.setValue("encashamount", cashAmount);
        }
    }

    private static BigDecimal dealProxyTaxWithType(IDataModel dataModel, BigDecimal receiveAmount) {
        // Proxy tax is only subtracted when the entity declares proxytax and has an
        // expenseentryentity entry; the summed proxyamt is taken off the original receiving
        // amount.
        boolean proxytax = dataModel.getDataEntity().getDataEntityType().getProperties().get("proxytax") != null;
        if (proxytax && dataModel.getDataEntity().getDynamicObjectType().getProperties().containsKey("expenseentryentity")) {
            BigDecimal oriProxytax = AmountUtils.getEntryAmount(dataModel, "expenseentryentity", "proxyamt");
            receiveAmount = receiveAmount.subtract(oriProxytax);
        }
        return receiveAmount;
    }

    /**
     * 更新行程的预申请信息
     *
     * @param model
     */
    public static void updateTripApproveInfo(IDataModel model, IFormView view, int parentIndex, int rowIndex, boolean needRecalculate) {
        BigDecimal expenseAmountAppOri = (BigDecimal) ErCommonUtils.getValueInModel(model, "orientryappamount", "entryentity", rowIndex, "tripentry", parentIndex);
        BigDecimal expenseTaxrate = (BigDecimal) ErCommonUtils.getValueInModel(model, "taxrate", "entryentity", rowIndex, "tripentry", parentIndex);
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
        DynamicObject expenseCurrencyDO = (DynamicObject) ErCommonUtils.getValueInModel(model, "entrycurrency", "entryentity", rowIndex, "tripentry", parentIndex);
        int precision = expenseCurrencyDO.getInt("amtprecision");
        BigDecimal airportConstructionAmount = (BigDecimal) ErCommonUtils.getValueInModel(model, "airportconstructionfee", "entryentity", rowIndex, "tripentry", parentIndex);
        // Applied original amount minus airport fee, times rate, divided by one plus rate, rounded
        // HALF_EVEN to the detail currency's amtprecision. Example: (1140 - 50) * 0.09 / 1.09 =
        // 90.00. The detail currency must be set, and the value is only stored when
        // needRecalculate is true.
        BigDecimal taxAmount = expenseAmountAppOri.subtract(airportConstructionAmount).multiply(expenseTaxrate).divide((BigDecimal.ONE.add(expenseTaxrate)), precision, RoundingMode.HALF_EVEN);
        if (needRecalculate) {
            model.setValue("approvetax", taxAmount, rowIndex, parentIndex);
        }
    }

    /**
     * 更新预申请信息
     *
     * @param model
     */
    public static void updateApproveInfo(IDataModel model, int rowIndex, boolean needRecalculate) {
        BigDecimal expenseAmountAppOri = (BigDecimal) model.getValue("expeapproveamount", rowIndex);
        BigDecimal expenseTaxrate = (BigDecimal) model.getValue("taxrate", rowIndex);
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
        DynamicObject expenseCurrencyDO = (DynamicObject) model.getValue("entrycurrency", rowIndex);
        int precision = expenseCurrencyDO.getInt("amtprecision");
        // Same tax formula for non-trip expense rows; the airport fee counts only when that entry
        // declares the field, otherwise zero is used.
        IDataEntityProperty airportconstructionfee =
                model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity")
                        .getDynamicObjectType().getProperties().get("airportconstructionfee");
        BigDecimal airportConstructionAmount = BigDecimal.ZERO;
        if (airportconstructionfee != null) {
            airportConstructionAmount = (BigDecimal) model.getValue("airportconstructionfee", rowIndex);
        }

        BigDecimal taxAmount = expenseAmountAppOri.subtract(airportConstructionAmount).multiply(expenseTaxrate).divide((BigDecimal.ONE.add(expenseTaxrate)), precision, RoundingMode.HALF_EVEN);
        if (needRecalculate) {
            model.setValue("approvetax", taxAmount, rowIndex);
        }
    }

    /**
     * 更新进项转出金额
     * @param model         模型
     * @param rowIndex      行
     * @param parentIndex   父行
     * @param changeFieldType 改变字段类型，为空、与转出公式类型一致或为3时才重新计算
     */
	public static void updateInOutAmount(IDataModel model, int rowIndex, int parentIndex,String changeFieldType) {
		String formulaType = ErStdConfig.get("transferouttax.formula");
        // Returns when the change type is non-empty, differs from the configured formula type and
        // is not "3"; an empty change type always recalculates.
        if (!changeFieldType.isEmpty() && !formulaType.equalsIgnoreCase(changeFieldType)) {
            if(!"3".equalsIgnoreCase(changeFieldType)){
                return;
            }
        }
		DynamicObject costcompany = null;
		// Company and cost-bearing company are read only when the entity declares them and stay
		// null otherwise.
		if (model.getDataEntity(true).getDynamicObjectType().getProperty("costcompany") != null){
			costcompany = model.getDataEntity(true).getDynamicObject("costcompany");
		}
		DynamicObject company = null;
		if (model.getDataEntity(true).getDynamicObjectType().getProperty("company") != null){
			company = model.getDataEntity(true).getDynamicObject("company");
		}
		BigDecimal taxAmount = (BigDecimal) model.getValue("taxamount", rowIndex, parentIndex);
		BigDecimal approveTax = (BigDecimal) model.getValue("approvetax", rowIndex, parentIndex);
		BigDecimal deductibleTax = (BigDecimal) model.getValue("deductibletax", rowIndex, parentIndex);

		// 根据系统参数计算新增的转出金额 transferouttax.formula: (报销税额 - 报销可抵扣税额) 或者 (申请税额 - 可抵扣税额)
		BigDecimal inOutAmount;
		// Formula "1" uses reimbursed tax minus deductible tax, any other value uses applied tax
		// minus deductible tax. Example: 90 - 60 = 30.
		if (StringUtils.equalsIgnoreCase(formulaType, "1")){
			inOutAmount = taxAmount.subtract(deductibleTax);
		}else{
			inOutAmount = approveTax.subtract(deductibleTax);
		}

		// The amount is kept only when it is positive and the company pair qualifies through
		// InvoiceOffsetUtils.deductibleOfTaxPayer; otherwise zero is stored.
		if (BigDecimal.ZERO.compareTo(inOutAmount) < 0 &&
				InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(company), ErCommonUtils.getPk(costcompany))) {
			// 判断申请人是属于成本承担公司的一般纳税人，并且转出金额大于0
		}else{
			inOutAmount = BigDecimal.ZERO;
		}
        logger.info("updateInOutAmount changeFieldType: "+changeFieldType+ "   ,inOutAmount: "+inOutAmount);
		model.setValue("iteminoutamount", inOutAmount, rowIndex, parentIndex);
	}

	/**
	 * Same rule applied directly to a detail row object, with the companies supplied by the caller
	 * and the result set on the row instead of through the model.
	 */
	public static void updateInOutAmount(DynamicObject item, DynamicObject costcompany, DynamicObject company, String changeFieldType) {
        String formulaType = ErStdConfig.get("transferouttax.formula");
        if (!changeFieldType.isEmpty() && !formulaType.equalsIgnoreCase(changeFieldType)) {
            if(!"3".equalsIgnoreCase(changeFieldType)){
                return;
            }
        }
        BigDecimal taxAmount = item.getBigDecimal("taxamount");
        BigDecimal approveTax = item.getBigDecimal("approvetax");
        BigDecimal deductibleTax = item.getBigDecimal("deductibletax");

        // 根据系统参数计算新增的转出金额 transferouttax.formula: (报销税额 - 报销可抵扣税额) 或者 (申请税额 - 可抵扣税额)
        BigDecimal inOutAmount;
        if (StringUtils.equalsIgnoreCase(formulaType, "1")){
            inOutAmount = taxAmount.subtract(deductibleTax);
        }else{
            inOutAmount = approveTax.subtract(deductibleTax);
        }

        if (BigDecimal.ZERO.compareTo(inOutAmount) < 0 &&
                InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(company), ErCommonUtils.getPk(costcompany))) {
            // 判断申请人是属于成本承担公司的一般纳税人，并且转出金额大于0
        }else{
            inOutAmount = BigDecimal.ZERO;
        }
        logger.info("updateInOutAmount item changeFieldType: "+changeFieldType+ "   ,inOutAmount: "+inOutAmount);
        item.set("iteminoutamount", inOutAmount);
    }

	public static BigDecimal getNoTaxAmount(BigDecimal approveAmount, BigDecimal deTaxAmount, BigDecimal approveTax) {
		String approveTaxFormulaType = ErStdConfig.getApproveTaxFormulaType();
		BigDecimal price;
		// Formula "1" takes the deductible tax off the applied amount, any other value the applied
		// tax. Example: 1090 - 90 = 1000.
		if (StringUtils.equals(approveTaxFormulaType, "1")) {
			price = approveAmount.subtract(deTaxAmount);
		} else {
			price = approveAmount.subtract(approveTax);
		}
		return price;
	}

	/**
	 * 根据申请金额减去可抵扣税额或申请税额计算不含税单价，并刷新本位币单价
	 * @param model
	 * @param view
	 * @param entryName
	 * @param oriAppAmountFieldName
	 * @param rowIndex
	 * @param currencyField
	 * @param isTrip
	 */
	public static void updatePrice(IDataModel model, IFormView view, 
        String entryName,String oriAppAmountFieldName, int rowIndex,
        String currencyField, boolean isTrip) {

		int currentRowIndex = rowIndex;
		// Row index -1 means the entry's current row.
		if(rowIndex ==-1) {
			currentRowIndex = model.getEntryCurrentRowIndex(entryName);
		}
		DynamicObject currentRowEntity = model.getEntryRowEntity(entryName, currentRowIndex);
		BigDecimal expeapproveAmount = currentRowEntity.getBigDecimal(oriAppAmountFieldName);
		//判断分录是否有可抵扣税额字段
		boolean existDeductible = true;
        // Trip bills are assumed to carry deductibletax; other entries are checked and, when it is
        // missing, fall back to approvetax under formula "1".
        if(!isTrip){
            IDataEntityProperty deductibleTaxProp = model.getDataEntity(true).getDynamicObjectCollection(entryName).getDynamicObjectType()
                    .getProperties().get("deductibletax");
            if (deductibleTaxProp == null) {
                existDeductible = false;
            }
        }
		String formulaType = ErStdConfig.getApproveTaxFormulaType();
		BigDecimal price;
		if (StringUtils.equals(formulaType, "1")){
			BigDecimal tax;
			if(existDeductible){
				tax = currentRowEntity.getBigDecimal("deductibletax");
			}else{
				tax = currentRowEntity.getBigDecimal("approvetax");
			}
			price = expeapproveAmount.subtract(tax);
		} else {
			BigDecimal approveTax = currentRowEntity.getBigDecimal("approvetax");
			price = expeapproveAmount.subtract(approveTax);
		}

		// The original-currency price is written first, then converted to the standard price by
		// setCurPrice.
		model.setValue("price", price, currentRowIndex);

		setCurPrice(model, view, price, currentRowIndex, currencyField);
	}

	/**
	 * 根据汇率和换算方式将单价换算为本位币单价
	 * @param model
	 * @param view
	 * @param price
	 * @param rowIndex
	 * @param currencyField
	 */
	public static void setCurPrice(IDataModel model, IFormView view, BigDecimal price,
            int rowIndex, String currencyField) {
		IDataEntityProperty curPriceProp = model.getProperty("curprice");
		// Only runs when a price is given and the model declares curprice; a zero rate is treated
		// as 1.
		if( (price != null) & (curPriceProp != null) ){
			BigDecimal exchangeRate = (BigDecimal)model.getValue("exchangerate",rowIndex);
			exchangeRate = exchangeRate.compareTo(BigDecimal.ZERO) != 0 ? exchangeRate : BigDecimal.ONE;
			String quoteTypeField = "expquotetype";
			// Trip reimbursement rows read the quote type from detailquotetype, other bills from
			// expquotetype, and a missing property or value means "0".
			if (ErEntityTypeUtils.isTripReimburseBill(model.getDataEntityType().getName())) {
				quoteTypeField = "detailquotetype";
			}
			String quoteType =  model.getProperty(quoteTypeField) == null ? "0" : ObjectUtils.defaultIfNull((String) model.getValue(quoteTypeField,rowIndex), "0");
			BigDecimal curPrice;
			// Quote "1" divides, anything else multiplies, rounding HALF_UP to the precision of
			// the given currency field. Example: price 100 at rate 7.1 gives 710.00 with quote "0"
			// and 14.08 with quote "1".
			if("1".equals(quoteType)){
				curPrice = price.divide(exchangeRate,
						AmountUtils.getCurrencyPrecision(model, currencyField), RoundingMode.HALF_UP);
			}else{
				curPrice = price.multiply(exchangeRate).setScale(
						AmountUtils.getCurrencyPrecision(model, currencyField), RoundingMode.HALF_UP);
			}

			model.setValue("curprice", curPrice, rowIndex);

			view.updateView("curprice", rowIndex);
		}

	}
}
