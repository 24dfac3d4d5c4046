/*
 * Validates one imported row of historical invoice information before saving and fills derived
 * fields. Each check only appends a message to the import log, so a row can collect several
 * messages, and the row is accepted only if the log is empty at the end. Along the way it copies
 * the referenced bill's currency, sets count to 1 and truncates long text fields.
 */
package kd.fi.er.opplugin.invoicecloud.excel;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 历史发票信息导入插件
 */
public class InvoiceHistoryInfoImportPlugin implements IImportPlugin {



    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
        return validate(data, importlogs, option);
    }

    /**
     * Returns false whenever importlogs holds any entry at the end, including entries already in
     * the list when it was passed in.
     */
    private boolean validate(Map<String, Object> data, List<ImportLogger.ImportLog> importlogs, Map<String, Object> option) {
        // 日期格式校验
        if (!validDate(data.get("invoicedate").toString())) {
            importlogs.add(new ImportLogger.ImportLog("日期格式不正确;"));
        }
        Object billno = data.get("billno");
        String billType = (String) data.get("billtype");
        // 校验单据
        QFilter billnoFilter = new QFilter("billno", "=", billno);
        // The bill is searched by number in the entity named by the row's billtype; if several
        // match, only the first one's currency is copied.
        DynamicObjectCollection billColl = QueryServiceHelper.query(billType, "id,currency", new QFilter[]{billnoFilter});
        if (billColl.size() == 0) {
            importlogs.add(new ImportLogger.ImportLog("单据编码不存在;"));
        } else {
            // 回写币别
            Object currency = billColl.get(0).get("currency");
            data.put("currency.id", currency);
        }

        data.put("count", 1);
        // 税率校验
        Object rawTaxRate = data.getOrDefault("taxrate_invoice", "-1");
        Double taxrate_invoice = Double.parseDouble(rawTaxRate.toString());
        // Comparing the truncated value with the original rejects fractions: 6.5 truncates to 6,
        // so it gets the integer message, while 120 is whole and gets the range message.
        if (taxrate_invoice.intValue() != taxrate_invoice) {
            importlogs.add(new ImportLogger.ImportLog("税率是范围[0,100]的整数;"));
        } else if (taxrate_invoice < 0 || taxrate_invoice > 100) {
            importlogs.add(new ImportLogger.ImportLog("税率范围[0,100],当前税率不合法;"));
        }
        // 发票代码和发票号码必填
        String importType = (String) option.get("importtype");
        String invoicetype = (String) data.get("invoicetype");
        // 增值税类型
        List<String> invoiceTypes = Lists.newArrayList("4", "1", "3", "5", "15");
        boolean valueAddInvoice = invoiceTypes.contains(invoicetype);
        String invoicecode = (String) data.getOrDefault("invoicecode", "");
        String invoiceno = (String) data.getOrDefault("invoiceno", "");
        // Duplicates by code, number and bill number are looked up only in new mode.
        if (valueAddInvoice && InvoiceCloudCfgImportPlugin.NEW.equals(importType)) {
            QFilter invoicecodeFilter = new QFilter("invoicecode", "=", invoicecode);
            QFilter invoicenoFilter = new QFilter("invoiceno", "=", invoiceno);
            DynamicObject invoiceInfo = QueryServiceHelper.queryOne("er_invoiceinforptbill", "id", new QFilter[]{invoicecodeFilter, invoicenoFilter, billnoFilter});
            if (invoiceInfo != null) {
                importlogs.add(new ImportLogger.ImportLog("唯一性校验失败：发票号码+发票代码+单据编号;"));
            }
        }
        if (valueAddInvoice && (StringUtils.isBlank(invoicecode) || StringUtils.isBlank(invoiceno))) {
            importlogs.add(new ImportLogger.ImportLog("发票代码和发票号码必须填写;"));
        }
        // The 12-character limits apply to every invoice type, not only the listed ones.
        if (invoicecode != null && invoicecode.length() > 12) {
            importlogs.add(new ImportLogger.ImportLog("发票代码超长，长度最多12;"));
        }
        if (invoiceno != null && invoiceno.length() > 12) {
            importlogs.add(new ImportLogger.ImportLog("发票号码超长，长度最多12;"));
        }

        // 超长字段截断
        subStr(data, "goodsname", 100);
        subStr(data, "buyerorgname", 255);
        subStr(data, "makeoutcompname", 255);
        subStr(data, "passengername", 80);

        if (importlogs.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the first length characters, so a 150-character goodsname becomes 100; absent, null or
     * short values are left as they are.
     */
    private void subStr(Map<String, Object> data, String prop, int length) {
        String value = (String) data.getOrDefault(prop, "");
        if (value != null && value.length() > length) {
            data.put(prop, value.substring(0, length));
        }
    }

    /**
     * Non-lenient parsing makes an out-of-range month or day fail instead of rolling over into a
     * later month or year.
     */
    public static boolean validDate(String str) {
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            format.setLenient(false);
            format.parse(str);
        } catch (ParseException e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }


}
