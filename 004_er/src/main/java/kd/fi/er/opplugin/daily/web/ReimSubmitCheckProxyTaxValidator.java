/*
 * Checks, for each bill with withholding tax ("proxytax") turned on, that the written-off loan
 * amount does not exceed the approved amount minus the withheld amount. When the write-off type is
 * the original-currency type, the comparison is made per currency in original amounts. Otherwise
 * it is made once on the local-currency totals. Any failure is attached to that bill as an error
 * message, and the other bills are still checked.
 */
package kd.fi.er.opplugin.daily.web;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.daily.reimburse.AmountObject;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.utils.AmountUtils;

/**
 * Description: 冲销提交时校验
 * 开启代扣代缴时，按各币种（原币冲销）或本位币汇总（其他情况）校验：
 * 冲销金额应小于等于（核定金额-代扣代缴金额），否则提示错误。
 */
public class ReimSubmitCheckProxyTaxValidator extends AbstractValidator {

    @Override
    public void validate() {
        /** 1 初始参数 **/
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        /** 2 校验冲销金额 **/
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();

            // Bills without withholding tax are never checked, and proxyAmountValidator is not
            // called for them because of the short-circuit &&.
            boolean isProxy = bill.getBoolean("proxytax");
            String message = null;
            // 判断是否启用代扣代缴，如开启才进行校验
            if(isProxy && ((message = proxyAmountValidator(bill, "expeapprovecurramount", "curproxyamt", "curraccloanamount", "receiveamount")) != null)) {
                this.addErrorMessage(dataEntity, message);
                // Continues with the next bill, so every bill in the same batch is checked.
                continue;
            }
        }

    }

    /**
     * 校验冲销金额是否小于等于（核定金额-代扣代缴金额）：
     * 原币冲销时按各币种汇总校验，其他情况按本位币汇总校验。
     */
    private String proxyAmountValidator(DynamicObject bill, String approveAmount, String proxyAmount, String woAmount, String accAmount) {

        // Stays null unless a limit is exceeded, so the caller treats null as a pass.
        String message = null;
        //1.初始数据
        String writeofftype = bill.getString("writeofftype");
        DynamicObjectCollection expColl = bill.getDynamicObjectCollection("expenseentryentity");
        DynamicObjectCollection woColl = bill.getDynamicObjectCollection("writeoffmoney");
        // A bill with no write-off rows passes at once, whatever its approved or withheld amounts
        // are.
        if(woColl.size() == 0) {
            return null;
        }

        // Original-currency write-off path: approved and withheld amounts are both summed per
        // currency from the expense entries, using the same quote-type, currency and exchange-rate
        // fields.
        if (WriteOffTypeEnum.ORGI_WO.getValue().equals(writeofftype)) {
            Map<String, AmountObject> expeCurrcyAmount = AmountUtils.groupByCurrencyToObject("expquotetype", expColl,
                    "expeapproveamount", "expeapprovecurramount", "entrycurrency", "exchangerate");

            // 减去代扣代缴后的金额
            Map<String, AmountObject> proxyCurrencyAmount = AmountUtils.groupByCurrencyToObject("expquotetype", expColl,
                    "proxyamt", "curproxyamt", "entrycurrency", "exchangerate");
            // 判断汇总
            for (Map.Entry<String, AmountObject> expeEntry : expeCurrcyAmount.entrySet()) {
                // The net amount overwrites the approved totals held in expeCurrcyAmount. For
                // example, USD approved 1000 original / 7000 local with 100 / 700 withheld becomes
                // 900 / 6300.
                String currency = expeEntry.getKey();
                AmountObject expAmount = expeCurrcyAmount.get(currency);
                AmountObject expProxyAmount = proxyCurrencyAmount.get(currency);
                // 本币剔除代扣代缴金额
                expAmount.setCurrAmount(expAmount.getCurrAmount().subtract(expProxyAmount.getCurrAmount()));
                // 原币剔除代扣代缴金额
                expAmount.setOrgiAmount(expAmount.getOrgiAmount().subtract(expProxyAmount.getOrgiAmount()));
            }

            // Write-off totals are summed per loan currency from accloanamount, an
            // original-currency amount, so they are compared against the original net amounts
            // above.
            Map<String, BigDecimal> woCurrencyAmount = AmountUtils.groupByCurrency(woColl, "loancurrency", "accloanamount");
            for (Map.Entry<String, BigDecimal> woEntry : woCurrencyAmount.entrySet()) {
                AmountObject expAmount = expeCurrcyAmount.get(woEntry.getKey());
                // A write-off currency with no matching expense currency has a net amount of zero,
                // so any positive write-off in it fails.
                if (expAmount == null) {
                    if (woEntry.getValue().compareTo(BigDecimal.ZERO) > 0) {
                        message = ResManager.loadKDString("冲销金额汇总应小于等于（核定金额-代扣代缴金额）。", "ReimSubmitCheckProxyTaxValidator_0", "fi-er-oppplugin");
                        break;
                    }
                    // A zero or negative write-off in a currency with no expenses is allowed, and
                    // the loop moves on.
                    continue;
                }
                // Continuing the USD example, a net amount of 900 passes a write-off of 900 but
                // fails one of 950. The first failing currency stops the loop.
                if (expAmount.getOrgiAmount().compareTo(woEntry.getValue()) < 0) {
                    message = ResManager.loadKDString("冲销金额汇总应小于等于（核定金额-代扣代缴金额）。", "ReimSubmitCheckProxyTaxValidator_0", "fi-er-oppplugin");
                    break;
                }
            }
        } else {
            // 获取核定金额
            BigDecimal curExpeAmount = AmountUtils.getEntryAmount(expColl, approveAmount);

            // 代扣代缴
            BigDecimal curProxytax = AmountUtils.getEntryAmount(expColl, proxyAmount);

            // 总冲销额
            BigDecimal curWoAmount = AmountUtils.getEntryAmount(woColl, woAmount);

            // 冲销金额不得超过核定金额减代扣代缴金额
            if (curWoAmount.compareTo(curExpeAmount.subtract(curProxytax)) > 0) {
                // In this path the local-currency totals are compared: the sum of
                // expeapprovecurramount minus the sum of curproxyamt against the sum of
                // curraccloanamount. For example, 5000 − 300 = 4700, so a write-off of 4700 passes
                // and 4800 fails.
                message = ResManager.loadKDString("冲销金额本位币汇总应小于等于（核定金额本位币-代扣代缴金额本位币）。", "ReimSubmitCheckProxyTaxValidator_1", "fi-er-oppplugin");
            }
        }

        // Returns null when every currency, or the single total, is within its limit.
        return message;
    }
}
