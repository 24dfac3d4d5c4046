/*
 * Fills a QuotaAmountBO with an expense item's quota settings and the currency and amount field
 * keys to sum against. It also resolves which department a department-level quota is charged to,
 * and works out the allowed range of expense happen dates. genQuotaExpItem and genQuotaCurrency
 * are applied to one fresh BO before a quota check, as TripReimQuotaValidate does.
 * getQuotaCtrlDeptId reads a company expense parameter to choose between the form's department and
 * the entry's cost-bearing org, then maps that choice through an enabled relation record.
 */
package kd.fi.er.business.reimamountctl.utils;

import java.time.LocalDate;
import java.time.Month;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;

public class QuotaCtrlUtil {

    private static final Log log = LogFactory.getLog(QuotaCtrlUtil.class);

    public static void genQuotaExpItem(QuotaAmountBO quotaAmountBO, Long expItemId) {
        // Only the five listed fields are loaded, so any further field read from expItem must be
        // added to this list.
        DynamicObject expItem = BusinessDataServiceHelper.loadSingleFromCache(expItemId, "er_expenseitemedit", "isreimburseamountctl,reimctltype,reimburseamountctlmethod,name,reimburseamountctlcount");
        quotaAmountBO.setExpenseItemId(expItemId);
        quotaAmountBO.setCtrlMode(expItem.getString("isreimburseamountctl"));
        quotaAmountBO.setCtrlType(expItem.getString("reimctltype"));
        quotaAmountBO.setCtrlMethod(expItem.getString("reimburseamountctlmethod"));
        quotaAmountBO.setCtrlCount(expItem.getInt("reimburseamountctlcount"));
    }

    /**
     * A ctrlCurrency of "0" controls in the entry's original currency: the currency id and both
     * expense and trip keys point at entry-level currency and original amounts. Any other value
     * uses the base currency, the bill-header "currency" field and converted amounts.
     */
    public static void genQuotaCurrency(QuotaAmountBO quotaAmountBO, String ctrlCurrency, Long oriCurrencyId, Long baseCurrencyId) {
        if ("0".equals(ctrlCurrency)) {
            quotaAmountBO.setCurrencyId(oriCurrencyId);
            quotaAmountBO.setExpenseCurrencyKey("expenseentryentity.entrycurrency");
            quotaAmountBO.setExpenseAmountKey("expenseentryentity.expeapproveamount");
            quotaAmountBO.setTripCurrencyKey("tripentry.entryentity.entrycurrency");
            quotaAmountBO.setTripAmountKey("tripentry.entryentity.orientryappamount");
        } else {
            quotaAmountBO.setCurrencyId(baseCurrencyId);
            quotaAmountBO.setExpenseCurrencyKey("currency");
            quotaAmountBO.setExpenseAmountKey("expenseentryentity.expeapprovecurramount");
            quotaAmountBO.setTripCurrencyKey("currency");
            quotaAmountBO.setTripAmountKey("tripentry.entryentity.entryappamount");
        }
    }

    public static Long getQuotaCtrlDeptId(DynamicObject expItem, DynamicObject entryCostOrg, IDataModel model) {
        // Takes company and org from the form model, with org serving as the department.
        return getQuotaCtrlDeptId(expItem, (DynamicObject)model.getValue("company"), (DynamicObject)model.getValue("org"), entryCostOrg);
    }

