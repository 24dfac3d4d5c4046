/*
 * Checks a reimbursement bill's amounts against its loan write-off or application write-off lines,
 * returning a localized error text, or null when the bill passes. loanClearEntryCheck first calls
 * initKeyValues, which stores into static fields the collection and field names for the bill type
 * and check type. groupCurrencyAmount and countMonthlyAmt then read amounts through those names.
 * Because the names live in shared static state, the entry method is synchronized so one call
 * cannot switch them while another is checking. For travel bills, expense amounts settled monthly
 * (settlementtype "2") are taken out before comparison.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 报销单与借款冲销/核销申请明细的金额校验
 *
 */
public class AmountCheckUtil {

    private static final Log logger = LogFactory.getLog(AmountCheckUtil.class);

    /**
     * Value of checkType that selects the application write-off fields for daily and public
     * reimbursement bills; any other value selects the loan write-off fields.
     */
    public static final String applyCheckType = "applyCheckType";

    /**
     * Field names written by initKeyValues at the start of each check and read by every step that
     * follows.
     */
    private static String loanClearKey = null;
    private static String entryKey = null;
    private static String entryCurrencyKey = null;
    private static String entryAmtOriKey = null;
    private static String checkCurrencyKey = null;
    private static String checkAmtOriKey = null;
    private static String checkAmtKey = null;
    private static String checkBalanceAmtOriKey = null;
    private static String checkBalanceAmtKey = null;
    private static boolean removeMonthlyAmt = false;

    /**
     * 借款冲销,核销申请明细金额的匹配校验
     * 
     * @param bill 报销单
     * @param loanType 校验方式，"1" 按币别比较，"2" 比较合计金额
     * @param checkType 校验类型，申请核销或借款冲销
     * @return 错误信息，校验通过返回 null
     */
    public static synchronized String loanClearEntryCheck(DynamicObject bill, String loanType, String checkType) {

        // Any exception is logged and its message, or its string form, is returned as the error
        // text, so a failure makes the check report an error rather than pass.
        try {

            initKeyValues(bill, checkType);

            // 冲销/核销申请明细
            DynamicObjectCollection clearLoanEntrys = bill.getDynamicObjectCollection(loanClearKey);
            // Each write-off line is first checked on its own: its local-currency and
            // original-currency amounts must not exceed the matching balance fields. A line of 600
            // against a balance of 500 fails the whole check.
            boolean checkAmtError = clearLoanEntrys.stream()
                .anyMatch(
                    e -> e.getBigDecimal(checkAmtKey).compareTo(e.getBigDecimal(checkBalanceAmtKey)) > 0
                        || e.getBigDecimal(checkAmtOriKey).compareTo(e.getBigDecimal(checkBalanceAmtOriKey)) > 0);
            if (checkAmtError) {
                return ResManager.loadKDString("冲销金额不能大于可报销金额或借款余额",
                    "AmountCheckUtil_0", "fi-er-business");

            }

            if (loanType.equals("1")) {

                // 费用明细金额
                Map<String, BigDecimal> entryMap =
                    groupCurrencyAmount(bill.getDynamicObjectCollection(entryKey), entryCurrencyKey, entryAmtOriKey,
                        removeMonthlyAmt);
                // 冲销明细金额
                Map<String, BigDecimal> checkMap =
                    groupCurrencyAmount(clearLoanEntrys, checkCurrencyKey, checkAmtOriKey, removeMonthlyAmt);
                // If either side has no lines, there is nothing to compare per currency and the
                // check passes.
                if (entryMap.size() <= 0 || checkMap.size() <= 0) {
                    return null;
                }

                // 按币别比较报销金额与冲销金额
                for (Map.Entry<String, BigDecimal> entry : entryMap.entrySet()) {
                    if (!checkMap.containsKey(entry.getKey())) {
                        return ResManager.loadKDString("报销币别不能超出上游申请单币别的范围。",
                            "AmountCheckUtil_1", "fi-er-business");
                    }
                    BigDecimal entryAmt = entry.getValue();
                    BigDecimal checkAmt = checkMap.get(entry.getKey());
                    if (entryAmt.compareTo(checkAmt) > 0) {

                        return ResManager.loadKDString("报销金额不能大于对应币别的申请金额。",
                            "AmountCheckUtil_2", "fi-er-business");
                    }
                }

            } else if (loanType.equals("2")) {

                // Sums the local write-off amount over lines that have one. With no such line the
                // total is empty and the check passes.
                Optional<BigDecimal> bg = clearLoanEntrys.stream()
                    .filter(f -> f.getBigDecimal(checkAmtKey) != null)
                    .map(m -> m.getBigDecimal(checkAmtKey))
                    .reduce((x, y) -> x.add(y));
                if (!bg.isPresent()) {
                    return null;
                }
                BigDecimal totalcheckAmt = bg.get();
                BigDecimal totalAmt = bill.getBigDecimal("approveamount");

                // 扣除结算方式为月结的费用金额
                if (removeMonthlyAmt) {
                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection(entryKey);
                    BigDecimal monthlyAmt = BigDecimal.ZERO;
                    for (DynamicObject entry : entrys) {
                        DynamicObjectCollection entryentrys = entry.getDynamicObjectCollection("entryentity");
                        monthlyAmt = monthlyAmt.add(countMonthlyAmt(entryentrys, "entryappamount"));
                    }
                    totalAmt = totalAmt.subtract(monthlyAmt);
                }

                if (totalAmt.compareTo(totalcheckAmt) > 0)
                	return ResManager.loadKDString("报销金额不能超过申请金额。","AmountCheckUtil_3", "fi-er-business");
            }

            return null;

        } catch (Exception ex) {
            logger.error(ex);
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }

    }

