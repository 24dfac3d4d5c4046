/*
 * Checks imported share-rule rows for expense allocation and appends messages to the shared error
 * buffer without changing the rows. A first pass tracks the current share method from row to row
 * and uses it to validate the share rate or share amount. The same pass collects the distinct cost
 * department, cost company and project numbers. These numbers are then resolved in one cached
 * query per kind, matched numbers are removed, and a second pass reports each row that still
 * refers to a leftover number. Because the share method carries forward, rows are validated in
 * list order, and a row's result can depend on the rows before it.
 */
package kd.fi.er.formplugin.entryimport.excelhandle;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ShareEntryExcelDataHandler extends AbstractEntryExcelDataHandler {
    /**
     * Registers the share-rule entry key with the base class. All working state below is local to
     * doConvert.
     */
    public ShareEntryExcelDataHandler() {
        super("expenseentryentity_rule");
    }

    @Override
    public void doConvert(List<Map<String, String>> returnData, StringBuilder errorInfo) {
        Set<String> orgNums = new HashSet<>(32);
        Set<String> comNums = new HashSet<>(32);
        Set<String> projectNums = new HashSet<>(32);
        // Rows that come before any share method cell are treated as rate rows.
        String sharemethod = "rate";
        Iterator<Map<String, String>> rowIterator = returnData.iterator();

        while(rowIterator.hasNext()) {
            Map<String, String> rowData = rowIterator.next();
            orgNums.add(rowData.get("entrycostdept_orgrule.number"));
            comNums.add(rowData.get("entrycostcompany_orgrule.number"));
            projectNums.add(rowData.get("std_project_comrule.number"));
            String sharerateStr = rowData.get("sharerate_comrule");
            String shareAmountStr = rowData.get("shareamount_comrule");
            String sharemethodStr = rowData.get("sharemethod");
            // rows without a share method keep the method of the previous row
            if (sharemethodStr != null) {
                // Either the code or its localized label is accepted for avg and amount. Any other
                // text, including an empty cell, becomes rate, so an unrecognised method falls
                // back to rate checking rather than being reported.
                if (StringUtils.equals(sharemethodStr, "avg") || StringUtils.equals(sharemethodStr, ResManager.loadKDString("金额平均", "ShareEntryImportDataHandler_12", "fi-er-formplugin", new Object[0]))) {
                    sharemethodStr = "avg";
                } else if (StringUtils.equals(sharemethodStr, "amount") || StringUtils.equals(sharemethodStr, ResManager.loadKDString("金额分摊", "ShareEntryImportDataHandler_19", "fi-er-formplugin", new Object[0]))) {
                    sharemethodStr = "amount";
                } else {
                    sharemethodStr = "rate";
                }

                sharemethod = sharemethodStr;
            }

            // Rate is checked only when the rate cell exists, so an absent cell passes. An empty
            // cell is read as 0, which is in range. Avg rows get neither this check nor the amount
            // check.
            if (StringUtils.equals(sharemethod, "rate") && sharerateStr != null) {
                if (sharerateStr == null || sharerateStr.isEmpty()) {
                    sharerateStr = "0";
                }

                BigDecimal sharerateAmount = BigDecimal.ZERO;

                // If parsing fails, the rate stays zero. Zero is in range, so only the format
                // message is added.
                try {
                    sharerateAmount = new BigDecimal(sharerateStr);
                } catch (Exception e) {
                    this.buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("分摊比例", "ShareEntryExcelDataHandler_6", "fi-er-formplugin", new Object[0]), sharerateStr, ResManager.loadKDString("格式有误, 请修改后重新导入。", "ShareEntryExcelDataHandler_0", "fi-er-formplugin", new Object[0]));
                }

                // Both bounds are inclusive: 0 and 100 pass, while 100.5 or -1 are reported with
                // the text as entered.
                if (sharerateAmount.compareTo(new BigDecimal(100)) > 0 || sharerateAmount.compareTo(BigDecimal.ZERO) < 0) {
                    this.buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("分摊比例 ", "ShareEntryExcelDataHandler_8", "fi-er-formplugin", new Object[0]), sharerateStr + "", ResManager.loadKDString("数值范围在0至100。", "ShareEntryExcelDataHandler_7", "fi-er-formplugin", new Object[0]));
                }
            }

            if (StringUtils.equals(sharemethod, "amount")) {
                // Under the amount method, a missing amount cell is itself an error. That case is
                // handled by the else branch below.
                if (shareAmountStr != null) {
                    BigDecimal sharerateAmount = BigDecimal.ZERO;

                    // A cell that fails to parse leaves the amount at zero. It then gets both the
                    // format message and the must-be-greater-than-zero message.
                    try {
                        sharerateAmount = new BigDecimal(shareAmountStr);
                    } catch (Exception e) {
                        this.buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("分摊金额", "ShareEntryExcelDataHandler_10", "fi-er-formplugin", new Object[0]), shareAmountStr, ResManager.loadKDString("格式有误, 请修改后重新导入。", "ShareEntryExcelDataHandler_0", "fi-er-formplugin", new Object[0]));
                    }

                    // Zero is rejected as well as negatives, so "0" or "-3" are reported.
                    if (sharerateAmount.compareTo(BigDecimal.ZERO) <= 0) {
                        this.buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("分摊金额 ", "ShareEntryExcelDataHandler_10", "fi-er-formplugin", new Object[0]), shareAmountStr + "", ResManager.loadKDString("数值范围必须大于0。", "ShareEntryExcelDataHandler_9", "fi-er-formplugin", new Object[0]));
                    }
                } else {
                    this.buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("分摊金额 ", "ShareEntryExcelDataHandler_10", "fi-er-formplugin", new Object[0]), sharerateStr + "", ResManager.loadKDString("数值范围必须大于0。", "ShareEntryExcelDataHandler_9", "fi-er-formplugin", new Object[0]));
                }
            }
        }

        // Removing null and blank keeps empty reference cells out of the queries. It also means
        // such rows are never reported in the second pass.
        orgNums.remove(null);
        orgNums.remove("");
        comNums.remove(null);
        comNums.remove("");
        projectNums.remove(null);
        projectNums.remove("");
        QFilter orgFilter = new QFilter("view", "=", 1);
        orgFilter.and("isfreeze", "=", false);
        orgFilter.and("org.number", "in", orgNums);
        // A cost company must satisfy the same view and freeze conditions as a department and must
        // also have fisaccounting set. A department number entered in the company column is
        // therefore reported unless that organisation is flagged that way.
        QFilter comFilter = new QFilter("view", "=", 1);
        comFilter.and("isfreeze", "=", false);
        comFilter.and("org.fisaccounting", "=", true);
        comFilter.and("org.number", "in", comNums);
        Map<Object, DynamicObject> orgDyms = BusinessDataServiceHelper.loadFromCache("bos_adminorg_structure", "id,org.number", new QFilter[]{orgFilter});
        Map<Object, DynamicObject> comDyms = BusinessDataServiceHelper.loadFromCache("bos_org_structure", "id,org.number", new QFilter[]{comFilter});
        // Projects in the share rows must also be enabled, matching the std_project check on
        // expense rows.
        Map<Object, DynamicObject> projectDyms = BusinessDataServiceHelper.loadFromCache("bd_project", "id, number", new QFilter[]{new QFilter("number", "in", projectNums), new QFilter("enable", "=", true)});
        // numbers found in the system are removed; whatever remains is invalid
        Iterator<DynamicObject> dymIterator = orgDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            orgNums.remove(dym.getString("org.number"));
        }

        dymIterator = comDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            comNums.remove(dym.getString("org.number"));
        }

        dymIterator = projectDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            projectNums.remove(dym.getString("number"));
        }

        // Reference messages come after all rate and amount messages. Each row can add up to three
        // of them, one per column whose number stayed unresolved.
        returnData.forEach((row) -> {
            if (orgNums.contains(row.get("entrycostdept_orgrule.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("费用承担部门", "ShareEntryExcelDataHandler_1", "fi-er-formplugin", new Object[0]), row.get("entrycostdept_orgrule.number"), ResManager.loadKDString("在系统中不存在或已封存!", "ShareEntryExcelDataHandler_2", "fi-er-formplugin", new Object[0]));
            }

            if (comNums.contains(row.get("entrycostcompany_orgrule.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("费用承担公司", "ShareEntryExcelDataHandler_3", "fi-er-formplugin", new Object[0]), row.get("entrycostcompany_orgrule.number"), ResManager.loadKDString("在系统中不存在或已封存!", "ShareEntryExcelDataHandler_2", "fi-er-formplugin", new Object[0]));
            }

            if (projectNums.contains(row.get("std_project_comrule.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("项目", "ShareEntryExcelDataHandler_5", "fi-er-formplugin", new Object[0]), row.get("std_project_comrule.number"), ResManager.loadKDString("在系统中不存在或不可用!", "ShareEntryExcelDataHandler_4", "fi-er-formplugin", new Object[0]));
            }

        });
    }
}
