/*
 * Opens a new daily reimbursement bill from an amount query report and then fills that bill from
 * what the report passed along. The two create methods build a map of custom show parameters
 * (applier, company, department, position, expense item, amount, currency, happen date, mobile
 * flag) and show the bill in ADDNEW status, either as a PC tab or as a mobile floating form. The
 * employee variant derives department and company from the user's work entries, while the
 * department variant takes them from the caller. On the opened bill, setExpenseInfoFromQueryAmount
 * reads the same keys back into the header and the first expense row, and the mobile path then
 * calls setMobExpenseItem for tax fields. The deprecated wrappers and
 * getHappendDateInReimCtlReport supply the happen date that travels through the map.
 */
package kd.fi.er.formplugin.util;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.constant.ErExpenseItemConstant;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 日常费用报销单打开新增时，先看自定义参数，
 * 如果有自定义参数，则从自定义参数中取值并赋值，否则正常新增即可
 */
public class AmountQueryAndReimburseUtils {
    /**
     * Used only to log when the bill receives no userId parameter.
     */
    private static Log logger = LogFactory.getLog(AmountQueryAndReimburseUtils.class);

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private AmountQueryAndReimburseUtils(){

    }

    /**
     * These keys are shared by the opening methods, which write customParams, and
     * setExpenseInfoFromQueryAmount, which reads them back on the bill, so a key changed on one
     * side alone breaks the handoff silently.
     */
    private static String COMPANYID = "companyId";
    private static String ORGID = "orgId";
    private static String SOURCE = "source";
    private static String EXPENSEITEMID = "expenseItemId";
    private static String BALANCEAMOUNT = "balanceamount";
    private static String CURRENCYID = "currencyId";
    /**
     * Unlike the other keys, REPEAT is stored in the bill's page cache rather than in the custom
     * parameters.
     */
    private static String REPEAT = "repeat";
    private static String APPLIER_POSITION_TEXT = "applierpositionstr";
    private static String IS_MOB = "ismob";
    private static String HAPPEND_DATE = "happendate";
    /**
     * Carries the report's company into whatever field
     * ReimburseControlUtils.getPersonReimCtlCompanyField() names, and is only sent when that field
     * is not "company".
     */
    private static String CUSTOM_REIMBURSE_CTL_COMPANY = "CUSTOM_REIMBURSE_CTL_COMPANY";

