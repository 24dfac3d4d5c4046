/*
 * Matches travel orders to the trip-reimbursement bills that were generated from each order's
 * travel request, then saves those bills. Orders are grouped by their request number, and each
 * request's reimbursement bills go through up to three passes: matching on order numbers already
 * in expense rows, then matching on trip IDs against trips generated from the request, then
 * putting any leftovers on the first bill's first trip. Each pass removes the orders it used from
 * that request's shared pending list, so later passes see only what is still unmatched. The row
 * building and bill-header totals are handled by other helpers.
 */
package kd.fi.er.business.trip.dailybiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.TripReimburseServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members and keeps no state between calls.
 */
public class TripReimUpdateOrderEntrysUtil {

    /**
     * Orders with a blank request number are ignored, and the method returns early if none remain
     * or no request bill matches. Bills are saved once per request bill, inside its finally block,
     * so bills saved for earlier requests stay saved if a later request throws.
     */
    public static void updateOrderEntrys(DynamicObject[] orderBills) {
        // Each list in this map is the one that later removeAll calls shrink, so what counts as
        // pending is the current content of these lists.
        Map<String, List<DynamicObject>> tripOrderGroupbyBillnoMap = Arrays.stream(orderBills).filter(v -> StringUtils.isNotBlank(v.getString("oabillnum"))).collect(Collectors.groupingBy(v -> v.getString("oabillnum"), Collectors.mapping(v -> v, Collectors.toList())));
        //行程行程单编号map
        if (tripOrderGroupbyBillnoMap == null || tripOrderGroupbyBillnoMap.isEmpty())
            return;
        // The group keys are the request bill numbers used to look up the request bills.
        Set<String> reqBillNos = new HashSet<>(tripOrderGroupbyBillnoMap.size());
        for (Map.Entry<String, List<DynamicObject>> tripOrderMap : tripOrderGroupbyBillnoMap.entrySet()) {
            String reqbillno = tripOrderMap.getKey();
            reqBillNos.add(reqbillno);
        }
        // Only ids are loaded here, and the full request bills are loaded next. This loads both
        // the header and the entry data needed later, such as company and billno.
        DynamicObject[] reqDos = BusinessDataServiceHelper.load("er_tripreqbill", "id",
                new QFilter[]{new QFilter("billno", "in", reqBillNos)});
        if (reqDos == null || reqDos.length < 1)
            return;
        List<Long> reqIds = Arrays.stream(reqDos).map(dyObj -> dyObj.getLong("id")).collect(Collectors.toList());
        //出差申请单
        DynamicObject[] reqBills = BusinessDataServiceHelper.load(reqIds.toArray(), EntityMetadataCache.getDataEntityType("er_tripreqbill"));

        // Each request bill is handled on its own, with its own set of reimbursement bills and
        // pending orders.
        for (DynamicObject reqBill : reqBills) {
            // Collects the reimbursement bills changed for this request bill, so each is saved
            // once in the finally block even if two passes change it.
            Set<DynamicObject> updateBillColl = new HashSet<>(4);
            try {
                Set<Long> reqBillIds = new HashSet<>();
                reqBillIds.add(reqBill.getLong("id"));
                //费用报销单加载
                DynamicObject[] reimburseBills = queryReimbursebills(reqBillIds);
                // With no open reimbursement bill linked to this request, its orders stay
                // unmatched.
                if (reimburseBills.length == 0)
                    continue;
                //申请单编号匹配
                String billno = reqBill.getString("billno");
                // This is the same list object held by the map, so the removals below shrink it.
                List<DynamicObject> waitHandleOrders = tripOrderGroupbyBillnoMap.get(billno);//某个申请单对应的所有行程单
                if (waitHandleOrders == null || waitHandleOrders.isEmpty())
                    continue;
                //行程单编号map
                Map<String, DynamicObject> waitHandleOrderMap = waitHandleOrders.stream().collect(Collectors.toMap(v -> v.getString("ordernum"), v -> v));
                //是否显示发票分录
                boolean isShowInvoiceEntry = SystemParamterUtil.getIsShowInvoiceEntry(ErCommonUtils.getPk(reqBill.getDynamicObject("company")));
                //循环费用报销单
                for (DynamicObject reimburseBill : reimburseBills) {
                    boolean isUpdate = false;
                    DynamicObjectCollection tripentrys = reimburseBill.getDynamicObjectCollection("tripentry");
                    // Pass 1 puts orders back on the trip entry whose expense rows already carry
                    // their order number. Collectors.toMap above throws if two pending orders
                    // share an order number.
                    for (DynamicObject tripentry : tripentrys) {
                        //分录行程单编号
                        Map<String, Object> existMonthEntryMap = new HashMap<>();
                        List<DynamicObject> currentUsedTripOrders = new ArrayList<>();//当前行程分录行程应使用的行程单
                        DynamicObjectCollection entrys = tripentry.getDynamicObjectCollection("entryentity");
                        // Example: if a row holds order number O1 and O1 is pending, the row is
                        // kept under O1 for reuse and the O1 order is queued for this trip entry.
                        for (DynamicObject entry : entrys) {
                            String ordernum = entry.getString("ordernum");
                            if (StringUtils.isNotEmpty(ordernum) && waitHandleOrderMap.get(ordernum) != null) {
                                existMonthEntryMap.put(ordernum, entry);
                                DynamicObject order = waitHandleOrderMap.get(ordernum);
                                currentUsedTripOrders.add(order);
                            }
                        }
                        // Trip entries whose rows reference no pending order are left unchanged.
                        if (currentUsedTripOrders == null || currentUsedTripOrders.isEmpty())
                            continue;
                        isUpdate = true;
                        // Travelers come from the orders themselves, because pass 1 matches by
                        // order number and not by the trip's travelers.
                        Set<Long> travelerIdSet = new HashSet<>(4);
                        currentUsedTripOrders.stream().forEach(tripOrder -> {
                            Long sourcetravelerId = TripBusinessRelatDailyBusinessUtil.getOrderTravelerId(tripOrder);
                            travelerIdSet.add(sourcetravelerId);
                        });
                        // Existing rows are passed so the helper can work on them rather than on
                        // fresh ones. A null request bill is passed here, while passes 2 and 3
                        // pass the request bill.
                        TripReimCreateOrderEntrysUtil.initOrderEntrys(reimburseBill, tripentry, travelerIdSet, currentUsedTripOrders, isShowInvoiceEntry, existMonthEntryMap, null);
                        // Removes the orders from the shared pending list. The lookup map built
                        // from it is not changed.
                        waitHandleOrders.removeAll(currentUsedTripOrders);//删除已匹配行程单
                    }
                    // Recomputes the header totals from the changed entries before the bill is
                    // queued for saving.
                    if (isUpdate) {
                        TripReimburseServiceHelper.updateBillHeadAmount(reimburseBill);
                        updateBillColl.add(reimburseBill);
                    }
                }
                // Passes 2 and 3 run only while orders for this request are still pending.
                if (waitHandleOrders == null || waitHandleOrders.isEmpty())
                    continue;

                //参数大于0时不再按申请生成的行程匹配
                int reqbilltoreimbursecount = SystemParamterUtil.getloancheckparam(ErCommonUtils.getPk(reqBill.getDynamicObject("company")), "reqbilltoreimbursecount");
                // A company parameter above zero turns off passes 2 and 3, so remaining orders
                // stay unmatched.
                if (reqbilltoreimbursecount > 0)
                    continue;
                //出差行程id
                Map<String, List<DynamicObject>> tripOrderGroupByTripIdMap = waitHandleOrders.stream().collect(Collectors.groupingBy(v -> v.getString("tripid"), Collectors.mapping(v -> v, Collectors.toList())));
                //循环费用报销单
                for (DynamicObject reimburseBill : reimburseBills) {
                    boolean isUpdate = false;
                    DynamicObjectCollection tripentrys = reimburseBill.getDynamicObjectCollection("tripentry");
                    for (DynamicObject tripentry : tripentrys) {
                        // Only trip entries with a source ID came from the request, and this ID is
                        // compared with each order's tripid.
                        String sourceTripEntryId = tripentry.getString("tripentrysourceid");
                        if (StringUtils.isBlank(sourceTripEntryId))
                            continue;//跳过非申请生成的行程
                        List<DynamicObject> currentTripOrders = tripOrderGroupByTripIdMap.get(sourceTripEntryId);
                        if (currentTripOrders == null || currentTripOrders.isEmpty())
                            continue;
                        // In this pass the travelers come from the trip entry, not from the
                        // orders.
                        Set<Long> travelerIdSet = new HashSet<>();
                        DynamicObjectCollection travelers = tripentry.getDynamicObjectCollection("travelers");
                        if (travelers != null && !travelers.isEmpty()) {
                            for (DynamicObject traveler : travelers) {
                                // Each traveler row is a multi-select base-data row whose key is
                                // read from fbasedataid_id.
                                Long travelerId = ErCommonUtils.getPk(traveler.get("fbasedataid_id"));
                                travelerIdSet.add(travelerId);
                            }
                        }
                        // A trip entry with no travelers gets no orders.
                        if (travelerIdSet == null || travelerIdSet.isEmpty())
                            continue;

                        //当前申请单生成的出差行程需要的行程单
                        List<DynamicObject> successOrders = TripReimCreateOrderEntrysUtil.initOrderEntrys(reimburseBill, tripentry, travelerIdSet, currentTripOrders, isShowInvoiceEntry, null, reqBill);
                        // The helper returns the orders it actually used. Only those leave the
                        // pending list, so orders it rejected go on to pass 3.
                        if (successOrders == null || successOrders.isEmpty())
                            continue;
                        isUpdate = true;
                        // Example: if trip T1 has pending orders O2 and O3 and only O2 is
                        // returned, O3 stays pending.
                        waitHandleOrders.removeAll(successOrders);//删除已匹配行程单
                    }
                    // Same rule as pass 1: only bills that changed get new totals and are saved.
                    if (isUpdate) {
                        TripReimburseServiceHelper.updateBillHeadAmount(reimburseBill);
                        updateBillColl.add(reimburseBill);
                    }
                }
                // Pass 3 runs only if orders are still pending after pass 2.
                if (waitHandleOrders == null || waitHandleOrders.isEmpty())
                    continue;
                //剩余行程单直接匹配到第一张报销单的第一条行程
                DynamicObject reimburseBill = reimburseBills[0];
                // Leftovers always go to the first trip entry of the first loaded bill. If that
                // bill has no trip entries, the leftovers stay unmatched.
                DynamicObjectCollection tripentrys = reimburseBill.getDynamicObjectCollection("tripentry");
                if (tripentrys == null || tripentrys.isEmpty())
                    continue;
                DynamicObject tripentry = tripentrys.get(0);
                // Travelers come from the leftover orders, as in pass 1.
                Set<Long> travelerIdSet = new HashSet<>(4);
                waitHandleOrders.stream().forEach(tripOrder -> {
                    Long sourcetravelerId = TripBusinessRelatDailyBusinessUtil.getOrderTravelerId(tripOrder);
                    travelerIdSet.add(sourcetravelerId);
                });
                // Unlike pass 2, the returned list is ignored, and this bill is always treated as
                // changed.
                TripReimCreateOrderEntrysUtil.initOrderEntrys(reimburseBill, tripentry, travelerIdSet, waitHandleOrders, isShowInvoiceEntry, null, reqBill);
                TripReimburseServiceHelper.updateBillHeadAmount(reimburseBill);
                updateBillColl.add(reimburseBill);
            } catch (Exception e) {
                throw e;
            } finally {
                // Saving happens only when at least one bill was changed.
                if (updateBillColl.size() > 0) {
                    SaveServiceHelper.save(updateBillColl.toArray(new DynamicObject[updateBillColl.size()]));
                }
            }
        }
    }

