/*
 * Propagates a reimbursement bill's state to the travel orders and checking bills it references.
 * The bill is loaded, and the order numbers are collected from its trip entries. Rows of
 * er_allorderbill and er_allcheckingbill with those numbers are found, along with the concrete
 * bills they point to. All of them get the same values and are saved together in a separate
 * transaction. reverseOrderBill writes the reimbursing flag, status, bill number and approval
 * flag; reimburseStatus writes only the status its caller passes. onlyValidate lets callers skip
 * operations that only validate.
 */
package kd.fi.er.business.trip.dailybiz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅报销单反写订单和结算单：报销单提交、审核、撤销、删除及付款后，更新其行程明细关联的商旅订单、
 * 综合订单、结算单明细和综合结算单的报销状态。
 * Reimburse status: A - not reimbursed, B - in reimbursement, C - reimbursed (paid).
 */
public class TripReimWriteBackOrderUtil {

    private static final Log logger = LogFactory.getLog(TripReimWriteBackOrderUtil.class);

    /**
     * Form loaded by reverseOrderBill; reimburseStatus instead loads whatever form id its caller
     * passes.
     */
    private static final String TRIP_REIMBURSE_BILL = "er_tripreimbursebill";

    /**
     * Written by reverseOrderBill when the bill leaves reimbursement, for example on undo or
     * delete.
     */
    private static final String STATUS_NOT_REIMBURSED = "A";

    private static final String STATUS_REIMBURSING = "B";

    /**
     * 报销单的状态变化反写到关联的订单和结算单：报销中的订单记下报销单号，撤销或删除后恢复为未报销，
     * 报销单是否已审核记在 isapprove 上
     *
     * @param billId      差旅报销单id
     * @param isReimburse 订单是否在报销中
     * @param isAudit     报销单是否已审核
     * @param operateKey  报销单的操作
     */
    public static void reverseOrderBill(Long billId, boolean isReimburse, boolean isAudit, String operateKey) {
        // Only the id, bill number and trip-entry order numbers are loaded; the result is null
        // when no bill has this id.
        DynamicObject reimburseBill = loadReimburseBill(TRIP_REIMBURSE_BILL, billId);
        if (reimburseBill == null) {
            logger.info(String.format("商旅集成,差旅报销单反写订单,未找到报销单:%s", billId));
            return;
        }
        Set<String> orderNums = getOrderNums(reimburseBill);
        logger.info(String.format("商旅集成,差旅报销单反写订单,报销单:%s,操作:%s,报销中:%s,已审核:%s,订单:%s",
                reimburseBill.getString("billno"), operateKey, isReimburse, isAudit, orderNums));
        // The log line is written before this check, so a bill without order numbers still leaves
        // a trace.
        if (orderNums.isEmpty()) {
            return;
        }
        // Example: isReimburse true and bill number R01 give isreimburse true, status B and
        // reimbursenum R01. isReimburse false gives status A and clears reimbursenum to an empty
        // string.
        Map<String, Object> values = new HashMap<>(4);
        values.put("isreimburse", isReimburse);
        values.put("reimbursestatus", isReimburse ? STATUS_REIMBURSING : STATUS_NOT_REIMBURSED);
        values.put("reimbursenum", isReimburse ? reimburseBill.getString("billno") : "");
        values.put("isapprove", isAudit);
        writeBack(orderNums, values);
    }

    /**
     * 付款或取消付款后，更新报销单关联的订单和结算单的报销状态；不是差旅报销单（没有行程分录）时不处理
     *
     * @param formId 报销单单据类型
     * @param id     报销单id
     * @param status 报销状态
     */
    public static void reimburseStatus(String formId, Long id, String status) {
        // The form's metadata is checked before loading, because the field list in
        // loadReimburseBill names tripentry fields.
        if (!EntityMetadataCache.getDataEntityType(formId).getProperties().containsKey("tripentry")) {
            return;
        }
        DynamicObject reimburseBill = loadReimburseBill(formId, id);
        if (reimburseBill == null) {
            return;
        }
        Set<String> orderNums = getOrderNums(reimburseBill);
        logger.info(String.format("商旅集成,报销单付款反写订单,报销单:%s,报销状态:%s,订单:%s",
                reimburseBill.getString("billno"), status, orderNums));
        if (orderNums.isEmpty()) {
            return;
        }
        // isreimburse, reimbursenum and isapprove are left as they are on the target bills.
        Map<String, Object> values = new HashMap<>(1);
        values.put("reimbursestatus", status);
        writeBack(orderNums, values);
    }

    /**
     * 只做校验的出纳操作（如 payValidate、cancelPayValidate）不反写订单
     */
    public static boolean onlyValidate(String operateName) {
        // "payValidate" and "PAYVALIDATE" return true and "pay" returns false; a null name returns
        // false.
        return StringUtils.endsWithIgnoreCase(operateName, "Validate");
    }

