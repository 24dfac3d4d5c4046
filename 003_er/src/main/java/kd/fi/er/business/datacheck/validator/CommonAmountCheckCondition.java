/*
 * Supplies three reusable bill amount checks, each a Function that returns a localized error
 * message, or null when the bill passes. The first compares the head cash-pay amount with the
 * total of the receipt amounts in the account entries. The second compares the stored pay amount
 * with a value recalculated by the amount service that BillAmountServiceFacade picks for the bill
 * type. The third recomputes each account row's local-currency amount from its original amount,
 * rate, precision and quote type, and flags gaps above 0.1. Each Function is built once at class
 * initialization and held in a static field for callers to apply to bills.
 */
package kd.fi.er.business.datacheck.validator;

import java.math.BigDecimal;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.domain.amount.BillAmountServiceFacade;
import kd.fi.er.business.domain.amount.IBillAmountService;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.FieldNameHelper;
import kd.fi.er.common.field.head.BillHeadFields;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用的金额校验条件
 */
public class CommonAmountCheckCondition {

    /**
     * Callers apply these to a bill and treat any non-null result as a failed check.
     */
    public final static Function<DynamicObject, String> encashedAmtValidator = encashedAmtValidator();
    public final static Function<DynamicObject, String> reCalcEncashedAmtValidator = reCalcEncashedAmtValidator();
    public final static Function<DynamicObject, String> accountEntryAmtValidator = accountEntryAmtValidator();


    /**
     * 收款信息收款金额总计和单头付现金额校验
     */
    private static Function<DynamicObject, String> encashedAmtValidator (){
        Function<DynamicObject, String> function = dataEntity -> {
            String entityname = dataEntity.getDataEntityType().getName();
            BillHeadFields billHeadInstance = FieldNameHelper.getBillHeadInstance(entityname);
            // Bill types with no head field mapping pass unchecked, and apply-pay bills are
            // skipped as well.
            if (billHeadInstance != null) {
                if( ErEntityTypeUtils.isApplyPayBill(entityname)){
                    return null;
                }
                BigDecimal payAmount = dataEntity.getBigDecimal(billHeadInstance.  encashAmtField);
                DynamicObjectCollection accEntry = dataEntity.getDynamicObjectCollection("accountentry");
                // Sums receiveamount over all account rows, so an empty entry gives zero. Example:
                // rows of 100 and 50 sum to 150, so a head amount of 150 passes and 160 fails.
                BigDecimal accEntryTotalPayAmount = accEntry.stream()
                        .map(row -> {
                            return row.getBigDecimal("receiveamount");
                        })
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                // compareTo ignores scale, so 150.00 and 150 count as equal.
                if (payAmount.compareTo(accEntryTotalPayAmount) != 0) {
                    // joinWith with a null separator puts the currency sign directly in front of
                    // each amount.
                    String currencySign = dataEntity.getDynamicObject("currency").getString("sign");
                    return String.format(ResManager.loadKDString("单头付现金额和收款信息分录不相等 单头金额%1$s, 收款信息收款金额总计 %2$s。", "BillAmountCheckValidator_0", "fi-er-opplugin", new Object[0]),
                            StringUtils.joinWith(null, currencySign, payAmount),
                            StringUtils.joinWith(null, currencySign, accEntryTotalPayAmount));
                }
            }
            return null;
        };
        return function;
    }

    /**
     * 付现金额和重新计算付现金额相等校验
     */
    private static Function<DynamicObject, String> reCalcEncashedAmtValidator (){
        Function<DynamicObject, String> function = dataEntity -> {
            // Setting this config key turns the check off completely.
            if(ErStdConfig.get("ext.service.er.payamountCalc") != null){
                return null;
            }
            String entityname = dataEntity.getDataEntityType().getName();

            IBillAmountService  service = BillAmountServiceFacade.getService(entityname);
            // Bill types that have no amount service pass this check.
            if(service != null){
                BigDecimal calcPayAmount = service.calcPayAmount(dataEntity);
                BigDecimal payAmountNow = service.getPayAmountNow(dataEntity);
                if(payAmountNow.compareTo(calcPayAmount) != 0){
                    // 如果计算值为负，且原值为0，忽略错误。
                    if(calcPayAmount.compareTo(BigDecimal.ZERO)<0 && payAmountNow.compareTo(BigDecimal.ZERO) == 0){
                        return null;
                    }

                    // This message shows plain amounts with no currency sign.
                    return String.format(ResManager.loadKDString("单头付现金额%1s和重新计算的付现金额%2s不相等,数据疑似发生错误。", "BillAmountCheckValidator_0", "fi-er-opplugin", new Object[0]),
                            payAmountNow, calcPayAmount);
                }
            }
            return null;
        };
        return function;
    }

    /**
     * 校验收款信息分录中，收款金额与其他金额是否对得上
     */
    private static Function<DynamicObject, String> accountEntryAmtValidator() {
        Function<DynamicObject, String> function = dataEntity -> {
            // Only bill types that declare an accountentry property are checked. The loop returns
            // at the first failing row, so later rows are not reported.
            IDataEntityProperty accountEntryProp = dataEntity.getDataEntityType().getProperties().get("accountentry");
            if(accountEntryProp != null){
                DynamicObjectCollection accEntry = dataEntity.getDynamicObjectCollection("accountentry");
                for(int idx = 0; idx < accEntry.size(); idx++){
                    DynamicObject row = accEntry.get(idx);
                    BigDecimal receiveAmount = row.getBigDecimal("receiveamount");
                    BigDecimal oriReceiveAmount = row.getBigDecimal("orireceiveamount");
                    BigDecimal exchangeRate = row.getBigDecimal("accexchangerate");
                    DynamicObject accountCurrency = row.getDynamicObject("accountcurrency");
                    // Two decimal places are used when the row has no account currency.
                    int precision = 2;
                    if(accountCurrency != null){
                        precision = accountCurrency.getInt("amtprecision");
                    }
                    // A missing quote type is treated as "0" for the conversion.
                    String quoteType = row.getString("accquotetype") == null ? "0" : row.getString("accquotetype");
                    BigDecimal realReceviceAmount = AmountUtils.getCurrencyAmount(oriReceiveAmount, exchangeRate, precision, quoteType);
                    // The tolerance is strict: a 0.05 gap between 100.05 and 100.00 passes, while
                    // a 0.20 gap fails.
                    if(realReceviceAmount.subtract(receiveAmount).abs().compareTo(new BigDecimal("0.1")) > 0){
                        String currencySign = dataEntity.getDynamicObject("currency").getString("sign");
                        return String.format(ResManager.loadKDString("收款信息分录第%1$s行，收款金额本位币%2$s, 实际计算收款金额本位币%3$s 存在较大误差。", "BillAmountCheckValidator_1", "fi-er-opplugin", new Object[0]),
                                 (idx + 1), StringUtils.joinWith(null, currencySign, receiveAmount), StringUtils.joinWith(null, currencySign, realReceviceAmount));
                    }
                }
            }
            return null;
        };
        return function;

    }



}
