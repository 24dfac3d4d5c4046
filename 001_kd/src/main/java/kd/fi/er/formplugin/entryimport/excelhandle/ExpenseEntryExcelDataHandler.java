/*
 * Checks imported expense entry rows and appends a message to the shared error buffer for each
 * problem, leaving the rows themselves unchanged. A first pass over the rows does two things: it
 * collects the distinct numbers for cost department, expense item, currency, reimburser and both
 * project columns, and it checks the deductible tax against the tax amount on the same row. The
 * collected numbers are then queried once per kind from cached base data. Numbers that match are
 * removed from their set, and a second pass reports each row that still points at a leftover
 * number. All messages for the tax checks therefore come before all messages for unresolved
 * references.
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

public class ExpenseEntryExcelDataHandler extends AbstractEntryExcelDataHandler {
    /**
     * Passes the entry key to the base class. No state outlives a call, because every set below is
     * local to doConvert.
     */
    public ExpenseEntryExcelDataHandler() {
        super("expenseentryentity");
    }

    /**
     * Reports problems through errorInfo rather than by throwing, so the import caller must read
     * the buffer to learn whether any row failed.
     */
    @Override
    public void doConvert(List<Map<String, String>> returnData, StringBuilder errorInfo) {
        // Sets keep each number once, so a number repeated on many rows is queried only once. Each
        // row that uses a bad number still gets its own message in the second pass.
        Set<String> orgNums = new HashSet<>(32);
        Set<String> expItemNums = new HashSet<>(32);
        Set<String> currencyNums = new HashSet<>(32);
        Set<String> reimburserNums = new HashSet<>(32);
        Set<String> projectNums = new HashSet<>(32);
        Set<String> applyProjectNums = new HashSet<>(32);
        Iterator<Map<String, String>> rowIterator = returnData.iterator();

        while(rowIterator.hasNext()) {
            Map<String, String> rowData = rowIterator.next();
            orgNums.add(rowData.get("entrycostdept.number"));
            expItemNums.add(rowData.get("expenseitem.number"));
            currencyNums.add(rowData.get("entrycurrency.number"));
            reimburserNums.add(rowData.get("reimburser.number"));
            projectNums.add(rowData.get("project.number"));
            applyProjectNums.add(rowData.get("std_project.number"));
            String deductibleTaxStr = rowData.get("deductibletax");
            String taxAmountStr = rowData.get("taxamount");
            // The tax comparison runs only when at least one of the two tax cells is present. A
            // row with neither cell skips it completely.
            if (deductibleTaxStr != null || taxAmountStr != null) {
                // A missing or blank side counts as zero. For example, deductible "5" with an
                // empty tax cell is compared as 5 against 0 and reported.
                if (deductibleTaxStr == null || deductibleTaxStr.isEmpty()) {
                    deductibleTaxStr = "0";
                }

                if (taxAmountStr == null || taxAmountStr.isEmpty()) {
                    taxAmountStr = "0";
                }

                // Starting at zero means a cell that fails to parse still takes part in the
                // comparison below as zero, after its format message has been added.
                BigDecimal deductibleTaxAmount = BigDecimal.ZERO;
                BigDecimal taxAmount = BigDecimal.ZERO;

                try {
                    deductibleTaxAmount = new BigDecimal(deductibleTaxStr);
                } catch (Exception e) {
                    this.buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("可抵扣税额 ", "ExpenseEntryExcelDataHandler_0", "fi-er-formplugin", new Object[0]), deductibleTaxStr, ResManager.loadKDString("格式有误, 请修改后重新导入", "ExpenseEntryExcelDataHandler_1", "fi-er-formplugin", new Object[0]));
                }

                try {
                    taxAmount = new BigDecimal(taxAmountStr);
                } catch (Exception e) {
                    this.buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("税额 ", "ExpenseEntryExcelDataHandler_2", "fi-er-formplugin", new Object[0]), taxAmountStr, ResManager.loadKDString("格式有误, 请修改后重新导入", "ExpenseEntryExcelDataHandler_1", "fi-er-formplugin", new Object[0]));
                }

                // The check is strict: deductible 10 with tax 10 passes, while 10.01 against 10 is
                // reported with the parsed deductible value.
                if (deductibleTaxAmount.compareTo(taxAmount) > 0) {
                    this.buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("可抵扣税额 ", "ExpenseEntryExcelDataHandler_0", "fi-er-formplugin", new Object[0]), deductibleTaxAmount + "", ResManager.loadKDString("可抵扣税额不应该大于税额", "ExpenseEntryExcelDataHandler_3", "fi-er-formplugin", new Object[0]));
                }
            }
        }

        // Dropping null and blank here keeps empty cells out of the queries. Because
        // contains(null) and contains("") are then false, rows with an empty reference cell are
        // never reported as unresolved.
        orgNums.remove(null);
        orgNums.remove("");
        expItemNums.remove(null);
        expItemNums.remove("");
        currencyNums.remove(null);
        currencyNums.remove("");
        reimburserNums.remove(null);
        reimburserNums.remove("");
        projectNums.remove(null);
        projectNums.remove("");
        applyProjectNums.remove(null);
        applyProjectNums.remove("");
        // A cost department is accepted only if its structure record has view equal to 1 and is
        // not frozen. It is matched on the organisation number, which is why org.number is both
        // selected and removed below.
        QFilter orgFilter = new QFilter("view", "=", 1);
        orgFilter.and("isfreeze", "=", false);
        orgFilter.and("org.number", "in", orgNums);
        Map<Object, DynamicObject> orgDyms = BusinessDataServiceHelper.loadFromCache("bos_adminorg_structure", "id,org.number", new QFilter[]{orgFilter});
        // An expense item counts only if it is enabled and a leaf, so a disabled or non-leaf item
        // with a valid number is still reported.
        Map<Object, DynamicObject> expDyms = BusinessDataServiceHelper.loadFromCache("er_expenseitemedit", "id, number, isleaf", new QFilter[]{new QFilter("number", "in", expItemNums), new QFilter("enable", "=", true), new QFilter("isleaf", "=", true)});
        Map<Object, DynamicObject> cuDyms = BusinessDataServiceHelper.loadFromCache("bd_currency", "id, number", new QFilter[]{new QFilter("number", "in", currencyNums), new QFilter("enable", "=", true)});
        // Reimbursers are matched on number alone, and the first project column likewise carries
        // no enable condition. The std_project column on the next line additionally requires the
        // project to be enabled.
        Map<Object, DynamicObject> reimDyms = BusinessDataServiceHelper.loadFromCache("bos_user", "id, number", new QFilter[]{new QFilter("number", "in", reimburserNums)});
        Map<Object, DynamicObject> projectDyms = BusinessDataServiceHelper.loadFromCache("bd_project", "id, number", new QFilter[]{new QFilter("number", "in", projectNums)});
        Map<Object, DynamicObject> applyProjectDyms = BusinessDataServiceHelper.loadFromCache("bd_project", "id, number", new QFilter[]{new QFilter("number", "in", applyProjectNums), new QFilter("enable", "=", true)});
        // numbers found in the system are removed; whatever remains is invalid
        Iterator<DynamicObject> dymIterator = orgDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            orgNums.remove(dym.getString("org.number"));
        }

        dymIterator = expDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            expItemNums.remove(dym.getString("number"));
        }

        dymIterator = cuDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            currencyNums.remove(dym.getString("number"));
        }

        dymIterator = reimDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            reimburserNums.remove(dym.getString("number"));
        }

        dymIterator = projectDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            projectNums.remove(dym.getString("number"));
        }

        dymIterator = applyProjectDyms.values().iterator();

        while(dymIterator.hasNext()) {
            DynamicObject dym = dymIterator.next();
            applyProjectNums.remove(dym.getString("number"));
        }

        // Second pass, in row order. A row can collect up to six messages here, one per reference
        // column whose number was not found under its filter.
        returnData.forEach((row) -> {
            if (orgNums.contains(row.get("entrycostdept.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("费用承担部门", "ExpenseEntryExcelDataHandler_4", "fi-er-formplugin", new Object[0]), row.get("entrycostdept.number"), ResManager.loadKDString("在系统中不存在或已封存!", "ExpenseEntryExcelDataHandler_5", "fi-er-formplugin", new Object[0]));
            }

            if (expItemNums.contains(row.get("expenseitem.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("费用项目", "ExpenseEntryExcelDataHandler_6", "fi-er-formplugin", new Object[0]), row.get("expenseitem.number"), ResManager.loadKDString("在系统中不存在或不可用!", "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin", new Object[0]));
            }

            if (currencyNums.contains(row.get("entrycurrency.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("币别", "ExpenseEntryExcelDataHandler_8", "fi-er-formplugin", new Object[0]), row.get("entrycurrency.number"), ResManager.loadKDString("在系统中不存在或不可用!", "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin", new Object[0]));
            }

            if (reimburserNums.contains(row.get("reimburser.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("报销人", "ExpenseEntryExcelDataHandler_9", "fi-er-formplugin", new Object[0]), row.get("reimburser.number"), ResManager.loadKDString("在系统中不存在或不可用!", "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin", new Object[0]));
            }

            if (projectNums.contains(row.get("project.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("项目", "ExpenseEntryExcelDataHandler_10", "fi-er-formplugin", new Object[0]), row.get("project.number"), ResManager.loadKDString("在系统中不存在或不可用!", "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin", new Object[0]));
            }

            if (applyProjectNums.contains(row.get("std_project.number"))) {
                this.buildErrorInfo(errorInfo, row.get("excelrow"), ResManager.loadKDString("项目", "ExpenseEntryExcelDataHandler_10", "fi-er-formplugin", new Object[0]), row.get("std_project.number"), ResManager.loadKDString("在系统中不存在或不可用!", "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin", new Object[0]));
            }

        });
    }
}
