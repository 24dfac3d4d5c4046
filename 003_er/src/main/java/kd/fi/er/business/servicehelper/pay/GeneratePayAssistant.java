/*
 * Validates the records chosen for completing payment and stores the outcome in an
 * OperationResult, which callers read after doExecute. Each record must be balanced, must have
 * bill status C and, where its settlement company's setting requires it, must have an invoice. The
 * first check a record fails adds a message with its orderNum to the list for that reason. The
 * amounts of records that pass are summed. If any record failed, the lists are merged into one
 * message; otherwise a non-positive total also fails the result.
 */
package kd.fi.er.business.servicehelper.pay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * Instances come from getInstance. doExecute must run before getOperationResult, or the result
 * keeps only its initial state.
 */
public class GeneratePayAssistant {
    // 操作结果
    private final OperationResult operationResult = new OperationResult();
    // 业务数据
    private final DynamicObject[] payDynamics;

    private GeneratePayAssistant(DynamicObject[] payDynamics) {
        this.payDynamics = payDynamics;
    }

    public static GeneratePayAssistant getInstance(DynamicObject[] dynamicObjects) {
        return new GeneratePayAssistant(dynamicObjects);
    }

    public void doExecute() {
        filter();
    }

    /**
     * 过滤
     */
    private void filter() {
        List<String> balanceCount = new ArrayList<>();
        List<String> statusCount = new ArrayList<>();
        List<String> varCount = new ArrayList<>();
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (DynamicObject dynamicObject : payDynamics) {
            // The checks run in a fixed order, and continue stops at the first failure, so each
            // failing record is counted under exactly one reason.
            if (!"1".equals(dynamicObject.getString("isbalance"))) {
                balanceCount.add(String.format(ResManager.loadKDString("%s:未对平,不能完成付款", "GeneratePayAssistant_0", "fi-er-business", new Object[0]), dynamicObject.getString("orderNum")));
                operationResult.setSuccess(false);
                continue;
            }
            if (!"C".equals(dynamicObject.getString("billstatus"))) {
                statusCount.add(String.format(ResManager.loadKDString("%s:未审核,不能完成付款", "GeneratePayAssistant_1", "fi-er-business", new Object[0]), dynamicObject.getString("orderNum")));
                operationResult.setSuccess(false);
                continue;
            }
            // 如果开启费控启用开票后再付款参数，未开票不能完成付款
            Long companyId = ErCommonUtils.getPk(dynamicObject.get("settlemain"));
            // The setting is read per record from its settlemain, so records of different
            // companies can follow different rules; only the value 1 turns on the invoice check.
            int enablePayAfterInvoice = ErCommonUtils.getEnablePayAfterInvoice(companyId);
            if (enablePayAfterInvoice == 1) {
                Boolean hasInvoice = dynamicObject.getBoolean("hasInvoice");
                if (!hasInvoice) {
                    varCount.add(String.format(ResManager.loadKDString("%s:未开票,不能完成付款", "GeneratePayAssistant_2", "fi-er-business", new Object[0]), dynamicObject.getString("orderNum")));
                    operationResult.setSuccess(false);
                    continue;
                }
            }
            BigDecimal checkingAmount = dynamicObject.getBigDecimal("totalamount");
            // Only records that pass every check add to the total, and a null totalamount adds
            // nothing.
            totalAmount = checkingAmount == null ? totalAmount : totalAmount.add(checkingAmount);
        }
        if (!operationResult.isSuccess()) {
            StringBuilder errMsg = new StringBuilder();
            // The parts follow in a fixed order: unbalanced, unapproved, uninvoiced. Each part is
            // a count sentence followed by the list's bracketed toString; two unbalanced records
            // give the count 2 and then both messages in brackets.
            if (balanceCount.size() > 0) {
                errMsg.append(String.format(ResManager.loadKDString("选中记录存在%s条未对平；", "GeneratePayAssistant_3", "fi-er-business", new Object[0]), balanceCount.size())).append(balanceCount);
            }
            if (statusCount.size() > 0) {
                errMsg.append(String.format(ResManager.loadKDString("选中记录存在%s条未审核；", "GeneratePayAssistant_4", "fi-er-business", new Object[0]), statusCount.size())).append(statusCount);
            }
            if (varCount.size() > 0) {
                errMsg.append(String.format(ResManager.loadKDString("选中记录存在%s条未开票；", "GeneratePayAssistant_5", "fi-er-business", new Object[0]), varCount.size())).append(varCount);
            }
            operationResult.setMessage(errMsg.toString());
        }
        // This runs only when no record failed. Totals of 50 and -50 sum to 0 and still fail here.
        // An empty array leaves the total at zero, so it fails here too if the result is otherwise
        // successful.
        if (operationResult.isSuccess() && totalAmount.compareTo(BigDecimal.ZERO) <= 0) {
            operationResult.setMessage(ResManager.loadKDString("选中记录付款总金额小于或等于0，不能完成付款", "GeneratePayAssistant_6", "fi-er-business", new Object[0]));
            operationResult.setSuccess(false);
        }
    }

    public OperationResult getOperationResult() {
        String msg = "";
        String operationMsg = operationResult.getMessage();
        // A null message becomes an empty string, so the returned result always carries a non-null
        // message; the empty prefix adds no text.
        if (operationMsg == null) {
            operationMsg = "";
        }
        operationResult.setMessage(msg + operationMsg);
        return operationResult;
    }
}
