/*
 * Static helpers that read the current user and a person's main position, resolve exchange rates,
 * count trip, hotel and subsidy days, set up bill form fields and visibility, and push trip and
 * vehicle requests to travel suppliers. The exchange-rate overloads all lead into the overload
 * that takes a business date as Object. That overload returns a map, and the BigDecimal overloads
 * reduce it to a single rate that defaults to one. All day counts rest on daysBetween, which
 * compares calendar dates only. The class keeps no state beyond its logger and entity key, and its
 * private constructor prevents instances.
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.type.SubsidiesDayParamEnum;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 费用报销公共服务：当前用户、人员信息、汇率、日期天数、单据界面的公共设置
 */
public class CommonServiceHelper {

    private static final Log logger = LogFactory.getLog(CommonServiceHelper.class);

    /**
     * Entity key for platform users; getUser and getUserMap load from it.
     */
    private static final String USER_ENTITY = "bos_user";

    private CommonServiceHelper() {
    }

    public static Long getCurrentUserID() {
        // Wraps the request context's user id as a Long so it can be compared with bill primary
        // keys, as setUnsubmitToVisible does.
        return Long.valueOf(RequestContext.get().getUserId());
    }

    public static String getCurrentUserName() {
        return RequestContext.get().getUserName();
    }

    public static DynamicObject getUser(Long userId) {
        return BusinessDataServiceHelper.loadSingle(userId, USER_ENTITY);
    }

    public static DynamicObject getObjById(String entityName, Long id) {
        return BusinessDataServiceHelper.loadSingle(id, entityName);
    }

    /**
     * Loads only the id field of the row whose propName equals value, so the returned object
     * carries no other loaded properties.
     */
    public static DynamicObject getObjByProp(String entityName, String propName, Object value) {
        return BusinessDataServiceHelper.loadSingle(entityName, "id",
                new QFilter[]{new QFilter(propName, "=", value)});
    }

