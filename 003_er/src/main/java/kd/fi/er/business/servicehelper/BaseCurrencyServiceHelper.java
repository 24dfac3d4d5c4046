/*
 * Looks up currency records and the base currency and exchange-rate table for an org.
 * getBaseCurrencyId and getExrateTableId, each in a two-argument and a one-argument form, read the
 * keys baseCurrencyID and exchangeRateTableID from accounting info returned by
 * BaseDataServiceHelper. The two-argument forms first read the company's currency-source parameter
 * to choose between the company and the cost company. Each lookup returns null rather than
 * throwing when an id is null or no data is found.
 */
package kd.fi.er.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 本位币帮助类
 */
public class BaseCurrencyServiceHelper {

    private static Log logger = LogFactory.getLog(BaseCurrencyServiceHelper.class);

    /**
     * 获取人民币
     *
     * @return
     */
    public static DynamicObject getRMBCurrency() {
        DynamicObject currency = null;
        // Matches by the localised name for renminbi and loads only the id. If several rows match,
        // the first one returned is used; if none match, the method returns null.
        QFilter qFilter = new QFilter("name", "=", ResManager.loadKDString("人民币", "BaseCurrencyServiceHelper_0", "fi-er-business"));
        DynamicObject[] currencys = BusinessDataServiceHelper.load("bd_currency", "id", new QFilter[]{qFilter});
        if (currencys.length > 0) {
            currency = currencys[0];
        }
        return currency;
    }

    /**
     * 根据币别ID生成币别实体
     *
     * @param currencyId
     * @return
     */
    public static DynamicObject getCurrencyObjectById(Long currencyId) {

        // 币别id为空
        if (currencyId == null) {
            return null;
        }

        QFilter filter = new QFilter("id", "=", currencyId);
        String selectProperties = "id,number,name,amtprecision,priceprecision,sign,isshowsign";
        // 根据币别id 获取币别对象，币别对象中包含币别符号字段：sign
        Map<Object, DynamicObject> currencyMap = BusinessDataServiceHelper.loadFromCache("bd_currency", selectProperties,
                new QFilter[]{filter});
        // The cache map is keyed by the primary key, so lookup uses the same Long id. An id with
        // no row returns null.
        if (currencyMap.get(currencyId) != null) {
            return currencyMap.get(currencyId);
        }
        return null;
    }

    /**
     * 根据公司或费用承担公司取本位币
     */
    public static DynamicObject getBaseCurrencyObject(Object company, Object costCompany) {
        Long baseCurrencyId = getBaseCurrencyId(company, costCompany);
        return getCurrencyObjectById(baseCurrencyId);
    }

    public static Long getBaseCurrencyId(Object company, Object costCompany) {
        if (company == null) {
            return null;
        }
        //如果参数没有维护，应该返回空
        String currencySource = SystemParamterUtil.getCurrencySource(company);
        // Source "company" resolves through the company's accounting org. Source "costcompany"
        // passes the cost company's own pk straight to getBaseAccountingInfo. Any other value,
        // including an unset parameter, gives null.
        if (StringUtils.equals("company", currencySource)) {
            return getBaseCurrencyId(ErCommonUtils.getPk(company));
        } else if (StringUtils.equals("costcompany", currencySource)) {
            // If the source is costcompany but no cost company is given, the method returns null
            // rather than falling back to the company.
            if (costCompany != null) {
                Map<String, Long> currencyAndExrateTable = BaseDataServiceHelper.getBaseAccountingInfo(ErCommonUtils.getPk(costCompany));
                return currencyAndExrateTable != null && !currencyAndExrateTable.isEmpty() ?
                        currencyAndExrateTable.get("baseCurrencyID") : null;
            }
        }
        return null;
    }

    public static Long getExrateTableId(Object company, Object costCompany) {
        if (company == null) {
            return null;
        }

        // Starting from an empty map makes an unknown source or a missing cost company end in the
        // null return below.
        Map<String, Long> exchangeRateTableMap = new HashMap<>();

        String currencySource = SystemParamterUtil.getCurrencySource(company);
        if (StringUtils.equals("company", currencySource)) {
            exchangeRateTableMap = getBaseCurrencyAndExrateTable(ErCommonUtils.getPk(company));
        } else if (StringUtils.equals("costcompany", currencySource)) {
            if (costCompany != null) {
                exchangeRateTableMap = BaseDataServiceHelper.getBaseAccountingInfo(ErCommonUtils.getPk(costCompany));
            }
        }

        if (exchangeRateTableMap != null && !exchangeRateTableMap.isEmpty()) {
            return exchangeRateTableMap.get("exchangeRateTableID");
        }
        return null;
    }

    public static DynamicObject getBaseCurrencyObject(Long orgId) {

        if (orgId == null) {
            return null;
        }

        Long currencyId = getBaseCurrencyId(orgId);

        DynamicObject currencyObject = getCurrencyObjectById(currencyId);

        return currencyObject;

    }

    /**
     * @return java.lang.Long
     * @Description 根据组织orgId返回本位币id
     */
    public static Long getBaseCurrencyId(Long orgId) {
        if (orgId == null) {
            return null;
        }

        Map<String, Long> currency = getBaseCurrencyAndExrateTable(orgId);

        // A map that lacks the baseCurrencyID key gives null, the same as an empty or null map.
        if (currency != null && currency.size() >= 1 && currency.get("baseCurrencyID") != null) {
            Long currencyId = currency.get("baseCurrencyID");
            return currencyId;
        }
        return null;
    }

    public static Long getExrateTableId(Long orgId) {
        if (orgId == null) {
            return null;
        }

        Map<String, Long> exchangeRateTableMap = getBaseCurrencyAndExrateTable(orgId);

        if (exchangeRateTableMap != null && exchangeRateTableMap.size() >= 1
                && exchangeRateTableMap.get("exchangeRateTableID") != null) {
            Long exchangeRateTableId = exchangeRateTableMap.get("exchangeRateTableID");
            return exchangeRateTableId;
        }
        return null;
    }

    /**
     * 获取公司对应的本位币，汇率表
     *
     * @param companyId
     * @return
     */
    public static Map<String, Long> getBaseCurrencyAndExrateTable(Long companyId) {

        if (companyId == null) {
            return null;
        }

        // The company id is first mapped to its accounting org with the flag FALSE. A null or zero
        // result means no accounting org, and the method returns null.
        Long accountOrgId = CoreBaseBillServiceHelper.getAccountOrgId(companyId, Boolean.FALSE);
        if (accountOrgId == null || accountOrgId.compareTo(Long.valueOf("0")) == 0) {
            return null;
        }

        Map<String, Long> currencyAndExrateTable = BaseDataServiceHelper.getBaseAccountingInfo(accountOrgId);
        logger.info(" 获取的行政组织对应的本位币、汇率表" + SerializationUtils.toJsonString(currencyAndExrateTable));
        // An empty accounting-info map is turned into null, so callers only need a null check.
        if (currencyAndExrateTable != null && currencyAndExrateTable.size() >= 1) {
            return currencyAndExrateTable;
        }

        return null;
    }

}
