/*
 * Builds default header values for new expense bills and keeps related form data consistent. It
 * finds the accounting organization that bears a department's costs by walking up the
 * administrative org view, fills payee account rows from a person's default account, and adds
 * default trip expense detail rows. createNewData gathers the person, department, companies and
 * currency into a map keyed by bill field. extService lets an extension edit that map, and
 * initObjByMap then writes only the keys the form has. The remaining methods read or write an
 * IDataModel directly and keep no state of their own.
 */
package kd.fi.er.business.servicehelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.bean.CostDeptF7ChangePram;
import kd.fi.er.business.expand.ErExpandServiceFacade;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.constant.SysParamConstant;
import kd.fi.er.common.sysparam.ApplierSelectRangeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据公共服务：新单默认值（申请人、部门、公司、费用承担、币别）、费用承担公司、收款信息、行程默认明细
 */
public class CoreBaseBillServiceHelper {

    private static final Log logger = LogFactory.getLog(CoreBaseBillServiceHelper.class);

    /**
     * 行政组织视图
     */
    private static final String ADMIN_VIEW = "01";

    private CoreBaseBillServiceHelper() {
    }

    // ---------------------------------------------------------------- 组织

    /**
     * 部门所属的核算组织（自身或最近的上级核算组织），取不到时取部门所属公司
     */
    public static Long getAccountOrgId(Long deptId) {
        return getAccountOrgId(deptId, Boolean.FALSE);
    }

    /**
     * 部门所属的核算组织（自身或最近的上级核算组织）
     *
     * @param deptId   部门
     * @param isStrict 为 true 时只取核算组织，取不到时为空；为 false 时取不到则取部门所属公司
     */
    public static Long getAccountOrgId(Long deptId, Boolean isStrict) {
        // Null and 0 are both treated as no department.
        if (deptId == null || deptId.longValue() == 0L) {
            return null;
        }
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(deptId);
        List<Long> superiorIds = OrgUnitServiceHelper.getAllSuperiorOrgs(ADMIN_VIEW, deptId);
        if (superiorIds != null) {
            // 上级按从顶到底排列，就近优先
            List<Long> nearestFirst = new ArrayList<>(superiorIds);
            Collections.reverse(nearestFirst);
            orgIds.addAll(nearestFirst);
        }
        // Loads the department and all its parents in one cache call; ids missing from the result
        // are skipped.
        Map<Object, DynamicObject> orgs = BusinessDataServiceHelper.loadFromCache(orgIds.toArray(), "bos_org");
        // Checks the department first, then its parents nearest first. For example, department D
        // under division V under company C, with V and C both accounting orgs, gives V.
        for (Long orgId : orgIds) {
            DynamicObject org = orgs.get(orgId);
            if (org != null && isAccountingOrg(org)) {
                return orgId;
            }
        }
        if (Boolean.TRUE.equals(isStrict)) {
            return null;
        }
        // In non-strict mode the fallback is the department's company, which may itself be null.
        return initCompanyByDept(deptId);
    }

    /**
     * 同 getAccountOrgId(deptId, isStrict)
     */
    public static Long getAccountOrgId(boolean isStrict, Long deptId) {
        return getAccountOrgId(deptId, Boolean.valueOf(isStrict));
    }

    /**
     * 按部门（DynamicObject 或主键）取核算组织
     */
    public static Long getAccountOrgId(Object dept) {
        return getAccountOrgId(ErCommonUtils.getPk(dept), Boolean.FALSE);
    }

    /**
     * 费用承担部门变更后的费用承担公司：F7 选择且原费用承担公司仍可承担该部门费用时保留原值
     */
    public static Long getAccountOrgId(CostDeptF7ChangePram param) {
        Long costDeptId = ErCommonUtils.getPk(param.getCostDept());
        Long costCompanyId = ErCommonUtils.getPk(param.getCostCompany());
        // Keeps the current cost company only when the change came from F7 and that company is an
        // accounting org on the new department's chain; otherwise the cost company is recomputed.
        if (Boolean.TRUE.equals(param.getIsF7()) && costCompanyId != null
                && findCostCompanysByCostDept(costDeptId).contains(costCompanyId)) {
            return costCompanyId;
        }
        Long accountOrgId = getAccountOrgId(costDeptId, Boolean.FALSE);
        // When neither an accounting org nor a company is found, the bill's company is used.
        return accountOrgId == null ? ErCommonUtils.getPk(param.getCompany()) : accountOrgId;
    }

