/*
 * Reserves budget in an external system for expense bills by triggering integration start schemes
 * through the ISC data-copy service. At class load, a static block reads scheme numbers from the
 * er_isc_setting record. validate filters bills by type, resolves one or two scheme numbers per
 * bill with getStartSchemaNumbers, and runs each through synBill. synBill reports any failure as
 * an error message on the bill. Travel reimbursements need two schemes, one for the cash part and
 * one for the monthly-settled part, and only parts with a non-zero amount are sent.
 */
package kd.fi.er.ext.opplugin.budget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 星空集成预算检查逻辑
 */
public class BillCheckBudgetXKValidator extends AbstractValidator {
    /**
     * 预算集成 日志
     */
    private static final Log logger = LogFactory.getLog(BillCheckBudgetXKValidator.class);

    /**
     * 单据对应 的 星空启动方案
     */
    private static final Map<String, String> SYN_START_SCHEMA_MAP;
    /**
     * 收款人对应开始方案的名称后缀
     */
    private static final Map<String, String> PAYER_TYPE_SUFIX_MAP;

    /**
     * 进行星空预算集成校验的单据
     */
    public static final Set<String> VALIDATE_BILL_SET;

    // 初始化 SYN_START_SCHEMA_MAP
    static {
        // Runs once per class load, so scheme numbers added to the setting later are not seen
        // until reload. The record numbered setting must exist at that point.
        DynamicObject setting = BusinessDataServiceHelper.loadSingleFromCache(
                "er_isc_setting",
                "id,entryentity.key,entryentity.value",
                new QFilter[]{new QFilter("number", "=", "setting")}
        );
        // entryentity 是分录对象的名称
        Map<String, String> synStartSchemaMap = setting.getDynamicObjectCollection("entryentity")
                .stream().filter(row -> {
                    // Only rows whose key looks like er_<bill>_<suffix>_xk_buget are kept, for
                    // example er_repaymentbill_supplier_xk_buget. Collectors.toMap then needs
                    // unique keys and a non-null value on each kept row.
                    String key = row.getString("key");
                    // key 必须以er_开头，并且以_xk_buget结尾
                    return key != null && key.startsWith("er_") && key.endsWith("_xk_buget");
                })
                .collect(Collectors.toMap(
                        row -> row.getString("key"),   // Key: key字段
                        row -> row.getString("value")  // Value: value字段
                ));
        // Bill types outside this set are skipped by isSkipValidate.
        Set<String> validateBillSet =
                Stream.of("er_publicreimbursebill", "er_repaymentbill", "er_dailyreimbursebill", "er_dailyloanbill", "er_tripreqbill", "er_tripreimbursebill").collect(Collectors.toSet());

        // Maps a payer base-data entity to the middle part of a scheme key. For example,
        // bd_customer becomes customer, giving er_<bill>_customer_xk_buget.
        Map<String, String> payerTypeSuffixMap = Stream.of(
                new String[]{"bd_supplier", "supplier"},
                new String[]{"bd_customer", "customer"},
                new String[]{"er_payeer", "payeer"}
        ).collect(Collectors.toMap(item -> item[0], item -> item[1]));
        // The maps and set are wrapped as unmodifiable so that the shared static state cannot
        // change after loading.
        SYN_START_SCHEMA_MAP = Collections.unmodifiableMap(synStartSchemaMap);
        PAYER_TYPE_SUFIX_MAP = Collections.unmodifiableMap(payerTypeSuffixMap);
        VALIDATE_BILL_SET = Collections.unmodifiableSet(validateBillSet);
    }