    /**
     * 按员工报销控制从 增加日常报销单
     */
    public static void createDailyReimburseByEmployeeReim(CreateDailyReimburseByEmployeeReimParam param) {
        // Picks a department and company from the applier's work entries, preferring one whose
        // company matches companyId. It then packs everything into custom parameters and opens the
        // bill. The fields are read directly here, so the getters of the parameter class are not
        // involved.
        AbstractFormPlugin formPlugin = param.formPlugin;
        Object userId                 = param.userId;
        Object companyId              = param.companyId;
        Object currencyId             =  param.currencyId;
        Object expenseItemId          = param.expenseItemId;
        BigDecimal balanceAmount      = param.balanceAmount;
        Map<String, Object> customParams = Maps.newHashMap();
        // userId also travels to the bill, where it is used to look up the payee's default
        // account. The user is loaded next, and distinctByKey keeps only the first entry per
        // department, so toMap sees no duplicate keys and the first entry's position wins.
        customParams.put("userId", userId);
        //获取当前用户有效工作经历对应的部门
        DynamicObject employeeDOFromDB = BusinessDataServiceHelper.loadSingleFromCache(userId,"bos_user");
        //key=部门ID，value=岗位，按部门去重
        Map<Long/* dept */,String/* postText */> deptIdToPosition = employeeDOFromDB.getDynamicObjectCollection("entryentity").stream().filter(StreamUtil.distinctByKey((entry) -> entry.getDynamicObject("dpt").getPkValue())).collect(
				Collectors.toMap((entry) ->
                                (Long) entry.getDynamicObject("dpt").getPkValue()
                        , (entry) -> entry.getString("position")));
        //此处只取正职部门
        Set<Long> mainJobDepts = employeeDOFromDB.getDynamicObjectCollection("entryentity").stream().filter((entry) -> {
            // Entries not flagged ispartjob count as main-job departments; collecting into a set
            // drops duplicates and does not keep entry order.
            return !entry.getBoolean("ispartjob");
        }).map((entry) -> {
            return (Long)entry.getDynamicObject("dpt").getPkValue();
        }).collect(Collectors.toSet());
        // Departments for which initCompanyByDept returns null are left out, so this map can hold
        // fewer departments than mainJobDepts.
        Map<Long, Long> mainJobDeptToCompany = Maps.newHashMapWithExpectedSize(mainJobDepts.size());
        for(Long deptId : mainJobDepts) {
            Long companyIdByDept = CoreBaseBillServiceHelper.initCompanyByDept(deptId);
            if(companyIdByDept != null) {
                mainJobDeptToCompany.put(deptId,companyIdByDept);
            }
        }
        // Part-time departments are resolved the same way and only serve as the second choice in
        // company mode.
        Set<Long> partJobDepts = employeeDOFromDB.getDynamicObjectCollection("entryentity").stream().filter((entry) -> {
            return entry.getBoolean("ispartjob");
        }).map((entry) -> {
            return (Long)entry.getDynamicObject("dpt").getPkValue();
        }).collect(Collectors.toSet());
        // The expected size is only a capacity hint, so any number of part-time departments still
        // fits.
        Map<Long, Long> partJobDeptToCompany = Maps.newHashMapWithExpectedSize(mainJobDepts.size());
        for(Long deptId : partJobDepts) {
            Long companyIdByDept = CoreBaseBillServiceHelper.initCompanyByDept(deptId);
            if(companyIdByDept != null) {
                partJobDeptToCompany.put(deptId,companyIdByDept);
            }
        }

        // Both stay null unless a branch picks a department. The first branch is entered in
        // company mode, or when no main-job department resolved to a company, and in the latter
        // case outside company mode nothing is picked. The bill then keeps its own company and org
        // defaults.
        Long deptId = null;
        Long applierCompanyId = null;
        //按员工报销控制的公司，更新费用承担公司和部门
        if("company".equals(ReimburseControlUtils.getPersonReimCtlCompanyField())
                || mainJobDepts.isEmpty()
                || mainJobDeptToCompany.isEmpty() ) {
            //如果开通公司层级，则需要更新费用承担信息
            if("company".equals(ReimburseControlUtils.getPersonReimCtlCompanyField())) {
                // Company mode order: a main-job department whose company equals companyId, then a
                // part-time one, then any main-job department. For example, with main depts {10→A,
                // 11→B} and companyId B, dept 11 and company B are chosen.
                if(!mainJobDepts.isEmpty() && !mainJobDeptToCompany.isEmpty()
                        && mainJobDeptToCompany.containsValue(companyId)) {
                    // When several departments resolve to companyId, which one is found first
                    // depends on HashMap iteration order.
                    Optional<Map.Entry<Long, Long>> entryOpt = mainJobDeptToCompany.entrySet().stream()
                            .filter(entry -> Objects.equals(entry.getValue(), companyId)).findFirst();
                    if(entryOpt.isPresent()) {
                        Map.Entry<Long, Long> entry = entryOpt.get();
                        deptId = entry.getKey();
                        applierCompanyId = entry.getValue();
                    }
                }else if(!partJobDepts.isEmpty() && !partJobDeptToCompany.isEmpty()
                        && partJobDeptToCompany.containsValue(companyId)) {
                    // Only reached when no main-job department maps to companyId.
                    Optional<Map.Entry<Long, Long>> entryOpt = partJobDeptToCompany.entrySet().stream()
                            .filter(entry -> Objects.equals(entry.getValue(), companyId)).findFirst();
                    if(entryOpt.isPresent()) {
                        Map.Entry<Long, Long> entry = entryOpt.get();
                        deptId = entry.getKey();
                        applierCompanyId = entry.getValue();
                    }
                } else {
                    // Fallback that ignores companyId. If no main-job department resolved to a
                    // company, nothing is selected here either.
                    Optional<Map.Entry<Long, Long>> entryOpt = mainJobDeptToCompany.entrySet().stream().findFirst();
                    if(entryOpt.isPresent()) {
                        Map.Entry<Long, Long> entry = entryOpt.get();
                        deptId = entry.getKey();
                        applierCompanyId = entry.getValue();
                    }
                }
            }
        }else {
            // Outside company mode, with at least one resolved main-job department, the first
            // element of the set is taken. If that department had no company, applierCompanyId is
            // null and the check below skips company, org and position.
            deptId = mainJobDepts.iterator().next();
            applierCompanyId = mainJobDeptToCompany.get(deptId);
        }

        //如果报销控制不是公司，则在自定义参数中，加入特殊字段=公司，其余情况则不需要
        if(!"company".equals(ReimburseControlUtils.getPersonReimCtlCompanyField())) {
            // In company mode the company already reaches the bill through COMPANYID, so the
            // separate control company key is only needed otherwise.
            customParams.put(CUSTOM_REIMBURSE_CTL_COMPANY, companyId);
        }

        // Company, org and position are sent only as a set. The receiver checks that both
        // COMPANYID and ORGID are present before it writes any of them, as well as the cost
        // company and dept and the exchange data.
        if(applierCompanyId != null && deptId != null) {
            customParams.put(COMPANYID, applierCompanyId);
            customParams.put(ORGID, deptId);
            customParams.put(APPLIER_POSITION_TEXT, deptIdToPosition.get(deptId));
        }



        // The receiver prefills only when SOURCE equals "amountQueryReport".
        customParams.put(SOURCE, "amountQueryReport");
        customParams.put(EXPENSEITEMID, expenseItemId);
        // A null amount is allowed; the receiving bill then uses zero.
        customParams.put(BALANCEAMOUNT, balanceAmount);
        customParams.put(CURRENCYID, currencyId);
        // The receiver writes this date only for expense items with a monthly amount control
        // method.
        customParams.put(HAPPEND_DATE, param.happendDate);
        IFormView view = formPlugin.getView();

        BillShowParameter billParam = null;
        // Opened from er_employee_amount_query, the bill is a PC bill in a new main tab under the
        // report's parent form. Any other caller gets the mobile bill as a floating form. IS_MOB
        // tells the receiver whether to run the mobile tax step.
        String entityName = formPlugin.getView().getEntityId();
        if (entityName.equals("er_employee_amount_query")) {
            billParam = new BillShowParameter();
            billParam.setParentFormId(view.getFormShowParameter().getParentFormId());
            billParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billParam.setFormId("er_dailyreimbursebill");
            customParams.put(IS_MOB, "0");
        } else {
            billParam = new MobileBillShowParameter();
            billParam.setFormId("er_dailyreimbursebill_mob");
            billParam.getOpenStyle().setShowType(ShowType.Floating);
            customParams.put(IS_MOB, "1");
        }
        // ADDNEW makes the bill open as a new record, which setExpenseInfoFromQueryAmount then
        // fills from these parameters.
        billParam.setStatus(OperationStatus.ADDNEW);
        billParam.setCustomParams(customParams);
        view.showForm(billParam);
    }

