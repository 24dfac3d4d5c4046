/*
 * Validates and completes the field maps of imported historical expense bills before they are
 * saved, returning a localized error message or null for success. The head step checks the
 * applier, department, cost-bearing department and accounting org, then writes the resolved org,
 * company, cost company and base currency back into the map. The expense-entry step reads those
 * head values to fill each row's cost company and department, check expense items and currencies,
 * and set exchange rates. Subclasses add checks through the custom head and entry hooks, and can
 * call the project or estimate helpers, which read keys written by the earlier steps
 * ("projectTypeExpItemNumbers", "exchangerate").
 */
package kd.fi.er.opplugin.publicbiz.bill.importhandle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.OrgServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.opplugin.daily.web.importplugin.importdatahandle.ErBillImportDataHandle;
import kd.fi.er.opplugin.daily.web.importplugin.utils.ImportUtils;

import org.apache.commons.lang3.StringUtils;

/**
 *	历史单据导入--数据处理基类
 */
public abstract class ErPubBillInitImportBaseHandle implements ErBillImportDataHandle {

    /**
     * Allowed values of each row's "entrywltype" in the project or estimate entry step; a row with
     * any other value is rejected.
     */
    private final static List<String> entrywltypelist = Arrays.asList("bd_supplier", "bd_customer");
    /**
     * Bill statuses accepted for project or estimate bills; the error message names them as saved
     * draft ("A") and approved ("E").
     */
    private final static List<Object> billstatuslist = Arrays.asList("A", "E");


    /**
     * Runs the common checks, then the subclass hook; the first non-blank message is handed to
     * fail with the bill's start index, and false is returned, so the hook only runs on a map
     * already enriched by the common step.
     */
    @Override
    public boolean handleHeadData(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        Map<String, Object> dataMap = data.getData();
        String errMsg = handleCommonHeadData(dataMap);
        if(StringUtils.isNotBlank(errMsg)){
            fail(data.getStartIndex(), iterator, logger, errMsg);
            return false;
        }
        errMsg = handleCustomHeadData(dataMap);
        if(StringUtils.isNotBlank(errMsg)){
            fail(data.getStartIndex(), iterator, logger, errMsg);
            return false;
        }
        return true;
    }

