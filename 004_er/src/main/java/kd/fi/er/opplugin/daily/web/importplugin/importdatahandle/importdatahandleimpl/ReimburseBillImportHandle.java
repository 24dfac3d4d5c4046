/*
 * Prepares imported reimbursement bills by checking and completing each expense row before save.
 * The entry pass reads the header's multi-currency and multi-reimburser flags. For every row it
 * then checks the expense item, resolves the reimburser against the company's scope parameter,
 * settles the cost department, parses the amount and exchange rate, and splits out deductible tax.
 * Converted row amounts are summed into the header totals at the end. An explicit cost department
 * on the first row is copied into the header, which changes the default that later rows inherit. A
 * failing row stops the pass through fail and returns false, and earlier rows keep their changes.
 */
package kd.fi.er.opplugin.daily.web.importplugin.importdatahandle.importdatahandleimpl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.opplugin.daily.web.importplugin.utils.ImportUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Des 报销单导入处理器
 */
public class ReimburseBillImportHandle extends ErBillBaseImportHandle {

    @Override
    public boolean handleExpenseEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        Map<String, Object> dataMap = data.getData();
        JSONArray expenseEntry = (JSONArray) dataMap.get("expenseentryentity");
        if (expenseEntry.isEmpty()) {
            return false;
        }
        // Both flags are unboxed directly, so the header must already carry them as non-null
        // booleans, or this throws before any row is read.
        boolean isCurrency = (boolean) dataMap.get("iscurrency");
        boolean isMultiReimburser = (boolean) dataMap.get("ismultireimburser");
        // 获取费用承担部门显示方式
        int costOrgShowTypes = ErCommonUtils.getExpenseAssumeShowTypes((Long) dataMap.get("companyid"));
        BigDecimal amount = new BigDecimal(0);
        for (int i = 0; i < expenseEntry.size(); i++) {
            // 费用分录头数据
            Map<String, Object> row = (Map<String, Object>) expenseEntry.get(i);
            // 费用承担部门
            JSONObject entryCostDept = (JSONObject) row.get("entrycostdept");
            // 费用项目
            JSONObject expenseitem = (JSONObject) row.get("expenseitem");
            if (ImportUtils.isenableExpenseItem(expenseitem.getString("number")) == false) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("费用项目被禁用或非叶子节点", "ReimburseBillImportHandle_19", "fi-er-opplugin"));
                return false;
            }
            // With multiple reimbursers a row may name its own reimburser and defaults to the
            // applier when it names none; otherwise every row gets the applier.
            if (isMultiReimburser) {
                JSONObject jsonReimburser = (JSONObject) row.get("reimburser");
                if (jsonReimburser == null) {
                    row.put("reimburser", dataMap.get("applier"));
                } else {
                    String reimburserNumber = jsonReimburser.getString("number");
                    DynamicObject reimburser = ImportUtils.getUserByNumber(reimburserNumber);
                    if (reimburser == null) {
                        fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("报销人不存在", "ReimburseBillImportHandle_04", "fi-er-opplugin"));
                        return false;
                    }
                    // The scope parameter is read for each row from the header company. A value of
                    // 0 limits reimbursers to the header org's department and 1 limits them to the
                    // company's subordinate orgs; any other value skips the scope check and leaves
                    // only the enabled check.
                    String value = (String) ErCommonUtils.getEMParameter((Long) dataMap.get("companyid"), "scopeofmultireimburser");
                    DynamicObjectCollection entryentity = reimburser.getDynamicObjectCollection("entryentity");
                    if ("0".equals(value)) {
                        boolean isFound = false;
                        // The user qualifies if any of their department entries matches the header
                        // org by number; the loop keeps going after a match without changing the
                        // result.
                        for (DynamicObject item : entryentity) {
                            DynamicObject dept = item.getDynamicObject("dpt");
                            if (dept.getString("number").equals(((JSONObject) dataMap.get("org")).getString("number"))) {
                                isFound = true;
                            }
                        }
                        if (!isFound) {
                            fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("不能引入非本部门人员", "ReimburseBillImportHandle_21", "fi-er-opplugin"));
                            return false;
                        }
                    }
                    if ("1".equals(value)) {
                        boolean isFound = false;
                        List<Long> companyid = new ArrayList<Long>();
                        companyid.add((Long) dataMap.get("companyid"));
                        // Departments are compared by master id against the subordinate org ids
                        // returned for the header company.
                        List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(1L, companyid, true);
                        for (DynamicObject item : entryentity) {
                            DynamicObject dept = item.getDynamicObject("dpt");
                            if(allOrgList.contains(dept.getLong("masterid"))){
                                isFound = true;
                            }
                        }
                        if (!isFound) {
                            fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("不能引入非本公司人员", "ReimburseBillImportHandle_20", "fi-er-opplugin"));
                            return false;
                        }
                    }
                    // The enabled check runs after the scope checks, so a disabled user who is
                    // also out of scope is reported as out of scope.
                    if (!reimburser.getBoolean("enable")) {
                        fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("报销人被禁用", "ReimburseBillImportHandle_13", "fi-er-opplugin"));
                        return false;
                    }
                }
            } else {
                row.put("reimburser", dataMap.get("applier"));
            }
            // A row with no cost department number, or every row when the show type is 1, takes
            // the header cost department and cost company.
            if (entryCostDept == null || entryCostDept.get("number") == null || costOrgShowTypes == 1) {
                row.put("entrycostdept", dataMap.get("costdept"));
                row.put("entrycostcompany", dataMap.get("costcompany"));
            } else {
                if (entryCostDept != null) {
                    String orgNumber = entryCostDept.getString("number");
                    DynamicObject org = ImportUtils.getOrgByNumber(orgNumber);
                    if (null == org) {
                        fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("费用承担部门不存在", "ReimburseBillImportHandle_03", "fi-er-opplugin"));
                        return false;
                    }
                    Long companyID = CoreBaseBillServiceHelper.getAccountOrgId(false, ErCommonUtils.getPk(org));
                    DynamicObject company = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number", new QFilter[]{new QFilter("id", "=", companyID)});
                    row.put("entrycostcompany", ImportUtils.packageJsonObject(company));
                    // Only an explicit department on the first row is copied to the header, so
                    // later rows that take the default get that department; if row 0 names D1 and
                    // row 1 is blank, row 1 also gets D1.
                    if (i == 0) {
                        dataMap.put("costdept", row.get("entrycostdept"));
                        dataMap.put("costcompany", row.get("entrycostcompany"));
                    }
                }

            }
            // 检查并设置报销金额，若不正确或缺失则报错
            BigDecimal expenseAmount;
            try {
                expenseAmount = new BigDecimal((String) row.get("expenseamount"));
            } catch (Exception e) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("报销金额格式不正确", "ReimburseBillImportHandle_20", "fi-er-opplugin"));
                return false;
            }
            // 汇率默认为1
            BigDecimal exchangeRate = new BigDecimal(1);
            // The header multi-currency flag decides the path. When it is off, every row is forced
            // to the header currency at rate 1 whatever the row carries.
            if (isCurrency) {
                // 检查汇率
                String exchangeRateStr = (String) row.get("exchangerate");
                // An explicit rate is used only when the row also names a currency; a rate without
                // a currency is ignored and looked up instead. Negative rates fail with the format
                // message, zero is accepted, and the row keeps its rate text as typed.
                if (!StringUtils.isBlank(exchangeRateStr) && row.get("entrycurrency") != null) {
                    try {
                        exchangeRate = new BigDecimal(exchangeRateStr);
                        if (exchangeRate.compareTo(new BigDecimal(0)) < 0) {
                            throw new IllegalArgumentException();
                        }
                    } catch (Exception e) {
                        fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("汇率数据格式不正确", "ReimburseBillImportHandle_31", "fi-er-opplugin"));
                        return false;
                    }
                } else {
                    // 未填汇率时按币别查询汇率，分录币别为空则取表头币别
                    JSONObject entryCurrency = (JSONObject) row.get("entrycurrency");
                    // A row with no currency or no currency number takes the header currency
                    // before the lookup, so the lookup then compares the header currency with
                    // itself.
                    if (entryCurrency == null || entryCurrency.getString("number") == null) {
                        row.put("entrycurrency", dataMap.get("currency"));
                    }
                    JSONObject jsonCompany = (JSONObject) dataMap.get("company");
                    String currencyNumber = ((JSONObject) dataMap.get("currency")).getString("number");
                    String entryCurrcyNumber = ((JSONObject) row.get("entrycurrency")).getString("number");
                    Date bizdate = (Date) dataMap.get("bizdate");
                    exchangeRate = ImportUtils.getExchangeRate(entryCurrcyNumber, currencyNumber, jsonCompany.getString("number"), bizdate);
                    row.put("exchangerate", exchangeRate.toString());

                }
            } else {
                row.put("entrycurrency", dataMap.get("currency"));
                row.put("exchangerate", "1");
            }
            // 原币金额为报销金额*汇率
            BigDecimal expenseOriAmount = expenseAmount.multiply(exchangeRate);
            row.put("currexpenseamount", expenseOriAmount.toString());
            // 核定金额取报销金额
            row.put("expeapproveamount", expenseAmount.toString());
            row.put("expeapprovecurramount", expenseOriAmount.toString());
            amount = amount.add(expenseOriAmount);
            // 校验并导入可抵扣金额
            boolean offset = (boolean) row.get("offset");
            BigDecimal deductibletax = new BigDecimal(0);
            if (offset){
                String deductibletaxeStr = (String) row.get("deductibletax");
                if (!StringUtils.isBlank(deductibletaxeStr)) {
                    try{
                        deductibletax = new BigDecimal(deductibletaxeStr);
                        // The negative case calls fail inside the try and returns before the
                        // catch, so it keeps its own message apart from the parse error.
                        if (deductibletax.compareTo(new BigDecimal(0)) < 0){
                            fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("可抵扣金额格式不能为负", "ReimburseBillImportHandle_32", "fi-er-opplugin"));
                            return false;
                        }
                    }catch (Exception e){
                        fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("可抵扣金额格式不正确", "ReimburseBillImportHandle_33", "fi-er-opplugin"));
                        return false;
                    }
                } else {
                    row.put("deductibletax", "0");
                }
            } else {
                row.put("deductibletax", "0");
            }
            // The entry amount and price are the unconverted amount minus deductible tax, so 106
            // with tax 6 gives 100. Blank or non-offset tax was stored as 0, and a missing
            // taxamount defaults to the deductible tax.
            row.put("orientryamount",expenseAmount.subtract(deductibletax).toString());
            row.put("price",row.get("orientryamount"));
            if (row.get("taxamount") == null){
                row.put("taxamount", deductibletax.toString());
            }
        }
        String amountStr = amount.toString();
        // The header totals sum the converted amounts before tax is taken off, so a row of 106
        // with tax 6 at rate 1 totals 106, not 100.
        dataMap.put("reimburseamount", amountStr);
        dataMap.put("approveamount", amountStr);
        dataMap.put("notpayamount", amountStr);
        dataMap.put("payamount", amountStr);
        return true;
    }

}
