/*
 * Shared helpers for expense reimbursement: getPk turns objects, numbers and numeric strings into
 * Long ids and is used across the other helpers. System parameters are read and saved per company
 * through an AppParam built from one app id, a fixed view type and account book 0; toInt and
 * toBoolean turn the raw values into typed results with defaults. The remaining methods convert
 * dates in the JVM's default zone, keep flags in the page cache and values in the "er" app cache,
 * update form models and views, and format money.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.param.AppParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.invoicecloud.HeadInvoiceStatus;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.common.constant.SysParamConstant;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用报销公共工具类：主键、日期、系统参数、应用缓存与金额格式化
 */
public class ErCommonUtils {

    private static final Log log = LogFactory.getLog(ErCommonUtils.class);

    /**
     * 费用报销（EM）的应用id，系统参数按 应用 + 公司 读取，账簿固定为 0
     */
    public static final String EM_APP_ID = "10MYBGBYHXDU";

    /**
     * The view type is combined with the app id in both getEMParameter and saveEMParameter, so
     * reads and writes address the same parameter set.
     */
    private static final String EM_VIEW_TYPE = "01";

    /**
     * 费用报销的应用缓存
     */
    private static final String ER_APP_CACHE = "er";

    /**
     * 页面缓存中“是否正在批量引入分录”的标识
     */
    public static final String IS_BATCH_EXCEL_IMPORT_EXPENSE_ENTRY = "isBatchExcelImportExpenseEnry";

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private ErCommonUtils() {
    }

    /**
     * 取主键：DynamicObject 取其主键，数值直接转换，数字字符串解析；其它或为空时返回 null
     */
    public static Long getPk(Object obj) {
        // Null input returns null at once, so callers can pass unset fields directly.
        if (obj == null) {
            return null;
        }
        if (obj instanceof DynamicObject) {
            Object pk = ((DynamicObject) obj).getPkValue();
            // The primary key is resolved recursively, e.g. a DynamicObject with key 100L gives
            // 100, and one with a numeric string key gives that number.
            return pk == null ? null : getPk(pk);
        }
        if (obj instanceof Long) {
            return (Long) obj;
        }
        if (obj instanceof Number) {
            // Other numbers are truncated, e.g. a Double 3.7 gives 3.
            return ((Number) obj).longValue();
        }
        // isNumeric rejects signs and decimal points, so "-1" and "1.5" give null. A digit string
        // beyond the long range makes Long.valueOf throw NumberFormatException.
        if (obj instanceof String && StringUtils.isNumeric((String) obj)) {
            return Long.valueOf((String) obj);
        }
        return null;
    }

