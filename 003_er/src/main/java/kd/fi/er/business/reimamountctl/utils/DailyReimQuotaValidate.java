/*
 * Checks a daily reimbursement bill's expense entries against reimbursement quotas and records the
 * outcome on the bill. Entries whose expense item has control mode "1" are grouped by expense
 * item, currency and person; entries with mode "2" are grouped by item, currency and the entry's
 * quota control department. Each group becomes a QuotaAmountBO and is validated by the
 * QuotaCtrlMode that the factory picks, which yields one message for each over-quota group.
 * Finally abovequota is set to "0" when no entry is controlled, "1" when any group is over, and
 * "2" otherwise.
 */
package kd.fi.er.business.reimamountctl.utils;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.er.business.daily.service.model.ReimburseAmountControlResultBO;
import kd.fi.er.business.reimamountctl.mode.QuotaCtrlMode;
import kd.fi.er.business.reimamountctl.mode.QuotaCtrlModeFactory;
import kd.fi.er.business.reimamountctl.model.ExpItemAmountBO;
import kd.fi.er.business.reimamountctl.model.ExpItemCurrencyReimerBO;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

public class DailyReimQuotaValidate {
    /**
     * Returns the over-quota messages and is empty when nothing is exceeded. When the bill has no
     * expense entries or no control company, it returns at once and leaves abovequota unchanged.
     */
    public static List<String> validDailyReimQuota(DynamicObject dataEntity, String billEntityType) {
        List<String> result = Lists.newArrayListWithExpectedSize(0);
        DynamicObjectCollection expenseEntrys = dataEntity.getDynamicObjectCollection("expenseentryentity");
        if (expenseEntrys == null || expenseEntrys.isEmpty()) {
            return result;
        }
        // The bill's own id is kept so that it can be excluded from the already-reimbursed queries
        // for every group.
        Long currBillId = (Long) dataEntity.getPkValue();
        DynamicObject quotaCtrlCompany = ReimburseControlUtils.getReimburseControlCompany(dataEntity);
        if (quotaCtrlCompany == null) {
            // 没有管控公司则不进行管控
            return result;
        }
        // The control company scopes the quota lookup, while the bill's own company below supplies
        // the currency parameters and the control bill lists.
        Long quotaCtrlCompanyId = ErCommonUtils.getPk(quotaCtrlCompany);

        // 获取报销公司
        DynamicObject company = dataEntity.getDynamicObject("company");
        Long companyId = ErCommonUtils.getPk(company);
        // 报销单本位币
        Long baseCurrencyId = ErCommonUtils.getPk(dataEntity.getDynamicObject("currency"));
        // 管控币别
        String personCtrlCurrency = (String) ErCommonUtils.getEMParameter(companyId, "personctlcurrency");
        // For both parameters, "0" means control in each entry's own currency using
        // expeapproveamount; any other value, null included, means the bill's currency using
        // expeapprovecurramount.
        String deptCtrlCurrency = (String) ErCommonUtils.getEMParameter(companyId, "deptctlcurrency");
        // 人员费用明细
        Map<ExpItemCurrencyReimerBO, List<ExpItemAmountBO>> empExpItemAmount = new HashMap<>(expenseEntrys.size());
        // 部门费用明细
        Map<ExpItemCurrencyReimerBO, List<ExpItemAmountBO>> deptExpItemAmount = new HashMap<>(expenseEntrys.size());
        // Entries whose keys are equal share one list and are validated together. For example,
        // entries of 100 and 50 with the same item, currency and reimburser form one group holding
        // two amounts.
        for (DynamicObject expenseEntry : expenseEntrys) {
            DynamicObject entryExpenseitem = expenseEntry.getDynamicObject("expenseitem");
            // Entries without an expense item take no part in any quota check.
            if (entryExpenseitem == null) {
                continue;
            }
            Long expItemId = (Long) entryExpenseitem.getPkValue();
            // 币别
            Long oriCurrency = (Long) expenseEntry.getDynamicObject("entrycurrency").getPkValue();
            // 发生日期
            LocalDate happenDate = ErCommonUtils.getLocalDateFromDate(expenseEntry.getDate("happendate"));
            // 获取管控方式
            String ctrlMode = entryExpenseitem.getString("isreimburseamountctl");
            // Any other control value is skipped, so such entries neither produce messages nor
            // count towards abovequota.
            if ("1".equals(ctrlMode)) {
                Long currencyId;
                BigDecimal reimedAmount;
                if ("0".equals(personCtrlCurrency)) {
                    currencyId = oriCurrency;
                    reimedAmount = expenseEntry.getBigDecimal("expeapproveamount");
                } else {
                    currencyId = baseCurrencyId;
                    reimedAmount = expenseEntry.getBigDecimal("expeapprovecurramount");
                }
                Long travelerId;
                // 对公报销单，要校验申请人的额度，对私报销单，校验报销人的额度
                if (ErEntityTypeUtils.isPublicReimburseBill(billEntityType)) {
                    travelerId = (Long) dataEntity.getDynamicObject("applier").getPkValue();
                } else {
                    travelerId = (Long) expenseEntry.getDynamicObject("reimburser").getPkValue();
                }
                ExpItemCurrencyReimerBO empKey = new ExpItemCurrencyReimerBO(expItemId, currencyId, travelerId);
                // The list is created on the first occurrence of a key and appended to afterwards.
                if (!empExpItemAmount.containsKey(empKey)) {
                    empExpItemAmount.put(empKey, new ArrayList<>());
                }
                List<ExpItemAmountBO> reimburseAmountBOs = empExpItemAmount.get(empKey);
                reimburseAmountBOs.add(new ExpItemAmountBO(happenDate, reimedAmount, currencyId));
            } else if ("2".equals(ctrlMode)) {
                Long currencyId;
                BigDecimal reimedAmount;
                if ("0".equals(deptCtrlCurrency)) {
                    currencyId = oriCurrency;
                    reimedAmount = expenseEntry.getBigDecimal("expeapproveamount");
                } else {
                    currencyId = baseCurrencyId;
                    reimedAmount = expenseEntry.getBigDecimal("expeapprovecurramount");
                }
                // The department comes from each entry's reimctldept, so one bill can contribute
                // to several department groups.
                Long deptId = (Long) expenseEntry.getDynamicObject("reimctldept").getPkValue();
                ExpItemCurrencyReimerBO deptKey = new ExpItemCurrencyReimerBO(expItemId, currencyId, deptId);
                if (!deptExpItemAmount.containsKey(deptKey)) {
                    deptExpItemAmount.put(deptKey, new ArrayList<>());
                }
                List<ExpItemAmountBO> deptReimburseAmountBOs = deptExpItemAmount.get(deptKey);
                deptReimburseAmountBOs.add(new ExpItemAmountBO(happenDate, reimedAmount, currencyId));
            }
        }

        // Read once from the reimbursing company and shared by every group's QuotaAmountBO.
        List<String> empCltList = SystemParamterUtil.getEmpCltBillList(companyId);
        List<String> deptCltList = SystemParamterUtil.getDeptCltBillList(companyId);

        // 校验是否有额度管控，以及是否超额
        AtomicBoolean isHaveQuota = new AtomicBoolean(false);
        // AtomicBoolean is used because the forEach lambdas cannot assign to local variables.
        // isHaveQuota turns true as soon as either map holds a group.
        AtomicBoolean isOverQuota = new AtomicBoolean(false);
        empExpItemAmount.forEach((expItemCurrencyReimerBO, expItemAmountBOs) -> {
            isHaveQuota.set(true);
            QuotaAmountBO quotaAmountBO = new QuotaAmountBO();
            // 个人维度管控
            quotaAmountBO.setCompanyId(quotaCtrlCompanyId);
            quotaAmountBO.setEmpCtlBill(empCltList);
            quotaAmountBO.setDeptCtlBill(deptCltList);
            // The current bill is excluded because its amounts are passed to validate directly.
            quotaAmountBO.setNotInIds(Lists.newArrayList(currBillId));
            quotaAmountBO.setUserOrDeptId(expItemCurrencyReimerBO.getUserOrDeptId());
            // 传入单据费用项目
            QuotaCtrlUtil.genQuotaExpItem(quotaAmountBO, expItemCurrencyReimerBO.getExpItemId());
            // 按个人管控币别参数确定币别
            QuotaCtrlUtil.genQuotaCurrency(quotaAmountBO, personCtrlCurrency, expItemCurrencyReimerBO.getCurrencyId(), expItemCurrencyReimerBO.getCurrencyId());
            // 获取管控模式，走管控模式中的超额校验逻辑
            QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(quotaAmountBO);
            ReimburseAmountControlResultBO res = quotaCtrlMode.validate(expItemAmountBOs, quotaAmountBO);
            // Each over-quota group adds exactly one message: the self message when it is
            // non-empty, otherwise the overrun description.
            if (res.isOver()) {
                // 超额
                isOverQuota.set(true);
                if (StringUtils.isNotEmpty(res.getSelfMsg())) {
                    result.add(res.getSelfMsg());
                } else {
                    result.add(res.getOverDesc());
                }
            }
        });
        // 部门维度管控，部门取分录上的额度管控部门
        deptExpItemAmount.forEach((expItemCurrencyReimerBO, expItemAmountBOs) -> {
            isHaveQuota.set(true);
            QuotaAmountBO quotaAmountBO = new QuotaAmountBO();
            quotaAmountBO.setCompanyId(quotaCtrlCompanyId);
            quotaAmountBO.setEmpCtlBill(empCltList);
            quotaAmountBO.setDeptCtlBill(deptCltList);
            quotaAmountBO.setNotInIds(Lists.newArrayList(currBillId));
            quotaAmountBO.setUserOrDeptId(expItemCurrencyReimerBO.getUserOrDeptId());
            // 传入单据费用项目
            QuotaCtrlUtil.genQuotaExpItem(quotaAmountBO, expItemCurrencyReimerBO.getExpItemId());
            // 按部门管控币别参数确定币别
            QuotaCtrlUtil.genQuotaCurrency(quotaAmountBO, deptCtrlCurrency, expItemCurrencyReimerBO.getCurrencyId(), expItemCurrencyReimerBO.getCurrencyId());
            // 获取管控模式，走管控模式中的超额校验逻辑
            QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(quotaAmountBO);
            // Department groups follow the same steps as person groups but use the department
            // currency parameter.
            ReimburseAmountControlResultBO res = quotaCtrlMode.validate(expItemAmountBOs, quotaAmountBO);
            if (res.isOver()) {
                // 超额
                isOverQuota.set(true);
                if (StringUtils.isNotEmpty(res.getSelfMsg())) {
                    result.add(res.getSelfMsg());
                } else {
                    result.add(res.getOverDesc());
                }
            }
        });

        // For example, a bill whose controlled entries all stay within quota gets "2", while a
        // bill with no mode "1" or "2" entries gets "0".
        if (!isHaveQuota.get()) {
            // 无额度
            dataEntity.set("abovequota", "0");
        } else if (isOverQuota.get()) {
            // 有额度，且超额
            dataEntity.set("abovequota", "1");
        } else {
            // 有额度且不超额
            dataEntity.set("abovequota", "2");
        }

        return result;
    }
}