    /**
     * Finds the reimbursement bills generated from the given request bills through the push-down
     * tracking links, keeping only bills in status A, B or D.
     */
    private static DynamicObject[] queryReimbursebills(Set<Long> reqBillIds) {
        // Returns the linked target ids grouped by entity name, and only the trip-reimbursement
        // entry is used.
        Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills("er_tripreqbill", reqBillIds.toArray(new Long[reqBillIds.size()]));
        // The status filter keeps out bills in other states, so they are never changed.
        QFilter reimburFilter = new QFilter("id", "in", targetBills.get("er_tripreimbursebill")).and(new QFilter("billstatus", "in", new Object[]{"A", "B", "D"}));//状态要求：已保存 | 已提交 |已退单
        DynamicObject[] reimburseBillIds = BusinessDataServiceHelper.load("er_tripreimbursebill", "id",
                new QFilter[]{reimburFilter});
        // The ids are collected into a set, so duplicates collapse before the full load.
        Set<Long> reimburseIdSets = Arrays.stream(reimburseBillIds).map(v -> v.getLong("id")).collect(Collectors.toSet());
        // The full bill load includes the tripentry collections and their entryentity rows that
        // updateOrderEntrys changes.
        return BusinessDataServiceHelper.load(reimburseIdSets.toArray(), EntityMetadataCache.getDataEntityType("er_tripreimbursebill"));
    }
}