    /**
     * 给模型赋值用：DynamicObject 转为其主键，其它值原样返回
     */
    public static Object getObjectValue(Object obj) {
        // Only DynamicObjects are replaced by their key; null and other values pass through
        // unchanged.
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getPkValue();
        }
        return obj;
    }

    /**
     * 读取公司的费用报销系统参数
     */
    public static Object getEMParameter(Long companyId, String parameterName) {
        // The value is read from the parameter cache for the company with account book 0.
        AppParam appParam = new AppParam(EM_APP_ID, EM_VIEW_TYPE, companyId, 0L);
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, parameterName);
    }

    /**
     * 保存公司的费用报销系统参数
     */
    public static void saveEMParameter(Long companyId, String parameterName, Object value) {
        // The map holds just this one parameter, so only that parameter is passed to
        // saveAppParameter.
        AppParam appParam = new AppParam(EM_APP_ID, EM_VIEW_TYPE, companyId, 0L);
        Map<String, Object> params = new HashMap<>(1);
        params.put(parameterName, value);
        SystemParamServiceHelper.saveAppParameter(appParam, params);
    }

    /**
     * 费用承担显示方式：1 按单据显示（必填）；2 按明细显示（非必填）；3 按单据显示分录可修改。未设置时按 1
     */
    public static int getExpenseAssumeShowTypes(Long companyId) {
        // An unset or non-numeric value gives 1, display by bill.
        return toInt(getEMParameter(companyId, SysParamConstant.EXPENSESASSUMESHOWTYPES), 1);
    }

    /**
     * 冲借款方式
     */
    public static Object getLoanCheckType(Long companyId) {
        return getEMParameter(companyId, "loanchecktype");
    }

    /**
     * 发票行的税额、税率是否允许修改
     */
    public static boolean isAllowEditTaxAndTaxrate(Long companyId) {
        return toBoolean(getEMParameter(companyId, "allowedittaxandtaxrate"));
    }

    /**
     * 是否启用先付款后收票：1 启用，0 不启用
     */
    public static int getEnablePayAfterInvoice(Long companyId) {
        // An unset value gives 0, not enabled.
        return toInt(getEMParameter(companyId, "enablepayafterinvoice"), 0);
    }

    /**
     * 是否启用先报销后收票：1 启用，0 不启用
     */
    public static int getEnableInvoiceAfterReimburse(Long companyId) {
        return toInt(getEMParameter(companyId, "enableinvoiceafterreimburse"), 0);
    }

    /**
     * 是否启用智能推荐费用项目
     */
    public static boolean isEnableIntelligentExpenseItem(Long companyId) {
        return toBoolean(getEMParameter(companyId, "enableintelligentexpenseitem"));
    }

    /**
     * 补助天数计算方式（见 SubsidiesDayParamEnum 的值），未设置时为 0 不控制
     */
    public static int getSubsidiesDays(Long companyId) {
        // An unset value gives 0, which addDaysBySubsidiesDayControl treats as adding no extra
        // day.
        return toInt(getEMParameter(companyId, SysParamConstant.SUBSIDIESDAYS_CACULATETYPE), 0);
    }

    /**
     * 行政区域按单据上哪个组织字段取（标准配置 triparea.orgtype，默认 company）
     */
    public static String getTripAreaOrgType() {
        // A blank config value falls back to "company"; trimming keeps stray spaces out of the
        // field name.
        String orgType = ErStdConfig.get("triparea.orgtype");
        if (StringUtils.isBlank(orgType)) {
            orgType = "company";
        }
        return orgType.trim();
    }

    /**
     * 取用户的所属公司
     */
    public static Long getCompany(Long userId) {
        return CommonServiceHelper.getCompanyIdByUserId(userId);
    }

    /**
     * 单据是否需要影像扫描：无票单据不需要；集成发票云影像且全部为电子发票时也不需要
     */
    public static boolean isNeedImageScan(boolean isMapInvoiceCloudImage, DynamicObject company, boolean noInvoice,
            String invoiceStatus) {
        // The checks run in order: a bill without invoices, then cloud imaging with only
        // e-invoices, then the company's paperless setting with only e-invoices.
        if (noInvoice || HeadInvoiceStatus.NO_INVOICE.getValue().equals(invoiceStatus)) {
            return false;
        }
        if (isMapInvoiceCloudImage && HeadInvoiceStatus.IS_ALL_EINVOICE.getValue().equals(invoiceStatus)) {
            return false;
        }
        // 无纸化报销：全部为电子发票时不需要扫描
        if (company != null && HeadInvoiceStatus.IS_ALL_EINVOICE.getValue().equals(invoiceStatus)
                && SystemParamterUtil.isPaperlessReport(getPk(company))) {
            return false;
        }
        return true;
    }

    /**
     * The result is midnight of that day in the JVM's default time zone.
     */
    public static Date getDateFromLocalDate(LocalDate localDate) {
        if (localDate == null) {
            return null;
        }
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * A null date returns null; otherwise the date is taken in the JVM's default time zone.
     */
    public static LocalDate getLocalDateFromDate(Date date) {
        if (date == null) {
            return null;
        }
        // java.sql.Date 不支持 toInstant，先转为 java.util.Date
        return new Date(date.getTime()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * 取年月所在季度的起止日期，key 为 start、end
     */
    public static Map<String, LocalDate> getQuarterPeriod(YearMonth yearMonth) {
        // Month 5 gives (4 / 3) × 3 + 1 = 4, so April 1 to June 30; month 12 gives October 1 to
        // December 31.
        int firstMonth = (yearMonth.getMonthValue() - 1) / 3 * 3 + 1;
        LocalDate start = LocalDate.of(yearMonth.getYear(), firstMonth, 1);
        // atEndOfMonth gives the real last day, 30 or 31, of the quarter's third month.
        LocalDate end = YearMonth.of(yearMonth.getYear(), firstMonth + 2).atEndOfMonth();
        Map<String, LocalDate> period = new HashMap<>(2);
        period.put("start", start);
        period.put("end", end);
        return period;
    }

    /**
     * Elements are joined with the separator in the order given.
     */
    public static String join(String separator, String... parts) {
        return StringUtils.join(parts, separator);
    }

    /**
     * Collection order decides the order of the joined text.
     */
    public static String join(Collection<?> parts, String separator) {
        return StringUtils.join(parts, separator);
    }

    /**
     * 标记页面是否正在批量引入费用明细（引入期间字段联动不做处理）
     */
    public static void setIsBatchExcelImportExpenseEnry(IPageCache pageCache, boolean isImporting) {
        // The page cache stores text, so the flag is written as "true" or "false".
        pageCache.put(IS_BATCH_EXCEL_IMPORT_EXPENSE_ENTRY, String.valueOf(isImporting));
    }

    public static boolean isBatchExcelImportExpenseEnry(IPageCache pageCache) {
        // A missing key parses as false, so a page never marked counts as not importing.
        return Boolean.parseBoolean(pageCache.get(IS_BATCH_EXCEL_IMPORT_EXPENSE_ENTRY));
    }

    /**
     * 用户头像的完整地址，用户没有头像时为空串
     */
    public static String getUserImageFullPath(Long userId) {
        // The user is looked up by id; a missing user or a blank picture gives "".
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "picturefield",
                new QFilter[]{new QFilter("id", "=", userId)});
        String picture = user == null ? null : user.getString("picturefield");
        if (StringUtils.isBlank(picture)) {
            return "";
        }
        return UrlService.getImageFullUrl(picture);
    }

    /**
     * 刷新分录行上的字段
     */
    public static void updateView(IFormView view, int rowIndex, String... fields) {
        // Each named field is refreshed on the same row.
        for (String field : fields) {
            view.updateView(field, rowIndex);
        }
    }

    /**
     * 刷新子分录行上的字段：子分录界面显示的是当前父行的数据，父行不是当前行时不用刷新
     */
    public static void updateView(IFormView view, int rowIndex, int parentRowIndex, String[] fields) {
        // parentRowIndex is only written to the log; the refresh itself goes through the row-only
        // overload.
        log.info("刷新子分录行：" + rowIndex + "，父分录行：" + parentRowIndex);
        updateView(view, rowIndex, fields);
    }

    /**
     * 取子分录行上的字段值
     */
    public static Object getValueInModel(IDataModel model, String field, String entityName, int rowIndex,
            String parentEntityName, int parentRowIndex) {
        // The parent row is fetched first, then its sub-entry collection, then the row by index;
        // an index outside the collection makes get throw.
        DynamicObject parentRow = model.getEntryRowEntity(parentEntityName, parentRowIndex);
        DynamicObjectCollection rows = parentRow.getDynamicObjectCollection(entityName);
        return rows.get(rowIndex).get(field);
    }

    /**
     * 给非数据库字段赋值，不改变模型的数据变更状态
     */
    public static void setValueWithoutDBField(IDataModel model, String field, Object value) {
        // The changed flag is saved and restored around setValue, so filling a display-only field
        // does not mark the bill as modified.
        boolean dataChanged = model.getDataChanged();
        model.setValue(field, value);
        model.setDataChanged(dataChanged);
    }

    /**
     * 把关联单据的往来单位带到单据头
     */
    public static void setDealUnit(IFormView view, Long dealUnitId) {
        // Returns early when there is no view or the form has no wlunit field, so bills without
        // that field are left alone.
        if (view == null || view.getModel().getProperty("wlunit") == null) {
            return;
        }
        view.getModel().setValue("wlunit", dealUnitId);
        view.updateView("wlunit");
    }

    public static void putKeyValueToAppCache(String key, Object value) {
        // All three cache methods use the one "er" region, so keys must be unique within this app.
        AppCache.get(ER_APP_CACHE).put(key, value);
    }

    public static <T> T getKeyValueFromAppCache(String key, Class<T> tClass) {
        return AppCache.get(ER_APP_CACHE).get(key, tClass);
    }

    public static void removeKeyFromAppCache(String key) {
        AppCache.get(ER_APP_CACHE).remove(key);
    }

    /**
     * 按币别精度和格式显示金额（不带币别符号）
     */
    public static String getFormattedMoneyString(BigDecimal amount, CurrencyBO currencyBO) {
        // A null amount is shown as zero in the currency's default format.
        BigDecimal value = amount == null ? BigDecimal.ZERO : amount;
        return currencyBO.getDefaultDecimalFormat().format(value);
    }

    /**
     * 带币别符号的金额，如 ¥1,234.50
     */
    public static String getMoneyStringWithSymbol(BigDecimal amount, CurrencyBO currencyBO) {
        // A null symbol becomes an empty string.
        return StringUtils.defaultString(currencyBO.getSymbol()) + getFormattedMoneyString(amount, currencyBO);
    }

    /**
     * 大额金额换算单位：返回 [数值, 单位]，如 123456.78 -> ["12.35", "万元"]
     */
    public static String[] getFormattedMoneyStringWithUnit(BigDecimal amount, int scale) {
        BigDecimal value = amount == null ? BigDecimal.ZERO : amount;
        BigDecimal tenThousand = new BigDecimal(10000);
        BigDecimal hundredMillion = new BigDecimal(100000000);
        String unit;
        // The thresholds compare absolute values, so negative amounts get the same units, e.g.
        // -250000000 at scale 2 gives ["-2.50", "亿元"].
        if (value.abs().compareTo(hundredMillion) >= 0) {
            value = value.divide(hundredMillion, scale, RoundingMode.HALF_UP);
            unit = ResManager.loadKDString("亿元", "ErCommonUtils_0", "fi-er-business");
        } else if (value.abs().compareTo(tenThousand) >= 0) {
            value = value.divide(tenThousand, scale, RoundingMode.HALF_UP);
            unit = ResManager.loadKDString("万元", "ErCommonUtils_1", "fi-er-business");
        } else {
            // Rounding happens after the unit is chosen, so 9999.995 at scale 2 gives ["10000.00",
            // "元"].
            value = value.setScale(scale, RoundingMode.HALF_UP);
            unit = ResManager.loadKDString("元", "ErCommonUtils_2", "fi-er-business");
        }
        // toPlainString keeps the value out of exponent notation.
        return new String[]{value.toPlainString(), unit};
    }

    private static int toInt(Object value, int defaultValue) {
        // The value is tried as a Number first, which truncates, so 2.9 gives 2.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Numeric text is trimmed before parsing. Signs and decimals fail isNumeric, so "-1" or
        // "1.0" fall through to the default, and digits beyond the int range make parseInt throw.
        if (value != null && StringUtils.isNumeric(value.toString().trim()) && !value.toString().trim().isEmpty()) {
            return Integer.parseInt(value.toString().trim());
        }
        // Boolean values reach this branch because "true" and "false" are not numeric; true gives
        // 1 and false gives 0.
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return defaultValue;
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only "1" or "true" in any letter case give true. Null, "0" and all other text, including
        // values with spaces around them, give false.
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }
}
