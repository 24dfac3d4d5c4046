/*
 * Fills the amount fields of loan and trip bill models. Entry amounts are summed into header
 * totals, and one account (payee) row is kept with a received amount in the account currency.
 * loan_refreshReceiveAmount sums the expense entries, creates the first account row with a default
 * payer when needed, then hands both totals to loan_setReciveAmount. The trip methods use isLoan,
 * which checks the form parameter first and then the bill field, to decide whether loan totals are
 * written. They use isSingleSectionCurrency to choose between the trip row's currency and the bill
 * currency. The company-level parameter isgetaccountcurrency ("0" unless a company is set and it
 * returns otherwise) decides whether amounts follow the account currency.
 */
package kd.fi.er.formplugin.daily.web.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * description: 通用类
 **/
public class TempEncashAmountUtils {

    /**
     * 计算统计日程中提交借款申请时，金额信息的默认值
     * @param model
     * @return
     */
    public static BigDecimal loan_getEncashedAmount(IDataModel model) {
        // The currexpenseamount total goes to loanamount and is the return value; the approved
        // total below is written but not returned.
        BigDecimal totalLoanAmount = AmountUtils.getEntryAmount(model, "expenseentryentity", "currexpenseamount");
        model.setValue("loanamount", totalLoanAmount);

        // notpayamount gets the same approved total as approveamount, so a new loan starts fully
        // unpaid.
        BigDecimal totalAmount = AmountUtils.getEntryAmount(model, "expenseentryentity", "expeapprovecurramount");
        model.setValue("approveamount", totalAmount);
        model.setValue("notpayamount", totalAmount);

        return totalLoanAmount;
    }

