/*
 * Reads administrator-maintained key/value settings from the er_stdconfig table and turns them
 * into typed switches, numbers, URLs and small value objects for the expense and invoice-cloud
 * code. Most accessors go through get, which checks a shared cache region first and then falls
 * back to a single-row database query. It caches the result, including a NULL marker for keys that
 * are missing or blank. The typed wrappers apply their own defaults, so an unset key usually gives
 * a fixed fallback, though a few parse the text directly and throw on bad or missing values. URL
 * getters join the iframe protocol setting, a production-or-test domain chosen by isProduct, and a
 * relative path.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.ErCacheUtils;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.common.model.invoice.merge.ItemEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 标准配置表。管理员可以通过此标准配置表改变系统的某个边缘功能
 */
public class ErStdConfig {

    /**
     * Cache region under which each config key's value, or the NULL marker, is stored.
     */
    private static final String REGION = "er_stdconfig";

    /**
     * Name of a config key, usable with get or the typed readers.
     */
    public static final String REPAYMENTBILL_RELATE_CASRECBILL = "repaymentbill_relate_casrecbill";

    /**
     * Returns the stored text for key, or null when the row is missing or its value is blank, so
     * the result is either null or non-blank text. A cached "NULL" (compared ignoring case)
     * returns null at once, so an absent key is queried once and then answered from the cache. It
     * also means a stored value spelled NULL in any case reads as null.
     */
    public static String get(String key) {

        String value = ErCacheUtils.get(REGION, key, String.class);

        if (StringUtils.equalsIgnoreCase(value, "NULL")) {
            return null;
        } else if (StringUtils.isNotBlank(value)) {
            return value;
        } else {

            //没有缓存，则从数据库中读取
            DynamicObject queryOne = QueryServiceHelper.queryOne("er_stdconfig", "value", new QFilter[]{new QFilter("key", "=", key)});
            if (queryOne == null) {
                // Remember the miss as the NULL marker so later calls skip the query.
                ErCacheUtils.put(REGION, key, "NULL");
                return null;
            } else {
                value = queryOne.getString("value");
                // Whitespace-only values count as unset and are cached as the marker too.
                if (value == null || value.trim().equals("")) {
                    ErCacheUtils.put(REGION, key, "NULL");
                    return null;
                } else {
                    ErCacheUtils.put(REGION, key, value);
                    return value;
                }
            }
        }
    }

    /**
     * Writes a new value for an existing key and refreshes the cache, but only when isUnitTest
     * holds; otherwise it returns without doing anything. A key with no row is not created.
     */
    public static void set(String key, String value) {
        if (!isUnitTest()) {
            return;
        }
        DynamicObject[] configs = BusinessDataServiceHelper.load("er_stdconfig", "value",
                (new QFilter("key", "=", key)).toArray());
        if (configs.length > 0) {
            configs[0].set("value", value);
            SaveServiceHelper.save(configs);
            // Updating the cache after the save stops get from returning the previously cached
            // value.
            ErCacheUtils.put(REGION, key, value);
        }

    }

    /**
     * True only when the value is "true" ignoring case (Boolean.parseBoolean); a missing key or
     * any other text gives false.
     */
    public static boolean getBoolean(String key) {
        String value = get(key);
        if (value == null) return false;
        return Boolean.parseBoolean(value);
    }

    /**
     * 是否运行在开发环境 intranet成员 为true
     */
    public static boolean isDev() {
        return getBoolean("intranet");
    }

    /**
     * 是否运行在自动化测试环境. false = 不是自动化测试环境
     */
    public static boolean isUnitTest() {
        // Both conditions must hold: the thread's outermost frame is in the unit-test package, and
        // disableUnitTest is not true. Setting that key therefore turns off test-only behaviour
        // such as set.
        return ErStdConfig._isUnitTest() && !ErStdConfig.getBoolean("disableUnitTest");
    }