    /**
     * 星空集成 预算检查实现
     */
    @Override
    public void validate() {
        ExtendedDataEntity[] billEntitys = this.getDataEntities();
        for (ExtendedDataEntity billEntity : billEntitys) {
            DynamicObject srcBill = billEntity.getDataEntity();
            String entityName = srcBill.getDynamicObjectType().getName();
            // Bills of an unlisted type pass with no integration call and no message.
            if (isSkipValidate(entityName)) {
                continue;
            }
            // 出差申请单仅在借款时校验
            if (StringUtils.equals("er_tripreqbill", entityName) && !srcBill.getBoolean("isloan")) {
                // A travel request without a loan reserves nothing, so it passes.
                continue;
            }
            // Null scheme numbers are already filtered out here, so an empty list means no
            // configured scheme matched this bill.
            List<String> startSchemaNumbers = this.getStartSchemaNumbers(srcBill);
            if (startSchemaNumbers.isEmpty()) {
                addErrorMessage(billEntity, String.format(ResManager.loadKDString("星空集成,%1$s获取星空星空启动方案为空", "BillCheckBudgetXKValidator_2", "fi-er-opplugin", new Object[0]), entityName));
                logger.info(String.format("星空集成,%1$s预算同步启动方案为空", entityName));
                continue;
            }
            if (StringUtils.equals(entityName, "er_tripreimbursebill")) {
                boolean encashSynFlag = true;
                boolean monthSynFlag = true;
                // The list is filtered, so a size below 2 means the cash scheme, the monthly
                // scheme, or both are missing from the setting. Index 0 is the cash scheme and
                // index 1 the monthly one.
                if (startSchemaNumbers.size() < 2) {
                    addErrorMessage(billEntity, String.format(ResManager.loadKDString("获取差旅报销单启动方案失败。", "BillCheckBudgetXKValidator_3",
                            "fi-er-opplugin", new Object[0]), entityName));
                    continue;
                }
                // 付现金额为0时不触发集成
                if (srcBill.getBigDecimal("encashamount").compareTo(BigDecimal.ZERO) != 0) {
                    // Each flag stays true when its amount is zero. For example, encashamount 0
                    // with monthsettleamount 300 triggers only the monthly scheme.
                    encashSynFlag = synBill(billEntity, startSchemaNumbers.get(0));
                }
                // 月结金额为0时不触发集成
                if (srcBill.getBigDecimal("monthsettleamount").compareTo(BigDecimal.ZERO) != 0) {
                    // The monthly call still runs when the cash call has failed, so both results
                    // are reported together.
                    monthSynFlag = synBill(billEntity, startSchemaNumbers.get(1));
                }
                if (!encashSynFlag || !monthSynFlag) {
                    logger.info(String.format("差旅报销单同步星空占用预算失败， 付现同步成功:%1$s 付现 %2$s " +
                                    " 月结同步成功:%3$s 月结%4$s  ", encashSynFlag, srcBill.getBigDecimal("encashamount").toString(),
                            monthSynFlag, srcBill.getBigDecimal("monthsettleamount").toString()));
                    // This summary is added on top of the message that synBill has already
                    // attached for the failed part, so the bill carries two messages.
                    addErrorMessage(billEntity, String.format(ResManager.loadKDString("差旅报销单同步星空占用预算失败， 付现同步成功:%1$s 月结同步成功:%2$s ", "BillCheckBudgetXKValidator_6",
                            "fi-er-business", new Object[0]), encashSynFlag, monthSynFlag));
                    continue;
                }
            } else {
                // Every other bill type uses only the first scheme. synBill has already recorded
                // the reason for any failure.
                if (!synBill(billEntity, startSchemaNumbers.get(0))) {
                    continue;
                }
            }
            // Reached only when every required call succeeded. Each failure path continues before
            // this point.
            logger.info("同步成功，占用星空预算");
        }
    }

