/*
 * Reads reimbursement-control settings and related data for expense bills. Most methods fetch one
 * company parameter as a string through ErCommonUtils.getEMParameter, log the raw value, and map
 * it to a boolean, month or number, with a default when the value is blank. Other methods decide
 * which company, organization or department a bill is controlled by, build QFilter conditions on
 * those fields, and load user or org names from the cache. The methods share no mutable state; the
 * only static state is the logger and the cost-department code.
 */
package kd.fi.er.business.utils;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.Month;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.ErPermissionServiceHelper;
import kd.fi.er.common.reimctl.ReimburseControlCurrency;

import org.apache.commons.lang3.StringUtils;

/**
 * 报销管控的业务工具类
 *
 *
 */
public class ReimburseControlUtils {

    private static final Log log = LogFactory.getLog(ReimburseControlUtils.class);
    /**
     * A reimcontrolorgname value of "2" makes getDeptReimbureControlOrg take the control org from
     * the expense row's cost department instead of the bill's org.
     */
    private static final String COST_DEPT = "2";//成本部门

    /** 获取管控公司 */
    public static DynamicObject getReimburseControlCompany(DynamicObject dataEntity) {
        // The field name comes from configuration, with "company" as the fallback, so the result
        // is whatever that configured field holds on the bill.
        String controlOrgName = getPersonReimCtlCompanyField();
        return dataEntity.getDynamicObject(controlOrgName);
    }

    /** 获取参数设置 */
    public static DynamicObject getParameterSettingCompany(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject("company");
    }