    /**
     * 更新统计日程提交借款申请时，金额信息的默认值
     * @param model
     */
    public static void loan_refreshReceiveAmount(IDataModel model) {
        /** 原币金额 */
        BigDecimal totalOrgiLoanAmount = AmountUtils.getEntryAmount(model, "expenseentryentity", "expeapproveamount");

        /** 本币金额 */
        BigDecimal totalLoanAmount = AmountUtils.getEntryAmount(model, "expenseentryentity", "expeapprovecurramount");
        // A default account row is created only for a positive local total with no account rows;
        // one or more existing rows are never replaced.
        int count = model.getEntryRowCount("accountentry");
        if (totalLoanAmount.compareTo(BigDecimal.ZERO) > 0 && count <= 1) {
            if (count==0) {
                // The new row is row 0, which the payer write below and loan_setReciveAmount
                // address by index 0.
                model.createNewEntryRow("accountentry");
                // 非预付单才取申请人的默认收款账户
                String entityName = model.getDataEntityType().getName();
                if (!ErEntityTypeUtils.isPrePayBill(entityName)) {
                    Object currentUser = model.getValue("applier");
                    // The applier's primary key goes through toString into a Long; when the
                    // applier has no default account, payer is set to null.
                    DynamicObject payer = PayeeServiceHelper.getDefaultAccount(Long.valueOf(((DynamicObject) currentUser).getPkValue().toString()));
                    // 支付方默认取申请人默认银行账户
                    model.setValue("payer", payer == null ? null : payer.getPkValue(), 0);
                }
            }
        }
        // This runs even when the branch above was skipped; loan_setReciveAmount itself writes
        // nothing unless exactly one account row with a currency exists.
        loan_setReciveAmount(totalOrgiLoanAmount, totalLoanAmount, model);
    }
    /**
     * 根据收款账户的币别和汇率，设置收款金额和未付金额
     * @param orgiAmount 原币金额
     * @param currAmount 本币金额
     */
    private static void loan_setReciveAmount(BigDecimal orgiAmount, BigDecimal currAmount, IDataModel dataModel) {
        // The distinct entry currencies; more than one marks a multi-currency bill in the branch
        // below.
        Set<Long> currencySet = AmountUtils.getCurrencyIdSet(dataModel, "expenseentryentity", "entrycurrency");
        int size = dataModel.getEntryRowCount("accountentry");
        String isgetaccountcurrency = "0";//公司级支付币别是否取收款币别,默认不取
        if (dataModel.getValue("company")!=null){
            isgetaccountcurrency=SystemParamterUtil.isgetaccountcurrency((Long)(((DynamicObject)dataModel.getValue("company")).getPkValue()));
        }

        // All writes need exactly one account row whose currency is filled.
        if (size == 1 && (DynamicObject)dataModel.getValue("accountcurrency",0)!=null) {
            BigDecimal receiveAmount = currAmount;
            BigDecimal receiveOriAmount = orgiAmount;

            String billStatus = (String) dataModel.getValue("billstatus");
            // For any status other than A or D, the original received amount is rederived from the
            // local total. Example with precision 2: local 700 and rate 7 give 700/7 = 100.00 when
            // accquotetype is "0", and 700×7 = 4900.00 otherwise, both rounded HALF_UP.
            if (!StringUtils.equals("A", billStatus) && !StringUtils.equals("D", billStatus)) {
                // 收款原币金额由本币金额和收款账户汇率重新计算
                DynamicObject accCurrency = (DynamicObject) dataModel.getValue("accountcurrency",0);
                BigDecimal accExchangeRate = (BigDecimal) dataModel.getValue("accexchangerate",0);
                int amountPrecision = AmountUtils.getCurrencyPrecision(ErCommonUtils.getPk(accCurrency));
                String accQuoteType = (String) dataModel.getValue("accquotetype");
                receiveOriAmount = StringUtils.equals("0", accQuoteType) ? receiveAmount.divide(accExchangeRate,
                        amountPrecision, RoundingMode.HALF_UP) : receiveAmount.multiply(accExchangeRate).setScale(amountPrecision, RoundingMode.HALF_UP);
            } else if (currencySet != null && currencySet.size() > 1
                && "0".equals(isgetaccountcurrency)) {
                // 明细存在多个币别时，收款账户币别取单据本位币
                dataModel.setValue("accountcurrency", ErCommonUtils.getPk(dataModel.getValue("currency"))  ,
                    0);
                dataModel.setValue("accexchangerate", BigDecimal.ONE, 0);
                receiveOriAmount = currAmount;
            } else{
                // Otherwise, with parameter "0", the account row copies the first expense row's
                // currency and rate; the original amount stays the summed expeapproveamount.
                DynamicObject entrycurrency = (DynamicObject)dataModel.getValue("entrycurrency",0);
                if ("0".equals(isgetaccountcurrency)){
                    if (entrycurrency!=null){
                        dataModel.setValue("accountcurrency",entrycurrency.getPkValue(),0);
                    }
                    BigDecimal exchangerate = (BigDecimal) dataModel.getValue("exchangerate", 0);
                    dataModel.setValue("accexchangerate", exchangerate, 0);
                }
            }

            // Read again because the branches above may have replaced the account currency.
            DynamicObject accCurrency = (DynamicObject) dataModel.getValue("accountcurrency",0);
            String billstatsus = (String)dataModel.getValue("billstatus");
            //公司级支付币别取收款币别时，按收款账户币别重新计算原币
            if ("1".equals(isgetaccountcurrency) && accCurrency!=null) {
                // For status A or D the account rate and quote type are fetched again for the
                // account currency; a missing quote type becomes "0" and a missing rate becomes 1.
                if (org.apache.commons.lang.StringUtils.equals("A", billstatsus) || org.apache.commons.lang.StringUtils.equals("D", billstatsus)) {
                    //单据状态为A或D时，才重新获取汇率
                    Map<String, Object> exchangeMap = AmountChangeUtil.getCurrentEntryExchangeRate((Long) accCurrency.getPkValue(), dataModel);
                    String quoteType = ObjectUtils.defaultIfNull((String) exchangeMap.get("quoteType"), "0");
                    BigDecimal accchangeRate = ObjectUtils.defaultIfNull((BigDecimal) exchangeMap.get("exchangeRate"), BigDecimal.ONE);
                    dataModel.setValue("accquotetype", quoteType, 0);
                    dataModel.setValue("accexchangerate", accchangeRate, 0);
                }
                // The original amount is recomputed from the local amount with the account row's
                // rate, precision and quote type, overriding the earlier branches.
                receiveOriAmount=AmountUtils.getOriAmount(receiveAmount, (BigDecimal) dataModel.getValue("accexchangerate", 0),
                        AmountUtils.getCurrencyPrecision((Long) accCurrency.getPkValue()),  (String) dataModel.getValue("accquotetype",0)
                );
            }

            // Received and unpaid amounts are written as equal pairs: original currency and local
            // currency.
            dataModel.setValue("orireceiveamount", receiveOriAmount, 0);
            dataModel.setValue("receiveamount", receiveAmount, 0);
            dataModel.setValue("oriaccnotpayamount", receiveOriAmount, 0);
            dataModel.setValue("accnotpayamount", receiveAmount, 0);
        }
    }