    private static DynamicObject loadReimburseBill(String formId, Long billId) {
        return BusinessDataServiceHelper.loadSingle(formId, "id,billno,tripentry.entryentity.ordernum",
                new QFilter[] {new QFilter("id", "=", billId)});
    }

    /**
     * 行程明细关联的订单号，一行可关联多张订单（逗号分隔）
     */
    private static Set<String> getOrderNums(DynamicObject reimburseBill) {
        // The set removes duplicates, so an order referenced by several trip lines is written
        // once.
        Set<String> orderNums = new HashSet<>();
        for (DynamicObject tripEntry : reimburseBill.getDynamicObjectCollection("tripentry")) {
            DynamicObjectCollection entrys = tripEntry.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entrys) {
                String orderNum = entry.getString("ordernum");
                if (StringUtils.isBlank(orderNum)) {
                    continue;
                }
                // Example: "A01, A02,,A03" yields A01, A02 and A03; each piece is trimmed and
                // blank pieces are dropped.
                for (String num : orderNum.split(",")) {
                    if (StringUtils.isNotBlank(num)) {
                        orderNums.add(num.trim());
                    }
                }
            }
        }
        return orderNums;
    }

    /**
     * Writes the values onto the orders and checking details of these order numbers, found through
     * the combined order and combined checking bills, and onto those combined bills, in one new
     * transaction. A value is only written where the bill has that property.
     */
    private static void writeBack(Set<String> orderNums, Map<String, Object> values) {
        // Every target bill is collected here, so one save call covers all of them.
        List<DynamicObject> updateBills = new ArrayList<>();
        // Combined order rows are matched by order number; each row names the form and id of its
        // concrete order bill.
        DynamicObject[] allOrders = BusinessDataServiceHelper.load("er_allorderbill", "id,ordernum,orderformid,orderid",
                new QFilter[] {new QFilter("ordernum", "in", orderNums)});
        updateBills.addAll(setValues(allOrders, values));
        // Both the combined row and the concrete order it points to receive the values.
        updateBills.addAll(setValues(loadDetails(allOrders, "orderformid", "orderid"), values));

        DynamicObject[] allCheckings = BusinessDataServiceHelper.load("er_allcheckingbill",
                "id,ordernum,checkingformid,checkingid", new QFilter[] {new QFilter("ordernum", "in", orderNums)});
        updateBills.addAll(setValues(allCheckings, values));
        updateBills.addAll(setValues(loadDetails(allCheckings, "checkingformid", "checkingid"), values));

        // No matching rows means no transaction is opened.
        if (updateBills.isEmpty()) {
            return;
        }
        // The save runs in its own transaction. On failure it is marked for rollback and the
        // exception is rethrown, so the caller sees the failure.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                SaveServiceHelper.save(updateBills.toArray(new DynamicObject[0]));
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * The bills the combined rows point to, loaded per form.
     */
    private static List<DynamicObject> loadDetails(DynamicObject[] allBills, String formIdProp, String idProp) {
        // Ids are grouped by form so each form is loaded in one call; rows with a blank form id or
        // a null id are skipped.
        Map<String, Set<Object>> idsByForm = new HashMap<>();
        for (DynamicObject allBill : allBills) {
            String formId = allBill.getString(formIdProp);
            Object id = allBill.get(idProp);
            if (StringUtils.isNotBlank(formId) && id != null) {
                idsByForm.computeIfAbsent(formId, k -> new HashSet<>()).add(id);
            }
        }
        List<DynamicObject> details = new ArrayList<>();
        idsByForm.forEach((formId, ids) -> {
            // Full objects are loaded through the form's metadata, so setValues can check which
            // properties each bill type has.
            DynamicObject[] bills = BusinessDataServiceHelper.load(ids.toArray(),
                    EntityMetadataCache.getDataEntityType(formId));
            for (DynamicObject bill : bills) {
                details.add(bill);
            }
        });
        return details;
    }

    /**
     * Copies the array into a list and delegates, so both the combined rows and the loaded details
     * go through the same setter.
     */
    private static List<DynamicObject> setValues(DynamicObject[] bills, Map<String, Object> values) {
        List<DynamicObject> list = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            list.add(bill);
        }
        return setValues(list, values);
    }

    private static List<DynamicObject> setValues(List<DynamicObject> bills, Map<String, Object> values) {
        for (DynamicObject bill : bills) {
            values.forEach((prop, value) -> {
                // A value is skipped on a bill type without that property, so one map serves
                // combined rows and every kind of detail bill; the same list comes back, changed
                // in place.
                if (bill.getDynamicObjectType().getProperties().containsKey(prop)) {
                    bill.set(prop, value);
                }
            });
        }
        return bills;
    }
}