    private static void initKeyValues(DynamicObject bill, String checkType) {

        // Chooses field names by bill type. Travel reimbursement bills use the loan write-off
        // fields and enable the monthly deduction. Daily and public reimbursement bills use
        // checkType to choose between the application and loan write-off fields.
        String entityId = bill.getDataEntityType().getName();
        // 差旅报销单
        if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            removeMonthlyAmt = true;
            entryKey = "tripentry";
            entryCurrencyKey = "tripcurrency";
            entryAmtOriKey = "tripapporiamount";
            loanClearKey = "clearloanentry";
            checkCurrencyKey = "loancurrency";
            checkAmtOriKey = "loanclearoriamount";
            checkAmtKey = "loanclearamount";
            checkBalanceAmtOriKey = "loanoribalanceamount";
            checkBalanceAmtKey = "loanaccbalanceamount";
        }
        // 日常报销单、对公报销单
        else if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            if (checkType.equals(applyCheckType)) {
                removeMonthlyAmt = false;
                entryKey = "expenseentryentity";
                entryCurrencyKey = "entrycurrency";
                entryAmtOriKey = "expeapproveamount";
                loanClearKey = "writeoffapply";
                checkCurrencyKey = "applycurrency";
                checkAmtOriKey = "reimbursedamount";
                checkAmtKey = "reimbursedcurramount";
                checkBalanceAmtOriKey = "orgiexpebalanceamount";
                checkBalanceAmtKey = "expebalanceamount";
            } else {
                removeMonthlyAmt = false;
                entryKey = "expenseentryentity";
                entryCurrencyKey = "entrycurrency";
                entryAmtOriKey = "expeapproveamount";
                loanClearKey = "writeoffmoney";
                checkCurrencyKey = "loancurrency";
                checkAmtOriKey = "accloanamount";
                checkAmtKey = "curraccloanamount";
                checkBalanceAmtOriKey = "loanamount";
                checkBalanceAmtKey = "currloanamount";
            }
        }
    }

    /**
     * 按币别分组金额
     */
    private static Map<String, BigDecimal> groupCurrencyAmount(DynamicObjectCollection entrys, String currencyKey,
        String amtKey, boolean removeMonthlyAmt) {

        DynamicObject currency = null;
        String currencyId = null;
        BigDecimal currencyAmt = null;
        Map<String, BigDecimal> currencyMap = new HashMap();
        // Totals amtKey per currency id, adding each line's amount to the running total of its
        // currency. When removeMonthlyAmt is set, the line's monthly-settled sub-entry amounts
        // (orientryappamount) are subtracted first. Example: currency A lines of 100 (with 30
        // monthly) and 50 give 0 - 30 + 100 = 70, then 70 + 50 = 120.
        for (DynamicObject entry : entrys) {

            currency = entry.getDynamicObject(currencyKey);
            currencyId = currency.getString("id");
            currencyAmt = BigDecimal.ZERO;

            if (currencyMap.get(currencyId) != null) {
                currencyAmt = currencyMap.get(currencyId);
            }

            if (removeMonthlyAmt) {
                // 扣除结算方式为月结的费用金额
                DynamicObjectCollection entryentrys = entry.getDynamicObjectCollection("entryentity");
                BigDecimal monthlyAmt = countMonthlyAmt(entryentrys, "orientryappamount");
                currencyAmt = currencyAmt.subtract(monthlyAmt);
            }

            currencyMap.put(currencyId, currencyAmt.add(entry.getBigDecimal(amtKey)));
        }

        return currencyMap;

    }

    /**
     * 累计月付金额
     */
    private static BigDecimal countMonthlyAmt(DynamicObjectCollection entrys, String amtKey) {

        // Adds amtKey over rows with settlementtype "2" and a non-null amount. It returns zero
        // when none match, so callers can subtract the result without a check.
        Optional<BigDecimal> bg =
            entrys.stream()
                .filter(e -> "2".equalsIgnoreCase(e.getString("settlementtype"))
                    && e.getBigDecimal(amtKey) != null)
                .map(m -> m.getBigDecimal(amtKey))
                .reduce((x, y) -> x.add(y));
        if (bg.isPresent()) {
            return bg.get();
        } else {
            return BigDecimal.ZERO;
        }
    }

}
