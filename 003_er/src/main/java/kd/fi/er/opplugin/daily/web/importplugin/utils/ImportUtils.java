/*
 * Static helpers for a data-import flow. They wrap master data into number-keyed JSON references,
 * look up users, payers, currencies, organizations and expense items through cached
 * BusinessDataServiceHelper loads, compute exchange rates from currency numbers and a company, and
 * parse date strings. They also check whether a cost-bearing department falls inside the selection
 * scope configured for the applicant's company. The class holds no fields, so each call builds its
 * own filters and queries independently.
 */
package kd.fi.er.opplugin.daily.web.importplugin.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 导入工具类
 */
public class ImportUtils {

    /**
     * Builds an import reference that tells the importer to match on "number", carrying both
     * number and name. A null value returns null rather than an empty object, so a missing
     * reference stays missing.
     */
    public static JSONObject packageJsonObject(DynamicObject value) {
        if (value == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("importprop","number");
        jsonObject.put("number",value.getString("number"));
        jsonObject.put("name",value.getString("name"));
        return jsonObject;
    }

    /**
     * Same JSON shape as the overload above but from raw values, with no null check, so null
     * number or name are stored in the object as given.
     */
    public static JSONObject packageJsonObject(Object number, Object name) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("importprop","number");
        jsonObject.put("number",number);
        jsonObject.put("name",name);
        return jsonObject;
    }

    /**
     * Starts with an empty mutable map so a null user yields an empty map. Otherwise the map
     * returned by createNewData for the user's primary key replaces it.
     */
    public static Map<String, Object> getUserMap(DynamicObject user){
        Map<String, Object> resultMap = new HashMap<>();
        if (user!=null) {
            resultMap = CoreBaseBillServiceHelper.createNewData(ErCommonUtils.getPk(user));
        }
        return resultMap;
    }

    public static DynamicObject getUserByNumber(String number) {
        QFilter qFilter = new QFilter("number", "=", number);
        QFilter[] qFilters = new QFilter[]{qFilter};
        // Loads the user's job entries (position, department, part-time flag, org structure)
        // together with the header fields, so callers can read them without a second query.
        String selectFields = "id,name,enable,number,phone,"
                + "entryentity,entryentity.id,entryentity.position,entryentity.dpt,entryentity.ispartjob,entryentity.orgstructure";
        return BusinessDataServiceHelper.loadSingleFromCache("bos_user", selectFields, qFilters);
    }

    public static DynamicObject getPayer(String number) {
        String selectFields = "id,name,number,payeraccount,isdefault";
        QFilter qFilter = new QFilter("payer.number", "=", number);
        QFilter[] qFilters = new QFilter[]{qFilter};
        Map<Object, DynamicObject> payerMap = BusinessDataServiceHelper.loadFromCache("er_payeer", selectFields, qFilters);
        DynamicObject payer = null;
        // Walks every payee record for the payer number and stops at the first one flagged
        // isdefault. If none is default, the last entry visited in map iteration order is
        // returned. If no record matched, the result is null.
        for (Map.Entry<Object, DynamicObject> entry : payerMap.entrySet()) {
            payer = entry.getValue();
            if(payer.getBoolean("isdefault")) {
                break;
            }
        }
        return payer;
    }