    private static boolean _isUnitTest() {
        // The last stack element is the outermost frame of the current thread; its toString begins
        // with the declaring class name, so this checks whether that class lives under
        // kd.bos.unittest.
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        String rootTrace = stackTraces[stackTraces.length - 1].toString();
        return rootTrace.indexOf("kd.bos.unittest") == 0;
    }

    /**
     * 是否运行在生产环境
     */
    public static boolean isProduct() {
        // Blank means production; otherwise only "true" (any case) marks non-production, e.g.
        // "yes" still counts as production.
        String notProduct = get("invoicecloud.not_prod");
        if (StringUtils.isBlank(notProduct)) {
            return true; // 默认为生产环境
        }
        return !Boolean.parseBoolean(notProduct);
    }

    /**
     * 报销单行项目数量查询参数，默认1100
     */
    public static String gridParam() {

        // Returned as text; a configured value is trimmed but not checked to be numeric.
        String defaultGridParam = "1100";
        String result = get("invoicecloud.gridParam");
        if (result != null) {
            return result.trim();
        }
        return defaultGridParam;
    }

    /**
     * Defaults to true when unset; any set value other than "true" (any case) gives false.
     */
    public static boolean isMergedWhenSpecialInvoice() {
        String isMerged = get("invoicecloud.specialinvoicemerge");
        if (StringUtils.isBlank(isMerged)) {
            return true;
        }
        return Boolean.parseBoolean(isMerged);
    }

    /**
     * Same rule as isMergedWhenSpecialInvoice: unset means true.
     */
    public static boolean isMergeNegtiveInvoiceItem() {
        String isMergeNegtiveItem = get("invoicecloud.mergenegtiveinvoiceitem");
        if (StringUtils.isBlank(isMergeNegtiveItem)) {
            return true;
        }
        return Boolean.parseBoolean(isMergeNegtiveItem);
    }

    /**
     * Same rule again: unset means true, otherwise Boolean.parseBoolean.
     */
    public static boolean isMergedWhenAirplaneInvoice() {
        String isMerged = get("invoicecloud.airplaneinvoicemerge");
        if (StringUtils.isBlank(isMerged)) {
            return true;
        }
        return Boolean.parseBoolean(isMerged);
    }

    /**
     * 判断当前公司是否支持多报账人
     */
    public static boolean isCompanyMultiReimburser() {
        return isValueTrue("scope_of_multi_reimburser", false);
    }

    /**
     * Recognises only "0" and "1"; blank or any other text, e.g. "true", yields defaultValue.
     */
    public static boolean isValueTrue(String key, boolean defaultValue) {
        String value = get(key);
        if (StringUtils.isBlank(value)) return defaultValue;
        if ("0".equalsIgnoreCase(value)) {
            return false;
        } else if ("1".equalsIgnoreCase(value)) {
            return true;
        }
        return defaultValue;
    }

    /**
     * @param defaultValue 默认值
     */
    public static int getIntValue(String key, int defaultValue) {
        // The value is not trimmed, so " 5" or non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        String intValue = get(key);
        if (StringUtils.isBlank(intValue)) {
            return defaultValue;
        }
        return Integer.parseInt(intValue);
    }

    /**
     * 是否接收发票云影像信息
     */
    public static boolean isImageNotify() {
        // Only the exact lower-case text "true" enables this; "TRUE" gives false, unlike
        // getBoolean.
        String imageNotify = get("invoicecloud.imageNotify");
        if (StringUtils.equals("true", imageNotify)) {
            return true;
        }
        return false;
    }

    public static String isHttpOfPC() {
        String httpOfPC = get("invoicecloud.httpOfPC");
        if (StringUtils.isBlank(httpOfPC) ||
                !StringUtils.equals(httpOfPC, "http://")) {
            return "https://";
        }
        return httpOfPC;

    }

    /**
     * 查询发票接口
     */
    public static String queryInvoic() {
        return get("invoicecloud.queryInvoice");
    }

