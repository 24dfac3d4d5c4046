/*
 * Prepares imported daily expense application bills before they are saved. The header pass calls
 * the base handler and, only when the base handler accepts the row, marks the bill as a draft. The
 * entry pass walks the expense rows in order. For each row it checks the expense item, settles the
 * cost department, parses the amount and exchange rate, and fills defaults from the header. It
 * adds each row's converted amount to a total that goes into four header amount fields at the end.
 * A failing row stops the pass through fail and returns false, and rows before it keep the values
 * already written.
 */
package kd.fi.er.opplugin.daily.web.importplugin.importdatahandle.importdatahandleimpl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.opplugin.daily.web.importplugin.utils.ImportUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Des 申请单导入处理器
 */
public class ErDailyApplyBillImportHandle extends ErBillBaseImportHandle {

    @Override
    public boolean handleHeadData(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        // The draft status is set only after the base checks pass; a rejected header is left
        // untouched and false is returned.
        if (super.handleHeadData(data, iterator, logger)) {
            Map<String, Object> dataMap = data.getData();
            //默认为暂存待提交
            dataMap.put("billstatus", "A");
            return true;
        }
        return false;
    }

    @Override
    public boolean handleExpenseEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        JSONObject dataMap = data.getData();
        JSONArray expenseEntry = (JSONArray) dataMap.get("expenseentryentity");
        // An empty entry list returns false without calling fail.
        if (expenseEntry.isEmpty()) {
            return false;
        }
        // 获取费用承担部门显示方式
        int costOrgShowTypes = ErCommonUtils.getExpenseAssumeShowTypes((Long) dataMap.get("companyid"));
        BigDecimal amount = new BigDecimal(0);
        boolean isCurrency = false;
        for (int i = 0; i < expenseEntry.size(); i++) {
            // 费用分录头数据
            Map<String, Object> row = (Map<String, Object>) expenseEntry.get(i);
            // 费用项目
            JSONObject expenseitem = (JSONObject) row.get("expenseitem");
            if (ImportUtils.isenableExpenseItem(expenseitem.getString("number")) == false) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("费用项目被禁用或非叶子节点", "ReimburseBillImportHandle_19", "fi-er-opplugin"));
                return false;
            }
            //费用承担部门
            JSONObject entryCostDept = (JSONObject) row.get("entrycostdept");
            // A row with no cost department number, and every row when the show type is 1, takes
            // both the cost department and the cost company from the header. Otherwise the number
            // must resolve to an org, and that org's accounting org becomes the row's cost
            // company.
            if (entryCostDept == null || entryCostDept.get("number") == null || costOrgShowTypes == 1) {
                row.put("entrycostdept", dataMap.get("costdept"));
                row.put("entrycostcompany", dataMap.get("costcompany"));
            } else {
                if (entryCostDept != null) {
                    String orgNumber = entryCostDept.getString("number");
                    DynamicObject org = ImportUtils.getOrgByNumber(orgNumber);
                    if (null == org) {
                        fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("费用承担部门不存在", "ReimburseBillImportHandle_32", "fi-er-opplugin"));
                        return false;
                    }
                    Long companyID = CoreBaseBillServiceHelper.getAccountOrgId(false, ErCommonUtils.getPk(org));
                    DynamicObject company = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number", new QFilter[]{new QFilter("id", "=", companyID)});
                    row.put("entrycostcompany", ImportUtils.packageJsonObject(company));

                }

            }
            // 检查并设置报销金额，若不正确或缺失则报错
            BigDecimal expenseAmount;
            try {
                // The cast expects a string. A missing value reaches the BigDecimal constructor as
                // null and, like non-numeric text, falls into the catch and fails the import.
                expenseAmount = new BigDecimal((String) row.get("expenseamount"));
            } catch (Exception e) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("报销金额格式不正确", "ReimburseBillImportHandle_20", "fi-er-opplugin"));
                return false;

            }
            // 分录币别与表头币别不同时标记为多币别
            JSONObject currency = (JSONObject) dataMap.get("currency");
            JSONObject entryCurrency = (JSONObject) row.get("entrycurrency");
            // 汇率默认为1
            BigDecimal exchangeRate = new BigDecimal(1);
            // The multi-currency flag stays true once any row carries a foreign currency.
            if(entryCurrency != null){
                // Rows are compared by currency number. A row in the header currency writes the
                // flag as it stands, so the flag reads false until some foreign-currency row sets
                // it.
                if(!entryCurrency.get("number").equals(currency.get("number"))){
                    isCurrency = true;
                    dataMap.put("iscurrency", true);
                }else{
                    dataMap.put("iscurrency", isCurrency);
                }
                // 检查汇率
                String exchangeRateStr = (String) row.get("exchangerate");
                // An explicit rate must parse and be zero or greater; throwing here sends negative
                // rates to the same format-error failure.
                if (!StringUtils.isBlank(exchangeRateStr)) {
                    try {
                        exchangeRate = new BigDecimal(exchangeRateStr);
                        if (exchangeRate.compareTo(new BigDecimal(0)) < 0) {
                            throw new IllegalArgumentException();
                        }
                    } catch (Exception e) {
                        fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("汇率数据格式不正确", "ReimburseBillImportHandle_33", "fi-er-opplugin"));
                        return false;
                    }
                } else {
                    // 未填汇率时按币别查询汇率
                    exchangeRate = ImportUtils.getExchangeRate(entryCurrency.getString("number"), currency.getString("number"), ((JSONObject) dataMap.get("company")).getString("number"),
                        dataMap.getDate("bizdate"));
                }
            }else{
                // A row without its own currency takes the header currency, keeps the default rate
                // of 1 and leaves the header flag unchanged.
                row.put("entrycurrency", currency);
            }
            row.put("exchangerate", exchangeRate);
            // 原币金额为报销金额*汇率
            BigDecimal expenseOriAmount = expenseAmount.multiply(exchangeRate).setScale(AmountUtils.getCurrencyPrecision(currency.getString("number")), RoundingMode.HALF_EVEN);
            row.put("currexpenseamount", expenseOriAmount.toString());
            // 核定金额取报销金额
            row.put("expeapproveamount", expenseAmount.toString());
            // The approved amount keeps the unconverted value while both converted fields carry
            // the rounded product; orientryamount below also stores the raw amount, as a
            // BigDecimal rather than a string.
            row.put("expeapprovecurramount", expenseOriAmount.toString());
            amount = amount.add(expenseOriAmount);
            row.put("orientryamount", expenseAmount);
        }
        String amountStr = amount.toString();
        // All four header amounts receive the same sum of converted row amounts; rows of 100 at
        // rate 1 and 50 at rate 2 give 200.
        dataMap.put("applyamount", amountStr);
        dataMap.put("approveamount", amountStr);
        dataMap.put("notpayamount", amountStr);
        dataMap.put("payamount", amountStr);
        return true;
    }
    
}