    /**
     * Older entry point that wraps its arguments in a parameter object, with the happen date set
     * to the last day of the previous month. For example, a call on 15 March passes 28 or 29
     * February.
     */
    @Deprecated
    public static void showDailyReimburseBillPage(AbstractFormPlugin formPlugin, Object userId, Object companyId,
                                                  Object currencyId, Object expenseItemId, BigDecimal balanceAmount) {
        CreateDailyReimburseByEmployeeReimParam param = new CreateDailyReimburseByEmployeeReimParam();
        param.setFormPlugin(formPlugin);
        param.setBalanceAmount(balanceAmount);
        param.setCompanyId(companyId);
        param.setCurrencyId(currencyId);
        param.setExpenseItemId(expenseItemId);
        Date lastDayOfLastMonth = ErCommonUtils.getDateFromLocalDate(LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()));
        param.setHappendDate(lastDayOfLastMonth);
        param.setUserId(userId);
        createDailyReimburseByEmployeeReim(param);
    }
    /**
     * 按部门报销控制从 增加日常报销单
     * @param param
     */
    public static void createDailyReimburseByDeptReim(CreateDailyReimburseByDeptReimParam param) {

        // Unlike the employee variant, department and company come straight from the caller and
        // are passed on unchanged. Only the position text is looked up from the user's work
        // entries.
        AbstractFormPlugin formPlugin = param.formPlugin;
        Object userId                 = param.userId;
        Object deptId                 =  param.deptId;
        Object companyId              = param.companyId;
        Object currencyId             =  param.currencyId;
        Object expenseItemId          = param.expenseItemId;
        BigDecimal balanceAmount      = param.balanceAmount;

        Map<String, Object> customParams = Maps.newHashMap();
        customParams.put("userId", userId);
        customParams.put(COMPANYID, companyId);
        customParams.put(ORGID, deptId);
        customParams.put(SOURCE, "amountQueryReport");
        customParams.put(EXPENSEITEMID, expenseItemId);
        customParams.put(BALANCEAMOUNT, balanceAmount);
        customParams.put(CURRENCYID, currencyId);
        customParams.put(HAPPEND_DATE, param.happendDate);

        //如果报销控制不是公司，则在自定义参数中，加入特殊字段=公司，其余情况则不需要
        if(!"company".equals(ReimburseControlUtils.getPersonReimCtlCompanyField())) {
            customParams.put(CUSTOM_REIMBURSE_CTL_COMPANY, companyId);
        }

        //获取当前用户有效工作经历对应的部门
        DynamicObject employeeDOFromDB = BusinessDataServiceHelper.loadSingleFromCache(userId,"bos_user");
        // Collects positions from entries whose department primary key equals deptId by equals, so
        // a match also needs the same numeric type.
        Set<String> deptPostText = employeeDOFromDB.getDynamicObjectCollection("entryentity").stream()
                .filter((entry) -> com.google.common.base.Objects.equal(entry.getDynamicObject("dpt").getPkValue(), deptId))
                .map((entry) -> entry.getString("position")).collect(Collectors.toSet());
        // When the user has no entry in that department, the positions of all main-job entries are
        // used instead.
        if(deptPostText == null || deptPostText.isEmpty()) {
            //此处只取正职部门
            deptPostText = employeeDOFromDB.getDynamicObjectCollection("entryentity").stream().filter((entry) -> {
                return !entry.getBoolean("ispartjob");
            }).map((entry) -> {
                return entry.getString("position");
            }).collect(Collectors.toSet());
        }

        // An arbitrary element of the set is taken when it holds several. If the user has no
        // main-job entries either, the set is empty, next() throws NoSuchElementException and no
        // bill is opened.
        customParams.put(APPLIER_POSITION_TEXT, deptPostText.iterator().next());

        IFormView view = formPlugin.getView();
        BillShowParameter billParam = null;
        String entityName = formPlugin.getView().getEntityId();
        // PC bill only when opened from er_employee_dept_query; every other caller gets the mobile
        // bill.
        if (entityName.equals("er_employee_dept_query")) {
            billParam = new BillShowParameter();
            billParam.setParentFormId(view.getFormShowParameter().getParentFormId());
            billParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billParam.setFormId("er_dailyreimbursebill");
            customParams.put(IS_MOB, "0");
        } else {
            billParam = new MobileBillShowParameter();
            billParam.setFormId("er_dailyreimbursebill_mob");
            billParam.getOpenStyle().setShowType(ShowType.Floating);
            customParams.put(IS_MOB, "1");
        }
        billParam.setStatus(OperationStatus.ADDNEW);
        billParam.setCustomParams(customParams);
        view.showForm(billParam);
    }

    /**
     * Older department-control entry point, with the same last-day-of-previous-month default as
     * the employee wrapper.
     */
    @Deprecated
    public static void showDailyReimburseBillPage(AbstractFormPlugin formPlugin, Object userId, Object deptId,
                                                  Object companyId, Object currencyId, Object expenseItemId,
                                                  BigDecimal balanceAmount) {

        CreateDailyReimburseByDeptReimParam param = new CreateDailyReimburseByDeptReimParam();
        param.setFormPlugin(formPlugin);
        param.setBalanceAmount(balanceAmount);
        param.setCompanyId(companyId);
        param.setCurrencyId(currencyId);
        param.setExpenseItemId(expenseItemId);
        Date lastDayOfLastMonth = ErCommonUtils.getDateFromLocalDate(LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()));
        param.setHappendDate(lastDayOfLastMonth);
        param.setUserId(userId);
        param.setDeptId(deptId);
        createDailyReimburseByDeptReim(param);
    }

    /**
     * 报销额度打开带过来的费用相关参数，回填至报销单
     * @param plugIn
     */
    public static void setExpenseInfoFromQueryAmount(AbstractBillPlugIn plugIn) {
        // Runs in the opened bill's plugin. It reads the custom parameters set by the create
        // methods into the header, account rows and expense row 0, guards by SOURCE and the REPEAT
        // page-cache flag, and finally clears SOURCE.
        IFormView view = plugIn.getView();
        IDataModel model = view.getModel();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        // A bill opened without custom parameters is left untouched.
        if (null != customParams) {
            // Without an applier company the mobile toolbar is hidden and the method returns
            // before SOURCE is cleared.
            if (model.getValue("company") == null){
                view.showErrorNotification(ResManager.loadKDString("申请人公司为空，请联系管理员设置。", "AmountQueryAndReimburseUtils_0", "fi-er-demo-mobile",new Object[0]));
                view.setVisible(false,new String[]{"mtoolbarap"});
                return;
            }
            // A missing SOURCE becomes "", which never matches, so no prefill happens.
            String source = customParams.get(SOURCE) == null ? "" : customParams.get(SOURCE).toString();

            // The REPEAT page-cache flag makes this prefill run at most once per page, so later
            // refreshes do not overwrite what the user edited. The flag is set once the fill
            // block below has run.
            if (StringUtils.equals(source, "amountQueryReport") && plugIn.getPageCache().get(REPEAT) == null) {
                Object expenseItemId = customParams.get(EXPENSEITEMID);
                // The amount defaults to zero and is parsed from its string form, so a BigDecimal
                // or a numeric string both work, for example "123.45".
                BigDecimal balanceamount = BigDecimal.ZERO;
                Object balanceamountRaw = customParams.get(BALANCEAMOUNT);
                if (balanceamountRaw != null) {
                    balanceamount = new BigDecimal(balanceamountRaw.toString());
                }
                // A missing EXPENSEITEMID turns into the string "null", and Long.valueOf then
                // throws NumberFormatException.
                DynamicObject expenseItem = CommonServiceHelper.getObjById("er_expenseitemedit", Long.valueOf(String.valueOf(expenseItemId)));
                // When the entry starts empty, one row is added and rows is read again, so the
                // fill block below still runs for this call.
                int rows = model.getEntryRowCount("expenseentryentity");
                if (rows < 1) {
                    model.createNewEntryRow("expenseentryentity");
                    rows = model.getEntryRowCount("expenseentryentity");
                }
                if (rows > 0) {
                    Object companyId = customParams.get(COMPANYID);
                    Object deptId = customParams.get(ORGID);
                    // Company and org are overwritten only when both keys were sent. The employee
                    // path may omit them, while the department path always sends them.
                    if (customParams.containsKey(COMPANYID) && customParams.containsKey(ORGID)) {
                        model.setValue("company", companyId);
                        model.setValue("org", deptId);
                    }

                    // Row 0 must exist for the index-0 setValue calls that follow, so the entry is
                    // checked again after company and org are set.
                    if(model.getEntryRowCount("expenseentryentity") < 1) {
                        model.createNewEntryRow("expenseentryentity");
                    }

                    if (customParams.containsKey(CUSTOM_REIMBURSE_CTL_COMPANY)) {
                        model.setValue(ReimburseControlUtils.getPersonReimCtlCompanyField(), customParams.get(CUSTOM_REIMBURSE_CTL_COMPANY));
                    }
                    // For Monthly or MonthlyAndIndex control, the passed happen date is written to
                    // row 0; for other methods the row keeps its own date.
                    if (expenseItem.getString("reimburseamountctlmethod").equals(ErExpenseItemConstant.ReimburseAmountCtlMethod.Monthly.getValue()) || expenseItem.getString("reimburseamountctlmethod").equals(ErExpenseItemConstant.ReimburseAmountCtlMethod.MonthlyAndIndex.getValue())) {
                        model.setValue("happendate", customParams.get(HAPPEND_DATE), 0);
                    }
                    //费用币别默认为 报销额度填报单据行信息中的币别
                    Long currencyId = Long.valueOf(customParams.get(CURRENCYID).toString());
                    // Every existing expense row gets the currency, not only row 0.
                    int expenseEntryCount = model.getEntryRowCount("expenseentryentity");
                    for (int i = 0; i < expenseEntryCount; i++) {
                        model.setValue("entrycurrency", currencyId, i);
                    }

                    //付款币别默认与费用币别一致
                    Long accountCurrencyId= currencyId;
                    // companyId here is the custom parameter; when it was not passed, the bill's
                    // company is used instead. It must be numeric, or parsing throws.
                    Object paramCompanyId = companyId != null ? companyId : ((DynamicObject) model.getValue("company")).getPkValue();
                    String isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency(Long.parseLong(paramCompanyId.toString()));
                    // A missing userId is only logged; it makes the default-account lookup below
                    // be skipped.
                    if(customParams.get("userId") == null) {
                        logger.info("AmountQueryAndReimburseUtils.setExpenseInfoFromQueryAmount: userId is null");
                    }

                    // With the parameter "1" and a known user, the payment currency comes from the
                    // payee's default account when that account has one. In every other case it
                    // stays equal to the expense currency.
                    if ("1".equals(isgetaccountcurrency) && customParams.get("userId") != null) {
                        //如果isgetaccountcurrency配置为1，那么付款币别取员工默认收款账户的币别
                        DynamicObject defaultAccount = PayeeServiceHelper.getDefaultAccount(Long.parseLong(customParams.get("userId").toString()));
                        if(defaultAccount != null && defaultAccount.get("currency")!=null){
                            DynamicObject payerCurrency = (DynamicObject) defaultAccount.get("currency");
                            accountCurrencyId = (Long) payerCurrency.getPkValue();
                        }
                    }
                    //设置accountentry中的accountcurrency
                    int accountEntryCount = model.getEntryRowCount("accountentry");
                    for (int i = 0; i < accountEntryCount; i++) {
                        model.setValue("accountcurrency", accountCurrencyId, i);
                    }

                    // Expense item and amount go to row 0 only.
                    model.setValue("expenseitem", expenseItemId, 0);
                    model.setValue("expenseamount", balanceamount, 0);

                    // The description is read back from the model after expenseitem is set, so it
                    // uses the name of the item object now held on row 0.
                    model.setValue("reimburser", model.getValue("applier"), 0);
                    model.setValue("description", ((DynamicObject) model.getValue("expenseitem")).get("name"));

                    if (customParams.containsKey(COMPANYID) && customParams.containsKey(ORGID)) {
                        String postStr = (String) customParams.get(APPLIER_POSITION_TEXT);
                        // A blank position leaves the field as it was. The label is only updated
                        // when the form has the applierpositionv control.
                        if (StringUtils.isNotBlank(postStr)) {
                            model.setValue("applierpositionstr", postStr);
                            if (view.getControl("applierpositionv") != null) {
                                ((Label)view.getControl("applierpositionv")).setText(postStr);
                            }
                        }

                        // 设置承担部门和承担公司
                        Long deptIdLong = Long.valueOf(deptId.toString());
                        // The cost company is derived from the department's accounting org and may
                        // differ from the applier company passed in.
                        Long cost_companyID = CoreBaseBillServiceHelper.getAccountOrgId(deptIdLong);
                        model.setValue("costcompany", cost_companyID, 0);
                        model.setValue("costdept", deptId, 0);

                        model.setValue("entrycostcompany", cost_companyID, 0);
                        model.setValue("entrycostdept", deptId, 0);

                        Long baseCurrencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(Long.valueOf(companyId.toString()));
                        // The foreign-currency path runs when the company has no base currency or
                        // the expense currency differs from it; when they match, none of the
                        // exchange fields are touched.
                        if (baseCurrencyId == null || (currencyId != null && !currencyId.equals(baseCurrencyId))) {
                            model.setValue("iscurrency", Boolean.valueOf(true));
                            Map<String, Object> exchangeRateAndQuoteType = CommonServiceHelper.getExchangeRateFromSysParams(Long.valueOf(companyId.toString()), cost_companyID, currencyId, baseCurrencyId,model);
                            BigDecimal exchangeRate = ObjectUtils.defaultIfNull((BigDecimal)exchangeRateAndQuoteType.get("exchangeRate"), BigDecimal.ONE);
                            String expQuoteType = ObjectUtils.defaultIfNull((String)exchangeRateAndQuoteType.get("quoteType"), "0");
                            BigDecimal baseCurrencyReimAmount = null;
                            // Rate and quote type default to 1 and "0". For example, an amount of
                            // 100 at rate 7.1 gives 14.0845 with quote type "1" (divide) and
                            // 710.0000 otherwise (multiply), both at 4 decimals half-up.
                            if(StringUtils.equals("1", expQuoteType)) {
                                baseCurrencyReimAmount = balanceamount.divide(exchangeRate, 4, RoundingMode.HALF_UP);
                            }else {
                                baseCurrencyReimAmount = balanceamount.multiply(exchangeRate).setScale(4, RoundingMode.HALF_UP);
                            }
                            // Quote type, rate and both base-currency amounts are written to row 0
                            // only.
                            model.setValue("expquotetype", expQuoteType, 0);
                            model.setValue("exchangerate", exchangeRate, 0);
                            model.setValue("currexpenseamount", baseCurrencyReimAmount, 0);
                            model.setValue("expeapprovecurramount", baseCurrencyReimAmount, 0);
                        }
                    }

                    String isMob = (String)customParams.get(IS_MOB);
                    if(StringUtils.equals(isMob, "1")) {
                        // Only Integer or Long company ids are converted, and any other type or a
                        // null leaves 0 passed to setMobExpenseItem.
                        Long companuIdLong = 0l;
                        if(companyId instanceof Integer) {
                            companuIdLong = Long.valueOf(companyId.toString());
                        }
                        if(companyId instanceof Long) {
                            companuIdLong = (Long) companyId;
                        }
                        setMobExpenseItem(model, expenseItem, companuIdLong, balanceamount);
                        //刷新
                        String writeOffType = (String)model.getValue("writeofftype");
                        // Received amounts are refreshed after the tax fields change, using the
                        // bill's current write-off type.
                        WriteOffMoneyUtils.refreshReceiveAmount(model, writeOffType, view);
                    }
                    // Marking REPEAT stops later calls from prefilling again. Clearing the changed
                    // flag keeps the prefill from counting as a user edit.
                    plugIn.getPageCache().put(REPEAT, "1");
                    plugIn.getView().getModel().setDataChanged(false);
                }
                // The view is refreshed whenever SOURCE matched, even when no row could be filled.
                view.updateView();
            }
            // SOURCE is cleared in the map returned by getCustomParams on every call that had
            // parameters, not only after a prefill.
            customParams.put(SOURCE, "");
        }
    }

    /**
     * Splits row 0's approved amount, treated as tax-inclusive, into tax and net amounts. It then
     * sets the offset and deductible tax from company, item and taxpayer settings.
     */
    public static void setMobExpenseItem(IDataModel model, DynamicObject expenseItem, Long company, BigDecimal balanceamount) {

        BigDecimal taxrate = expenseItem.getBigDecimal("taxrate");
        // With no rate on the expense item, the tax computed below is zero.
        if(taxrate == null) {
            //当费用类型税率为空，默认设置为0
            taxrate = BigDecimal.ZERO;
        }
        model.setValue("taxrate", taxrate, 0);
        // The approved amount on row 0 must already be set, because a null value makes subtract
        // throw.
        BigDecimal expenseAmountAppOri = (BigDecimal)model.getValue("expeapproveamount", 0);
        // The percentage is turned into a fraction at 4 decimals, for example 9 becomes 0.0900.
        BigDecimal expenseTaxrate = taxrate.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
        DynamicObject expenseCurrencyDO = (DynamicObject)model.getValue("entrycurrency", 0);
        // Tax is rounded to the currency's amount precision, or to 10 places when row 0 has no
        // currency.
        int precision = expenseCurrencyDO == null ? 10 : expenseCurrencyDO.getInt("amtprecision");
        BigDecimal airportConstructionAmount = (BigDecimal)model.getValue("airportconstructionfee", 0);
        airportConstructionAmount = ObjectUtils.defaultIfNull(airportConstructionAmount, BigDecimal.ZERO);
        // The airport construction fee is left out of the taxable base. For example, approved 109,
        // fee 0, rate 0.09 and precision 2 give tax 109 × 0.09 / 1.09 = 9.00.
        BigDecimal taxAmount = expenseAmountAppOri.subtract(airportConstructionAmount).multiply(expenseTaxrate).divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
        // The net amount subtracts only the tax, so any airport fee stays in it, for example 109 −
        // 9.00 = 100.00.
        BigDecimal noTaxAmount = expenseAmountAppOri.subtract(taxAmount);
        model.setValue("taxamount", taxAmount, 0);
        model.setValue("orientryamount", noTaxAmount, 0);
        Boolean offsetOfExpense = SystemParamterUtil.manuallyaddexpenseoffset(company);
        Boolean expenseOffset = (Boolean)expenseItem.getBoolean("offset");
        boolean isOrgOffset = InvoiceOffsetUtils.deductibleOfTaxPayer(model);
        // Tax is recorded as deductible only when the taxpayer allows deductions, the company
        // parameter enables manual expense offset and the item is marked offset. Otherwise offset
        // is false and the deductible tax is zero.
        if(isOrgOffset && offsetOfExpense && expenseOffset) {
            model.setValue("offset", expenseOffset, 0);
            model.setValue("deductibletax", taxAmount, 0);
        } else {
            model.setValue("offset", Boolean.FALSE, 0);
            model.setValue("deductibletax", BigDecimal.ZERO, 0);
        }

    }

    /**
     * 创建 日常费用报销单（按员工报销控制） 的对应参数
     */
    public static class CreateDailyReimburseByEmployeeReimParam {

        //formPlugin，产生报销单的视图
        private AbstractFormPlugin formPlugin;
        //userId，报销单申请人
        private Object userId;
        //companyId，申请人工作经历，且费用承担部门为公司对应的公司ID，可以为空
        private Object companyId;
        //currencyId，费用币别
        private Object currencyId;
        //expenseItemId，费用类型
        private Object expenseItemId;
        //balanceAmount，费用预估金额
        private BigDecimal balanceAmount;
        //发生日期
        private Date happendDate;

        /**
         * Plain accessors. createDailyReimburseByEmployeeReim reads these fields directly, while
         * the deprecated wrapper fills them through the setters.
         */
        public AbstractFormPlugin getFormPlugin() {
            return formPlugin;
        }

        public void setFormPlugin(AbstractFormPlugin formPlugin) {
            this.formPlugin = formPlugin;
        }

        public Object getUserId() {
            return userId;
        }

        public void setUserId(Object userId) {
            this.userId = userId;
        }

        public Object getCompanyId() {
            return companyId;
        }

        public void setCompanyId(Object companyId) {
            this.companyId = companyId;
        }

        public Object getCurrencyId() {
            return currencyId;
        }

        public void setCurrencyId(Object currencyId) {
            this.currencyId = currencyId;
        }

        public Object getExpenseItemId() {
            return expenseItemId;
        }

        public void setExpenseItemId(Object expenseItemId) {
            this.expenseItemId = expenseItemId;
        }

        public BigDecimal getBalanceAmount() {
            return balanceAmount;
        }

        public void setBalanceAmount(BigDecimal balanceAmount) {
            this.balanceAmount = balanceAmount;
        }

        /**
         * The date is passed to the bill unchanged; it is written only for monthly-controlled
         * expense items.
         */
        public Date getHappendDate() {
            return happendDate;
        }

        public void setHappendDate(Date happendDate) {
            this.happendDate = happendDate;
        }
    }

    /**
     * 创建 日常费用报销单（按部门报销控制） 的对应参数
     */
    public static class CreateDailyReimburseByDeptReimParam {
        //formPlugin，产生报销单的视图
        private AbstractFormPlugin formPlugin;
        //userId，报销单申请人
        private Object userId;
        //deptId，始终为部门报销控制的费用承担部门
        private Object deptId;
        //companyId，申请人工作经历，且费用承担部门为公司对应的公司ID，可以为空
        private Object companyId;
        //currencyId，费用币别
        private Object currencyId;
        //expenseItemId，费用类型
        private Object expenseItemId;
        //balanceAmount，费用预估金额
        private BigDecimal balanceAmount;
        //发生日期
        private Date happendDate;

        /**
         * Plain accessors, filled by the deprecated department wrapper and read directly by
         * createDailyReimburseByDeptReim.
         */
        public AbstractFormPlugin getFormPlugin() {
            return formPlugin;
        }

        public void setFormPlugin(AbstractFormPlugin formPlugin) {
            this.formPlugin = formPlugin;
        }

        public Object getUserId() {
            return userId;
        }

        public void setUserId(Object userId) {
            this.userId = userId;
        }

        /**
         * The department is sent to the bill as its org and cost department without any check.
         */
        public Object getDeptId() {
            return deptId;
        }

        public void setDeptId(Object deptId) {
            this.deptId = deptId;
        }

        public Object getCompanyId() {
            return companyId;
        }

        public void setCompanyId(Object companyId) {
            this.companyId = companyId;
        }

        public Object getCurrencyId() {
            return currencyId;
        }

        public void setCurrencyId(Object currencyId) {
            this.currencyId = currencyId;
        }

        public Object getExpenseItemId() {
            return expenseItemId;
        }

        public void setExpenseItemId(Object expenseItemId) {
            this.expenseItemId = expenseItemId;
        }

        public BigDecimal getBalanceAmount() {
            return balanceAmount;
        }

        public void setBalanceAmount(BigDecimal balanceAmount) {
            this.balanceAmount = balanceAmount;
        }

        public Date getHappendDate() {
            return happendDate;
        }

        public void setHappendDate(Date happendDate) {
            this.happendDate = happendDate;
        }
    }

    /**
     * 获取 报销控制报表中的 发生日期
     * 如果发生期间选择本月，则默认发生日期为当天
     * 否则发生日期为上个月的最后一天
     */
    public static Date getHappendDateInReimCtlReport(ReportQueryParam queryParam) {
        // A "month" filter of "this_month" gives today. Any other value, or no such filter, keeps
        // the last day of the previous month, for example 31 May for a query run in June.
        FilterItemInfo filterItem = queryParam.getFilter().getFilterItem("month");
        Date happendDate = CommonServiceHelper.getLastDayOfLastMonthBy(new Date());
        if(filterItem != null && StringUtils.equals(filterItem.getString(),"this_month")) {
            happendDate = new Date();
        }
        return happendDate;
    }
}
