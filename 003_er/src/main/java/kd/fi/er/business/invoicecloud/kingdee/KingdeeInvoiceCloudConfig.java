/*
 * Resolves invoice cloud settings for the expense module from two sources: environment-level
 * values in ErStdConfig, and per-company configuration records of the er_bd_kdinvoicecloudcfg
 * entity. URL getters read the invoicecloud.not_prod flag on every call and pick the test or
 * production key. Company lookups go through getInvoiceConfigPattern(), which chooses
 * organisation-based or group-based resolution from invoicecloud.configpattern. The tax-number
 * overloads query enabled records directly and turn the loaded record into an InvoiceCloudCfgBO.
 * The flag helpers map string codes on that BO to booleans, each with its own default when no
 * configuration exists.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.ErCacheUtils;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.business.utils.ErStdConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * @filename KingdeeInvoiceCloudConfig.java
 * @description 金蝶发票云配置定义
 */
public class KingdeeInvoiceCloudConfig {

	public static final String METADATA_NUMBER = "er_bd_kdinvoicecloudcfg";
	
	private KingdeeInvoiceCloudConfig(){}
	
	/**
	 * Picks the test domain when invoicecloud.not_prod is true, otherwise the production domain;
	 * the flag is read on every call, not cached here.
	 */
	public static String getDomain() {
		boolean not_prod = ErStdConfig.getBoolean("invoicecloud.not_prod");
		return not_prod ? ErStdConfig.get("invoicecloud.domain_test") : ErStdConfig.get("invoicecloud.domain_prod");
	}
	
	@Deprecated
	public static String getClientId(String taxRegNum){
		InvoiceCloudCfgBO config = getConfig(taxRegNum);
		if(config == null){
			return null;
		}
		return config.getClientId();
	}
	
	@Deprecated
	public static String getClientSecret(String taxRegNum){
		InvoiceCloudCfgBO config = getConfig(taxRegNum);
		if(config == null){
			return null;
		}
		return config.getClientSecret();
	}
	
	@Deprecated
	public static String getEncryptKey(String taxRegNum){
		InvoiceCloudCfgBO config = getConfig(taxRegNum);
		if(config == null){
			return null;
		}
		return config.getEncryptKey();
	}
	
	@Deprecated
	public static String getTicketParam(String taxRegNum){
		InvoiceCloudCfgBO config = getConfig(taxRegNum);
		if(config == null){
			return null;
		}
		
		return config.genTicketParam();
	}

	@Deprecated
	public static boolean reimed_ci(String taxRegNum){
		InvoiceCloudCfgBO config = getConfig(taxRegNum);
		if(config == null){
			return false;
		}
		return config.getReimedCi();
	}
	
	/**
	 * Returns a Boolean rather than a boolean so callers can tell "no configuration for this
	 * company" (null) from an explicit false.
	 */
	public static Boolean reimed_ci(Long companyId) {
		InvoiceCloudCfgBO config = getConfig(companyId);
		if(config == null){
			return null;
		}
		return config.getReimedCi();
	}
	
	public static String getCompanyNameBy(Long companyId) {
		InvoiceCloudCfgBO config = getConfig(companyId);
		if(config == null){
			return null;
		}
		return config.getFirmname();
	}
	