    /**
     * 根据币种编码，公司编码，业务日期获取币别编码对应的币别，汇率表以计费币计汇率
     */
    public static BigDecimal getExchangeRate(String sourceCurrencyNumber, String targetCurrencyNumber, String companyNumber, Date bizdate) {
        // Both currencies are resolved by number. Only their primary keys, plus the company's,
        // reach the system-parameter rate lookup together with the business date.
        DynamicObject sourceCurrency = getCurrencyIdByNumber(sourceCurrencyNumber);
        DynamicObject targetCurrency = getCurrencyIdByNumber(targetCurrencyNumber);
        DynamicObject company = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id",
                new QFilter[]{new QFilter("number", "=", companyNumber)});
        return CommonServiceHelper.getExchangeRateFromSysParams(ErCommonUtils.getPk(sourceCurrency),
                ErCommonUtils.getPk(targetCurrency),
                ErCommonUtils.getPk(company),
                bizdate);
    }

    /**
     * 根据币种编码，公司ID，业务日期获取币别编码对应的币别，汇率表以计费币计汇率
     */
    public static BigDecimal getExchangeRate(String sourceCurrencyNumber,
                                             String targetCurrencyNumber,
                                             Long companyId, Date bizdate) {
        DynamicObject sourceCurrency = getCurrencyIdByNumber(sourceCurrencyNumber);
        DynamicObject targetCurrency = getCurrencyIdByNumber(targetCurrencyNumber);
        // Differs from the overload above only in resolving the company by id instead of by
        // number.
        DynamicObject company = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id",
                new QFilter[]{new QFilter("id", "=", companyId)});
        return CommonServiceHelper.getExchangeRateFromSysParams(ErCommonUtils.getPk(sourceCurrency),
                ErCommonUtils.getPk(targetCurrency),
                ErCommonUtils.getPk(company), bizdate);
    }

    /**
     * 通过币种编码获取对应的币种
     */
    public static DynamicObject getCurrencyIdByNumber(String number) {
        QFilter qFilter = new QFilter("number", "=", number);
        String selectFields="id,name,number,priceprecision";
        QFilter[] qFilters = new QFilter[]{qFilter};
        return BusinessDataServiceHelper.loadSingleFromCache("bd_currency", selectFields, qFilters);
    }


    /**
     * 根据组织编码获取组织信息（如果缓存有，就直接返回缓存数据）
     */
    public static DynamicObject getOrgByNumber(String orgNumber) {
        return BusinessDataServiceHelper.loadSingleFromCache("bos_org", "",
                new QFilter[] {new QFilter("number", "=", orgNumber)});
    }


    /**
     * 通过成本中心的编码获取对应的成本中心，当前始终返回 null
     * @return 成本中心
     */
    public static DynamicObject getCostCenterByNumber(String number) {
        // Ignores the number and returns null for every input.
        return null;
    }

    public static boolean orgFreeze(Long orgId) {
        String selectFields = "isfreeze";
        // Restricts the lookup to the organization structure whose view number is "01", the same
        // view code used for subordinate lookups further down. An organization with no matching
        // structure row is reported as not frozen.
        QFilter treeTypeFilter = new QFilter("view.number", "=", "01");
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter[] filters = new QFilter[]{treeTypeFilter, orgFilter};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", selectFields, filters);
        if (dynamicObject != null && dynamicObject.getBoolean("isfreeze")) {
            return true;
        }
        return false;
    }

    public static boolean isenableExpenseItem(String number){
        // A null or empty number returns false without querying.
        if (StringUtils.isEmpty(number)) return false;
        // Only leaf expense items are matched, so a non-leaf item yields false just like a
        // disabled one.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("er_expenseitemedit",
                "enable,isleaf",
                new QFilter[]{new QFilter("number", "=", number), new QFilter("isleaf", "=", true)});
        if (dynamicObject!=null && dynamicObject.getBoolean("enable")) {
            return true;
        }
        return false;
    }

    public static Date formatDate(String date) throws Exception {
        int dateStrLen = date.length();
        DateFormat dateFormat;
        // Chooses the pattern by length alone. Ten characters parse as year-month-day, and
        // nineteen characters add hours, minutes and seconds. Any other length, including empty,
        // throws NumberFormatException, and a null string fails at length(). Text of the right
        // length but wrong layout fails inside parse.
        if(dateStrLen == 10) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else if(dateStrLen == 19) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            throw new NumberFormatException();
        }
        return dateFormat.parse(date);
    }

    /**
     * 检验费用承担部门是否在人员公司维护的 部门选择范围内
     *
     * @param applierId 申请人ID
     * @param companyId 申请人所在公司ID
     * @param costDeptId 费用承担部门ID
     * @return 不为空-表示关联失败
     */
    public static String checkCostDeptSelectInRange(long applierId, long companyId, long costDeptId) {
        // The parameter value is switched on directly, so a null value throws NullPointerException
        // at the switch rather than falling to the default branch.
        String costdeptScope = (String) ErCommonUtils.getEMParameter(companyId, "costdeptscope");

        Set<Long> allSubOrgWithoutCompany;
        // Scope "2" allows subordinates of the company itself. Scope "4" allows subordinates of
        // every company derived from the applier's departments. Any other value imposes no
        // restriction and returns an empty string.
        switch (costdeptScope) {
            case "2":
                // 获取所有下级组织
                allSubOrgWithoutCompany =
                        OrgUnitServiceHelper.getAllSubordinateOrgs("01",
                                Lists.newArrayList(companyId), true)
                                .stream().collect(Collectors.toSet());
                break;
            case "4":
                QFilter qFilter = new QFilter("id", "=", applierId);
                final DynamicObject applier = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "entryentity.dpt",
                        new QFilter[]{qFilter});
                // Each job entry of the applier contributes its department id. Each department is
                // then mapped to its company through initCompanyByDept, so several entries in one
                // company add that company more than once, which the set absorbs.
                DynamicObjectCollection depts = applier.getDynamicObjectCollection("entryentity");
                List<Long> dpt = depts.stream().map(v -> ErCommonUtils.getPk(v.get("dpt"))).collect(Collectors.toList());
                final List<Long> companyIds = dpt.stream().map(id -> CoreBaseBillServiceHelper.initCompanyByDept(id)).collect(Collectors.toList());
                allSubOrgWithoutCompany = OrgUnitServiceHelper.getAllSubordinateOrgs("01", companyIds, true)
                        .stream().collect(Collectors.toSet());
                break;
            default:
                return "";
        }
        // An empty string signals the department is in range. Any non-empty result is the failure
        // message, as the method's contract states.
        if (allSubOrgWithoutCompany.contains(costDeptId)) {
            return "";
        }
        // The message names the active scope: the own company for scope "2" and the employment
        // company for scope "4", inserted into the localized template.
        String scopeName = StringUtils.equals(costdeptScope, "2") ?
                ResManager.loadKDString("本公司", "ImportUtils_0", "fi-er-business") :
                ResManager.loadKDString("任职公司", "ImportUtils_1", "fi-er-business");
        String msg = String.format(ResManager.loadKDString("当前申请人公司的费用承担部门选择范围是%1$s ,引入的费用承担部门不在选择范围内。",
                        "ImportUtils_2", "fi-er-business"),
                scopeName);
        return msg;
    }
}
