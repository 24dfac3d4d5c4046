/*
 * Checks and completes the data of one imported trip reimbursement bill before it is saved.
 * handleExpenseEntry first checks the bill's trip type. It then walks the "tripentry" rows,
 * checking each row's expense item, area, project, travelers, dates, cost department and exchange
 * rate. For each row it also walks the nested "entryentity" detail rows to check the items and
 * derive tax, net and converted amounts. Any failed check calls fail with the bill's start index,
 * the iterator and the logger, then returns false at once. Rows handled before the failure keep
 * the values already written into them, because every change is made in place on the shared maps.
 */
package kd.fi.er.opplugin.daily.web.importplugin.importdatahandle.importdatahandleimpl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.opplugin.daily.web.importplugin.utils.ImportUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅费报销单导入处理器
 */
public class TripReimburseBillImportHandle extends ErBillBaseImportHandle {

    /**
     * Returns true only when every trip row and detail row passes. In that case it has filled the
     * row totals and the header amount fields in billMap.
     */
    @Override
    public boolean handleExpenseEntry(ImportBillData importBillData, Iterator<ImportBillData> iterator,
                                      ImportLogger logger) {
        // 取得单据数据
        Map<String, Object> billMap = importBillData.getData();

        // 取得行程分录数据
        JSONArray expenseentryArray = (JSONArray) billMap.get("tripentry");

        // Decides per row whether the row keeps its own currency and rate or takes the bill's
        // currency with a rate of 1.
        boolean isCurrency = (Boolean) billMap.get("iscurrency");
        // 金额汇总
        BigDecimal billAmount = new BigDecimal(0);

        // 校验出差类型
        JSONObject tripType = (JSONObject) billMap.get("triptype");
        // The trip type is checked once for the whole bill, by its number.
        String number = tripType.getString("number");
        DynamicObject tripTypeObj = BusinessDataServiceHelper.loadSingleFromCache("er_triptype",
                "enable", new QFilter[] { new QFilter("number", "=", number) });
        // A trip type that is not found in er_triptype fails the same way as a disabled one.
        boolean requiredEnable = tripTypeObj != null && tripTypeObj.getBoolean("enable");
        if (!requiredEnable) {
            // 出差类型被禁用
            this.fail(importBillData.getStartIndex(), iterator, logger,
                    ResManager.loadKDString("出差类型被禁用", "TripReimburseBillImportHandle_0", "fi-er-opplugin", new Object[0]));
            return false;
        }
        // 取公司控制策略
        Long companyid = (Long) billMap.get("companyid");
        // A value of 1 makes every row take the header's cost department and company (see the
        // branch further down).
        int costOrgShowTypes = ErCommonUtils.getExpenseAssumeShowTypes(companyid);

        // Index i matters below: only row 0 can copy its cost department and company up to the
        // header.
        for (int i = 0; i < expenseentryArray.size(); i++) {
            Map<String, Object> entry = (Map<String, Object>) expenseentryArray.get(i);

            // 校验费用所属部门
            JSONObject costdept = (JSONObject) entry.get("entrycostdept");

            // 校验费用项目
            JSONObject tripExpenseItem = (JSONObject) entry.get("tripexpenseitem");

            // The expense item of the trip row is looked up by number; a disabled item fails the
            // whole bill.
            boolean enabled = ImportUtils.isenableExpenseItem(tripExpenseItem.getString("number"));

            if (!enabled) {
                // 费用项目被禁用
                this.fail(importBillData.getStartIndex(), iterator, logger,
                        ResManager.loadKDString("费用项目被禁用", "TripReimburseBillImportHandle_1", "fi-er-opplugin", new Object[0]));
                return false;
            }

            // 校验出差地域
            JSONObject tripentryarea = (JSONObject) entry.get("tripentryarea");
            String tripentryareanumber = tripentryarea.getString("number");
            // The area must both exist and be enabled.
            DynamicObject tripAreaObj = BusinessDataServiceHelper.loadSingleFromCache("er_triparea",
                    "enable", new QFilter[] { new QFilter("number", "=", tripentryareanumber) });
            if (tripAreaObj == null || !tripAreaObj.getBoolean("enable")) {
                // 出差地域不存在或被禁用
                this.fail(importBillData.getStartIndex(), iterator, logger, ResManager.loadKDString("出差地域不存在或被禁用",
                        "TripReimburseBillImportHandle_2", "fi-er-opplugin", new Object[0]));
                return false;
            }

            // 项目
            JSONObject project = (JSONObject) entry.get("std_project");
            // The project is optional and is only checked when the row names one.
            if (project != null) {
                String projectNumber = project.getString("number");
                DynamicObject projectObj = BusinessDataServiceHelper.loadSingleFromCache("bd_project",
                        "enable", new QFilter[] { new QFilter("number", "=", projectNumber) });
                if (projectObj == null || !projectObj.getBoolean("enable")) {
                    // 项目被禁用
                    this.fail(importBillData.getStartIndex(), iterator, logger, ResManager
                            .loadKDString("项目被禁用", "TripReimburseBillImportHandle_3", "fi-er-opplugin", new Object[0]));
                    return false;
                }
            }

            // 本次出差人员禁用
            JSONObject travelers = (JSONObject) entry.get("travelers");
            if (travelers != null) {
                // One cell may list several travelers, e.g. "A01,A02" yields two numbers that are
                // queried together.
                String[] travelersnumbers = travelers.getString("number").split(",");
                if (travelersnumbers != null) {
                    QFilter numberQF = new QFilter("number", "in", travelersnumbers);
                    // Only disabled users match this filter, so any result at all means at least
                    // one traveler is disabled.
                    QFilter enableQF = new QFilter("enable", "=", false);
                    numberQF.and(enableQF);
                    Map<Object, DynamicObject> users = BusinessDataServiceHelper.loadFromCache("bos_user",
                            "enable", new QFilter[] { numberQF });

                    // 查询出已禁用的出差人，存在则报错
                    if (users.size() > 0) {
                        // 出差人存在被禁用
                        this.fail(importBillData.getStartIndex(), iterator, logger,
                                ResManager.loadKDString("出差人存在被禁用", "TripReimburseBillImportHandle_4",
                                        "fi-er-opplugin", new Object[0]));
                        return false;
                    }
                }
            } else { // 如果没有填写参与人，则把申请人加入参与人
                // With no travelers given, the applier object from the header is stored as the
                // traveler.
                entry.put("travelers", billMap.get("applier"));
            }

            // 天数计算
            long daycount = 0;
            String startdateStr = (String) entry.get("startdate");
            String enddateStr = (String) entry.get("enddate");
            try {
                Date startdate = ImportUtils.formatDate(startdateStr);
                Date enddate = ImportUtils.formatDate(enddateStr);
                // An end equal to the start also fails, since the end must be strictly after the
                // start.
                if (!enddate.after(startdate)) {
                    // 开始时间晚于结束时间
                    this.fail(importBillData.getStartIndex(), iterator, logger,
                            ResManager.loadKDString("开始时间晚于结束时间", "TripReimburseBillImportHandle_5",
                                    "fi-er-opplugin", new Object[0]));
                    return false;
                }
                // Whole days come from integer division of milliseconds, so partial days are
                // dropped: exactly 72 hours gives 3, and 36 hours gives 1.
                daycount = (enddate.getTime() - startdate.getTime()) / (24 * 60 * 60 * 1000);
            } catch (Exception e) {
                // Reached when either date cannot be parsed, for example a missing or malformed
                // string.
                this.fail(importBillData.getStartIndex(), iterator, logger,
                        ResManager.loadKDString("时间格式错误", "TripReimburseBillImportHandle_6", "fi-er-opplugin", new Object[0]));
                return false;
            }

            // The header's department and company are used when the row has no department, when it
            // has no number, or when the company's show type is 1.
            if (costdept == null || costdept.get("number") == null || costOrgShowTypes == 1) {
                // 如果分录没有维护费用所属部门，则取抬头的值
                entry.put("entrycostdept", billMap.get("costdept"));
                entry.put("entrycostcompany", billMap.get("costcompany"));
            } else {
                if (costdept != null) {
                    String orgNumber = costdept.getString("number");
                    DynamicObject costDept = ImportUtils.getOrgByNumber(orgNumber);
                    Long pk = ErCommonUtils.getPk(costDept);
                    // The cost company is the accounting org of the row's department, loaded from
                    // bos_org by id and stored as a JSON object.
                    Long companyId = CoreBaseBillServiceHelper.getAccountOrgId(false, pk);
                    DynamicObject company = BusinessDataServiceHelper.loadSingleFromCache("bos_org",
                            "number", new QFilter[] { new QFilter("id", "=", companyId) });
                    entry.put("entrycostcompany", ImportUtils.packageJsonObject(company));

                    // 申请人id
                    Object apply = billMap.get("applier");
                    // The applier must be a JSONObject here so that its id can be read.
                    Long applyId = ((JSONObject) apply).getLong("id");
                    // A non-empty message means the department is out of range for this applier
                    // and company. That message text is used as the failure reason as is.
                    String msg = ImportUtils.checkCostDeptSelectInRange(applyId, (Long) billMap.get("companyid"),
                            ErCommonUtils.getPk(costDept));

                    // 错误消息，如果不为空则导入时报错
                    if (!StringUtils.isEmpty(msg)) {
                        this.fail(importBillData.getStartIndex(), iterator, logger, msg);
                        return false;
                    }
                    // Only the first row updates the header. If that row took the header fallback
                    // instead, the header stays as it was.
                    if (i == 0) {
                        // 给抬头上的费用所属部门与费用所属公司赋值
                        billMap.put("costdept", entry.get("entrycostdept"));
                        billMap.put("costcompany", entry.get("entrycostcompany"));
                    }
                }
            }

            // 汇率
            BigDecimal exchangeRate = new BigDecimal(1);
            if (isCurrency) {
                // 出差币别
                JSONObject entryJsonCurrency = (JSONObject) entry.get("tripcurrency");
                // With currencies enabled, every row must name its currency by number.
                if (entryJsonCurrency == null || entryJsonCurrency.getString("number") == null) {
                    // 未找到币别信息
                    this.fail(importBillData.getStartIndex(), iterator, logger,
                            ResManager.loadKDString("未找到币别信息", "TripReimburseBillImportHandle_7", "fi-er-opplugin", new Object[0]));
                    return false;
                }
                // 分录未填汇率时按币别查询汇率
                if (entry.get("tripexchangerate") == null) {
                    // The rate converts the row's currency into the bill's currency for the bill
                    // company and business date. It is stored back as a string.
                    JSONObject jsonCompany = (JSONObject) billMap.get("company");
                    String currencyNumber = ((JSONObject) billMap.get("currency")).getString("number");
                    Date bizdate = (Date) billMap.get("bizdate");
                    exchangeRate = ImportUtils.getExchangeRate(entryJsonCurrency.getString("number"),
                            currencyNumber, jsonCompany.getString("number"), bizdate);
                    entry.put("tripexchangerate", exchangeRate.toString());
                } else {
                    try {
                        // A rate that is not a string, cannot be parsed, or is negative all fall
                        // into the same format failure; zero is accepted.
                        exchangeRate = new BigDecimal((String) entry.get("tripexchangerate"));
                        if (exchangeRate.compareTo(new BigDecimal(0)) < 0) {
                            throw new IllegalArgumentException();
                        }
                    } catch (Exception e) {
                        // 汇率数据格式不正确
                        this.fail(importBillData.getStartIndex(), iterator, logger,
                                ResManager.loadKDString("汇率数据格式不正确", "TripReimburseBillImportHandle_8", "fi-er-opplugin", new Object[0]));
                        return false;
                    }
                }
            } else { // 如果不启用出差币别，则分录的汇率为1
                // Without row currencies, every row is stored at rate "1" in the bill's currency.
                entry.put("tripexchangerate", "1");
                entry.put("tripcurrency", billMap.get("currency"));
            }

            // 原币金额合计
            BigDecimal entryOriAmountTotal = new BigDecimal(0);

            // 取得费用明细
            JSONArray expenseentry = (JSONArray) entry.get("entryentity");
            // Each detail row inherits the row's day count and rate, and adds its converted amount
            // to the bill total.
            for (int j = 0; j < expenseentry.size(); j++) {
                Map<String, Object> expenseentryDetail = (Map<String, Object>) expenseentry.get(j);

                // 补充费用数据
                expenseentryDetail.put("caldaycount", String.valueOf(daycount));
                // The same computed day count is written to both fields, as strings.
                expenseentryDetail.put("daycount", String.valueOf(daycount));
                expenseentryDetail.put("exchangerate", entry.get("tripexchangerate"));

                // 校验差旅费用项目
                JSONObject expenseitem = (JSONObject) expenseentryDetail.get("expenseitem");
                // An "in" filter with a single number acts here as an equality match.
                QFilter queryFiler = new QFilter("number", "in", expenseitem.getString("number"));
                DynamicObject query = BusinessDataServiceHelper.loadSingleFromCache("er_tripexpenseitem",
                        "enable", new QFilter[] { queryFiler });
                boolean exenabled = query != null && query.getBoolean("enable");

                if (!exenabled) {
                    // 差旅项目存在被禁用
                    this.fail(importBillData.getStartIndex(), iterator, logger,
                            ResManager.loadKDString("差旅项目存在被禁用", "TripReimburseBillImportHandle_9", "fi-er-opplugin", new Object[0]));
                    return false;
                }

                // 可抵扣金额赋值
                boolean istaxoff = (boolean) expenseentryDetail.get("offset");
                if (!istaxoff) {
                    expenseentryDetail.put("deductibletax", "0");
                }

                BigDecimal deductibletax;
                try {
                    // A non-string or unparsable value fails with the format message; a negative
                    // value fails with its own message.
                    deductibletax = new BigDecimal((String) expenseentryDetail.get("deductibletax"));
                    if (deductibletax.compareTo(new BigDecimal(0)) < 0) {
                        this.fail(importBillData.getStartIndex(), iterator, logger,
                                ResManager.loadKDString("可抵扣金额格式不能为负", "TripReimburseBillImportHandle_10",
                                        "fi-er-opplugin", new Object[0]));
                        return false;
                    }
                } catch (Exception e) {
                    this.fail(importBillData.getStartIndex(), iterator, logger,
                            ResManager.loadKDString("可抵扣金额格式不正确", "TripReimburseBillImportHandle_11",
                                    "fi-er-opplugin", new Object[0]));
                    return false;
                }
                // The tax amount is set to the checked deductible tax.
                expenseentryDetail.put("taxamount", deductibletax.toString());

                // 校验原币金额
                BigDecimal orientryamount;
                try {
                    // The claimed amount must be a numeric string, or the bill fails.
                    orientryamount = new BigDecimal((String) expenseentryDetail.get("orientryamount"));
                } catch (Exception e) {
                    this.fail(importBillData.getStartIndex(), iterator, logger,
                            ResManager.loadKDString("报销金额格式不正确", "TripReimburseBillImportHandle_12",
                                    "fi-er-opplugin", new Object[0]));
                    return false;
                }
                // The price is the amount without the deductible tax, e.g. 106 with tax 6 gives
                // "100".
                expenseentryDetail.put("price", orientryamount.subtract(deductibletax).toString());

                // 原币金额合计
                entryOriAmountTotal = entryOriAmountTotal.add(orientryamount);

                // 不含税金额
                BigDecimal notaxamount = orientryamount.subtract(deductibletax);
                // This is the same value as the price, but it is stored as a BigDecimal, not a
                // string.
                expenseentryDetail.put("notaxamount", notaxamount);

                // 本位币金额
                BigDecimal entryamount = orientryamount.multiply(exchangeRate);
                expenseentryDetail.put("entryamount", entryamount);

                // 本币金额
                expenseentryDetail.put("entryappamount", entryamount);

                // 原币金额
                expenseentryDetail.put("orientryappamount", orientryamount);

                // 全单总金额
                billAmount = billAmount.add(entryamount);

                // 填写币别
                expenseentryDetail.put("entrycurrency", entry.get("tripcurrency"));
            }

            // 此处给分录和抬头中金额字段赋值
            entry.put("tripapporiamount", entryOriAmountTotal);
            // Claimed and approved totals start equal. The original total is shown in the row
            // currency and the converted total uses the same rate as the detail rows.
            entry.put("triporiamount", entryOriAmountTotal);
            entry.put("tripappamount", entryOriAmountTotal.multiply(exchangeRate));
            entry.put("tripamount", entryOriAmountTotal.multiply(exchangeRate));

        }

        // 赋值汇总金额和其它字段
        String billAmountStr = billAmount.toString();
        // Header amounts are all set to the converted total as strings, and nothing is counted as
        // paid yet.
        billMap.put("amount", billAmountStr);
        billMap.put("approveamount", billAmountStr);
        billMap.put("notpayamount", billAmountStr);
        billMap.put("payamount", "0");

        // 删除单据上无需再填写的的 companyid
        billMap.remove("companyid");
        return true;
    }
}
