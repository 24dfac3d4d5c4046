/*
 * Wraps the "er" application cache and a form's page cache, and turns an invoice cloud
 * configuration record into an InvoiceCloudCfgBO. The put, get and remove methods for the
 * application cache all build the same composite key, so a value is found only when the same
 * region and key are passed to each call. The page cache methods store values as fastjson strings
 * and parse them back into the requested class on read.
 */
package kd.fi.er.business.invoicecloud.cache.model;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.IPageCache;

import org.apache.commons.lang3.StringUtils;

/**
 * 增值税发票云：缓存工具类
 */
public class ErCacheUtils {

    /**
     * Separator between region and key in application cache entries; for example, region "cfg"
     * with key "100" is stored as "cfg::100".
     */
    public static final String KEY_APLIT = "::";

    public static void put(String region, String key, Object value) {
        // The third argument, 3600, is the entry's timeout passed to AppCache.
        AppCache.get("er").put(region + KEY_APLIT + key, value, 3600);
    }

    public static <T> T get(String region, String key, Class<T> tClass) {
        return AppCache.get("er").get(region + KEY_APLIT + key, tClass);
    }

    public static void remove(String region, String key) {
        AppCache.get("er").remove(region + KEY_APLIT + key);
    }

    /**
     *  将DynamicObject转化为InvoiceCloudCfgBO
     */
    public static InvoiceCloudCfgBO transferInvoiceCfgDyoToInvoiceCloudCfgBO(DynamicObject config) {
        // A null record yields null rather than an empty BO.
        if (config == null) {
            return null;
        }
        InvoiceCloudCfgBO invoiceCloudCfgBO = new InvoiceCloudCfgBO();
        invoiceCloudCfgBO.setTaxRegnum(config.getString("taxregnum"));
        invoiceCloudCfgBO.setClientId(config.getString("client_id"));
        invoiceCloudCfgBO.setClientSecret(config.getString("client_secret"));
        invoiceCloudCfgBO.setEncryptKey(config.getString("encrypt_key"));
        invoiceCloudCfgBO.setReimedCi(config.getBoolean("reimed_ci"));
        invoiceCloudCfgBO.setNameNotMatchCi(config.getBoolean("namenotmatch_ci"));
        invoiceCloudCfgBO.setTaxNumNotMatchCi(config.getBoolean("taxnumnotmatch_ci"));
        invoiceCloudCfgBO.setCheckNotPassCi(config.getBoolean("checknotpass_ci"));
        invoiceCloudCfgBO.setBuyerNameLessEqual5Ci(config.getBoolean("buyernamele5_ci"));
        invoiceCloudCfgBO.setFirmname(config.getString("firmname"));
        // Reads the field only when the record's entity type declares it; otherwise the BO value
        // stays null.
        if(config.getDynamicObjectType().getProperty("deductibleoftaxpayer") != null) {
            invoiceCloudCfgBO.setDeductibleoftaxpayer(config.getString("deductibleoftaxpayer"));
        }

        // The existence of this one property decides whether all three offset fields are read; the
        // other two are not checked on their own.
        if(config.getDynamicObjectType().getProperty("nonoffsetcomputoutaount") != null) {
            //不进行纳税人勾选抵扣的发票
            invoiceCloudCfgBO.setNonOffsetComputOutAount(config.getString("nonoffsetcomputoutaount"));

            //不进行进项税转出
            invoiceCloudCfgBO.setNonOffsetImportTaxAmout(config.getString("nonoffsetimporttaxamout"));

            //仅从发票云推送的供应商发票生成抵扣认证项目
            invoiceCloudCfgBO.setOffsetOnlyFromInvoice(config.getString("offsetonlyfrominvoice"));
        }

        return invoiceCloudCfgBO;
    }


    public static <T> void putValueToPageCache(IPageCache pageCache, String key, T value){
        // A null key or value skips the write and leaves any earlier entry in place.
        if(key==null || value == null){
            return;
        }
        pageCache.put(key,JSON.toJSONString(value));
    }

    public static <T> T getValueFromPageCache(IPageCache pageCache, String key, Class<T> valClass){
        if(key==null || valClass == null){
            return null;
        }
        String value = pageCache.get(key);
        // A missing or blank stored string returns null rather than being parsed.
        if(StringUtils.isNotBlank(value)){
            return JSON.parseObject(value, valClass);
        }
        return null;
    }

    public static void removeInPage(IPageCache pageCache, String key) {
        // A null key is ignored, so nothing is removed.
        if(key==null){
            return;
        }
        pageCache.remove(key);
    }
}