    public static boolean isShowInvoiceInH5() {
        String isShowInvoiceInH5Str = get("invoicecloud.isShowInvoiceInH5");
        if (StringUtils.isBlank(isShowInvoiceInH5Str)) {
            return false;
        }
        return Boolean.parseBoolean(isShowInvoiceInH5Str);
    }

    /**
     * 获取发票云请求API域名
     */
    public static String getInvoiceCloudApiDomain() {
        // Picks the production or test domain key according to isProduct; the result is null if
        // that key is unset.
        if (isProduct()) {
            return get("invoicecloud.domain_prod");
        } else {
            return get("invoicecloud.domain_test");
        }
    }

    /**
     * Delegates to AllInvoiceUrl instead of reading this table.
     */
    public static String getEventCodeUrl() {
        return AllInvoiceUrl.eventCodeUrl();
    }

    public static String getInvoiceMobH5Domain() {
        if (isProduct()) {
            return get("invoicecloud.prod.mobh5.domain");
        } else {
            return get("invoicecloud.test.mobh5.domain");
        }
    }

    public static String getShowInvoiceListInMobH5Url() {
        // Builds protocol + mobile H5 domain + relative list path; the protocol comes from
        // getInvoiceIframeUrlProtocal, not isHttpOfPC.
        String domain = ErStdConfig.getInvoiceMobH5Domain();
        String relativeUrl = get("invoicecloud.mobh5.invoicelisturl");
        return getInvoiceIframeUrlProtocal() + domain + relativeUrl;
    }

    public static String getShowAllInvoiceListInMobH4Url() {
        // Same composition as getShowInvoiceListInMobH5Url, with the all-invoice list path.
        String domain = ErStdConfig.getInvoiceMobH5Domain();
        String relativeUrl = get("invoicecloud.mobh5.allinvoicelisturl");
        return getInvoiceIframeUrlProtocal() + domain + relativeUrl;
    }


    /**
     * 获取预算扩展影响因子配置，未配置时返回空串
     */
    public static String getBudgetPropExt() {
        String budgetPropExt = get("budget_prop_ext");
        if (StringUtils.isBlank(budgetPropExt)) {
            return "";
        }
        return budgetPropExt;
    }

    /**
     * 解绑授权码
     */
    public static String getInvoiceUnbindAuthCode() {
        // Production and test use different keys here; getInvoiceUnbind below follows the same
        // split.
        if (isProduct()) {
            return get("invoicecloud_auth_code");
        } else {
            return get("invoicecloud_auth_code_test");
        }
    }

    public static String getInvoiceUnbind() {
        if (isProduct()) {
            return get("invoicecloud_unbind_src");
        } else {
            return get("invoicecloud_unbind_src_test");
        }
    }


    /**
     * 进项税额是否能从 费用项目 取出
     */
    public static boolean getInvoiceCloudDeductible() {
        String app = get("invoicecloud.Deductible");
        if (StringUtils.equals(app, "true")) {
            return true;
        }
        return false;
    }


    /**
     * 获取默认费用项目
     */
    public static Long getInvoiceCloudOtherCharges(ItemEnum itemEnum) {
        // The value is the number of the default item; blank or "false" skips the lookup. It is
        // matched against itemEnum's number field in itemEnum's entity, limited to enabled rows,
        // and the id of the first match is returned; no match gives null.
        String app = get("invoicecloud.othercharges");
        if (StringUtils.isNotBlank(app) && !StringUtils.equals(app, "false")) {
            QFilter qf1 = new QFilter(itemEnum.getNumberName(), "=", app);
            QFilter qf2 = new QFilter("enable", "=", "1");
            DynamicObjectCollection dc = QueryServiceHelper.query(itemEnum.getEntityName(), "id", new QFilter[]{qf1, qf2});
            if (dc.size() > 0) {
                DynamicObject dobj = dc.get(0);
                return dobj.getLong("id");
            }
        }

        return null;
    }

    public static String getApp() {
        String appNumber = get("invoicecloud.app");
        // Falls back to a fixed built-in app number when unset.
        return StringUtils.defaultIfBlank(appNumber, "yunzhijia");
    }

