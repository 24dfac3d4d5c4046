/*
 * Checks and completes the receiving-account rows of imported Excel data in two passes. The first
 * pass fills a blank pay mode with the enabled default settlement type, forces the payer type and
 * gathers pay modes, bank names and currency numbers into sets. Cached loads of enabled records
 * then remove every value found, so each set is left with only unknown or disabled values. The
 * second pass reports each row whose value is still in a set and copies the bank number it found
 * by name into the row.
 */
package kd.fi.er.formplugin.entryimport.excelhandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 收款信息分录
 *
 */
public class AccountEntryExcelDataHandler extends AbstractEntryExcelDataHandler {

    public AccountEntryExcelDataHandler() {
        super("accountentry");
    }

    @Override
    public void doConvert(List<Map<String, String>> returnData, StringBuilder errorInfo) {
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        String defaultPaymodeNum = "";
        // Only an enabled settlement type flagged as default qualifies; if there is none, the
        // default number stays empty, and blank pay modes are filled with an empty string.
        DynamicObject defaultPayMode = BusinessDataServiceHelper.loadSingleFromCache("bd_settlementtype",
                "id, name, number", new QFilter[]{enableFilter, new QFilter("isdefault", "=", Boolean.valueOf(true))});
        if (defaultPayMode != null)
            defaultPaymodeNum = defaultPayMode.getString("number");
        //所有分录的支付方式
        Set<String> paymodeNumbers = new HashSet<>(4);
        //所有分录的收款银行
        Set<String> payerbankNames = new HashSet<>(4);
        //所有分录的收款币别number
        Set<String> accountcurrencyNumbers = new HashSet<>(4);

        //分录第i行，取所有excel分录的字段值
        for (Map<String,String> rowData : returnData) {
            String paymode = rowData.get("paymode.number");
            //若支付方式为空，设置为默认支付方式number
            if (StringUtils.isEmpty(paymode)) {
                paymode = defaultPaymodeNum;
                rowData.put("paymode.number", paymode);
            }
            paymodeNumbers.add(paymode);
            payerbankNames.add(rowData.get("payerbank.name"));
            accountcurrencyNumbers.add(rowData.get("accountcurrency.number"));

            // Every row gets payer type "other", whatever the sheet held.
            rowData.put("payertype", "other");

        }
        // Filled only for banks that were found, keyed by the bank's locale name value so a row
        // can be matched by the name typed in its sheet.
        Map<String, String> bankNameMap = new HashMap<>(payerbankNames.size());
        //支付方式已在系统中存在且可用
        Map<Object, DynamicObject> paymodeDyms = BusinessDataServiceHelper.loadFromCache(
                "bd_settlementtype",
                "id, name, number",
                new QFilter[]{new QFilter("number", "in", paymodeNumbers), enableFilter});
        for (DynamicObject paymodeDym : paymodeDyms.values()) {
            paymodeNumbers.remove(paymodeDym.getString("number"));
        }

        //收款银行已在系统中存在且可用
        Map<Object, DynamicObject> payerbankDyms = BusinessDataServiceHelper.loadFromCache(
                "bd_bebank",
                "id, name, number",
                new QFilter[]{new QFilter("name", "in", payerbankNames), enableFilter});
        // After this loop payerbankNames holds only the unmatched names; for example, {"A","B"}
        // with only A enabled leaves {"B"}.
        for (DynamicObject payerbankDym : payerbankDyms.values()) {
            payerbankNames.remove(payerbankDym.getLocaleString("name").getLocaleValue());
            bankNameMap.put(payerbankDym.getLocaleString("name").getLocaleValue(), payerbankDym.getString("number"));
        }

        //收款币别已在系统中存在且可用
        Map<Object, DynamicObject> accountcurrencyDyms = BusinessDataServiceHelper.loadFromCache(
                "bd_currency",
                "id, name, number",
                new QFilter[]{new QFilter("number", "in", accountcurrencyNumbers), enableFilter});
        for (DynamicObject accCurrencyDym : accountcurrencyDyms.values()) {
            accountcurrencyNumbers.remove(accCurrencyDym.getString("number"));
        }

        //分录第i行，取所有excel分录的字段值
        returnData.forEach(rowData -> {
            // The empty check matters when no default pay mode exists: the empty string was added
            // to the set, never matched and stays there, but it is not reported.
            if (!StringUtils.isEmpty(rowData.get("paymode.number")) && paymodeNumbers.contains(rowData.get("paymode.number"))) {
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("支付方式", "AccountEntryExcelDataHandler_0", "fi-er-formplugin"),rowData.get("paymode.number"),
                        ResManager.loadKDString("在系统中不存在或已封存!", "AccountEntryExcelDataHandler_1", "fi-er-formplugin"));
            }

            if (!StringUtils.isEmpty(rowData.get("payerbank.name")) && payerbankNames.contains(rowData.get("payerbank.name"))) {
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("收款银行", "AccountEntryExcelDataHandler_2", "fi-er-formplugin"),rowData.get("payerbank.name"),
                        ResManager.loadKDString("在系统中不存在或不可用!", "AccountEntryExcelDataHandler_3", "fi-er-formplugin"));
            }
            else {
                // This branch also runs for a blank bank name; the map then gives null, so
                // payerbank.number is set to null.
                rowData.put("payerbank.number", bankNameMap.get(rowData.get("payerbank.name")));
            }

            if (!StringUtils.isEmpty(rowData.get("accountcurrency.number")) && accountcurrencyNumbers.contains(rowData.get("accountcurrency.number"))) {
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("收款币别", "AccountEntryExcelDataHandler_4", "fi-er-formplugin"),rowData.get("accountcurrency.number"),
                        ResManager.loadKDString("在系统中不存在或不可用!", "AccountEntryExcelDataHandler_3", "fi-er-formplugin"));
            }
        });
    }
}