    /**
     * 人员信息：id、name、number、phone、tel（移动电话）、org（主职部门）、position（主职岗位）、
     * applierpositionstr（主职岗位名称）
     */
    public static Map<String, Object> getUserMap(Long userId) {
        // The map starts empty and is returned as is for a null id or an unknown user, so callers
        // must expect missing keys rather than null.
        Map<String, Object> userMap = new HashMap<>();
        if (userId == null) {
            return userMap;
        }
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, USER_ENTITY);
        if (user == null) {
            return userMap;
        }
        userMap.put("id", user.getPkValue());
        // Prefers the localized value of the multi-language name when one exists, otherwise falls
        // back to the plain string.
        userMap.put("name", user.getLocaleString("name") == null ? user.getString("name")
                : user.getLocaleString("name").getLocaleValue());
        userMap.put("number", user.getString("number"));
        userMap.put("phone", user.getString("phone"));
        // tel is filled from the same phone field as phone, so both keys hold one value.
        userMap.put("tel", user.getString("phone"));
        DynamicObject mainPosition = getMainPosition(user);
        if (mainPosition != null) {
            // org holds the department object of the main position row; getCompanyIdByUserId and
            // CoreBaseBillServiceHelper.createNewData read its primary key.
            userMap.put("org", mainPosition.getDynamicObject("dpt"));
            Object position = mainPosition.get("position");
            userMap.put("position", position);
            // The position may be a base data object or a plain value, so its display name comes
            // from name or from toString, and stays null when there is no position.
            String positionName = position instanceof DynamicObject
                    ? ((DynamicObject) position).getString("name") : (position == null ? null : position.toString());
            userMap.put("applierpositionstr", positionName);
        }
        return userMap;
    }

    /**
     * 人员的主职（非兼职）任职行，没有主职时取第一行
     */
    private static DynamicObject getMainPosition(DynamicObject user) {
        DynamicObjectCollection positions = user.getDynamicObjectCollection("entryentity");
        if (positions == null || positions.isEmpty()) {
            return null;
        }
        // Returns the first row whose ispartjob flag is false; for example, rows [part-time, main,
        // main] give the second row.
        for (DynamicObject position : positions) {
            if (!position.getBoolean("ispartjob")) {
                return position;
            }
        }
        // Every row is part-time at this point, so the first row is used as the fallback.
        return positions.get(0);
    }

    /**
     * 人员主职部门所属的核算组织（公司）
     */
    public static Long getCompanyIdByUserId(Long userId) {
        // Goes through getUserMap, so a user with no position rows or no department yields null
        // before any org lookup.
        Long deptId = ErCommonUtils.getPk(getUserMap(userId).get("org"));
        if (deptId == null) {
            return null;
        }
        // Non-strict lookup, so it falls back to the department's company when no accounting org
        // sits above the department.
        return CoreBaseBillServiceHelper.getAccountOrgId(deptId, Boolean.FALSE);
    }

    /**
     * 人员的差旅个人设置
     */
    public static DynamicObject[] getTripPersonalSetting(Long userId) {
        return BusinessDataServiceHelper.load("er_tripsettingdata", "id,user,ismultireimburser",
                new QFilter[]{new QFilter("user", "=", userId)});
    }

    /**
     * 人员可用的收款信息数量（本人是收款人或创建人）
     */
    public static int getPayerCount(Long payerId, Long creatorId) {
        // Only enabled rows count, and a row matches when either the payer or the creator matches;
        // for example, an enabled row created by creatorId for another payer still counts.
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        filter.and(new QFilter("payer", "=", payerId).or(new QFilter("creator", "=", creatorId)));
        return QueryServiceHelper.query("er_payeer", "id", new QFilter[]{filter}).size();
    }

    /**
     * 人员是否在商旅白名单中（type：1 免审批预订）
     */
    public static Boolean noApprovaWhiteList(Long userId, String type) {
        // All three conditions must hold: matching user, matching type and enabled.
        QFilter filter = new QFilter("user", "=", userId);
        filter.and(new QFilter("type", "=", type));
        filter.and(new QFilter("enable", "=", Boolean.TRUE));
        return QueryServiceHelper.exists("er_bookwhitelist", new QFilter[]{filter});
    }

    public static String getMD5(String text) {
        // Hex digest of the UTF-8 bytes; a null text throws NullPointerException.
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- 汇率

    /**
     * 取汇率和换算方式：key exchangeRate（BigDecimal）、quoteType（"0" 直接汇率，"1" 间接汇率）。
     * 汇率表按系统参数取公司或费用承担公司的，业务日期取单据的 bizdate，没有时取当天
     */
    public static Map<String, Object> getExchangeRateFromSysParams(Object company, Object costCompany,
            Long srcCurrencyId, Long targetCurrencyId, IDataModel model) {
        // Read only when the model has a bizdate field; a null model or a model without that field
        // leads to today's date in the overload below.
        Date bizDate = null;
        if (model != null && model.getProperty("bizdate") != null) {
            bizDate = (Date) model.getValue("bizdate");
        }
        return getExchangeRateFromSysParams(company, costCompany, srcCurrencyId, targetCurrencyId, (Object) bizDate);
    }

    /**
     * 按业务日期取汇率和换算方式
     */
    public static Map<String, Object> getExchangeRateFromSysParams(Object company, Object costCompany,
            Long srcCurrencyId, Long targetCurrencyId, Object bizDate) {
        // An empty map means no rate was found, and callers test exchangeRate for null.
        Map<String, Object> result = new HashMap<>(2);
        if (srcCurrencyId == null || targetCurrencyId == null) {
            return result;
        }
        // When both currencies are the same, the method returns rate 1 with direct quoting and
        // needs no rate table.
        if (srcCurrencyId.equals(targetCurrencyId)) {
            result.put("exchangeRate", BigDecimal.ONE);
            result.put("quoteType", "0");
            return result;
        }
        // If neither company has a rate table, both keys are logged and the result stays empty.
        Long exrateTableId = BaseCurrencyServiceHelper.getExrateTableId(company, costCompany);
        if (exrateTableId == null) {
            logger.info(String.format("公司%s、费用承担公司%s没有汇率表", ErCommonUtils.getPk(company),
                    ErCommonUtils.getPk(costCompany)));
            return result;
        }
        // Any bizDate that is not a Date, including null, falls back to the current time.
        Date date = bizDate instanceof Date ? (Date) bizDate : new Date();
        Map<String, Object> rateMap = BaseDataServiceHelper.getExchangeRateMap(srcCurrencyId, targetCurrencyId,
                exrateTableId, date);
        if (rateMap == null) {
            return result;
        }
        result.put("exchangeRate", rateMap.get("exchangeRate"));
        Object quoteType = rateMap.get("quoteType");
        // Converts the platform's quote type to string codes: Boolean true or "1" become "1"
        // (indirect), and anything else, including null, becomes "0".
        result.put("quoteType", Boolean.TRUE.equals(quoteType) || "1".equals(quoteType) ? "1" : "0");
        return result;
    }

    /**
     * 取公司汇率表中源币到目标币的汇率，取不到时为 1
     */
    public static BigDecimal getExchangeRateFromSysParams(Long srcCurrencyId, Long targetCurrencyId, Long companyId,
            IDataModel model) {
        // The cost company is passed on only when the model has that field; the model also
        // supplies bizdate through the map overload.
        Object costCompany = model != null && model.getProperty("costcompany") != null ? model.getValue("costcompany") : null;
        Map<String, Object> rate = getExchangeRateFromSysParams(companyId, costCompany, srcCurrencyId,
                targetCurrencyId, model);
        // A missing rate becomes 1, so callers cannot tell an absent rate from a real rate of one.
        return rate.get("exchangeRate") == null ? BigDecimal.ONE : (BigDecimal) rate.get("exchangeRate");
    }

    /**
     * 按业务日期取公司汇率表中源币到目标币的汇率，取不到时为 1
     */
    public static BigDecimal getExchangeRateFromSysParams(Long srcCurrencyId, Long targetCurrencyId, Long companyId,
            Date bizDate) {
        // Passes no cost company, so the rate table depends on companyId alone.
        Map<String, Object> rate = getExchangeRateFromSysParams(companyId, null, srcCurrencyId, targetCurrencyId,
                (Object) bizDate);
        return rate.get("exchangeRate") == null ? BigDecimal.ONE : (BigDecimal) rate.get("exchangeRate");
    }

    /**
     * 源币到目标币的汇率，取不到时为 1
     */
    public static BigDecimal getExchangeRate(Long srcCurrencyId, Long targetCurrencyId, Object company,
            Object costCompany) {
        // Always uses the rate for the current time.
        Map<String, Object> rate = getExchangeRateFromSysParams(company, costCompany, srcCurrencyId,
                targetCurrencyId, (Object) new Date());
        return rate.get("exchangeRate") == null ? BigDecimal.ONE : (BigDecimal) rate.get("exchangeRate");
    }

    /**
     * 按币别格式显示金额（带币别符号）
     */
    public static String getCurUserAmountFormatValueByCurrency(BigDecimal amount, DynamicObject currency) {
        // Without a currency, the amount is shown as plain digits with no symbol or rounding, and
        // a null amount becomes an empty string.
        if (currency == null) {
            return amount == null ? "" : amount.toPlainString();
        }
        // Precision and symbol come from the currency's amtprecision and sign fields.
        CurrencyBO currencyBO = new CurrencyBO((Long) currency.getPkValue(), currency.getInt("amtprecision"),
                currency.getString("sign"));
        return ErCommonUtils.getMoneyStringWithSymbol(amount, currencyBO);
    }

    /**
     * 是否多币种：当前用户所属公司开启了“获取账户币种”
     */
    public static boolean initCurrency() {
        // False when the current user has no department or company; true only when the company
        // parameter returns the string "1".
        Long companyId = getCompanyIdByUserId(getCurrentUserID());
        return companyId != null && "1".equals(SystemParamterUtil.isgetaccountcurrency(companyId));
    }

    // ---------------------------------------------------------------- 日期

    /**
     * 起止日期间的天数（含首尾）
     */
    public static Long calcDays(Date startDate, Date endDate) {
        // A missing bound gives 0 rather than null.
        if (startDate == null || endDate == null) {
            return 0L;
        }
        // The count includes both ends: the same start and end day gives 0 + 1 = 1, and three
        // consecutive days give 2 + 1 = 3. An end one day before the start gives 0, and earlier
        // ends go negative.
        return daysBetween(startDate, endDate) + 1;
    }

    /**
     * 用车天数（含首尾）
     */
    public static Long calcVehicleDays(Date startDate, Date endDate) {
        return calcDays(startDate, endDate);
    }

    /**
     * 酒店间夜数：入住到离店之间的夜数
     */
    public static Long calcHotelNightDays(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return 0L;
        }
        // Nights exclude the checkout day: checking in on day 1 and leaving on day 3 gives 2
        // nights. An end before the start is clamped to 0.
        return Math.max(daysBetween(startDate, endDate), 0L);
    }

    /**
     * 住宿天数
     */
    public static BigDecimal getLiveDaysByDate(Date startDate, Date endDate) {
        return BigDecimal.valueOf(calcHotelNightDays(startDate, endDate));
    }

    /**
     * 补助天数：按公司的补助天数计算方式，在住宿天数上不加、加 1 天或加半天
     */
    public static BigDecimal getSubsidyDaysByDate(Date startDate, Date endDate, Long companyId) {
        // The base is the night count. For example, 2 nights give 3 with ADD_ONE_CONTROL, 2.5 with
        // ADD_HALF_CONTROL, and 2 with any other setting, including null.
        BigDecimal days = getLiveDaysByDate(startDate, endDate);
        SubsidiesDayParamEnum type = SystemParamterUtil.getSubsidiesDaysCalculationType(companyId);
        if (type == SubsidiesDayParamEnum.ADD_ONE_CONTROL) {
            return days.add(BigDecimal.ONE);
        } else if (type == SubsidiesDayParamEnum.ADD_HALF_CONTROL) {
            return days.add(new BigDecimal("0.5"));
        }
        return days;
    }

    private static long daysBetween(Date startDate, Date endDate) {
        // Both dates are reduced to LocalDate first, so the time of day never affects the count.
        LocalDate start = ErCommonUtils.getLocalDateFromDate(startDate);
        LocalDate end = ErCommonUtils.getLocalDateFromDate(endDate);
        return ChronoUnit.DAYS.between(start, end);
    }

    public static Date getLastDayOfMonthBy(Date date) {
        // Uses the default time zone and keeps the input's time of day; for example, day 10 of a
        // 30-day month becomes day 30 at the same time. A null date throws.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static Date getLastDayOfLastMonthBy(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Moving to day 1 and then back one day lands on the previous month's last day, and
        // Calendar rolls the year back when the input falls in January.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    // ---------------------------------------------------------------- 单据界面

    /**
     * 是否费用报销个人应用（em）中打开
     */
    public static boolean isFullApp(String appId) {
        // Matches either the constant app id or the literal em, ignoring case.
        return StringUtils.equalsIgnoreCase(ErCommonUtils.EM_APP_ID, appId) || StringUtils.equalsIgnoreCase("em", appId);
    }

    /**
     * 是否在共享服务中心（ssc）中打开
     */
    public static boolean isSSC(IFormView view) {
        return view != null && "ssc".equalsIgnoreCase(view.getFormShowParameter().getAppId());
    }

    /**
     * 是否在场景中打开（打开参数带 scene）
     */
    public static boolean isSCENE(IFormView view) {
        if (view == null) {
            return false;
        }
        // A missing or blank scene parameter counts as not opened in a scene.
        Object scene = view.getFormShowParameter().getCustomParam("scene");
        return scene != null && StringUtils.isNotBlank(scene.toString());
    }

    /**
     * 隐藏（或显示）审批记录面板
     */
    public static void isHiddenApprovalFlex(IFormView view, boolean hidden) {
        // hidden is inverted because setVisible takes a visibility flag.
        view.setVisible(!hidden, "flex_approval");
    }

    /**
     * 费用承担显示方式（见 ErCommonUtils.getExpenseAssumeShowTypes），单据上已有时取单据的
     */
    public static String getBillCostOrgShowType(IFormView view) {
        IDataModel model = view.getModel();
        // The bill field is read only when the form has it.
        Object showType = model.getProperty("expensesassumeshowtypes") == null ? null
                : model.getValue("expensesassumeshowtypes");
        // A blank, missing or "0" value means the bill has no choice yet, so the company parameter
        // decides; with no company the result is null.
        if (showType == null || StringUtils.isBlank(showType.toString()) || "0".equals(showType.toString())) {
            Long companyId = ErCommonUtils.getPk(model.getValue("company"));
            if (companyId == null) {
                return null;
            }
            return String.valueOf(ErCommonUtils.getExpenseAssumeShowTypes(companyId));
        }
        return showType.toString();
    }

    /**
     * 可抵扣税额显示方式：按公司参数写到单据的 deductibletaxshowtype（1 显示，2 不显示）
     */
    public static void getDeductibleTaxShowType(IDataModel model, IFormView view) {
        Long companyId = ErCommonUtils.getPk(model.getValue("company"));
        // The value is 1 when SystemParamterUtil.isAmountToDeductibletax is true for the company,
        // otherwise 2, which includes a bill with no company.
        int showType = companyId != null && SystemParamterUtil.isAmountToDeductibletax(companyId) ? 1 : 2;
        model.setValue("deductibletaxshowtype", showType);
        if (view != null) {
            // The view refresh is skipped when there is no view, so the method also works on a
            // bare model.
            view.updateView("deductibletaxshowtype");
        }
    }

    /**
     * 是否多人出差：按公司参数设置单据的 ismultravelers，并显示或隐藏出行人
     */
    public static void setIsMulTravelers(IDataModel model, IFormView view) {
        // Forms without the field are left unchanged, and the view is not touched.
        if (model.getProperty("ismultravelers") == null) {
            return;
        }
        Long companyId = ErCommonUtils.getPk(model.getValue("company"));
        boolean isMulTravelers = companyId != null && SystemParamterUtil.getIsMulTravelers(companyId);
        // Only a null or false value is overwritten, so a true value already on the bill is kept
        // even when the company parameter is off.
        if (model.getValue("ismultravelers") == null || !(Boolean) model.getValue("ismultravelers")) {
            model.setValue("ismultravelers", isMulTravelers);
        }
        // Visibility follows the final field value, not the parameter.
        view.setVisible((Boolean) model.getValue("ismultravelers"), "travelers");
    }

    /**
     * 行程是否多程：按公司参数设置单据的 ismulwayto，并显示或隐藏多程字段
     */
    public static void setMulWayToVisible(IDataModel model, IFormView view) {
        if (model.getProperty("ismulwayto") == null) {
            return;
        }
        Long companyId = ErCommonUtils.getPk(model.getValue("company"));
        boolean isMulWayTo = companyId != null && SystemParamterUtil.getTripEntryMulWayTo(companyId);
        // Unlike ismultravelers, this value is always overwritten from the parameter.
        model.setValue("ismulwayto", isMulWayTo);
        view.setVisible(isMulWayTo, "mulwayto");
    }

    /**
     * 撤回按钮只对提交（B）状态且申请人或创建人为当前用户的单据显示
     */
    public static void setUnsubmitToVisible(IDataModel model, IFormView view, String unsubmitKey) {
        String billStatus = (String) model.getValue("billstatus");
        Long userId = getCurrentUserID();
        // Owner means the applier is the current user, or the form has a creator field that holds
        // the current user.
        boolean isOwner = userId.equals(ErCommonUtils.getPk(model.getValue("applier")))
                || (model.getProperty("creator") != null && userId.equals(ErCommonUtils.getPk(model.getValue("creator"))));
        // The button is hidden for every other status, even for the owner.
        view.setVisible("B".equals(billStatus) && isOwner, unsubmitKey);
    }

    /**
     * 编辑状态下收款人名称取收款信息的收款人
     */
    public static void setPayerNameInEditStatus(IDataModel model) {
        DynamicObjectCollection accountEntry = model.getEntryEntity("accountentry");
        // Only rows that have a payer and a blank payername get the payer's outpayer value, so
        // names typed by the user are kept.
        for (int i = 0; i < accountEntry.size(); i++) {
            DynamicObject payer = accountEntry.get(i).getDynamicObject("payer");
            if (payer != null && StringUtils.isBlank(accountEntry.get(i).getString("payername"))) {
                model.setValue("payername", payer.getString("outpayer"), i);
            }
        }
    }

    /**
     * 校验数据的必录字段，缺少时提示并返回 false
     */
    public static boolean requireValidate(DynamicObject dataEntity, String[] requiredProps,
            kd.bos.form.plugin.AbstractFormPlugin plugin) {
        List<String> missing = new ArrayList<>();
        // Blank entries in requiredProps are skipped, and names are trimmed before lookup.
        for (String prop : requiredProps) {
            if (StringUtils.isBlank(prop)) {
                continue;
            }
            Object value = dataEntity.get(prop.trim());
            // Missing means null, a blank string, or a BigDecimal equal to zero by compareTo, so
            // 0.00 also counts as missing; other types, such as a Long zero, pass.
            if (value == null || (value instanceof String && StringUtils.isBlank((String) value))
                    || (value instanceof BigDecimal && BigDecimal.ZERO.compareTo((BigDecimal) value) == 0)) {
                missing.add(getPropCaption(dataEntity, prop.trim()));
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // A single tip lists all missing captions joined with the list mark, so two missing fields
        // appear in one message.
        plugin.getView().showTipNotification(String.format(ResManager.loadKDString("请填写“%s”。",
                "CommonServiceHelper_0", "fi-er-business"), StringUtils.join(missing, "、")));
        return false;
    }

    private static String getPropCaption(DynamicObject dataEntity, String prop) {
        // Falls back to the property key when the property or its display name is missing.
        kd.bos.dataentity.metadata.IDataEntityProperty property = dataEntity.getDynamicObjectType().getProperties().get(prop);
        if (property != null && property.getDisplayName() != null) {
            return property.getDisplayName().toString();
        }
        return prop;
    }

    /**
     * 费用项目关联单据类型（er_expenseitemedit 的 relatedbilltype）中含该单据的费用项目
     */
    public static List<Long> getRelatedExpenseItemByBillType(String billType) {
        // Matches on the number of the bill types held in the relatedbilltype multi-select.
        QFilter filter = new QFilter("relatedbilltype.fbasedataid.number", "=", billType);
        DynamicObjectCollection items = QueryServiceHelper.query("er_expenseitemedit", "id", new QFilter[]{filter});
        List<Long> ids = new ArrayList<>(items.size());
        for (DynamicObject item : items) {
            ids.add(item.getLong("id"));
        }
        return ids;
    }

    /**
     * 付款部门、付款公司为空时取费用承担部门、费用承担公司
     */
    public static void handlePayerDeptAndCompInfo(DynamicObject bill) {
        // Only fields that exist on this bill type and are still null are filled; the bill is
        // changed in memory and not saved here.
        if (bill.getDynamicObjectType().getProperties().get("paydept") != null && bill.get("paydept") == null) {
            bill.set("paydept", bill.get("costdept"));
        }
        if (bill.getDynamicObjectType().getProperties().get("paycompany") != null && bill.get("paycompany") == null) {
            DynamicObject costCompany = bill.getDynamicObject("costcompany");
            // A null cost company leaves paycompany null.
            bill.set("paycompany", costCompany == null ? null : CoreBaseBillServiceHelper.getFundingOrg(costCompany));
        }
    }

    /**
     * 把当前页面修改的出差申请信息写回出差申请单
     */
    public static void changeReqBillInfo(IDataModel model, String billNo) {
        // Loads only the fields it copies, keyed by bill number; when nothing matches, nothing is
        // written.
        DynamicObject reqBill = BusinessDataServiceHelper.loadSingle("er_tripreqbill", "id,billno,description,costdept,costcompany",
                new QFilter[]{new QFilter("billno", "=", billNo)});
        if (reqBill == null) {
            return;
        }
        // Each field is copied only when the current form has it.
        for (String field : new String[]{"description", "costdept", "costcompany"}) {
            if (model.getProperty(field) != null) {
                reqBill.set(field, model.getValue(field));
            }
        }
        // Saves the request bill directly, separately from the current form's own save.
        kd.bos.servicehelper.operation.SaveServiceHelper.update(new DynamicObject[]{reqBill});
    }

    // ---------------------------------------------------------------- 商旅

    /**
     * 人员的商旅订单
     */
    public static DynamicObjectCollection getTripOrderObj(Long userId, String orderEntity) {
        // Queries the entity named by the caller, so that entity must carry these fields and a
        // user field.
        return QueryServiceHelper.query(orderEntity, "id,billno,orderformid,ordernum,oabillnum,bookdate,amount",
                new QFilter[]{new QFilter("user", "=", userId)});
    }

    /**
     * 按出差申请单号取商旅订单（isReimburse：只取已报销或未报销的）
     */
    public static DynamicObject[] getTripOrderByNumber(Set<String> oaBillNums, boolean isReimburse) {
        QFilter filter = new QFilter("oabillnum", "in", oaBillNums);
        // Filters on the isreimburse flag, so true returns only reimbursed orders and false only
        // unreimbursed ones.
        filter.and(new QFilter("isreimburse", "=", isReimburse));
        return BusinessDataServiceHelper.load("er_allorderbill",
                "id,billno,oabillnum,orderformid,ordernum,amount,isreimburse", new QFilter[]{filter});
    }

    /**
     * 免审批人员的出差申请单推送到商旅服务商
     */
    public static void noApprovalPush(Long userId, String billNo, String billId, String server, String syncStatus) {
        // Boolean.TRUE.equals treats a null result as not whitelisted; type "1" selects the
        // no-approval booking list.
        if (!Boolean.TRUE.equals(noApprovaWhiteList(userId, "1"))) {
            logger.info(String.format("商旅集成,出差申请单同步,申请人不在免审批白名单中,不推送:%s", billNo));
            return;
        }
        pushReqBill(billNo, billId, server, syncStatus);
    }

    /**
     * 已审批（或关闭）的出差申请单推送到商旅服务商
     */
    public static void approvalAndCloseBillPush(Long userId, String billNo, String billId, String server,
            String syncStatus) {
        pushReqBill(billNo, billId, server, syncStatus);
    }

    private static void pushReqBill(String billNo, String billId, String server, String syncStatus) {
        // Resolves the supplier flag, then syncs by numeric bill id; a non-numeric billId throws
        // NumberFormatException before any supplier call.
        String result = TripServiceFactory.getTripService(getTripFlag(server)).synReqbillToTrip(Long.valueOf(billId),
                syncStatus);
        // The supplier's result is only logged, not returned to the caller.
        logger.info(String.format("商旅集成,出差申请单同步,服务商:%s,单号:%s,结果:%s", server, billNo, result));
    }

    /**
     * 用车申请单推送到商旅服务商
     */
    public static void dailyVehicleBillPush(Long userId, String billNo, String billId, String server,
            String syncStatus) {
        // Uses the same flag lookup and id parsing as pushReqBill, but calls the vehicle sync
        // instead.
        String result = TripServiceFactory.getTripService(getTripFlag(server)).synDilyVehicleToTrip(
                Long.valueOf(billId), syncStatus);
        logger.info(String.format("商旅集成,用车申请单同步,服务商:%s,单号:%s,结果:%s", server, billNo, result));
    }

    /**
     * 服务商对应的服务标识
     */
    private static String getTripFlag(String server) {
        // Maps each known supplier enum name to the flag the trip service factory expects; an
        // unknown name is passed through unchanged.
        if (Supplier.ZHONGXING.name().equals(server)) {
            return TripCommonUtil.ETripName;
        } else if (Supplier.XIECHENG.name().equals(server)) {
            return TripCommonUtil.CTripName;
        } else if (Supplier.CHAILVYIHAO.name().equals(server)) {
            return TripCommonUtil.TTripName;
        } else if (Supplier.DIDI.name().equals(server)) {
            return TripCommonUtil.DiDiTripName;
        }
        return server;
    }
}