    /**
     * Same two-step flow as the head, applied to the expense entries. It relies on the head step
     * having already put "currency", "company", "org" and "costcompany" into the same map.
     */
    @Override
    public boolean handleExpenseEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        Map<String, Object> dataMap = data.getData();
        String errMsg = handleCommonEntryData(dataMap);
        if(StringUtils.isNotBlank(errMsg)){
            fail(data.getStartIndex(), iterator, logger, errMsg);
            return false;
        }
        errMsg = handleCustomEntryData(dataMap);
        if(StringUtils.isNotBlank(errMsg)){
            fail(data.getStartIndex(), iterator, logger, errMsg);
            return false;
        }
        return true;
    }

    /**
     * Returns false for every call without looking at the data.
     */
    @Override
    public boolean handleAccountEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        return false;
    }


    /**
     * 通用表头数据处理
     */
    protected String handleCommonHeadData(Map<String, Object> dataMap) {
        // Precondition: the map holds an "applier" JSONObject with a number; the user loaded by
        // that number must exist and be enabled.
        JSONObject applier = (JSONObject)dataMap.get("applier");
        String applierNumber = applier.getString("number");
        DynamicObject user = ImportUtils.getUserByNumber(applierNumber);
        if(user == null){
            return ResManager.loadKDString(String.format("编码为%s的经办人不存在。", applierNumber), "ErPubBillInitImportBaseHandle_0", "fi-er-opplugin", new Object[0]);
        }
        if(!user.getBoolean("enable")){
            return ResManager.loadKDString(String.format("编码为%s的申请人被禁用。", applierNumber), "ErPubBillInitImportBaseHandle_1", "fi-er-opplugin", new Object[0]);
        }
        // Copies the applier's phone and position strings from the user map into the bill head.
        Map<String, Object> userMap = ImportUtils.getUserMap(user);
        dataMap.put("tel", userMap.get("tel"));
        dataMap.put("applierpositionstr", userMap.get("applierpositionstr"));
        JSONObject orgJsonObject = (JSONObject)dataMap.get("org");
        Long companyId;
        // When an org number is given, it must match the department number of one of the user's
        // "entryentity" rows and must not be frozen; the company is then derived from that
        // department.
        if (orgJsonObject != null && orgJsonObject.getString("number") != null) {
            Set<String> orgNumbers = user.getDynamicObjectCollection("entryentity").stream().map((entry) -> {
                return entry.getDynamicObject("dpt").getString("number");
            }).collect(Collectors.toSet());
            String orgNumber = orgJsonObject.getString("number");
            if (!orgNumbers.contains(orgNumber)) {
                return ResManager.loadKDString(String.format("编码为%s的申请人部门不存在。", applierNumber), "ErPubBillInitImportBaseHandle_2", "fi-er-opplugin", new Object[0]);
            }

            DynamicObject org = ImportUtils.getOrgByNumber(orgNumber);
            if(ImportUtils.orgFreeze(ErCommonUtils.getPk(org))){
                return ResManager.loadKDString(String.format("编码为%s的申请人部门已封存。", applierNumber), "ErPubBillInitImportBaseHandle_3", "fi-er-opplugin", new Object[0]);
            }

            companyId = CoreBaseBillServiceHelper.initCompanyByDept(ErCommonUtils.getPk(org));
        } else {
            DynamicObject orgDy = (DynamicObject)userMap.get("org");
            orgJsonObject = ImportUtils.packageJsonObject(orgDy);
            dataMap.put("org", orgJsonObject);
            companyId = (Long)userMap.get("company");
        }
        // The company is loaded by id from "bos_org" and packaged as JSON for the head.
        DynamicObject company = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number", new QFilter[]{new QFilter("id", "=", companyId)});
        JSONObject jsonObjectCompany = new JSONObject();
        jsonObjectCompany = ImportUtils.packageJsonObject(company);
        dataMap.put("company", jsonObjectCompany);
        // The id is added after the put, which still works because the map holds the same
        // JSONObject reference.
        jsonObjectCompany.put("id", company.get("id"));
        JSONObject costDept = (JSONObject)dataMap.get("costdept");
        DynamicObject costOrg = null;
        // An explicit cost-bearing department must exist and not be frozen; otherwise the user's
        // org becomes the cost department.
        if(costDept != null){
            String orgNumber = costDept.getString("number");
            costOrg = ImportUtils.getOrgByNumber(orgNumber);
            if(costOrg == null){
                return ResManager.loadKDString(String.format("编码为%s的费用承担部门不存在。", orgNumber), "ErPubBillInitImportBaseHandle_7", "fi-er-opplugin", new Object[0]);
            }
            if(ImportUtils.orgFreeze(ErCommonUtils.getPk(costOrg))){
                return ResManager.loadKDString(String.format("编码为%s的费用承担部门已封存。", orgNumber), "ErPubBillInitImportBaseHandle_8", "fi-er-opplugin", new Object[0]);
            }
        }else{
            costOrg = (DynamicObject)userMap.get("org");
            orgJsonObject = ImportUtils.packageJsonObject(costOrg);
            dataMap.put("costdept", orgJsonObject);
        }
        Long costCompanyId = null;
        JSONObject costCompanyJson = (JSONObject)dataMap.get("costcompany");
        // With no cost-company number, the accounting org is derived from the cost department; an
        // explicit one must exist, not be frozen and have the accounting-org function.
        if (costCompanyJson == null || StringUtils.isBlank(costCompanyJson.getString("number"))) {
            Long companyID = CoreBaseBillServiceHelper.getAccountOrgId(false, ErCommonUtils.getPk(costOrg));
            DynamicObject costCompany = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number", new QFilter[]{new QFilter("id", "=", companyID)});
            dataMap.put("costcompany",ImportUtils.packageJsonObject(costCompany));
            costCompanyId =  companyID;
        }else {
            String orgNumber = costCompanyJson.getString("number");
            DynamicObject costCompany = ImportUtils.getOrgByNumber(orgNumber);
            if(costCompany == null){
                return ResManager.loadKDString(String.format("编码为%s的核算组织不存在。", orgNumber), "ErPubBillInitImportBaseHandle_4", "fi-er-opplugin", new Object[0]);
            }
            if(ImportUtils.orgFreeze(ErCommonUtils.getPk(costCompany))){
                return ResManager.loadKDString(String.format("编码为%s的核算组织已封存。", orgNumber), "ErPubBillInitImportBaseHandle_5", "fi-er-opplugin", new Object[0]);
            }
            boolean accountingOrg = OrgServiceHelper.isAccountingOrg(orgNumber);
            if (!accountingOrg) {
                return ResManager.loadKDString(String.format("编码为%s的核算组织的职能不是核算组织。", orgNumber), "ErPubBillInitImportBaseHandle_17", "fi-er-opplugin", new Object[0]);
            }
            JSONObject companyJson = ImportUtils.packageJsonObject(costCompany);
            dataMap.put("costcompany", companyJson);
            costCompanyId = (Long)costCompany.get("id");
        }

        // The base currency is resolved from both the company and the cost company; if none is
        // found, the bill is rejected.
        DynamicObject currency = BaseCurrencyServiceHelper.getBaseCurrencyObject(companyId, costCompanyId);
        if(currency == null){
            return ResManager.loadKDString("本位币为空", "ErPubBillInitImportBaseHandle_24", "fi-er-opplugin", new Object[0]);
        }
        JSONObject jsonCurr = ImportUtils.packageJsonObject(currency);
        jsonCurr.put("id",currency.get("id"));
        dataMap.put("currency", jsonCurr);

        // Null tells handleHeadData that the common checks passed.
        return null;
    }

    /**
     * 自定义表头数据处理
     */
    protected String handleCustomHeadData(Map<String, Object> dataMap) {
        return null;
    }

    /**
     * 通用分录数据处理
     */
    protected String handleCommonEntryData(Map<String, Object> dataMap) {
        // Preconditions: "expenseentryentity" is a JSONArray, and "currency" was set by
        // handleCommonHeadData; its number is compared against every entry currency below.
        JSONArray expenseEntry = (JSONArray)dataMap.get("expenseentryentity");
        String headCurrencyNumber = ((JSONObject) dataMap.get("currency")).getString("number"); //表头本位币
        Set<String> entryCurrencySet = new HashSet<>(expenseEntry.size());
        for(int i=0;i<expenseEntry.size();i++){
            Map<String, Object> row = (Map<String, Object>)expenseEntry.get(i);
            JSONObject entryCostCompany = (JSONObject)row.get("entrycostcompany");
            JSONObject entryCostDept = (JSONObject)row.get("entrycostdept");
            // An entry cost company given with a number gets the same existence, frozen and
            // accounting-function checks as the head; a missing one inherits the head's
            // "costcompany".
            if(entryCostCompany != null && entryCostCompany.get("number") != null){
                String entryCostCompanyNumber = entryCostCompany.getString("number");
                DynamicObject costCompanyOrg = ImportUtils.getOrgByNumber(entryCostCompanyNumber);
                if(costCompanyOrg == null){
                    return ResManager.loadKDString(String.format("编码为%s的核算组织不存在。", entryCostCompanyNumber), "ErPubBillInitImportBaseHandle_4", "fi-er-opplugin", new Object[0]);
                }
                if(ImportUtils.orgFreeze(ErCommonUtils.getPk(costCompanyOrg))){
                    return ResManager.loadKDString(String.format("编码为%s的核算组织已封存。", entryCostCompanyNumber), "ErPubBillInitImportBaseHandle_5", "fi-er-opplugin", new Object[0]);
                }
                boolean accountingOrg = OrgServiceHelper.isAccountingOrg(entryCostCompanyNumber);
                if (!accountingOrg) {
                    return ResManager.loadKDString(String.format("编码为%s的核算组织的职能不是核算组织。", entryCostCompanyNumber), "ErPubBillInitImportBaseHandle_17", "fi-er-opplugin", new Object[0]);
                }
            }else{
                row.put("entrycostcompany", dataMap.get("costcompany"));
            }
            // A missing entry cost department defaults to the head "org" (the applier's
            // department), not to the head "costdept".
            if(entryCostDept != null && entryCostDept.get("number") != null){
                String entryCostDeptNumber = entryCostDept.getString("number");
                DynamicObject costDeptOrg = ImportUtils.getOrgByNumber(entryCostDeptNumber);
                if(costDeptOrg == null){
                    return ResManager.loadKDString(String.format("编码为%s的费用承担部门不存在。", entryCostDeptNumber), "ErPubBillInitImportBaseHandle_7", "fi-er-opplugin", new Object[0]);
                }
                if(ImportUtils.orgFreeze(ErCommonUtils.getPk(costDeptOrg))){
                    return ResManager.loadKDString(String.format("编码为%s的费用承担部门已封存。", entryCostDeptNumber), "ErPubBillInitImportBaseHandle_8", "fi-er-opplugin", new Object[0]);
                }
            }else{
                row.put("entrycostdept", dataMap.get("org"));
            }
            JSONObject expenseitem = (JSONObject)row.get("expenseitem");
            if(expenseitem == null){
                return ResManager.loadKDString("费用项目不能为空。", "ErPubBillInitImportBaseHandle_9", "fi-er-opplugin", new Object[0]);
            }
            String expenseitemnumber = expenseitem.getString("number");
            // The expense item is looked up by number and must have enable equal to "1" and must
            // not be flagged as non-leaf.
            DynamicObject expenseitemDy = BusinessDataServiceHelper.loadSingleFromCache("er_expenseitemedit", "enable,isleaf", new QFilter[]{new QFilter("number", "=", expenseitemnumber)});
            if(expenseitemDy == null){
                return ResManager.loadKDString(String.format("编码为%s的费用项目不存在。", expenseitemnumber), "ErPubBillInitImportBaseHandle_10", "fi-er-opplugin", new Object[0]);
            }
            if(!"1".equals(expenseitemDy.getString("enable"))){
                return ResManager.loadKDString(String.format("编码为%s的费用项目已禁用。", expenseitemnumber), "ErPubBillInitImportBaseHandle_11", "fi-er-opplugin", new Object[0]);
            }
            if(Boolean.FALSE.equals(expenseitemDy.getBoolean("isleaf"))){
                return ResManager.loadKDString(String.format("编码为%s的费用项目不是叶子节点。", expenseitemnumber), "ErPubBillInitImportBaseHandle_6", "fi-er-opplugin", new Object[0]);
            }
            // If the expense item has related departments, the row's cost department (explicit or
            // defaulted above) must be among them; an item with no relations accepts any
            // department.
            QFilter filter = new QFilter("expenseitem.number", "=", expenseitemnumber);
            DynamicObjectCollection relDepts = QueryServiceHelper.query("bd_expitemreldept", "relorg.number", new QFilter[]{filter});
            if(relDepts != null && relDepts.size() > 0){
                JSONObject entrycostdept = (JSONObject) row.get("entrycostdept");
                String number = entrycostdept.getString("number");
                List<String> relnumbers = relDepts.stream().map(e -> e.getString("relorg.number")).collect(Collectors.toList());
                if (!relnumbers.isEmpty() && !relnumbers.contains(number)) {
                    return ResManager.loadKDString(String.format("编码为%s的费用项目关联部门与费用承担部门不匹配。", expenseitemnumber), "ErPubBillInitImportBaseHandle_20", "fi-er-opplugin", new Object[0]);
                }
            }
            // Precondition: each row carries "entrycurrency" with a number that resolves to a
            // currency; its number is collected to decide "iscurrency" after the loop.
            JSONObject entryCurrency = (JSONObject)row.get("entrycurrency");
            String entryCurrencyNumber = entryCurrency.getString("number");
            DynamicObject currencyDy = ImportUtils.getCurrencyIdByNumber(entryCurrencyNumber);
            if(currencyDy == null){
                return ResManager.loadKDString(String.format("编码为%s的币别不存在。", entryCurrencyNumber), "ErPubBillInitImportBaseHandle_12", "fi-er-opplugin", new Object[0]);
            }

            entryCurrencySet.add(currencyDy.getString("number"));

            // A supplied rate is used as-is, either as a BigDecimal or parsed from a string. When
            // the column is absent, the rate is still ONE here, so the else-branch runs and looks
            // up the rate from the entry currency to the head currency for the head company on
            // "bizdate".
            BigDecimal exchangerate = BigDecimal.ONE;
            Object exchangerateobj = row.get("exchangerate");
            if(exchangerateobj != null){
                if (exchangerateobj instanceof BigDecimal) {
                    exchangerate = (BigDecimal)exchangerateobj;
                } else {
                    exchangerate = new BigDecimal((String)exchangerateobj);
                }
            }else if(BigDecimal.ONE.compareTo(exchangerate) == 0){
                Date bizdate = (Date)dataMap.get("bizdate");
                exchangerate = ImportUtils.getExchangeRate(currencyDy.getString("number"), headCurrencyNumber, ((JSONObject)dataMap.get("company")).getLong("id"), bizdate);
            }
            // Stored as a BigDecimal, which handleEntryDataForProjectOrEstimateBill casts
            // directly.
            row.put("exchangerate", exchangerate);
        }

        // Marks a multi-currency bill when any entry currency differs from the head one; e.g. head
        // CNY with entries {USD} or {CNY, USD} sets "1", while {CNY} leaves the key unset.
        if(!entryCurrencySet.isEmpty()){
            if(!entryCurrencySet.contains(headCurrencyNumber)){
                dataMap.put("iscurrency", "1");
            }else if(entryCurrencySet.contains(headCurrencyNumber) && entryCurrencySet.size() > 1){
                dataMap.put("iscurrency", "1");
            }
        }

        return null;
    }

    /**
     * 自定义分录数据处理
     */
    protected String handleCustomEntryData(Map<String, Object> dataMap) {
        return null;
    }

    /**
     * 项目或预估单据导入表头通用处理
     */
    protected String handleHeadDataForProjectOrEstimateBill(Map<String, Object> dataMap) {
        // Only "A" or "E" pass; any other value, or a missing status, is rejected.
        if(!billstatuslist.contains(dataMap.get("billstatus"))){
            return ResManager.loadKDString("单据状态只能为暂存或者审核通过", "ErPubBillInitImportBaseHandle_25", "fi-er-opplugin", new Object[0]);
        }
        if( "A".equals(dataMap.get("billstatus"))){//暂存单据删除审核日期
            dataMap.put("auditdate", null);
        }
        // An approved bill keeps a supplied audit date and otherwise gets the current time.
        if("E".equals(dataMap.get("billstatus")) && dataMap.get("auditdate") == null){
            dataMap.put("auditdate", new Date());
        }
        // A project type, if given, must exist and not have enable equal to "0".
        JSONObject projectType = (JSONObject)dataMap.get("projecttype");
        if(projectType != null){
            String projectTypeNumber = projectType.getString("number");
            DynamicObject projectTypeDy = BusinessDataServiceHelper.loadSingleFromCache("er_projecttype",
                    "id,entryentity.expenseitem,enable",
                    new QFilter[] { new QFilter("number", "=", projectTypeNumber) });
            if(projectTypeDy == null){
                return ResManager.loadKDString(String.format("编码为%s的业务分类不存在。",projectTypeNumber), "ErPubBillInitImportBaseHandle_16", "fi-er-opplugin", new Object[0]);
            }
            if("0".equals(projectTypeDy.get("enable"))){
                return ResManager.loadKDString(String.format("编码为%s的业务分类不可用。",projectTypeNumber), "ErPubBillInitImportBaseHandle_23", "fi-er-opplugin", new Object[0]);
            }
            DynamicObjectCollection entryentity = projectTypeDy.getDynamicObjectCollection("entryentity");
            // The project type's expense item numbers are stashed in the map so that
            // handleEntryDataForProjectOrEstimateBill can check each row against them.
            if(!entryentity.isEmpty()){
                List<String> entryExpItemNumbers = entryentity.stream().map(e -> e.getString("expenseitem.number")).collect(Collectors.toList());
                if(!entryExpItemNumbers.isEmpty()){
                    dataMap.put("projectTypeExpItemNumbers", entryExpItemNumbers);
                }
            }
        }
        // Fixed values for every imported project or estimate bill head.
        dataMap.put("detailtype", "biztype_applybill");
        dataMap.put("changetype", "A");
        dataMap.put("isimport","1");
        return null;
    }

    /**
     * 项目或预估单据导入分录通用处理
     */
    protected String handleEntryDataForProjectOrEstimateBill(Map<String, Object> dataMap) {
        // Head totals are accumulated from the local-currency amounts of all rows. Call this after
        // handleCommonEntryData, because it reads each row's BigDecimal "exchangerate" and expects
        // the "entrycurrency" set there to resolve.
        String billstatus = (String)dataMap.get("billstatus");
        JSONArray expenseEntry = (JSONArray)dataMap.get("expenseentryentity");
        BigDecimal applyamount = BigDecimal.ZERO;
        BigDecimal approveamount = BigDecimal.ZERO;
        BigDecimal acapproveamount = BigDecimal.ZERO;
        BigDecimal balanceamount = BigDecimal.ZERO;
        BigDecimal usedamount = BigDecimal.ZERO;
        BigDecimal billcanloanamount = BigDecimal.ZERO;
        BigDecimal loanedamount = BigDecimal.ZERO;
        Object projectTypeExpItemNumbers = dataMap.get("projectTypeExpItemNumbers");
        for(int i=0;i<expenseEntry.size();i++) {
            Map<String, Object> row = (Map<String, Object>) expenseEntry.get(i);
            // With a project type list present, each row's expense item number must be in it.
            if(projectTypeExpItemNumbers != null) {
                String expenseitemnumber = ((JSONObject) row.get("expenseitem")).getString("number");
                List<String> ptExpItemNumbers = (List<String>) projectTypeExpItemNumbers;
                if (!ptExpItemNumbers.contains(expenseitemnumber)) {
                    return ResManager.loadKDString(String.format("编码为%s的费用项目与业务分类所关联的费用项目不匹配。", expenseitemnumber), "ErPubBillInitImportBaseHandle_21", "fi-er-opplugin", new Object[0]);
                }
            }
            // Precondition: "expenseamount" is a numeric string; the two optional amounts below
            // are also parsed from strings.
            BigDecimal expenseamount = new BigDecimal((String)row.get("expenseamount"));
            // The reimbursable balance defaults to the full expense amount; a supplied value may
            // not exceed it.
            BigDecimal orgiexpebalanceamount = expenseamount;
            Object orgiexpebalanceamountobj = row.get("orgiexpebalanceamount");
            if(orgiexpebalanceamountobj != null){
                orgiexpebalanceamount = new BigDecimal((String)orgiexpebalanceamountobj);
                if(orgiexpebalanceamount.compareTo(expenseamount) > 0){
                    return ResManager.loadKDString("可报销金额不能大于申请金额。", "ErPubBillInitImportBaseHandle_18", "fi-er-opplugin", new Object[0]);
                }
            }
            row.put("orgiexpebalanceamount",orgiexpebalanceamount);
            // The advanceable amount defaults to the full expense amount; a supplied value may not
            // exceed it.
            BigDecimal canloanamount = expenseamount;
            Object canloanamountobj = row.get("canloanamount");
            if(canloanamountobj != null){
                canloanamount = new BigDecimal((String)canloanamountobj);
                if(canloanamount.compareTo(expenseamount) > 0){
                    return ResManager.loadKDString("可预付金额不能大于申请金额。", "ErPubBillInitImportBaseHandle_19", "fi-er-opplugin", new Object[0]);
                }
            }
            row.put("canloanamount",canloanamount);
            // A cost center given with a number is only checked for existence; the row is not
            // changed.
            JSONObject entryCostCenter = (JSONObject)row.get("entrycostcenter");
            if(entryCostCenter != null){
                String entryCostCenterNumber = entryCostCenter.getString("number");
                if(entryCostCenterNumber != null){
                    DynamicObject costCenter = ImportUtils.getCostCenterByNumber(entryCostCenterNumber);
                    if(costCenter == null){
                        return ResManager.loadKDString(String.format("编码为%s的成本中心不存在。",entryCostCenterNumber), "ErPubBillInitImportBaseHandle_13", "fi-er-opplugin", new Object[0]);
                    }
                }
            }
            JSONObject entryCurrency = (JSONObject)row.get("entrycurrency");
            // The currency's amount precision sets the scale of every derived amount below,
            // rounded with mode 4 (BigDecimal.ROUND_HALF_UP).
            DynamicObject currency = ImportUtils.getCurrencyIdByNumber(entryCurrency.getString("number"));
            int amtprecision = currency.getInt("amtprecision");
            String entrywltypenumber = (String)row.get("entrywltype");
            if(!entrywltypelist.contains(entrywltypenumber)){
                return ResManager.loadKDString("往来单位不存在。", "ErPubBillInitImportBaseHandle_14", "fi-er-opplugin", new Object[0]);
            }

            // A supplied tax amount is used directly; otherwise the tax is taken out of the
            // tax-inclusive amount. E.g. amount 113, rate "13", precision 2: rate 0.13, 113 / 1.13
            // = 100.00, times 0.13 = 13.00. Without a rate or amount, the tax is zero.
            Object taxamountobj = row.get("taxamount");
            BigDecimal taxamount = BigDecimal.ZERO;
            if(taxamountobj == null){
                Object taxrate = row.get("taxrate");
                if(taxrate != null) {
                    BigDecimal rate = new BigDecimal((String)taxrate).divide(new BigDecimal("100"));
                    taxamount = (expenseamount.divide(BigDecimal.ONE.add(rate), amtprecision,4)).multiply(rate).setScale(amtprecision,4);
                }
            }else{
                taxamount =  new BigDecimal((String)taxamountobj);
            }
            row.put("taxamount",taxamount);
            // The net amount is the amount minus tax; in the example, 113 - 13 = 100.00. It is
            // also used as "price" below.
            BigDecimal orientryamount = (expenseamount.subtract(taxamount));
            row.put("orientryamount",orientryamount);
            // Local-currency values are the original amount times the row rate, rounded to the
            // currency precision; e.g. 113 at rate 7 gives 791.00.
            BigDecimal exchangerate = (BigDecimal)row.get("exchangerate");
            BigDecimal currexpenseamount = expenseamount.multiply(exchangerate).setScale(amtprecision,4);
            row.put("currexpenseamount",currexpenseamount);
            // The approved amount is set equal to the applied amount for imported bills.
            BigDecimal expeapproveamount = expenseamount;
            row.put("expeapproveamount",expeapproveamount);
            BigDecimal expeapprovecurramount = expeapproveamount.multiply(exchangerate).setScale(amtprecision,4);
            row.put("expeapprovecurramount",expeapprovecurramount);
            BigDecimal price = (expeapproveamount.subtract(taxamount));
            row.put("price",(expeapproveamount.subtract(taxamount)));
            BigDecimal curprice = price.multiply(exchangerate).setScale(amtprecision,4);
            row.put("curprice",curprice);

            // The balance is converted as well. The reimbursed amount is approved minus balance;
            // e.g. approved 113 with balance 100 gives 13 reimbursed.
            BigDecimal expebalanceamount = (orgiexpebalanceamount.multiply(exchangerate)).setScale(amtprecision,4);
            row.put("expebalanceamount",expebalanceamount);
            BigDecimal reimbursedamount = expeapproveamount.subtract(orgiexpebalanceamount);
            row.put("reimbursedamount",reimbursedamount);
            BigDecimal reimbursedcurramount = reimbursedamount.multiply(exchangerate).setScale(amtprecision,4);
            row.put("reimbursedcurramount",reimbursedcurramount);
            BigDecimal canloancurramount = (canloanamount.multiply(exchangerate)).setScale(amtprecision,4);
            row.put("canloancurramount",canloancurramount);
            // The pushed amount is approved minus advanceable; e.g. approved 113 with 113
            // advanceable gives 0.
            BigDecimal pushedamount = expeapproveamount.subtract(canloanamount);
            row.put("pushedamount",pushedamount);
            BigDecimal pushedcurramount = pushedamount.multiply(exchangerate).setScale(amtprecision,4);
            row.put("pushedcurramount",pushedcurramount);

            // Only local-currency figures are summed, so the head totals are in the base currency
            // across rows of different currencies.
            applyamount = applyamount.add(currexpenseamount);
            approveamount = approveamount.add(expeapprovecurramount);
            balanceamount = balanceamount.add(expebalanceamount);
            usedamount = usedamount.add(reimbursedcurramount);
            billcanloanamount = billcanloanamount.add(canloancurramount);
            loanedamount = loanedamount.add(pushedcurramount);
            // For approved bills, the "ac" fields copy the approved, tax, net and price values,
            // and acapproveamount sums the local approved amounts; for drafts they stay unset and
            // the total stays zero.
            if("E".equals(billstatus)){
                BigDecimal acexpeapproveamount = expeapproveamount;
                row.put("acexpeapproveamount",acexpeapproveamount);
                BigDecimal acexpeapprovecurramount = expeapprovecurramount;
                row.put("acexpeapprovecurramount",acexpeapprovecurramount);
                BigDecimal actaxamount = taxamount;
                row.put("actaxamount",actaxamount);
                BigDecimal acorientryamount = orientryamount;
                row.put("acorientryamount",acorientryamount);
                BigDecimal acprice = price;
                row.put("acprice",acprice);
                BigDecimal accurprice = curprice;
                row.put("accurprice",accurprice);

                acapproveamount = acapproveamount.add(acexpeapprovecurramount);
            }
        }
        // The totals are written to the head once, after every row has passed validation; an error
        // returned earlier leaves the head totals unwritten.
        dataMap.put("applyamount",applyamount);
        dataMap.put("approveamount",approveamount);
        dataMap.put("balanceamount",balanceamount);
        dataMap.put("usedamount",usedamount);
        dataMap.put("billcanloanamount",billcanloanamount);
        dataMap.put("loanedamount",loanedamount);
        dataMap.put("acapproveamount",acapproveamount);
        return null;
    }

}