    public static String getImportInvoiceUrlInMobH5() {
        // Import URLs use the API domain from getInvoiceCloudApiDomain, not the mobile H5 domain
        // used by the list URLs.
        String domain = ErStdConfig.getInvoiceCloudApiDomain();
        return getInvoiceIframeUrlProtocal() + domain + get("invoicecloud.mobh5.importinvoice");
    }

    public static String getImportInvoiceFromInvoicePackage() {

        String domain = ErStdConfig.getInvoiceCloudApiDomain();
        return getInvoiceIframeUrlProtocal() + domain + get("invoicecloud.mobh5.invoicePackage");
    }

    public static boolean getIncludeSubCompanyForReimburseAmount() {
        String includeSubCompany = get("er_reimburseamount.includeSubCompany");
        if (StringUtils.isBlank(includeSubCompany)) {
            return false;
        }
        return Boolean.parseBoolean(includeSubCompany);
    }

    @Deprecated
    public static String getInvoiceValidateUrl() {
        String domain = ErStdConfig.getInvoiceCloudApiDomain();
        return "https://" + domain + get("invoicecloud.validate.url");
    }

    /**
     * Immutable width and height pair for the import-invoice page.
     */
    public static class PageSize {
        private final int width;
        private final int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public PageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Used when invoicecloud.importinvoice.pagesize is unset: 800 wide, 530 high.
     */
    public static final PageSize DEFAULT_IMPORT_INVOICE_PAGESIZE = new PageSize(800, 530);

    public static PageSize getImportInvoicePageSize() {
        String pageSize = get("invoicecloud.importinvoice.pagesize");
        if (StringUtils.isBlank(pageSize)) {
            return DEFAULT_IMPORT_INVOICE_PAGESIZE;
        }
        if (pageSize == null) {
            return new PageSize(0, 0);
        }
        // Expects "width,height", e.g. "900, 600" gives 900 by 600 after trimming each part. A
        // value without a comma throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] pageSizeParam = pageSize.split(",");
        return new PageSize(Integer.parseInt(pageSizeParam[0].trim()), Integer.parseInt(pageSizeParam[1].trim()));

    }

    /**
     * 无关联费用发票是否必录报账依据
     */
    public static boolean getInvoiceMustWithExpense() {

        // Only the exact text "false" turns the requirement off; unset or anything else keeps it
        // on.
        String value = get("invoiceinfo.without.expenseitem.must");
        if (StringUtils.equals(value, "false")) {
            return false;
        }
        return true;

    }

    /**
     * 获取发票关联费用项目的影响因子
     */
    public static String getInvoiceRelationItemFactor() {
        return get("invoice.relation.item.factor");
    }


    /**
     * 从标准配置表中读取HttpProxy配置, 格式: hostname:port
     */
    public static ProxyAddr getHttpProxy() {
        // Returns null when unset; otherwise expects exactly one colon, e.g. "proxyhost:8080"
        // becomes hostname proxyhost, port 8080. Any other number of colon-separated parts throws
        // a RuntimeException with a localised message, and a non-numeric port throws
        // NumberFormatException.
        String httpProxy = get("httpProxy");
        if (httpProxy == null || httpProxy.trim().equals("")) {
            return null;
        } else {
            String[] values = httpProxy.trim().split(":");
            if (values.length != 2) {
                throw new RuntimeException(ResManager.loadKDString("er_stdconfig后台表中, httpProxy参数格式不对, 应当为: hostname:port",
                        "ErStdConfig_0", "fi-er-business", new Object[0]));
            }
            ProxyAddr proxyAddr = new ProxyAddr(values[0], Integer.parseInt(values[1]));
            return proxyAddr;
        }
    }

    /**
     * Hostname and port parsed from the httpProxy setting.
     */
    public static class ProxyAddr {
        public final String hostname;
        public final int port;

        public ProxyAddr(String hostname, int port) {
            this.hostname = hostname;
            this.port = port;
        }
    }