    public static Long getQuotaCtrlDeptId(DynamicObject expItem, DynamicObject company, DynamicObject dept, DynamicObject entryCostOrg) {
        // A null expense item or company yields 0L, while a control mode other than "2" yields
        // null, so callers can get two different "no department" values.
        if (expItem == null) {
            return 0L;
        } else if (company == null) {
            return 0L;
        }
        Long companyId = (Long)company.getPkValue();
        // Department and cost org default to 0L when absent, so the relation lookup below still
        // runs with 0 as the department.
        Long deptId = 0L;
        if (dept != null) {
            deptId = (Long)dept.getPkValue();
        }

        Long costorgId = 0L;
        if (entryCostOrg != null) {
            costorgId = (Long)entryCostOrg.getPkValue();
        }
        String isreimburseamountctl = expItem.getString("isreimburseamountctl");
        Long quotaCtrlDeptId = null;
        // Only mode "2", the department quota, resolves a department.
        if (!"2".equals(isreimburseamountctl)) {
            return quotaCtrlDeptId;
        } else {
            // 配额控制部门为业务部门
            String reimcontrolorgname = (String)ErCommonUtils.getEMParameter(companyId, "reimcontrolorgname");
            if ("1".equals(reimcontrolorgname)) {
                quotaCtrlDeptId = deptId;
            } else {
                // 配额控制部门为费用承担部门
                quotaCtrlDeptId = costorgId;
            }
            // Matches enabled relation records whose expense items include this item and which
            // have a relation row for the chosen department; loadSingle keeps one record.
            QFilter quotaCtrlRelationFilter = new QFilter("expenseitems.fbasedataId", "=", expItem.getPkValue()).and(new QFilter("deptrelation.dept", "=", quotaCtrlDeptId)).and(new QFilter("enable", "=", "1"));
            DynamicObject quotaCtrlRelation = BusinessDataServiceHelper.loadSingle("er_reimctldept_relation", "id,deptrelation,deptrelation.dept,deptrelation.reimdept,dept,reimdept", new QFilter[]{quotaCtrlRelationFilter});
            if (quotaCtrlRelation != null) {
                DynamicObjectCollection deptrelation = quotaCtrlRelation.getDynamicObjectCollection("deptrelation");
                Iterator iterator = deptrelation.iterator();

                // Example: the chosen department pk is 100 and a relation row maps dept 100 to
                // reimdept 200, so 200 is returned. If no row matches, 100 is returned unchanged.
                while(iterator.hasNext()) {
                    DynamicObject deptRelation = (DynamicObject)iterator.next();
                    if (quotaCtrlDeptId.equals(deptRelation.getDynamicObject("dept").getPkValue())) {
                        quotaCtrlDeptId = (Long)deptRelation.getDynamicObject("reimdept").getPkValue();
                        break;
                    }
                }
            }

            return quotaCtrlDeptId;
        }
    }

    public static void setHappenDateSelectedRange(IDataModel model, DateEdit... dateEdits) {
        Map<String, LocalDate> datePeriod = getHappenDateSelectedRange(model);
        // An empty map, which means no reimburse-control company, leaves the pickers untouched.
        if (datePeriod == null || datePeriod.size() < 1) {
            return;
        }

        LocalDate currentLocalDate = datePeriod.get("start");
        LocalDate minLocalDate = datePeriod.get("end");

        for(DateEdit dateEdit : dateEdits) {
            // The "start" entry holds today and becomes the maximum; "end" holds the earliest
            // allowed day and becomes the minimum.
            dateEdit.setMaxDate(ErCommonUtils.getDateFromLocalDate(currentLocalDate));
            dateEdit.setMinDate(ErCommonUtils.getDateFromLocalDate(minLocalDate));
        }

        log.info(String.format("设置费用发生日期的区间为:%s~%s", minLocalDate.toString(), currentLocalDate.toString()));
    }

    /**
     * The range runs from January 1 of the current year to today, and is widened to January 1 of
     * the previous year when the company allows it and the deadline month has not passed.
     */
    public static Map<String, LocalDate> getHappenDateSelectedRange(IDataModel model) {
        DynamicObject paramSettingCompanyDO = ReimburseControlUtils.getReimburseControlCompany(model.getDataEntity(true));
        if (paramSettingCompanyDO == null) {
            return new HashMap();
        } else {
            Long paramSettingCompanyId = (Long)paramSettingCompanyDO.getPkValue();
            LocalDate currentLocalDate = ReimburseControlUtils.currentLocalDate();
            LocalDate minLocalDate = LocalDate.of(currentLocalDate.getYear(), 1, 1);
            boolean allowPreviousYear = ReimburseControlUtils.isAllowPreviousYear(paramSettingCompanyId);
            if (allowPreviousYear) {
                Month deadlineMonth = ReimburseControlUtils.deadlineMonthOfAllowPreviousYes(paramSettingCompanyId);
                // Example: today is in March (3) and the deadline month is April (4). Since 3 <=
                // 4, the minimum moves back a year; from May onward it stays at the current year's
                // January 1.
                if (currentLocalDate.getMonthValue() <= deadlineMonth.getValue()) {
                    minLocalDate = LocalDate.of(currentLocalDate.getYear() - 1, 1, 1);
                }
            }

            Map<String, LocalDate> datePeriod = new HashMap(2);
            datePeriod.put("start", currentLocalDate);
            datePeriod.put("end", minLocalDate);
            return datePeriod;
        }
    }
}
