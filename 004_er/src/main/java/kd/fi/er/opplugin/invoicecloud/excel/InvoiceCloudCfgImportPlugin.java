/*
 * Prepares one imported row of invoice-cloud configuration before it is saved, keyed by the
 * organization number inside the row's org object. It rejects rows whose organization does not
 * exist and looks up any configuration already stored for that organization. A blank tax number is
 * filled from that configuration, or else from the organization. The import mode then decides the
 * outcome: new rejects an existing configuration, override rejects a missing one, and any other
 * mode, such as overridenew, accepts both.
 */
package kd.fi.er.opplugin.invoicecloud.excel;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 发票云配置导入插件
 */
public class InvoiceCloudCfgImportPlugin implements IImportPlugin {


    private static final Log log = LogFactory.getLog(InvoiceCloudCfgImportPlugin.class);

    /**
     * Values the importtype option can hold; NEW and OVERRIDE are compared here, and NEW is also
     * compared by the history invoice import.
     */
    public static final String NEW = "new";
    public static final String OVERRIDE = "override";
    public static final String OVERRIDE_NEW = "overridenew";

    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
        log.info("导入发票云配置数据:" + data);
        String importType = (String) option.get("importtype");
        JSONObject jsonObject = new JSONObject(data);
        String orgNumber = jsonObject.getJSONObject("org").getString("number");
        DynamicObject orgInfo = QueryServiceHelper.queryOne("bos_org", "id,number,ftaxregnum", new QFilter[]{QFilter.of("number=?", new Object[]{orgNumber})});
        if (orgInfo == null) {
            log.info("系统中不存编码为:" + orgNumber + "的组织");
            importlogs.add(new ImportLogger.ImportLog("公司编码" + orgNumber + "，组织编码不正确，导入失败"));
            return false;
        }

        // The existing configuration, if any, supplies the tax number fallback and decides whether
        // this row updates a record or adds one.
        DynamicObject cfg = QueryServiceHelper.queryOne("er_kdinvoicecloudcfg", "id,taxregnum", new QFilter[]{QFilter.of("org.number=?", new Object[]{orgNumber})});
        String taxRegNumFromExcel = jsonObject.getString("taxregnum");
        if (StringUtils.isBlank(taxRegNumFromExcel)) {
            if (cfg != null) {
                data.put("taxregnum", cfg.getString("taxregnum"));
            } else {
                data.put("taxregnum", orgInfo.getString("ftaxregnum"));
            }
        }
        if (StringUtils.equals(importType, NEW) && cfg != null) {
            importlogs.add(new ImportLogger.ImportLog("新增失败, 因为公司编码为:" + orgNumber + "的发票云配置数据已存在"));
            return false;
        } else {
            if (cfg != null) {
                // Carrying the existing id points the row at that record; under overridenew with
                // nothing stored, no id is set and the row goes on as a new one.
                data.put("id", cfg.getLong("id"));
            } else if (StringUtils.equals(importType, InvoiceCloudCfgImportPlugin.OVERRIDE) && cfg == null) {
                importlogs.add(new ImportLogger.ImportLog("覆盖失败, 因为公司编码为:" + orgNumber + "的发票云配置数据不存在, 请选择新增或覆盖新增导入方式"));
                return false;
            }
            // A row whose tax number is still blank after both fallbacks is accepted but saved
            // disabled, with a log entry asking for the number.
            if (StringUtils.isBlank(data.get("taxregnum").toString())) {
                log.info("公司编码" + orgNumber + ", 需在【发票云配置】补齐税号;");
                importlogs.add(new ImportLogger.ImportLog("公司编码" + orgNumber + ", 需在【发票云配置】补齐税号;"));
                data.put("enable", false);
            } else {
                data.put("enable", true);
            }
            return true;
        }
    }
}
