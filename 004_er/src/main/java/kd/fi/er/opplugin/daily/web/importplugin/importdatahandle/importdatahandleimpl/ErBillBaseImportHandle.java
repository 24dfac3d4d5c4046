/*
 * Base handler for expense bill import: it resolves and checks the header fields and the payment
 * entries of one imported row, writing the resolved values back into that row's data map.
 * handleHeadData resolves the applier, the department and company, the base currency, and the
 * cost-bearing department and company. handleAccountEntry fills each payment entry's settlement
 * type, currency, rate and amounts, then checks their total against the reimbursement amount.
 * handleAccountEntry reads the "currency" and "company" values that handleHeadData stores, so
 * handleHeadData must run first on the same row. Expense entries are left to subclasses. Each
 * failed check calls fail with the row's start index, iterator and logger, and returns false.
 */
package kd.fi.er.opplugin.daily.web.importplugin.importdatahandle.importdatahandleimpl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.opplugin.daily.web.importplugin.importdatahandle.ErBillImportDataHandle;
import kd.fi.er.opplugin.daily.web.importplugin.utils.ImportUtils;

import org.apache.commons.lang3.StringUtils;

public abstract class ErBillBaseImportHandle implements ErBillImportDataHandle {


    /**
     * 处理表头数据
     *
     * @param data
     * @param iterator
     * @param logger
     * @return boolean
     * @apiNote 处理申请人，申请人部门，公司，费用承担部门公司
     */
    @Override
    public boolean handleHeadData(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        // The map is changed in place, so the later handlers and the save see every value written
        // here.
        Map<String, Object> dataMap = data.getData();
        // 处理申请人
        JSONObject applierJson = (JSONObject) dataMap.get("applier");
        // The applier is matched by number only. The found user's primary key is then written back
        // as the id.
        String applierNumber = applierJson.getString("number");
        DynamicObject user = ImportUtils.getUserByNumber(applierNumber);
        if (user == null) {
            fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("申请人未找到", "ErBillBaseImportHandle_0", "fi-er-opplugin"));
            return false;
        }
        // 申请人被禁用
        if (!user.getBoolean("enable")) {
            fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("申请人被禁用", "ErBillBaseImportHandle_1", "fi-er-opplugin"));
            return false;
        }
        // 关联属性
        Map<String, Object> userMap = ImportUtils.getUserMap(user);
        applierJson.put("id", ErCommonUtils.getPk(user));
        dataMap.put("tel", userMap.get("tel"));
        dataMap.put("applierpositionstr", userMap.get("applierpositionstr"));

        // 处理申请人部门和公司
        DynamicObject currency;
        JSONObject jsonOrg = (JSONObject) dataMap.get("org");
        // A given department must be one of the departments listed in the user's entryentity rows,
        // matched by number. Without one, the user's main department from userMap is used instead.
        if (jsonOrg != null && jsonOrg.getString("number") != null) {
            // 校验部门是否在申请人的部门范围内
            Set<String> orgNumbers = user.getDynamicObjectCollection("entryentity").stream()
                    .map(entry -> entry.getDynamicObject("dpt").getString("number"))
                    .collect(Collectors.toSet());
            String orgNumber = jsonOrg.getString("number");
            if (!orgNumbers.contains(orgNumber)) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("该申请人部门不存在", "ErBillBaseImportHandle_2", "fi-er-opplugin"));
                return false;
            }
            DynamicObject org = ImportUtils.getOrgByNumber(orgNumber);
            // 部门已封存
            if (ImportUtils.orgFreeze(ErCommonUtils.getPk(org))) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("申请人部门已封存", "ErBillBaseImportHandle_3", "fi-er-opplugin"));
                return false;
            }

            // 取部门所属公司
            Map<String, Object> company = OrgUnitServiceHelper.getCompanyfromOrg(orgNumber);
            JSONObject companyJson = ImportUtils.packageJsonObject(company.get("number"), company.get("name"));
            currency = BaseCurrencyServiceHelper.getBaseCurrencyObject((Long) (company.get("id")));
            dataMap.put("company", companyJson);
            dataMap.put("companyid", company.get("id"));
        } else { // 未填写申请人部门 公司默认为申请人的公司
            // 默认选择申请人主部门
            DynamicObject dyOrg = (DynamicObject) userMap.get("org");
            JSONObject orgJson = ImportUtils.packageJsonObject(dyOrg);
            dataMap.put("org", orgJson);
            // 获取单据表头公司id
            Long companyID = (Long) userMap.get("company");
            // In this branch the company comes from the applier's own company id. The row fails if
            // that id is missing.
            if (companyID == null) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("找不到申请人公司", "ErBillBaseImportHandle_4", "fi-er-opplugin"));
                return false;
            }
            DynamicObject company = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number",
                    new QFilter[]{new QFilter("id", "=", companyID)});

            // company没必要存全部属性 没必要每次都查询
            JSONObject companyJson = ImportUtils.packageJsonObject(company);
            // 单据公司默认取申请人公司
            dataMap.put("company", companyJson);
            currency = BaseCurrencyServiceHelper.getBaseCurrencyObject(ErCommonUtils.getPk(company));
            dataMap.put("companyid", companyID);
        }
        // Both branches set currency here. handleAccountEntry copies it into entries when
        // multi-currency is off, and uses it as the target currency for rate lookups.
        dataMap.put("currency", ImportUtils.packageJsonObject(currency));

        // 费用承担部门 没填时给默认值
        // 填写时校验是否存在及是否封存
        DynamicObject costOrg;
        JSONObject costDept = (JSONObject) dataMap.get("costdept");
        if (costDept != null) {
            String orgNumber = costDept.getString("number");
            // A given cost department must exist and must not be sealed. Its company is the
            // accounting organization that CoreBaseBillServiceHelper returns for it.
            costOrg = ImportUtils.getOrgByNumber(orgNumber);
            if (costOrg == null) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("费用承担部门不存在", "ErBillBaseImportHandle_5", "fi-er-opplugin"));
                return false;
            }
            // 部门封存，跳出循环，不导入本张单据
            if (ImportUtils.orgFreeze(ErCommonUtils.getPk(costOrg))) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("费用承担部门已封存", "ErBillBaseImportHandle_6", "fi-er-opplugin"));
                return false;
            }

            // 处理费用承担公司
            Long companyID = CoreBaseBillServiceHelper.getAccountOrgId(false, ErCommonUtils.getPk(costOrg));
            DynamicObject company = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number",
                    new QFilter[]{new QFilter("id", "=", companyID)});

            dataMap.put("costcompany", ImportUtils.packageJsonObject(company));
        } else {
            // 费用承担部门默认值
            costOrg = (DynamicObject) userMap.get("costdept");
            JSONObject orgJson = ImportUtils.packageJsonObject(costOrg);
            dataMap.put("costdept", orgJson);

            // 费用承担公司默认值
            DynamicObject costCompany = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number",
                    new QFilter[]{new QFilter("id", "=", userMap.get("costcompany"))});
            JSONObject companyJson = ImportUtils.packageJsonObject(costCompany);
            dataMap.put("costcompany", companyJson);
        }

        // 校验费用承担部门是否在可选范围内
        String msg = ImportUtils.checkCostDeptSelectInRange(ErCommonUtils.getPk(user), (Long) dataMap.get("companyid"), ErCommonUtils.getPk(costOrg));
        if (!StringUtils.isEmpty(msg)) {
            fail(data.getStartIndex(), iterator, logger, msg);
            return false;
        }

        // 单据状态
        dataMap.put("billstatus", "E");

        return true;
    }


    /**
     * 单据分录信息
     *
     * @param data
     * @param iterator
     * @param logger
     * @return boolean
     * @apiNote 抽象方法，由子类实现具体逻辑
     */
    @Override
    public abstract boolean handleExpenseEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger);


    /**
     * 处理收款信息
     *
     * @param data
     * @param iterator
     * @param logger
     * @return boolean
     * @apiNote 收款条目要校验
     */
    @Override
    public boolean handleAccountEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        Map<String, Object> dataMap = data.getData();

        // 读取单据信息：报销金额、多币别、账户币别关联字段
        boolean isCurrency = (boolean) dataMap.get("iscurrency");
        JSONArray accountEntry = (JSONArray) dataMap.get("accountentry");

        BigDecimal exchangeRate = null;

        BigDecimal reimburseAmountSum = null;
        // amount is read first, with reimburseamount as the fallback. If both are missing, new
        // BigDecimal(null) throws, and the row fails with the amount-format message.
        String amountStr = (String) dataMap.get("amount");
        if (amountStr == null) {
            amountStr = (String) dataMap.get("reimburseamount");
        }
        try {
            reimburseAmountSum = new BigDecimal(amountStr);
        } catch (Exception e) {
            // 报销金额数值格式不正确
            fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("报销金额格式不正确", "ErBillBaseImportHandle_7", "fi-er-opplugin"));
            return false;
        }

        BigDecimal receiveAmountSum = new BigDecimal(0);

        // 校验收款条目多币别情况下,金额是否等于报销金
        for (int i = 0; i < accountEntry.size(); i++) {
            Map<String, Object> row = (Map<String, Object>) accountEntry.get(i);

            // 收款人类型设为其他
            row.put("payertype", "other");

            // 结算方式
            if (row.get("paymode") == null) {
                // 为空时设为系统默认结算方式
                QFilter qFilter = new QFilter("isdefault", "=", true);
                qFilter.and(new QFilter("enable", "=", true));
                DynamicObject payMode = BusinessDataServiceHelper.loadSingleFromCache("bd_settlementtype",
                        "number,name,enable", new QFilter[]{qFilter});
                if (payMode != null) {
                    row.put("paymode", ImportUtils.packageJsonObject(payMode));
                }
            } else {
                // 校验结算方式是否启用
                JSONObject jsonPaymode = (JSONObject) row.get("paymode");
                QFilter qFilter = new QFilter("number", "=", jsonPaymode.getString("number"));
                DynamicObject payMode = BusinessDataServiceHelper.loadSingleFromCache("bd_settlementtype",
                        "number,name,enable", new QFilter[]{qFilter});
                if (payMode != null && !payMode.getBoolean("enable")) {
                    fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("结算方式被禁用", "ErBillBaseImportHandle_8", "fi-er-opplugin"));
                    return false;
                }

            }
            row.put("payertype", "other");

            // 为了计算 收款分录里的本位币
            // 未启用多币别时，收款币别取单据币别，汇率为1
            // 启用多币别且未填汇率时，按账户币别取当前汇率
            if (!isCurrency) {
                row.put("accountcurrency", dataMap.get("currency"));
                row.put("accexchangerate", "1");
                exchangeRate = new BigDecimal(1);
            } else if (row.get("accexchangerate") == null && row.get("accountcurrency") != null) {
                // 按账户币别到本位币取汇率
                JSONObject currency = (JSONObject) dataMap.get("currency");
                JSONObject company = (JSONObject) dataMap.get("company");
                JSONObject accountcurrency = (JSONObject) row.get("accountcurrency");
                Date bizdate = (Date) dataMap.get("bizdate");
                // The rate converts the entry's account currency into the bill currency, for the
                // header company on the bill's bizdate.
                exchangeRate = ImportUtils.getExchangeRate(accountcurrency.getString("number"),
                        currency.getString("number"), company.getString("number"), bizdate);
                row.put("accexchangerate", exchangeRate.toString());
            } else { // 填写了汇率时直接使用
                // 导入汇率，但未指定账户币别
                if (row.get("accountcurrency") == null) {
                    fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("导入汇率但未指定币别", "ErBillBaseImportHandle_9", "fi-er-opplugin"));
                    return false;
                }
                try{
                    exchangeRate = new BigDecimal((String) row.get("accexchangerate"));
                }catch (NumberFormatException e){
                    fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("请输入正确格式的汇率", "ErBillBaseImportHandle_10", "fi-er-opplugin"));
                    return false;
                }
            }
            // 收款分录原币
            String orireceiveAmountStr = (String) row.get("orireceiveamount");
            BigDecimal orireceiveAmount;
            try {
                orireceiveAmount = new BigDecimal(orireceiveAmountStr);
            } catch (Exception e) {
                fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("请输入正确格式的收款金额", "ErBillBaseImportHandle_11", "fi-er-opplugin"));
                return false;
            }

            // For example, orireceiveamount "50" at rate "6.5" gives receiveamount and
            // accnotpayamount of 325 and oriaccnotpayamount of 50.
            BigDecimal receiveAmount = orireceiveAmount.multiply(exchangeRate);
            // 累加收款金额
            receiveAmountSum = receiveAmountSum.add(receiveAmount);

            row.put("receiveamount", receiveAmount);
            row.put("oriaccnotpayamount", orireceiveAmount);
            row.put("accnotpayamount", orireceiveAmount.multiply(exchangeRate));
        }

        // 保留10位小数判断
        if (receiveAmountSum.setScale(10, BigDecimal.ROUND_HALF_UP).compareTo(reimburseAmountSum.setScale(10, BigDecimal.ROUND_HALF_UP)) != 0) {
            fail(data.getStartIndex(), iterator, logger, ResManager.loadKDString("收款金额不等于报销金额", "ErBillBaseImportHandle_12", "fi-er-opplugin"));
            return false;
        }

        // encashamount holds the converted total of all entries, which at this point equals the
        // reimbursement amount to 10 decimal places.
        dataMap.put("encashamount", receiveAmountSum);
        dataMap.put("isimport", Boolean.TRUE);

        return true;
    }

}