    /**
     * 当金额信息折算时，更新当前账户本位币信息
     * @param model
     * @param view
     */
    public static void triploan_refshAccCurrency(IDataModel model, IFormView view) {

        DynamicObjectCollection accentry=model.getEntryEntity("accountentry");
        String isgetaccountcurrency = "0";//公司级支付币别是否取收款币别,默认不取
        if (model.getValue("company")!=null){
             isgetaccountcurrency=SystemParamterUtil.isgetaccountcurrency((Long)(((DynamicObject)model.getValue("company")).getPkValue()));
        }
        // Acts only on loan bills that already have an account row.
        if (isLoan(model,view)&&!accentry.isEmpty()) {
            DynamicObjectCollection tripentry = model.getEntryEntity("tripentry");
            // With no trip rows the account currency falls back to the bill currency, and nothing
            // else is changed.
            if (tripentry.isEmpty()) {
                model.setValue("accountcurrency", ErCommonUtils.getPk(model.getValue("currency")),
                        0);
                return;
            }
            if (accentry.size()==1) {
                // With parameter "0", the account row takes the first trip row's currency, rate
                // and quote type. When trip rows differ in currency, it uses the bill currency at
                // rate 1 instead.
                if ("0".equals(isgetaccountcurrency)) {
                    DynamicObject currencytemp =tripentry.get(0).getDynamicObject("tripcurrency");
                    BigDecimal exchangeRate = tripentry.get(0).getBigDecimal("tripexchangerate");
                    // The quote type defaults to "0" when the form has no tripquotetype field or
                    // the row value is null.
                    String tripQuoteType = model.getProperty("tripquotetype") == null ?
                            "0" : ObjectUtils.defaultIfNull(tripentry.get(0).getString("tripquotetype"),
                            "0");
                    Boolean isSingleSectionCurrency = isSingleSectionCurrency(model);
                    if (!isSingleSectionCurrency) {
                        currencytemp = (DynamicObject) model.getValue("currency");
                        exchangeRate = BigDecimal.ONE;
                    }

                    model.setValue("accountcurrency", ErCommonUtils.getPk(currencytemp),
                        0);

                    model.setValue("accexchangerate", exchangeRate, 0);
                    // 不存在换算方式字段时不置值
                    if(model.getProperty("accquotetype") != null){
                        model.setValue("accquotetype", tripQuoteType, 0);
                    }
                } else {
                    // With any other parameter value, the original received amount is derived from
                    // the header amount and the account row's rate. Precision comes from the
                    // account currency, or from the bill currency when the row has none.
                    String quoteType = model.getProperty("accquotetype") == null ?
                        "0" : ObjectUtils.defaultIfNull((String) model.getValue("accquotetype",0),
                            "0");
                    DynamicObject accountCurrency = accentry.get(0).getDynamicObject("accountcurrency");
                    int amtprecision = accountCurrency == null ?
                            ((DynamicObject) model.getValue("currency")).getInt("amtprecision")
                            : accountCurrency.getInt("amtprecision");
                    BigDecimal accExchangeRate = accentry.get(0).getBigDecimal
                            ("accexchangerate");

                    BigDecimal receiveamount = (BigDecimal) model.getValue("amount");
                    BigDecimal oriReceiveAmount = AmountUtils.getOriAmount(
                            receiveamount, accExchangeRate, amtprecision, quoteType);
                    // The four values are set inside beginInit/endInit, and the updateView calls
                    // after it refresh the four fields on screen.
                    model.beginInit();
                    model.setValue("orireceiveamount", oriReceiveAmount, 0);
                    model.setValue("oriaccnotpayamount", oriReceiveAmount, 0);
                    //设置转账金额为本币，则可以直接赋值这里
                    model.setValue("receiveamount", receiveamount, 0);
                    model.setValue("accnotpayamount", receiveamount, 0);
                    model.endInit();
                    view.updateView("orireceiveamount", 0);
                    view.updateView("oriaccnotpayamount", 0);
                    view.updateView("receiveamount", 0);
                    view.updateView("accnotpayamount", 0);
                }
            }
        }
    }