    /**
     * Triggers one start scheme with the filter {id: billid}, so the integration copies just this
     * bill. It returns true only when the call succeeds, success is true, and execution_state
     * equals S. Otherwise it adds one error message to the bill and returns false.
     */
    private boolean synBill(ExtendedDataEntity billEntity, String startSchemaNumber) {
        long billid = billEntity.getDataEntity().getLong("id");
        Map<String, Object> filterParam = Stream.of(
                new Object[][]{{"id", billid}}).collect(Collectors.toMap(item -> (String) item[0], item -> item[1]));
        // 调用服务
        Map<String, Object> response = null;
        try {
            // Any exception from the remote call is turned into an error message with its text,
            // rather than aborting the batch.
            response = (Map<String, Object>) DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "syncExecute", new Object[]{startSchemaNumber, filterParam});
        }catch (Exception e){
            addErrorMessage(billEntity, String.format(ResManager.loadKDString("提交占用星空预算失败 原因为 %1$s",
                    "BillCheckBudgetXKValidator_5", "fi-er-opplugin", new Object[0]), e.getMessage()));
            return false;
        }
        // 判断是否提交成功了
        if (response == null) {
            addErrorMessage(billEntity, ResManager.loadKDString("提交失败。", "BillCheckBudgetXKValidator_1",
                    "fi-er-opplugin", new Object[0]));
            return false;
        }
        // A response with success false has its msg trimmed to the text between the first { and
        // the first }. For example, "err {no budget} x" becomes "no budget". Without braces, or
        // with empty braces, the whole message is kept.
        if (!(Boolean) response.get("success")) {
            String msg = (String) response.get("msg");
            int satrtIndex = msg.indexOf("{");
            int endInex = msg.indexOf("}");
            if (endInex > satrtIndex+1&& satrtIndex > -1) {
                msg = msg.substring(satrtIndex + 1, endInex);
            }
            // 具体的原因
            addErrorMessage(billEntity, String.format(ResManager.loadKDString("提交占用星空预算失败 原因为 %1$s",
                    "BillCheckBudgetXKValidator_5", "fi-er-opplugin", new Object[0]), msg));
            return false;
        }
        String executionState = (String) response.get("execution_state");
        // success alone is not enough, because the run must also have finished in state S.
        // Otherwise the trigger number, execution number and state are shown so the run can be
        // looked up in the integration platform's execution log.
        if (!StringUtils.equals("S", executionState)) {
            String triggerNumber = (String) response.get("trigger_number");
            String executionNUmber = (String) response.get("execution_number");
            // 具体的原因
            addErrorMessage(billEntity, String.format(ResManager.loadKDString("提交占用星空预算失败， 触发启动方案：%1$s，执行结果编码：%2$s，执行结果状态：%3$s， 具体原因请在集成平台数据集成执行日志处查询。",
                    "BillCheckBudgetXKValidator_4", "fi-er-opplugin", new Object[0]), triggerNumber, executionNUmber, executionState));
            return false;
        }
        return true;
    }

    /**
     * Builds the setting key from the bill type and payer type, then looks up the scheme number.
     * Reimbursement and travel-request bills use fixed keys. Repayments read the header field
     * payertype. Public reimbursements and loans read payertype from the first accountentry row,
     * so at least one row must exist. A payer type missing from PAYER_TYPE_SUFIX_MAP makes
     * String.join insert the text "null", and that key normally has no value. Unknown bill types
     * get an empty list.
     */
    protected List<String> getStartSchemaNumbers(DynamicObject entry) {
        String entityName = entry.getDynamicObjectType().getName();
        String startSuffix = String.join("", entityName, "_");
        String endSuffix = "_xk_buget";
        List<String> list = new ArrayList<>();
        switch (entityName) {
            case "er_tripreqbill":
                // 出差申请单：默认从元数据配置查找 收款人类型为员工
                list.add(SYN_START_SCHEMA_MAP.get("er_tripreqbill_payeer_xk_buget"));
                break;
            case "er_dailyreimbursebill":
                // 日常费用报销单：默认从元数据配置查找 收款人类型为员工
                list.add(SYN_START_SCHEMA_MAP.get("er_dailyreimbursebill_payeer_xk_buget"));
                break;
            case "er_repaymentbill":
                // 还款单：从元数据配置查找 收款人类型
                String billpayertype = entry.getString("payertype");
                list.add(SYN_START_SCHEMA_MAP.get(String.join("", startSuffix, PAYER_TYPE_SUFIX_MAP.get(billpayertype), endSuffix)));
                break;
            case "er_publicreimbursebill":
            case "er_dailyloanbill":
                // 暂借款和对公报销单，获取交易明细上的收款人类型
                DynamicObject accountentry = entry.getDynamicObjectCollection("accountentry").get(0);
                String billpayertype2 = accountentry.getString("payertype");
                list.add(SYN_START_SCHEMA_MAP.get(String.join("", startSuffix, PAYER_TYPE_SUFIX_MAP.get(billpayertype2), endSuffix)));
                break;
            case "er_tripreimbursebill": // 差旅报销单
                list.add(SYN_START_SCHEMA_MAP.get("er_tripreimbursebill_cash_xk_buget"));
                list.add(SYN_START_SCHEMA_MAP.get("er_tripreimbursebill_monthly_xk_buget"));
                break;
            default:
                // The raw EMPTY_LIST is immutable, and callers only read it.
                return Collections.EMPTY_LIST;
        }
        // 这里过滤一下为null的情况，防止元数据配置在改动过程中不够完善产生的报错
        return list.stream().filter(item -> item != null).collect(Collectors.toList());
    }

    protected boolean isSkipValidate(String entityName) {
        // Overridable, so that a subclass can widen or narrow which bill types are checked.
        return !VALIDATE_BILL_SET.contains(entityName);
    }
}