    /**
     * 关联发票时是否要求发票类型一致，默认不要求
     */
    public static boolean isMustSameInvoiceTypeInRelatingInvoice() {

        // Unset means not required; otherwise Boolean.parseBoolean.
        String isMustSameTypeStr = get("invoicecloud.isMustSameInvoiceTypeInRelatingInvoice");
        if (StringUtils.isBlank(isMustSameTypeStr)) {
            return false;
        }
        return Boolean.parseBoolean(isMustSameTypeStr);
    }

    public static List<String> getBillLockAppId() {
        List<String> appIds = new ArrayList<>(2);
        String billlockappid = get("billlockappid");
        if (StringUtils.isNotBlank(billlockappid)) {
            // Splits on either an ASCII comma or a full-width comma and trims each piece, e.g. "a,
            // b，c" gives [a, b, c]; an unset key yields an empty list.
            String[] appIdStrs = billlockappid.split(",|，");
            for (String appIdStr : appIdStrs) {
                appIds.add(appIdStr.trim());
            }
            return appIds;
        }
        return appIds;
    }

    public static boolean isEnableGridStyleInTripReimMob() {
        // Reads the current user's trip reimbursement type through SystemParamterUtil, not this
        // table; true only for "grid".
        return StringUtils.equals(SystemParamterUtil.getTripReimburseTypeByCurrentUser(), "grid");
    }

    /**
     * 配额维度为0时，是否控制
     */
    public static boolean quotaZeroIsCtrl() {
        // True only when the key is exactly "false"; unset or any other value returns false, so
        // the result runs opposite to the key's text.
        String style = get("reimctl.quotaIsZero.noCtrl");
        return StringUtils.equals(style, "false") ? true : false;
    }

    public static boolean isSetInvoiceStatusUnusedWhenUnsubmit() {
        // Unset defaults to true; a set value is true only for "true" in any case.
        String isSetStr = get("invoicecloud.isSetInvoiceStatusUnusedWhenUnsubmit");
        if (StringUtils.isNotBlank(isSetStr)) {
            return Boolean.parseBoolean(isSetStr);
        }
        return true;
    }

    public static BigDecimal taxDifferenceClear() {
        String isTaxDifferenceValidate = get("invoice.tax.difference.clear");
        // No default: the key must hold a decimal literal, since its text goes straight into the
        // BigDecimal constructor.
        return new BigDecimal(isTaxDifferenceValidate);
    }

    public static boolean isTaxDifferenceValidate() {
        String isTaxDifferenceValidate = get("invoice.tax.difference");
        // Only the exact lower-case "true" enables validation.
        if (StringUtils.equals("true", isTaxDifferenceValidate)) {
            return true;
        }
        return false;
    }

    public static String taxShareType() {
        // Defaults to "1" when unset; other values are returned unchecked.
        String taxShareType = get("invoicecloud.tax.distribution");
        if (StringUtils.isBlank(taxShareType)) {
            return "1";
        }
        return taxShareType;
    }

    public static boolean standardQuotaQuery() {
        // Enabled unless the value is exactly "false".
        String standardQuotaQuery = get("Standardquotaquery");
        if (StringUtils.equals("false", standardQuotaQuery)) {
            return false;
        }
        return true;
    }

    public static String getDockingMode() {
        String dockingMode = get("invoicecloud.mobh5.dockingMode");
        // Unset gives the text "false"; otherwise the trimmed value is returned as text.
        if (dockingMode == null || StringUtils.isBlank(dockingMode)) {
            return "false";
        } else {
            return dockingMode.trim();
        }
    }

    public static String includeWechatCardInInvoicePackage() {
        String includeWechatCard = get("invoicecloud.mobh5.wechatCard");
        // Same rule as getDockingMode: unset gives "false", else the trimmed text.
        if (includeWechatCard == null || StringUtils.isNotBlank(includeWechatCard) == false) {
            return "false";
        } else {
            return includeWechatCard.trim();
        }
    }

