/*
 * Checks the travel lines of a trip reimbursement bill against personal and department quotas and
 * records the outcome on the bill. Travel lines from every trip entry are flattened, then grouped
 * by expense item, currency, and either the first traveler (control mode "1") or the line's quota
 * control department (mode "2"). Each group gets a QuotaAmountBO built through QuotaCtrlUtil, with
 * the current bill's id excluded, and is checked by the QuotaCtrlMode the factory returns.
 * Over-quota messages are returned, and abovequotaemp and abovequotadept are set on the bill as
 * side effects.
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
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

public class TripReimQuotaValidate {

    public static void genQuotaAmount(QuotaAmountBO quotaAmountBO, DynamicObject expItem) {

    }

    public static void genExpenseQuotaAmount(Long companyId, DynamicObject expenseDO) {

    }

    /**
     * Returns an empty list when there is no control company and null when there are no travel
     * lines. In both cases the two abovequota fields are left as they were.
     */
    public static List<String> validTripReimQuota(DynamicObject dataEntity) {

        List<String> result = Lists.newArrayListWithExpectedSize(0);
        Long currBillId = (Long)dataEntity.getPkValue();
        DynamicObject quotaCtrlCompany = ReimburseControlUtils.getReimburseControlCompany(dataEntity);
        if (quotaCtrlCompany == null) {
            return result;
        }

        Long quotaCtrlCompanyId = ErCommonUtils.getPk(quotaCtrlCompany);
        // Two companies are used: the quota control company goes into each BO, while the
        // parameter-setting company supplies currency parameters and the controlled bill lists.
        DynamicObject company = ReimburseControlUtils.getParameterSettingCompany(dataEntity);
        Long companyId = ErCommonUtils.getPk(company);
        Long baseCurrencyId = ErCommonUtils.getPk(dataEntity.getDynamicObject("currency"));
        String personCtrlCurrency = (String)ErCommonUtils.getEMParameter(companyId, "personctlcurrency");
        String deptCtrlCurrency = (String)ErCommonUtils.getEMParameter(companyId, "deptctlcurrency");

        // Travel lines sit under each trip entry's "entryentity", so they are gathered into one
        // list first.
        DynamicObjectCollection travelList = new DynamicObjectCollection();
        DynamicObjectCollection tripEntries = dataEntity.getDynamicObjectCollection("tripentry");
        for(DynamicObject tripEntry : tripEntries) {
            DynamicObjectCollection travelEntries = tripEntry.getDynamicObjectCollection("entryentity");
            travelList.addAll(travelEntries);
        }

        if (travelList.isEmpty()) {
            return null;
        }

        // Lines whose keys are equal as map keys share one list, so one group collects every
        // happen date and amount for that item, currency and person or department.
        Map<ExpItemCurrencyReimerBO, List<ExpItemAmountBO>> empExpItemAmount = new HashMap(travelList.size());
        Map<ExpItemCurrencyReimerBO, List<ExpItemAmountBO>> deptExpItemAmount = new HashMap(travelList.size());

        for(DynamicObject travel : travelList) {
            DynamicObject travelexpenseitem = travel.getDynamicObject("travelexpenseitem");
            // Lines without an expense item are skipped, and lines whose control mode is neither
            // "1" nor "2" fall through both branches and are ignored.
            if (travelexpenseitem == null) {
                continue;
            }
            Long expItemId = (Long)travelexpenseitem.getPkValue();
            Long oriCurrency = (Long)travel.getDynamicObject("entrycurrency").getPkValue();
            LocalDate happenDate = ErCommonUtils.getLocalDateFromDate(travel.getDate("travelhappendate"));
            String ctrlMode = travelexpenseitem.getString("isreimburseamountctl");
            if ("1".equals(ctrlMode)) {
                Long currencyId;
                BigDecimal reimedAmount;
                // With personctlcurrency "0", the line's own currency and orientryappamount are
                // used; otherwise the bill's base currency and entryappamount are used. Department
                // lines follow the same rule with deptctlcurrency.
                if ("0".equals(personCtrlCurrency)) {
                    currencyId = oriCurrency;
                    reimedAmount = travel.getBigDecimal("orientryappamount");
                } else {
                    currencyId = baseCurrencyId;
                    reimedAmount = travel.getBigDecimal("entryappamount");
                }

                // Only the first traveler is keyed, so a mode-1 line needs at least one row in
                // trip2travelers.
                Long travelerId = (Long)travel.getDynamicObjectCollection("trip2travelers").get(0).get("fbasedataid.id");
                ExpItemCurrencyReimerBO empKey = new ExpItemCurrencyReimerBO(expItemId, currencyId, travelerId);
                if (!empExpItemAmount.containsKey(empKey)) {
                    empExpItemAmount.put(empKey, new ArrayList());
                }

                List<ExpItemAmountBO> reimburseAmountBOs = empExpItemAmount.get(empKey);
                reimburseAmountBOs.add(new ExpItemAmountBO(happenDate, reimedAmount, currencyId));
            } else if ("2".equals(ctrlMode)) {
                Long currencyId;
                BigDecimal reimedAmount;
                if ("0".equals(deptCtrlCurrency)) {
                    currencyId = oriCurrency;
                    reimedAmount = travel.getBigDecimal("orientryappamount");
                } else {
                    currencyId = baseCurrencyId;
                    reimedAmount = travel.getBigDecimal("entryappamount");
                }

                // Mode-2 lines need travelquotactldept set, since its pk becomes the group's
                // department.
                Long deptId = (Long)travel.getDynamicObject("travelquotactldept").getPkValue();
                ExpItemCurrencyReimerBO deptKey = new ExpItemCurrencyReimerBO(expItemId, currencyId, deptId);
                if (!deptExpItemAmount.containsKey(deptKey)) {
                    deptExpItemAmount.put(deptKey, new ArrayList());
                }

                List<ExpItemAmountBO> deptReimburseAmountBOs = deptExpItemAmount.get(deptKey);
                deptReimburseAmountBOs.add(new ExpItemAmountBO(happenDate, reimedAmount, currencyId));
            }
        }

        List<String> empCltList = SystemParamterUtil.getEmpCltBillList(companyId);
        List<String> deptCltList = SystemParamterUtil.getDeptCltBillList(companyId);
        // AtomicBoolean lets the forEach lambdas record results, because they cannot reassign
        // local variables.
        AtomicBoolean isHaveEmpQuota = new AtomicBoolean(false);
        AtomicBoolean isOverEmpQuota = new AtomicBoolean(false);
        empExpItemAmount.forEach((expItemCurrencyReimerBO, expItemAmountBOs) -> {
            isHaveEmpQuota.set(true);
            QuotaAmountBO quotaAmountBO = new QuotaAmountBO();
            quotaAmountBO.setCompanyId(quotaCtrlCompanyId);
            quotaAmountBO.setEmpCtlBill(empCltList);
            quotaAmountBO.setDeptCtlBill(deptCltList);
            // The current bill's id goes into the not-in list handed to the control mode.
            quotaAmountBO.setNotInIds(Lists.newArrayList(new Long[]{currBillId}));
            quotaAmountBO.setUserOrDeptId(expItemCurrencyReimerBO.getUserOrDeptId());
            QuotaCtrlUtil.genQuotaExpItem(quotaAmountBO, expItemCurrencyReimerBO.getExpItemId());
            // The key's currency was already chosen by this same parameter, so passing it as both
            // original and base currency lets genQuotaCurrency only pick the matching field keys.
            QuotaCtrlUtil.genQuotaCurrency(quotaAmountBO, personCtrlCurrency, expItemCurrencyReimerBO.getCurrencyId(), expItemCurrencyReimerBO.getCurrencyId());
            QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(quotaAmountBO);
            ReimburseAmountControlResultBO res = quotaCtrlMode.validate(expItemAmountBOs, quotaAmountBO);
            // Each over-quota group adds one message, preferring the custom self message over the
            // standard description.
            if (res.isOver()) {
                isOverEmpQuota.set(true);
                if (StringUtils.isNotEmpty(res.getSelfMsg())) {
                    result.add(res.getSelfMsg());
                } else {
                    result.add(res.getOverDesc());
                }
            }

        });
        // Flag values are "0" for no personal quota group, "1" when any group is over, and "2"
        // when groups exist and none is over.
        if (!isHaveEmpQuota.get()) {
            // 没有个人配额
            dataEntity.set("abovequotaemp", "0");
        } else if (isOverEmpQuota.get()) {
            // 有超额的配额，设置个人配额为超额
            dataEntity.set("abovequotaemp", "1");
        } else {
            dataEntity.set("abovequotaemp", "2");
        }

        AtomicBoolean isHaveDeptQuota = new AtomicBoolean(false);
        AtomicBoolean isOverDeptQuota = new AtomicBoolean(false);
        // Mirrors the personal pass for department groups, using deptctlcurrency to pick the field
        // keys.
        deptExpItemAmount.forEach((expItemCurrencyReimerBO, expItemAmountBOs) -> {
            isHaveDeptQuota.set(true);
            QuotaAmountBO quotaAmountBO = new QuotaAmountBO();
            quotaAmountBO.setCompanyId(quotaCtrlCompanyId);
            quotaAmountBO.setEmpCtlBill(empCltList);
            quotaAmountBO.setDeptCtlBill(deptCltList);
            quotaAmountBO.setNotInIds(Lists.newArrayList(new Long[]{currBillId}));
            quotaAmountBO.setUserOrDeptId(expItemCurrencyReimerBO.getUserOrDeptId());
            QuotaCtrlUtil.genQuotaExpItem(quotaAmountBO, expItemCurrencyReimerBO.getExpItemId());
            QuotaCtrlUtil.genQuotaCurrency(quotaAmountBO, deptCtrlCurrency, expItemCurrencyReimerBO.getCurrencyId(), expItemCurrencyReimerBO.getCurrencyId());
            QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(quotaAmountBO);
            ReimburseAmountControlResultBO res = quotaCtrlMode.validate(expItemAmountBOs, quotaAmountBO);
            if (res.isOver()) {
                isOverDeptQuota.set(true);
                if (StringUtils.isNotEmpty(res.getSelfMsg())) {
                    result.add(res.getSelfMsg());
                } else {
                    result.add(res.getOverDesc());
                }
            }

        });
        // Uses the same "0", "1", "2" scheme as the personal flag, applied to department groups.
        if (!isHaveDeptQuota.get()) {
            // 没有部门配额
            dataEntity.set("abovequotadept", "0");
        } else if (isOverDeptQuota.get()) {
            // 有超额的配额，设置部门配额为超额
            dataEntity.set("abovequotadept", "1");
        } else {
            dataEntity.set("abovequotadept", "2");
        }

        // Personal messages come before department messages, and the list is empty when nothing
        // exceeds its quota.
        return result;
    }
}
