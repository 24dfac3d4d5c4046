/*
 * Validates an expense-sharing bill's rules and returns the localized message of the first failed
 * check, or an empty string. The checks run in order. Rule rows must exist and every rate must be
 * positive. Rates are then summed per waiting row and must not exceed 100, and they must equal
 * exactly 100 when the company's setting requires full sharing.
 */
package kd.fi.er.business.share;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.utils.CollectorsUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 费用分摊单的分摊规则校验
 */
public class ErVerifyShareRuleHelper {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private ErVerifyShareRuleHelper() {
    }

    /**
     * 校验分摊规则（expenseentryentity_rule）：要有规则行，每行比例大于 0，同一待分摊行的比例合计不超过 100%，
     * 公司要求全部分摊时合计须为 100%
     *
     * @return 不通过的原因，通过时为空串
     */
    public static String getVerifyShareRuleMsg(DynamicObject bill) {
        DynamicObjectCollection ruleEntries = bill.getDynamicObjectCollection("expenseentryentity_rule");
        if (ruleEntries == null || ruleEntries.isEmpty()) {
            return ResManager.loadKDString("请填写分摊规则。", "ErVerifyShareRuleHelper_0", "fi-er-business");
        }
        // Null rates are rejected here, so the summing below never meets a null.
        for (DynamicObject ruleEntry : ruleEntries) {
            BigDecimal rate = ruleEntry.getBigDecimal("sharerate_comrule");
            if (rate == null || rate.signum() <= 0) {
                return ResManager.loadKDString("分摊比例必须大于0。", "ErVerifyShareRuleHelper_1", "fi-er-business");
            }
        }
        // Example: rules of 60 and 50 on the same waiting row sum to 110 and fail. Rules of 60 and
        // 30 pass unless full sharing is required, in which case 90 fails.
        Map<Long, BigDecimal> rateByWaitEntry = ruleEntries.stream().collect(Collectors.groupingBy(
                ruleEntry -> ruleEntry.getLong("sharewaitid_comrule"),
                CollectorsUtil.summingBigDecimal(ruleEntry -> ruleEntry.getBigDecimal("sharerate_comrule"))));
        // The company setting is read only after every rate has passed the positive check.
        boolean isAllShare = SystemParamterUtil.isAllShare(ErCommonUtils.getPk(bill.get("company")));
        for (BigDecimal totalRate : rateByWaitEntry.values()) {
            if (totalRate.compareTo(HUNDRED) > 0) {
                return ResManager.loadKDString("分摊比例合计不能超过100%。", "ErVerifyShareRuleHelper_2", "fi-er-business");
            }
            if (isAllShare && totalRate.compareTo(HUNDRED) != 0) {
                return ResManager.loadKDString("需要全部分摊，分摊比例合计必须为100%。", "ErVerifyShareRuleHelper_3",
                        "fi-er-business");
            }
        }
        return "";
    }
}
