/*
 * Receives the payable-side write-back call, groups its entry payloads by source bill id, and
 * copies each entry's settle status onto the matching expense entries of the loaded source bills.
 * It then recomputes each bill's status and, for public reimbursement bills, moves amounts between
 * the paid and unpaid fields before saving all bills in one call. execute checks and groups the
 * map, and writeBack loads and updates the bills. setBillStatus derives G or F from the entry
 * statuses, so writeBack must read the old status before calling it.
 */
package kd.fi.er.mservice.botp.ap_payable;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.mservice.bill.BusinessBillSynService;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * description: 应付单接口
 */
public class ApPayableBillSynServiceImpl implements BusinessBillSynService {
    private static Logger logger = Logger.getLogger(ApPayableBillSynServiceImpl.class);

    @Override
    public OperationResult execute(Object synParam) {
        // The payload is expected to be a map holding sourceEntityName and a billObject list of
        // entry maps. A null or empty map yields a failed result with a localized message instead
        // of an exception.
        Map<String, Object> apPayableSynParam = (Map<String, Object>) synParam;
        OperationResult operationResult = new OperationResult();
        if (apPayableSynParam != null && apPayableSynParam.size() >= 1) {
            logger.info("应付集成,应付单调用反写接口传参：" + SerializationUtils.toJsonString(apPayableSynParam));
            String srcEntityName = (String) apPayableSynParam.get("sourceEntityName");
            // Entries whose billId is null are dropped by the grouping below, so they never reach
            // writeBack; each remaining entry must carry a Long billId for the cast to hold.
            List<Map<String, Object>> billObjList = (List<Map<String, Object>>) apPayableSynParam.get("billObject");
            // 按billId分组
            Map<Long, List<Map<String, Object>>> entryListGroupByBillId = billObjList.stream()
                    .filter(v -> v.get("billId") != null)
                    .collect(Collectors.groupingBy(t -> (Long) t.get("billId")));
            // 回写源单, 设置结算状态
            writeBack(srcEntityName, entryListGroupByBillId);
            // Success is reported whenever writeBack returns, since it returns true after saving.
            operationResult.setSuccess(true);
            return operationResult;
        }
        logger.info("应付集成,应付单反写接口传参为空!");
        operationResult.setSuccess(false);
        operationResult.setMessage(ResManager.loadKDString("应付单反写接口传参为空!", "ApPayableBillSynServiceImpl_0", "fi-er-mservice", new Object[0]));
        return operationResult;
    }

    /**
     * 回写源单据
     */
    private boolean writeBack(String srcEntityName, Map<Long, List<Map<String, Object>>> entryListGroupByBillId) {
        // Only bills whose ids appear as grouping keys are loaded, with the status and amount
        // fields that are rewritten below.
        String selectFields = "id,billstatus,settlestatus,notpayamount,payedamount";
        QFilter filter = new QFilter("id", "in", entryListGroupByBillId.keySet());
        DynamicObject[] srcBillObjArray = BusinessDataServiceHelper.load(srcEntityName, selectFields, new QFilter[]{filter});
        for (DynamicObject billObj : srcBillObjArray) {
            long billObjId = (long) billObj.getPkValue();
            DynamicObjectCollection expEntryCollection = billObj.getDynamicObjectCollection("expenseentryentity");
            // Each incoming entry is matched to expense entries by primary key; an entry with no
            // matching expense entry changes nothing.
            List<Map<String, Object>> entryList = entryListGroupByBillId.get(billObjId);
            for (Map<String, Object> oneEntryMap : entryList) {
                Object entryId = oneEntryMap.get("billEntryId");
                for (DynamicObject expEntry : expEntryCollection) {
                    if (entryId.equals(expEntry.getPkValue())) {
                        expEntry.set("settlestatus", oneEntryMap.get("settleStatus"));
                    }
                }
            }
            // 设置单据状态
            // 费用结算状态settleStatus=settled时（适用场景：付款结算后）单据状态为G：已付款
            String oldStatus = billObj.getString("billstatus");
            // The old status is captured before setBillStatus so that the transition, not just the
            // final state, decides whether amounts move.
            setBillStatus(billObj);
            String newStatus = billObj.getString("billstatus");
            // Example for a public reimbursement bill going from F to G with notpayamount 300:
            // payedamount becomes 300 and notpayamount 0. Going from G back to F copies
            // payedamount into notpayamount and zeroes payedamount. Other bill types keep their
            // amounts.
            if (!StringUtils.equals(oldStatus, "G") && StringUtils.equals(newStatus, "G") && ErEntityTypeUtils.isPublicReimburseBill(srcEntityName)) {
                // 单据状态由非已付款F,变为已付款G, 需要反写金额
                billObj.set("payedamount", billObj.getBigDecimal("notpayamount"));
                billObj.set("notpayamount", BigDecimal.ZERO);
            } else if (StringUtils.equals(oldStatus, "G") && StringUtils.equals(newStatus, "F") && ErEntityTypeUtils.isPublicReimburseBill(srcEntityName)) {
                // 单据状态由已付款G,变为非已付款F, 需要反写金额
                billObj.set("notpayamount", billObj.getBigDecimal("payedamount"));
                billObj.set("payedamount", BigDecimal.ZERO);
            }
        }
        // All loaded bills are saved together, including those whose status did not change.
        SaveServiceHelper.save(srcBillObjArray);
        return true;
    }

    /**
     * 若费用分录的结算状态是全部都是已付款settled,则将单据状态设置为已付款G,否则设置为非已付款F
     */
    private void setBillStatus(DynamicObject billObj) {
        DynamicObjectCollection expEntryCollection = billObj.getDynamicObjectCollection("expenseentryentity");
        Set<String> settleStatusSet = new HashSet<>();
        for (DynamicObject expEntry : expEntryCollection) {
            // Statuses are trimmed so that padded values collapse into the same set element.
            settleStatusSet.add(expEntry.getString("settleStatus").trim());
        }
        logger.info("应付集成,应付单付款后结算状态为" + settleStatusSet.size());
        // The set holds exactly one distinct value, and add returning false means that value was
        // already settled, so G needs every entry settled. For example, {settled} gives G, while
        // {settled, unsettled} or an empty entry list gives F.
        if (settleStatusSet.size() == 1 && !settleStatusSet.add("settled")) {
            // ER单据状态billstatus = "G" 代表已付款
            billObj.set("billstatus", "G");
        } else {
            // ER单据状态billstatus = "F" 代表非已付款
            billObj.set("billstatus", "F");
        }
    }
}