    public static String getRecordPoolDrawFilter() {
        String value = get("record.pool.draw.filter");
        // Only "1" and "2" pass through; anything else, including unset, becomes "0".
        if (StringUtils.equals(value, "1") || StringUtils.equals(value, "2")) {
            return value;
        }
        return "0";
    }

    public static String getInvoiceIframeUrlProtocal() {
        String protocol = get("invoicecloud.httpOfIframUrl");
        protocol = StringUtils.defaultIfBlank(protocol, "https://");
        return protocol.trim();
    }

    public static Boolean isInvokeMiniProgramInImportInvoice() {
        // Unset means Boolean.TRUE; otherwise Boolean.valueOf of the trimmed text, so only "true"
        // in any case gives TRUE.
        String invokeMiniStr = get("invokeMiniProgram");
        if (invokeMiniStr == null || StringUtils.isBlank(invokeMiniStr)) {
            return Boolean.TRUE;
        } else {
            return Boolean.valueOf(invokeMiniStr.trim());
        }
    }

    public static String getExtTripReimFormId(String formId) {
        // The form id itself is the config key: a row for it swaps in another form id, and without
        // one the original id is returned.
        String extFormId = ErStdConfig.get(formId);
        if (StringUtils.isBlank(extFormId)) {
            return formId;
        } else {
            return extFormId;
        }
    }

    public static String getDeductibleOfTaxPayerType() {
        // Defaults to "all" when unset.
        String deductibleOfTaxPayerType = get("deductible.of.tax.payer.type");
        if (StringUtils.isBlank(deductibleOfTaxPayerType)) {
            return "all";
        } else {
            return deductibleOfTaxPayerType;
        }
    }

    public static BigDecimal getAccentryDiffRange() {
        String getAccentryDiffRange = get("accentryDiffRange");
        // Like taxDifferenceClear, the key must hold a valid decimal literal.
        return new BigDecimal(getAccentryDiffRange);
    }

    public static Integer getPostBackTeype() {
        String postBackTeype = get("invoice.postback.offsetamount");
        // Only "1" and "3" are parsed; unset or any other value gives 2.
        if (StringUtils.equals(postBackTeype, "3") || StringUtils.equals(postBackTeype, "1")) {
            return Integer.parseInt(postBackTeype);
        }
        return 2;
    }

    public static String getApproveTaxFormulaType() {
        return get("approvetax.formula");
    }

    public static String getInvoiceZeroAmountCreateItem() {
        String invoiceZeroAmountCreateItem = get("invoice.zeroamount.createitem");
        // Only "1" passes through; everything else becomes "0".
        if (StringUtils.equals(invoiceZeroAmountCreateItem, "1")) {
            return invoiceZeroAmountCreateItem;
        }
        return "0";
    }

    public static boolean getShowImportInvoiceDataSimulatorPC() {
        String invoiceShowSimulator = get("invoice.show.simulator.pc");
        // Exact lower-case "true" turns the PC simulator on; getShowImportInvoiceDataSimulatorMOB
        // applies the same rule to its own key.
        if (StringUtils.equals("true", invoiceShowSimulator)) {
            return true;
        }
        return false;
    }

    public static boolean getShowImportInvoiceDataSimulatorMOB() {
        String invoiceShowSimulator = get("invoice.show.simulator.mob");
        if (StringUtils.equals("true", invoiceShowSimulator)) {
            return true;
        }
        return false;
    }

    public static boolean getIsCoverAuditForReimburseAmount() {
        // Unset means false; otherwise Boolean.parseBoolean.
        String iscover = get("er_reimburseamount.iscover");
        if (StringUtils.isBlank(iscover)) {
            return false;
        }
        return Boolean.parseBoolean(iscover);
    }

    public static int getNumCopyAccountEntry() {
        // Defaults to 1 when unset; the value is parsed without trimming, so non-numeric text
        // throws NumberFormatException.
        String copyNum = get("iscopyaccountentry");
        if (StringUtils.isBlank(copyNum)) {
            return 1;
        }
        return Integer.parseInt(copyNum);

    }
}