    private static boolean isAccountingOrg(DynamicObject org) {
        Object flag = org.get("fisaccounting");
        // The flag may arrive as a Boolean or as the string "1", and both count.
        return Boolean.TRUE.equals(flag) || "1".equals(String.valueOf(flag));
    }

    /**
     * 部门所属的公司（法人），取不到时为空
     */
    public static Long initCompanyByDept(Long deptId) {
        if (deptId == null) {
            return null;
        }
        DynamicObject company = OrgServiceHelper.getCompanyBy(deptId);
        return company == null ? null : (Long) company.getPkValue();
    }

    /**
     * 可承担该部门费用的公司：部门自身及上级中的核算组织
     */
    public static List<Long> findCostCompanysByCostDept(Long costDeptId) {
        if (costDeptId == null) {
            return new ArrayList<>();
        }
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(costDeptId);
        List<Long> superiorIds = OrgUnitServiceHelper.getAllSuperiorOrgs(ADMIN_VIEW, costDeptId);
        if (superiorIds != null) {
            orgIds.addAll(superiorIds);
        }
        // Takes every accounting org in the chain, in query order, without checking enable.
        QFilter filter = new QFilter("id", QCP.in, orgIds).and(new QFilter("fisaccounting", QCP.equals, "1"));
        return QueryServiceHelper.query("bos_org", "id", new QFilter[]{filter}).stream()
                .map(org -> org.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 所有可用的核算组织
     */
    public static List<Long> findAllCostCompany() {
        // Unlike findCostCompanysByCostDept, this list contains only enabled orgs.
        QFilter filter = new QFilter("fisaccounting", QCP.equals, "1").and(new QFilter("enable", QCP.equals, Boolean.TRUE));
        return QueryServiceHelper.query("bos_org", "id", new QFilter[]{filter}).stream()
                .map(org -> org.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 费用承担公司的资金组织：即费用承担公司本身
     */
    public static DynamicObject getFundingOrg(DynamicObject costCompany) {
        if (costCompany == null) {
            return null;
        }
        // Reloads the org from cache by the cost company's key; a null cost company gives null.
        return BusinessDataServiceHelper.loadSingleFromCache(costCompany.getPkValue(), "bos_org");
    }

    // ---------------------------------------------------------------- 新单默认值

    /**
     * 按人员主职部门生成新单默认值，key 为单据头字段：applier、org（部门）、company、costdept、costcompany、
     * currency、tel、applierpositionstr
     */
    public static Map<String, Object> createNewData(Long userId) {
        Map<String, Object> userMap = CommonServiceHelper.getUserMap(userId);
        return createNewData(userId, ErCommonUtils.getPk(userMap.get("org")), userMap);
    }

    /**
     * 按指定的人员、部门生成新单默认值
     */
    public static Map<String, Object> createNewData(Long userId, Long deptId) {
        return createNewData(userId, deptId, CommonServiceHelper.getUserMap(userId));
    }

    private static Map<String, Object> createNewData(Long userId, Long deptId, Map<String, Object> userMap) {
        Map<String, Object> billMap = new HashMap<>();
        // applier, tel and applierpositionstr are set even when the person has no department.
        billMap.put("applier", userId);
        billMap.put("tel", userMap.get("tel"));
        billMap.put("applierpositionstr", userMap.get("applierpositionstr"));
        if (deptId == null) {
            logger.info("人员没有部门：" + userId);
            // The early return leaves org, company, costcompany and currency out of the map, so
            // initObjByMap keeps the form's existing values for them.
            return billMap;
        }
        DynamicObject dept = BusinessDataServiceHelper.loadSingleFromCache(deptId, "bos_org");
        billMap.put("org", dept);
        // The same department object seeds both org and costdept.
        billMap.put("costdept", dept);
        Long companyId = initCompanyByDept(deptId);
        // company is the department's legal company, while costcompany is the nearest accounting
        // org, falling back to that company, so the two can differ.
        Long costCompanyId = getAccountOrgId(deptId, Boolean.FALSE);
        billMap.put("company", companyId);
        billMap.put("costcompany", costCompanyId);
        if (companyId != null) {
            // Currency is set only when there is a company, and it is chosen using both the
            // company and the cost company.
            billMap.put("currency", BaseCurrencyServiceHelper.getBaseCurrencyId(companyId, costCompanyId));
        }
        return billMap;
    }

    /**
     * 调用初始化默认值的扩展服务（可修改默认值）
     */
    public static void extService(IFormView view, Map<String, Object> billMap) {
        // This call must run before initObjByMap for the extension's edits to reach the bill.
        ErExpandServiceFacade.get().invokeInitNewDataMap(view, billMap);
    }

    /**
     * 把默认值写到单据上（只写单据有的字段）
     */
    public static void initObjByMap(IDataModel model, Map<String, Object> billMap) {
        for (Map.Entry<String, Object> entry : billMap.entrySet()) {
            // Keys with no matching property are skipped, so extra keys added by an extension do
            // no harm.
            if (model.getProperty(entry.getKey()) != null) {
                model.setValue(entry.getKey(), ErCommonUtils.getObjectValue(entry.getValue()));
            }
        }
    }

    /**
     * 移动端单据：打开时记下单据状态，供界面按状态控制
     */
    public static void setFromStatus(AbstractFormPlugin plugin) {
        IDataModel model = plugin.getView().getModel();
        Object billStatus = model.getProperty("billstatus") == null ? null : model.getValue("billstatus");
        // Stores an empty string when the form has no billstatus field or the value is null.
        plugin.getView().getPageCache().put("fromstatus", billStatus == null ? "" : billStatus.toString());
    }

    /**
     * 预计还款日期：基于业务日期（或预计结束日期）加上公司参数的默认还款天数
     */
    public static Date computeRepaymentDate(IDataModel model) {
        return computeRepaymentDate(model.getDataEntity());
    }

    /**
     * 预计还款日期：基于单据的业务日期（或预计结束日期）加上公司参数的默认还款天数，参数未设置时为空
     */
    public static Date computeRepaymentDate(DynamicObject bill) {
        Long companyId = ErCommonUtils.getPk(bill.get("company"));
        if (companyId == null) {
            return null;
        }
        Object days = ErCommonUtils.getEMParameter(companyId, SysParamConstant.EXPECTEDREPAYMENTDATE);
        // Only digits are accepted, so blank, negative or decimal parameter values give null.
        if (days == null || days.toString().isEmpty() || !StringUtils.isNumeric(days.toString())) {
            return null;
        }
        String base = String.valueOf(ErCommonUtils.getEMParameter(companyId, SysParamConstant.REPAYMENTDATEBASE));
        Date baseDate = null;
        // With base "1", the trip end date is used when the bill has it; otherwise, or when that
        // date is empty, bizdate is used.
        if ("1".equals(base) && bill.getDynamicObjectType().getProperties().get("tripenddate") != null) {
            baseDate = bill.getDate("tripenddate");
        }
        if (baseDate == null && bill.getDynamicObjectType().getProperties().get("bizdate") != null) {
            baseDate = bill.getDate("bizdate");
        }
        // Today is used when neither date is available; for example, a base date with a parameter
        // of 30 gives the date 30 days later, counted across month ends.
        LocalDate date = baseDate == null ? LocalDate.now() : ErCommonUtils.getLocalDateFromDate(baseDate);
        return ErCommonUtils.getDateFromLocalDate(date.plusDays(Long.parseLong(days.toString())));
    }

    /**
     * 行程的交通工具：多选的 vehicles 第一个作为 vehicle
     */
    public static void setValueVhc(IDataModel model) {
        // Returns early only when there is neither a vehicles field nor any trip row.
        if (model.getProperty("vehicles") == null && model.getEntryRowCount("tripentry") == 0) {
            return;
        }
        int count = model.getEntryRowCount("tripentry");
        for (int i = 0; i < count; i++) {
            Object vehicles = model.getValue("vehicles", i);
            // Rows without vehicles keep their current vehicle.
            if (vehicles == null) {
                continue;
            }
            // Takes the first non-blank comma-separated value; for example, ",x,y" gives "x", and
            // a value with no non-blank part gives null.
            String first = Arrays.stream(vehicles.toString().split(",")).filter(StringUtils::isNotBlank)
                    .findFirst().orElse(null);
            model.setValue("vehicle", first, i);
        }
    }

    /**
     * 分录的费用承担部门、公司按单头重置
     */
    public static void refreshEntryCostOrgByHeadCostOrg(IDataModel model) {
        Object costDept = ErCommonUtils.getObjectValue(model.getValue("costdept"));
        Object costCompany = ErCommonUtils.getObjectValue(model.getValue("costcompany"));
        int count = model.getEntryRowCount("expenseentryentity");
        // Every expense row is overwritten, including rows the user set by hand.
        for (int i = 0; i < count; i++) {
            model.setValue("entrycostdept", costDept, i);
            model.setValue("entrycostcompany", costCompany, i);
        }
    }

    /**
     * 行程分录及其明细分录的行号重排（seq 从 1 开始）
     */
    public static void refreshEntryRowSeq(IDataModel model, boolean isRefreshTrip) {
        DynamicObjectCollection tripEntry = model.getEntryEntity("tripentry");
        int tripSeq = 1;
        for (DynamicObject trip : tripEntry) {
            if (isRefreshTrip) {
                // Trip rows are renumbered only when isRefreshTrip is set, but detail rows always
                // restart at 1 under each trip.
                trip.set("seq", tripSeq++);
            }
            int seq = 1;
            for (DynamicObject detail : trip.getDynamicObjectCollection("entryentity")) {
                detail.set("seq", seq++);
            }
        }
        // seq is set directly on the row objects rather than through setValue, and the cache is
        // refreshed once at the end.
        model.updateCache();
    }

    // ---------------------------------------------------------------- 申请人

    /**
     * 申请人选人范围是否用默认的人员列表：范围为“可选择平台全部人员”时
     */
    public static boolean isDefaultApplierSelectRangeType(Long companyId) {
        Object range = companyId == null ? null : ErCommonUtils.getEMParameter(companyId, SysParamConstant.APPLIERSELECTRANGE);
        // True only when the parameter value maps to ALL; a missing company passes null to the
        // enum lookup.
        return ApplierSelectRangeEnum.getSelectRangeByType(range == null ? null : range.toString()) == ApplierSelectRangeEnum.ALL;
    }

    /**
     * 申请人可选范围：当前部门所属公司下的人员
     */
    public static QFilter getApplierSelectFilterByCurOrgId(Long deptId, String billType) {
        Long companyId = initCompanyByDept(deptId);
        if (companyId == null) {
            // Returns null, not an empty filter, when the department has no company, so callers
            // must handle null.
            return null;
        }
        List<Long> deptIds = new ArrayList<>();
        deptIds.add(companyId);
        // The company id is included along with its sub orgs, so people placed directly under the
        // company also match.
        deptIds.addAll(OrgServiceHelper.getAllSubOrgWithoutCompany(companyId));
        logger.info(String.format("单据%s的申请人范围：公司%s下的部门%s", billType, companyId, deptIds));
        QFilter userFilter = new QFilter("entryentity.dpt", QCP.in, deptIds);
        // A person with several position rows in the range appears once; with no matches, the
        // filter uses an empty id list.
        List<Object> userIds = QueryServiceHelper.query("bos_user", "id", new QFilter[]{userFilter}).stream()
                .map(user -> user.get("id")).distinct().collect(Collectors.toList());
        return new QFilter("id", QCP.in, userIds);
    }

    /**
     * 多人报销时的被报销人（申请人及分录上的报销人）
     */
    public static List<Long> getMultiReimburserIdCollection(IFormView view) {
        IDataModel model = view.getModel();
        // LinkedHashSet keeps the applier first and drops duplicates, so an entry reimburser equal
        // to the applier adds nothing.
        Set<Long> ids = new LinkedHashSet<>();
        Long applierId = ErCommonUtils.getPk(model.getValue("applier"));
        if (applierId != null) {
            ids.add(applierId);
        }
        // Entry reimbursers are read only when the form has ismultireimburser and its value is
        // true.
        if (model.getProperty("ismultireimburser") != null && Boolean.TRUE.equals(model.getValue("ismultireimburser"))) {
            for (DynamicObject entry : model.getEntryEntity("expenseentryentity")) {
                Long reimburser = ErCommonUtils.getPk(entry.get("reimburser"));
                if (reimburser != null) {
                    ids.add(reimburser);
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * 收款人 F7：申请人、被报销人、当前用户的收款信息
     */
    public static void setPayeeF7Filter(ListShowParameter parameter, DynamicObject applier, List<Long> reimburserIds) {
        // Copies reimburserIds so the caller's list is not changed; the applier and the current
        // user are added only when absent.
        List<Long> userIds = new ArrayList<>(reimburserIds);
        Long applierId = ErCommonUtils.getPk(applier);
        if (applierId != null && !userIds.contains(applierId)) {
            userIds.add(applierId);
        }
        Long currentUserId = CommonServiceHelper.getCurrentUserID();
        if (!userIds.contains(currentUserId)) {
            userIds.add(currentUserId);
        }
        // The same id list is passed for all three arguments of the payee filter.
        parameter.getListFilterParameter().getQFilters().add(PayeeServiceHelper.getPayeeF7Filter(userIds, userIds, userIds));
    }

    // ---------------------------------------------------------------- 收款信息

    /**
     * 新增一行收款信息，带出申请人的默认收款账户，返回行号
     */
    public static int initDefaultAccountEntry(IDataModel model) {
        // The row is created even when the applier has no default account, so the returned row may
        // be blank.
        int rowIndex = model.createNewEntryRow("accountentry");
        Long applierId = ErCommonUtils.getPk(model.getValue("applier"));
        DynamicObject payer = applierId == null ? null : PayeeServiceHelper.getDefaultAccount(applierId);
        if (payer != null) {
            fillAccountEntry(model, rowIndex, payer);
        }
        return rowIndex;
    }

    /**
     * 收款信息行填入收款账户的信息
     */
    public static void fillAccountEntry(IDataModel model, int rowIndex, DynamicObject payer) {
        if (payer == null) {
            return;
        }
        model.setValue("payer", payer.getPkValue(), rowIndex);
        model.setValue("payeraccount", payer.getString("payeraccount"), rowIndex);
        model.setValue("payeraccountname", payer.getString("payeraccountname"), rowIndex);
        model.setValue("payerbank", ErCommonUtils.getObjectValue(payer.get("payerbank")), rowIndex);
        // accountcurrency is left unchanged when the account has no currency.
        if (payer.get("currency") != null) {
            model.setValue("accountcurrency", ErCommonUtils.getObjectValue(payer.get("currency")), rowIndex);
        }
    }

    /**
     * 申请人变更后收款信息改为新申请人的默认收款账户
     */
    public static void changeAccountEntry(IDataModel model, Long userId) {
        DynamicObject payer = PayeeServiceHelper.getDefaultAccount(userId);
        int count = model.getEntryRowCount("accountentry");
        // With no rows, one row is added only when a default account exists.
        if (count == 0) {
            if (payer != null) {
                fillAccountEntry(model, model.createNewEntryRow("accountentry"), payer);
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            // Without a default account only payer is cleared on each row; the account number,
            // account name and bank stay as they are.
            if (payer == null) {
                model.setValue("payer", null, i);
            } else {
                fillAccountEntry(model, i, payer);
            }
        }
    }

    // ---------------------------------------------------------------- 行程

    /**
     * 公司可用的差旅费用项目
     */
    public static List<DynamicObject> getTripExpenseItems(Long companyId) {
        // Combines the base data sharing filter for the company with an enable filter.
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("er_tripexpenseitem", companyId);
        QFilter enable = new QFilter("enable", QCP.equals, Boolean.TRUE);
        Map<Object, DynamicObject> items = BusinessDataServiceHelper.loadFromCache("er_tripexpenseitem",
                "id,number,name,isdefault,attribute,isoffset", new QFilter[]{filter, enable});
        return new ArrayList<>(items.values());
    }

    /**
     * 行程下按公司默认的差旅费用项目生成明细行
     */
    public static void addDefaultTripExpenseEntry(IDataModel model, int tripRowIndex) {
        // The cost company takes precedence over the company; if neither is set, nothing is added.
        Long companyId = ErCommonUtils.getPk(model.getValue("costcompany"));
        if (companyId == null) {
            companyId = ErCommonUtils.getPk(model.getValue("company"));
        }
        if (companyId == null) {
            return;
        }
        List<DynamicObject> defaultItems = getTripExpenseItems(companyId).stream()
                .filter(item -> item.getBoolean("isdefault")).collect(Collectors.toList());
        // Makes the given trip row current so that the new entryentity rows are created under that
        // trip.
        model.setEntryCurrentRowIndex("tripentry", tripRowIndex);
        for (DynamicObject item : defaultItems) {
            // Adds one detail row per default item, each carrying only the expense item.
            int row = model.createNewEntryRow("entryentity");
            model.setValue("expenseitem", item.getPkValue(), row);
        }
    }
}