    /**
     * 出差明细更新时，重新计算单据头的汇总金额
     */
    public static void triploan_refreshTripInfo(IDataModel model, IFormView view){
        // 申请金额
        refreshTotalAmount(model, "tripentry", "tripamount", "amount");
        // 核定金额
        refreshTotalAmount(model, "tripentry", "tripaccappamount", "approveamount");

        // Loan bills also get unpaid, encash and loan totals from the approved trip amounts.
        if (TempEncashAmountUtils.isLoan(model, view)) {
            refreshTotalAmount(model, "tripentry", "tripaccappamount", "notpayamount");
            refreshTotalAmount(model, "tripentry", "tripaccappamount", "encashamount");
            refreshTotalAmount(model, "tripentry", "tripaccappamount", "loanamount");
        }
    }

    /**
     * 更新总金额
     * @param entryField
     * @param totalAmountField
     */
    protected static BigDecimal refreshTotalAmount(IDataModel model, String entryField, String entryAmountField, String totalAmountField){
        // Adds up entryAmountField over every row; no rows gives zero. Example: rows 100 and
        // 250.50 give 350.50. It is written to the header only when totalAmountField is non-null,
        // and returned in both cases.
        BigDecimal totalAmount = BigDecimal.ZERO;
        int entryRowCount = model.getEntryRowCount(entryField);
        for (int i = 0; i < entryRowCount; i++) {
            BigDecimal tripAmount = (BigDecimal)model.getValue(entryAmountField, i);
            totalAmount = totalAmount.add(tripAmount);
        }
        if(totalAmountField != null){
            model.setValue(totalAmountField, totalAmount);
        } else{
            return totalAmount;
        }
        return totalAmount;
    }

    /**
     * 判断是否为借款
     * @param model
     * @param view
     * @return 优先取界面参数isloan，没有时取单据字段isloan
     */
    public static boolean isLoan(IDataModel model,IFormView view){
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Boolean isLoan = Boolean.FALSE;
        // The form parameter wins over the bill field. Boolean.parseBoolean turns only "true" (any
        // case) into true, so any other value means false.
        Object isLoanObj = formShowParameter.getCustomParam("isloan");
        if(isLoanObj != null){
            isLoan = Boolean.parseBoolean(isLoanObj.toString());
        } else{
            isLoan = (Boolean)model.getValue("isloan");
        }
        return isLoan;
    }

    /*
      是否为单币别（出差明细的币别是否都相同）
     */
    public static boolean isSingleSectionCurrency(IDataModel model) {
        // 标识结果
        boolean isSingle = true;
        // 获取出差明细
        DynamicObjectCollection tripentry = model.getEntryEntity("tripentry");
        // An empty trip entry counts as one currency. Rows match the first row when both hold the
        // same object or have equal primary keys; a null beside a non-null currency is a mismatch.
        if (!tripentry.isEmpty()) {
            // 出差明细第一行的币别
            DynamicObject currencytemp =  tripentry.get(0).getDynamicObject("tripcurrency");
            // 遍历出差明细集合，比对每行的tripcurrency是否相同
            for (DynamicObject dobjet : tripentry) {
                // 获取到币别属性对象
                DynamicObject currencyObject = dobjet.getDynamicObject("tripcurrency");
                // 判断与第一行的币别是否相同
                if (currencytemp == currencyObject || (currencytemp != null && currencyObject != null
                        && currencytemp.getPkValue().equals(currencyObject.getPkValue()))) {
                    // 不操作
                } else {
                    // 属性字段赋值
                    isSingle = false;
                    // The first mismatch ends the scan.
                    break;
                }
            }
            return isSingle;
        }else{
            return true;
        }
    }
}