    /**
     * 公司与职员是否强关联设置
     * @param companyId
     * @return
     */
    public static boolean isUserRelateWithCompany(Long companyId) {
        // Blank, "1" and every other value except "0" give true, so only "0" turns the link off;
        // for example "2" still returns true.
        String result = (String) ErCommonUtils.getEMParameter(companyId, "isuserrelatecompany");
        log.info(String.format("当前公司(%d)公司与职员是否强关联设置为:%s", companyId, StringUtils.defaultIfBlank(result, "")));
        // The blank check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if(StringUtils.isBlank(result)) {
            return true;
        }
        switch(result) {
            case "1":
                return true;
            case "0":
                return false;
            default:
                return true;
        }
    }

    /**
     * 单据可否跨年报销设置
     * @param companyId
     * @return
     */
    public static boolean isAllowPreviousYear(Long companyId) {
        String result = (String) ErCommonUtils.getEMParameter(companyId, "isallowpreviousyear");
        log.info(String.format("当前公司(%d)是否允许跨年报销设置为:%s", companyId, StringUtils.defaultIfBlank(result, "")));
        if(StringUtils.isBlank(result)) {
            return true;
        }
        switch(result) {
            case "1":
                return true;
            case "0":
                return false;
            default:
                return true;
        }
    }

    /**
     * 跨年报销的时候, 最后期限月份
     * @param companyId
     * @return
     */
    public static Month deadlineMonthOfAllowPreviousYes(Long companyId) {
        String result = (String) ErCommonUtils.getEMParameter(companyId, "deadlinemonth");
        log.info(String.format("当前公司(%d)允许跨年报销的最后期限月份为:%s", companyId, StringUtils.defaultIfBlank(result, "")));
        if(StringUtils.isBlank(result)) {
            return Month.DECEMBER;
        }
        // A value such as "3" gives Month.MARCH; a non-numeric value throws NumberFormatException,
        // and a number outside 1 to 12 throws DateTimeException from Month.of.
        return Month.of(Integer.parseInt(result));
    }

    /**
     * 本年月份额度允许跨月数
     * @param companyId
     * @return
     */
    public static Integer reimUsefulLife(Long companyId) {
        String result = (String) ErCommonUtils.getEMParameter(companyId, "reimusefullife");
        log.info(String.format("当前公司(%d)本年月额度允许跨报月数为:%s", companyId, StringUtils.defaultIfBlank(result, "")));
        if(StringUtils.isBlank(result)) {
            // When the parameter is unset, twelve months are allowed.
            return 12;
        }
        // A non-numeric value throws NumberFormatException instead of falling back to the default.
        return Integer.valueOf(result);
    }

    /**
     * 是否允许手工添加费用冲抵, 未设置时默认允许
     * @param companyId
     * @return
     */
    public static Boolean manuallyaddexpenseoffset(Long companyId) {
        String result = (String) ErCommonUtils.getEMParameter(companyId, "manuallyaddexpenseoffset");
        // Blank gives true and "1" gives true; any other value, including "0", gives false.
        return StringUtils.isBlank(result) || StringUtils.equals(result, "1");
    }

    /** 发票必填参数 */
    public static Boolean invoiceIsMust(Long companyId)
    {
        String result =(String) ErCommonUtils.getEMParameter(companyId, "invoceismust");
        // Unlike the other flags, an unset value means false here: invoices are required only when
        // the parameter is exactly "1".
        if(StringUtils.isNotBlank(result) && StringUtils.equals(result, "1"))
        {
            return true;
        }
        return  false;
    }

    /**
     * 获取本地的当前日期
     * @return
     */
    public static LocalDate currentLocalDate() {
        return LocalDate.now();
    }

    /**
     * When company and user are not strongly linked, the answer is always true. Otherwise it is
     * true only if one of the user's department entries is the company or one of its subordinate
     * orgs in org view type 1.
     */
    public static boolean isAllowAddReimburseAmountInCompany(Long companyId, Long userId) {
        boolean isUserRelateWithCompany = isUserRelateWithCompany(companyId);
        if(isUserRelateWithCompany == false) {
            // 如果公司与职员不关联, 则直接返回
            return true;
        }
        // 是否包含自己
        boolean isContainSelf = true;
        // 组织视图类型
        Long viewType = 1L;
        List<Long> companyList = Collections.singletonList(companyId);
        // Because isContainSelf is true, the list includes the company itself, so a user whose
        // department is the company org also matches.
        List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(viewType, companyList, isContainSelf);
        DynamicObject userDO = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user", "id,entryentity.id,entryentity.dpt");

        // A user with no department entry rows gets false; anyMatch stops at the first department
        // found in the org list.
        boolean isAllowAddReimburseAmount = userDO.getDynamicObjectCollection("entryentity")
                .stream()
                .anyMatch(entry -> allOrgList.contains(entry.getDynamicObject("dpt").getPkValue()));
        log.info(String.format("公司:%d, 所有子公司为: %s", companyId, JSON.toJSONString(allOrgList)));
        log.info(String.format("当前用户:%s", SerializationUtils.toJsonString(userDO)));
        return isAllowAddReimburseAmount;
    }

    public static List<Long> getCompanysWithQueryPerm(String appNum, String entityId) {
        return ErPermissionServiceHelper.getCompanyListWithQueryPerm(appNum, entityId);
    }

    /**
     * 当前公司的是否允许超额报销参数
     * @param companyId
     * @return
     */
    public static boolean isOverApplyControl(Long companyId) {
        // Same mapping as the other flags: only "0" gives false, and blank or unknown values give
        // true.
        String result = (String) ErCommonUtils.getEMParameter(companyId, "isoverapplycontrol");
        log.info(String.format("当前公司(%d)的费用申请单是否允许超额报销参数为:%s", companyId, StringUtils.defaultIfBlank(result, "")));
        if(StringUtils.isBlank(result)) {
            return true;
        }
        switch(result) {
            case "1":
                return true;
            case "0":
                return false;
            default:
                return true;
        }
    }

    /**
     * 获取部门管控中组织
     * @param companyId
     * @param rowIndex
     * @return
     */
    @Deprecated
    public static DynamicObject getDeptReimbureControlOrg(Long companyId, DynamicObject dataEntity, int rowIndex) {
        // Fetches the expense row by index and delegates to the overload; an index outside the
        // entry collection throws from get.
        return getDeptReimbureControlOrg(companyId, dataEntity, dataEntity.getDynamicObjectCollection("expenseentryentity").get(rowIndex));
    }

    @Deprecated
    public static DynamicObject getDeptReimbureControlOrg(Long companyId, DynamicObject dataEntity, DynamicObject expenseEntryDO) {
        DynamicObject parameterSettingCompany = getParameterSettingCompany(dataEntity);
        // The companyId argument is replaced by the primary key of the bill's company before the
        // parameter lookup, so the passed value does not affect the result.
        companyId = ErCommonUtils.getPk(parameterSettingCompany);
        // 2: 按成本部门管控, 其他: 按单据的 org 管控
        String controlOrgName = (String) ErCommonUtils.getEMParameter(companyId, "reimcontrolorgname");
        log.info("companyid = "+companyId+", 的系统参数 reimcontrolorgname 为: "+controlOrgName);
        DynamicObject controlOrg = null;
        // StringUtils.equals is null-safe, so an unset parameter falls through to the bill's org.
        if (StringUtils.equals(controlOrgName, COST_DEPT)) {
            controlOrg = expenseEntryDO.getDynamicObject("entrycostdept");
        } else {
            controlOrg = dataEntity.getDynamicObject("org");
        }

        return controlOrg;
    }

    /**
     * 按费用明细的报销管控部门过滤的条件
     * @return
     */
    public static QFilter getReimCtlDeptQFilter(Long companyId, Long deptId) {
        log.info("companyid = " + companyId + ",  deptId = "+deptId);
        // Only deptId goes into the filter, matched against each expense row's reimctldept;
        // companyId is just logged.
        return QFilter.of("expenseentryentity.reimctldept=?", deptId);
    }

    public static String getPersonReimCtlCompanyField() {
        String ctlCompanyField = ErStdConfig.get("reimctl.person.ctlCompanyField");
        log.info("reimctl.person.ctlCompanyField = " + ctlCompanyField);
        if(StringUtils.isBlank(ctlCompanyField)) {
            // 使用默认值
            ctlCompanyField = "company";
        }
        // Trimming keeps stray spaces in the configured value from producing an unknown field
        // name.
        return ctlCompanyField.trim();
    }

    /**
     * 返回人员管控的公司字段以及其过滤条件
     * @param ctlCompanyId
     * @return
     */
    public static QFilter getPersonReimCtlCompanyQFilter(Long ctlCompanyId) {
        // Uses the same configured field as getReimburseControlCompany, so the filter matches the
        // company that method reads.
        return new QFilter(getPersonReimCtlCompanyField(), "=", ctlCompanyId);
    }

    /**
     * 通过用户id获取用户名
     * @param userId
     * @return
     */
    public static String getUserName(Long userId) {
        // Returns the name in the current locale; loadSingleFromCache is called with the bos_user
        // entity.
        String reimburseUserName = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user").getLocaleString("name").getLocaleValue();
        return reimburseUserName;
    }

    /**
     * 通过组织id获取组织名称
     * @param orgId
     * @return
     */
    public static String getOrgName(Long orgId) {
        String orgName = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org").getLocaleString("name").getLocaleValue();
        return orgName;
    }

    /**
     * 获取个人管控币别
     * @return
     */
    public static ReimburseControlCurrency getPersonCtlCurrency(Long companyId) {
        String personCltCurrency = SystemParamterUtil.getPersonCtlCurrency(companyId);
        // The currency setting string is converted by ReimburseControlCurrency.of.
        return ReimburseControlCurrency.of(personCltCurrency);
    }

    /**
     * 获取部门管控币别
     * @return
     */
    public static ReimburseControlCurrency getDeptCtlCurrency(Long companyId) {
        String personCltCurrency = SystemParamterUtil.getDeptCtlCurrency(companyId);
        return ReimburseControlCurrency.of(personCltCurrency);
    }

    /**
     * 该费用项目是否需要进行个人的报销管控
     * @param expenseItemDO
     * @return
     */
    public static boolean isPersonReimCtl(DynamicObject expenseItemDO) {
        // One field, isreimburseamountctl, encodes both modes: "1" means person control and "2"
        // means department control, so an item is never both.
        String reimType = expenseItemDO.getString("isreimburseamountctl");
        return StringUtils.equals(reimType, "1");
    }

    /**
     * 该费用项目是否需要进行部门的报销管控
     * @param expenseItemDO
     * @return
     */
    public static boolean isDeptReimCtl(DynamicObject expenseItemDO) {
        String reimType = expenseItemDO.getString("isreimburseamountctl");
        return StringUtils.equals(reimType, "2");
    }

    /**
     * 获取 费用项目-成本部门(旧的) 关联的费用的部门
     * @param expenseItemId
     * @param deptId
     * @return
     */
    @Deprecated
    public static Long getRelativeReimCtlDept(Long expenseItemId, Long deptId) {
        if(expenseItemId == null || deptId == null) {
            return null;
        }
        // Only enabled relation records (enable '1') with status 'C' that contain both this
        // expense item and this department match.
        QFilter qFilter = QFilter.of("enable='1' and status= 'C' and expenseitems.fbasedataId=? and deptrelation.dept.id=?", expenseItemId, deptId);
        log.info(String.format("getRelativeReimCtlDept(expenseItemId:%d, expenseItemId:%d)", expenseItemId, deptId));
        DataSet deptRelationDataSet = QueryServiceHelper.queryDataSet("kd.fi.er.business.utils.ReimburseControlUtils.getRelativeReimCtlDept", "er_reimctldept_relation",
                "deptrelation.dept.id as deptId, deptrelation.reimdept.id as reimdeptId", new QFilter[] {qFilter}, null);
        if(deptRelationDataSet.isEmpty()) {
            return null;
        }
        // If several relation rows match, only the first row's reimdeptId is returned; no order is
        // passed to the query.
        Long resultId = deptRelationDataSet.iterator().next().getLong("reimdeptId");
        log.info(String.format("getRelativeReimCtlDept(expenseItemId:%d, expenseItemId:%d) return %d", expenseItemId, deptId, resultId));
        return resultId;
    }

    /**
     * 在费用面板的下单据体中获取管控部门
     * @param dataEntity
     * @param expenseEntryRowIndex
     * @return
     */
    public static DynamicObject getReimCtlDeptInExpenseEntry(DynamicObject dataEntity, int expenseEntryRowIndex) {
        // Reads reimctldept from the expense row at the given index; the index must exist in
        // expenseentryentity.
        return dataEntity.getDynamicObjectCollection("expenseentryentity").get(expenseEntryRowIndex).getDynamicObject("reimctldept");
    }
}