	/**
	 * Needs a record that matches the tax number and has enable set to true; when none is found it
	 * throws a localized KDBizException naming the tax number instead of returning null.
	 */
	@Deprecated
	public static InvoiceCloudCfgBO getConfig(String taxRegNum){
		QFilter[] filters = {
				new QFilter("taxregnum", "=", taxRegNum),
				new QFilter("enable", "=", true),
		};
		DynamicObject config = BusinessDataServiceHelper.loadSingleFromCache(METADATA_NUMBER, filters);
		if(config == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("企业税号【%s】的发票云配置不存在或未启用，请检查！","KingdeeInvoiceCloudConfig_0","fi-er-business", new Object[0]), taxRegNum));
		}
		
		InvoiceCloudCfgBO invoiceCloudCfgBO = ErCacheUtils.transferInvoiceCfgDyoToInvoiceCloudCfgBO(config);
		return invoiceCloudCfgBO;
	}
	
	/**
	 * A null company id short-circuits to null; otherwise the lookup is delegated to whichever
	 * pattern getInvoiceConfigPattern() selects at call time.
	 */
	public static InvoiceCloudCfgBO getConfig(Long companyId) {
		if(companyId == null) return null;
		
		return getInvoiceConfigPattern().getConfig(companyId);
	}
	
	public static boolean checkHttpsCertificate(){
		// A missing key means the certificate is checked; any value other than "true" (ignoring case)
		// gives false.
		String value = ErStdConfig.get("invoicecloud.check_https_certificate");
		if(value == null){
			return true;
		}
		return Boolean.parseBoolean(value);
	}
	
	// 新式PC发票链接
	public static String getInvoiceURL_PC(){
		boolean not_prod = ErStdConfig.getBoolean("invoicecloud.not_prod");
		return not_prod ? ErStdConfig.get("invoicecloud.pc_vurl_test") : ErStdConfig.get("invoicecloud.pc_vurl_prod");
	}
	
	// 新式mobile发票链接
	public static String getInvoiceURL_mobile(){
		return getInvoiceSelectURL_mobile();
	}
	
	// 非消失式PC发票链接
	public static String getInvoiceListURL_PC(){
		boolean not_prod = ErStdConfig.getBoolean("invoicecloud.not_prod");
		return not_prod ? ErStdConfig.get("invoicecloud.pc_vlisturl_test") : ErStdConfig.get("invoicecloud.pc_vlisturl_prod");
	}
	
	// 非消失式mobile发票链接
	public static String getInvoiceListURL_mobile(){
		return getInvoiceSelectURL_mobile();
	}
	
	// 消失式PC发票链接
	public static String getInvoiceSelectURL_PC(){
		boolean not_prod = ErStdConfig.getBoolean("invoicecloud.not_prod");
		return not_prod ? ErStdConfig.get("invoicecloud.pc_surl_test") : ErStdConfig.get("invoicecloud.pc_surl_prod");
	}
	
	// 新发票消失式PC发票链接
	public static String getNewInvoiceSelectURL_PC(){
		boolean not_prod = ErStdConfig.getBoolean("invoicecloud.not_prod");
		return not_prod ? ErStdConfig.get("invoicecloud.new_pc_surl_test") : ErStdConfig.get("invoicecloud.new_pc_surl_prod");
	}
	
	// 新发票消失式PC发票链接 地址开关
	public static boolean enableNewInvoiceSelectURL_PC() {
		return ErStdConfig.getBoolean("invoicecloud.enable_new_pc_surl");
	}
	
	// mobile发票链接
	public static String getInvoiceSelectURL_mobile(){
		boolean not_prod = ErStdConfig.getBoolean("invoicecloud.not_prod");
		return not_prod ? ErStdConfig.get("invoicecloud.mobile_surl_test") : ErStdConfig.get("invoicecloud.mobile_surl_prod");
	}

    //获取查询发票附件信息接口地址
    public static String getInvoiceAttachmentAPIURL(){
        boolean notProd = ErStdConfig.getBoolean("invoicecloud.not_prod");
        return notProd ? ErStdConfig.get("invoicecloud.attachmentapi_test") : ErStdConfig.get("invoicecloud.attachmentapi_prod");
    }
    //配置是否同步发票云附件到单据
    public static boolean syncInvoiceAttachmentToBill(){
        return ErStdConfig.getBoolean("invoicecloud.syncattachmenttobill");
    }
	
	/**
	 * Runs an existence query with the same tax-number-and-enabled filter as getConfig(String), so
	 * it returns false rather than throwing when nothing matches.
	 */
	@Deprecated
	public static boolean isEnabled(String taxRegNum){
		QFilter[] filters = {
			new QFilter("taxregnum", "=", taxRegNum),
			new QFilter("enable", "=", true),
		};
		return QueryServiceHelper.exists(METADATA_NUMBER, filters);
	}

	/**
	 * True whenever the selected pattern yields a configuration for the organisation.
	 */
	public static boolean isEnabled(long orgid){
		return getConfig(Long.valueOf(orgid)) != null;
	}

	/**
	 * If the configuration lookup throws KDBizException, the exception is swallowed and null is
	 * returned, the same as when no configuration exists.
	 */
	public static String getTaxRegNum(long orgId) {
		InvoiceCloudCfgBO config = null;
		try {
			config = getConfig(Long.valueOf(orgId));
		} catch (KDBizException e) {
			config = null;
		}
		if(config != null) {
			return config.getTaxRegnum();
		}
		return null;
	}
	
	/**
	 * Reads only the sumexpnull column of the enabled record for the organisation; with no
	 * matching record the result is false.
	 */
	@Deprecated
	public static boolean sumExpNull(long orgid){
		QFilter[] filters = {
				new QFilter("org.id", "=", orgid),
				new QFilter("enable", "=", true),
		};
		
		DynamicObject obj = QueryServiceHelper.queryOne(METADATA_NUMBER, "sumexpnull", filters);
		if(obj == null)
			return false;
		return obj.getBoolean("sumexpnull");
	}

	// 获取发票云修改发票页面链接
	public static String getEditInvoiceUrlPc() {
		return AllInvoiceUrl.getEditInvoiceUrlPc();
	}
	
	/**
	 * Only the value "2", after trimming, selects groupPattern; null, empty or any other value
	 * falls back to orgPattern. For example, " 2 " gives groupPattern and "1" gives orgPattern.
	 */
	public static InvoiceConfigPattern getInvoiceConfigPattern() {
		String result = ErStdConfig.get("invoicecloud.configpattern");
		if(StringUtils.isNotEmpty(result) && StringUtils.equals(result.trim() , "2")) {
			return InvoiceConfigPattern.groupPattern;
		}
		return InvoiceConfigPattern.orgPattern;
	}
	
	/**
	 * A missing or blank value means disabled; otherwise the trimmed text is parsed, so "TRUE "
	 * gives true and anything other than "true" (ignoring case) gives false.
	 */
	public static boolean isEnableXhInvoiceCloud() {
		String enable = ErStdConfig.get("invoicecloud.invoicecloudxh");
		if(enable == null || StringUtils.isBlank(enable)) {
			return false;
		} else {
			return Boolean.parseBoolean(enable.trim());
		}
	}
	
    /** 是否开启发票云小号、进销存小号分组 在移动中的 验证处理，当前固定开启 */
    public static boolean isEnableXhInvoiceCloudInMob() {
        boolean isEnable = true;
        return isEnable;
    }
    
	/**
	 * Defaults to true (deductible) when the company id or its configuration is missing; only the
	 * code "0" yields false.
	 */
	public static boolean getDeductibleOfTaxPayer(Long companyId) {
		if(companyId == null) {
			return true;
		}
		InvoiceCloudCfgBO cfgBO = getInvoiceConfigPattern().getConfig(companyId);
		if(cfgBO == null) {
			return true;
		} else {
			if(StringUtils.equals(cfgBO.getDeductibleoftaxpayer(), "0")) {
				return false;
			}else {
				return true;
			}
		}
	}
	
	/**
	 * Unlike the deductible flag, this defaults to false, and only the code "1" turns it on.
	 */
	public static boolean isNonoffsetComputOutAount(Long companyId) {
		if(companyId == null) {
			return false;
		}
		InvoiceCloudCfgBO cfgBO = getInvoiceConfigPattern().getConfig(companyId);
		if(cfgBO == null) {
			return false;
		} else {
			if(StringUtils.equals(cfgBO.getNonOffsetComputOutAount(), "1")) {
				return true;
			}else {
				return false;
			}
		}
	}
	
	/**
	 * Same mapping as isNonoffsetComputOutAount: false without a company id or configuration, true
	 * only for the code "1".
	 */
	public static boolean isNonOffsetImportTaxAmout(Long companyId) {
		if(companyId == null) {
			return false;
		}
		InvoiceCloudCfgBO cfgBO = getInvoiceConfigPattern().getConfig(companyId);
		if(cfgBO == null) {
			return false;
		} else {
			if(StringUtils.equals(cfgBO.getNonOffsetImportTaxAmout(), "1")) {
				return true;
			}else {
				return false;
			}
		}
	}
	
	/**
	 * False without a company id or configuration; only the code "1" makes offsets come from the
	 * invoice alone.
	 */
	public static boolean isOffsetOnlyFromInvoice(Long companyId) {
		if(companyId == null) {
			return false;
		}
		InvoiceCloudCfgBO cfgBO = getInvoiceConfigPattern().getConfig(companyId);
		if(cfgBO == null) {
			return false;
		} else {
			if(StringUtils.equals(cfgBO.getOffsetOnlyFromInvoice(), "1")) {
				return true;
			}else {
				return false;
			}
		}
	}
}
