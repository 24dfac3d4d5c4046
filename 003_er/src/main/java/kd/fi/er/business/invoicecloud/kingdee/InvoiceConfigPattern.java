/*
 * Looks up the enabled invoice-cloud configuration for an invoice organisation in one of two ways,
 * each an enum constant implementing getConfig. orgPattern reads a single cached configuration
 * bound directly to the organisation. groupPattern reads every enabled configuration that passes
 * the base-data filter for the organisation, ranks them to choose one for credentials and
 * switches, and merges tax numbers and firm names from all of them. Both return null when nothing
 * enabled is found.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.ErCacheUtils;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

enum InvoiceConfigPattern{
    orgPattern{
        @Override
        InvoiceCloudCfgBO getConfig(Long invoiceOrgId) {
            QFilter[] filters = new QFilter[] {
                new QFilter("org.id", "=", invoiceOrgId),
                new QFilter("enable", "=", true)
            };
            DynamicObject config = BusinessDataServiceHelper.loadSingleFromCache("er_bd_kdinvoicecloudcfg", filters);
            if (config == null)
                return null;

            // The converter fills the configuration fields; id, entity name and the requested org
            // id are then set on top.
            InvoiceCloudCfgBO invoiceCloudCfgBO = ErCacheUtils.transferInvoiceCfgDyoToInvoiceCloudCfgBO(config);
            invoiceCloudCfgBO.setId(config.getLong("id"));
            invoiceCloudCfgBO.setEntityName("er_bd_kdinvoicecloudcfg");
            invoiceCloudCfgBO.setInvoiceOrgId(invoiceOrgId);
            return invoiceCloudCfgBO;
        }
    },
    groupPattern{
        @Override
        InvoiceCloudCfgBO getConfig(Long invoiceOrgId) {
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_bd_kdinvoicecloudcfgct", invoiceOrgId);
            QFilter enableQFilter = new QFilter("enable", "=", true);
            Map<Object, DynamicObject> configMap =
                BusinessDataServiceHelper.loadFromCache("er_bd_kdinvoicecloudcfgct", new QFilter[] {baseDataFilter, enableQFilter});
            // Several enabled rows can match the base-data filter, so the surviving rows are
            // ranked below.
            if (configMap == null || configMap.isEmpty())
                return null;

            Collection<DynamicObject> configs = configMap.values();
            // Ranking, highest first: rows created by the requested organisation, then rows whose
            // ctrlstrategy is "7", then the latest modifytime. Example: for org 100, a row created
            // by 100 wins over a newer strategy-7 row created by 200.
            DynamicObject mainConfig = configs.stream().sorted((c1, c2) -> {
                Long createOrg1 = ErCommonUtils.getPk(c1.getDynamicObject("createorg")), createOrg2 = ErCommonUtils.getPk(c2.getDynamicObject("createorg"));
                // 优先返回自己提供凭证的配置
                if (Objects.equals(createOrg1, invoiceOrgId) && !Objects.equals(createOrg2, invoiceOrgId)) return -1;
                if (Objects.equals(createOrg2, invoiceOrgId) && !Objects.equals(createOrg1, invoiceOrgId)) return 1;
                // 然后优先返回控制策略为7的配置
                String ctlStrategy1 = c1.getString("ctrlstrategy");
                String ctlStrategy2 = c2.getString("ctrlstrategy");
                if (StringUtils.equals(ctlStrategy1, "7") && !StringUtils.equals(ctlStrategy2, "7")) return -1;
                if (StringUtils.equals(ctlStrategy2, "7") && !StringUtils.equals(ctlStrategy1, "7")) return 1;

                Date modifyDate1 = c1.getDate("modifytime");
                Date modifyDate2 = c2.getDate("modifytime");
                // The arguments are swapped to sort newest first; a row with a null modify time
                // loses to any row that has one.
                return dateCompare(modifyDate2, modifyDate1);
            }).findFirst().orElse(null);

            InvoiceCloudCfgBO invoiceCloudCfgBO = new InvoiceCloudCfgBO();

            // mainConfig is non-null here because the map was checked non-empty above and sorting
            // keeps every element.
            invoiceCloudCfgBO.setId(mainConfig.getLong("id"));
            invoiceCloudCfgBO.setEntityName("er_bd_kdinvoicecloudcfgct");
            invoiceCloudCfgBO.setClientId(mainConfig.getString("client_id"));
            invoiceCloudCfgBO.setClientSecret(mainConfig.getString("client_secret"));
            invoiceCloudCfgBO.setEncryptKey(mainConfig.getString("encrypt_key"));
            invoiceCloudCfgBO.setReimedCi(mainConfig.getBoolean("reimed_ci"));
            invoiceCloudCfgBO.setNameNotMatchCi(mainConfig.getBoolean("namenotmatch_ci"));
            invoiceCloudCfgBO.setTaxNumNotMatchCi(mainConfig.getBoolean("taxnumnotmatch_ci"));
            invoiceCloudCfgBO.setCheckNotPassCi(mainConfig.getBoolean("checknotpass_ci"));
            invoiceCloudCfgBO.setBuyerNameLessEqual5Ci(mainConfig.getBoolean("buyernamele5_ci"));
            //满足加计扣除
            if (mainConfig.getDynamicObjectType().getProperty("deductibleoftaxpayer") != null) {
                invoiceCloudCfgBO.setDeductibleoftaxpayer(mainConfig.getString("deductibleoftaxpayer"));
            }
            //是否开启进项不抵扣定制
            if (mainConfig.getDynamicObjectType().getProperty("nonoffsetcomputoutaount") != null) {
                invoiceCloudCfgBO.setNonOffsetComputOutAount(mainConfig.getString("nonoffsetcomputoutaount"));
                invoiceCloudCfgBO.setNonOffsetImportTaxAmout(mainConfig.getString("nonoffsetimporttaxamout"));
                invoiceCloudCfgBO.setOffsetOnlyFromInvoice(mainConfig.getString("offsetonlyfrominvoice"));
            }
            invoiceCloudCfgBO.setInvoiceOrgId(invoiceOrgId);

            // 汇总所有配置的税号和企业名称
            String taxRegNums = configs.stream().map(config -> StringUtils.defaultIfBlank(config.getString("taxregnum"), "")).collect(Collectors.joining("="));
            String firmnames  = configs.stream().map(config -> StringUtils.defaultIfBlank(config.getString("firmname"), "")).collect(Collectors.joining("="));

            invoiceCloudCfgBO.setTaxRegnum(taxRegNums);
            invoiceCloudCfgBO.setFirmname(firmnames);

            return invoiceCloudCfgBO;
        }
    };

    abstract InvoiceCloudCfgBO getConfig(Long invoiceOrgId);

    /**
     * Puts nulls before any date and treats two nulls as equal; otherwise follows Date's natural
     * order.
     */
    static int dateCompare(Date d1, Date d2) {
        if (d1 == null && d2 == null)
            return 0;
        if (d1 == null)
            return -1;
        if (d2 == null)
            return 1;
        return d1.compareTo(d2);
    }
}
