/*
 * Base conversion from a travel request to a trip reimbursement that also brings unreimbursed
 * orders into the target. Subclasses call genOrderEntrys for each target bill. It queries the
 * unreimbursed orders for the source bills and the bill's company, groups them by tripid, and
 * walks the adjusted target trip rows to create order entries for each row's trip. A trip's
 * leftover orders go on that trip's last row, and orders with no matching trip row go on the first
 * row. The header amounts are then recalculated.
 */
package kd.fi.er.formplugin.botp.tripbill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.TripReimburseServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripBusinessRelatDailyBusinessUtil;
import kd.fi.er.business.trip.dailybiz.TripNotReimbursedOrderUtil;
import kd.fi.er.business.trip.dailybiz.TripReimCreateOrderEntrysUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 出差申请单下推差旅报销单转换插件，根据未报销订单生成订单分录
 */
public class TripreqbillToTripreimbursebillConverPlugin extends AbstractTripDefaultToReimburseConvertPlugin {

    private static final Log logger = LogFactory.getLog(TripreqbillToTripreimbursebillConverPlugin.class);

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        // Adds both fields to the source query so they are available when the conversion maps
        // source rows.
        e.addSrcField("tripentrysourceid");
        e.addSrcField("travelers");
    }

    protected void genOrderEntrys(ExtendedDataEntity billDataEntity, Map<String, DynamicProperty> srcfldPro, DynamicObject targetBill) {
        Long time = System.currentTimeMillis();
        List<DynamicObject> sourceBillRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");

        // Holds one id and one bill number per ConvertSource row without deduplication, so three
        // rows from one request give that id three times.
        List<Long> reqBillIds = new ArrayList<>(sourceBillRows.size());
        List<String> reqBillNos = new ArrayList<>(sourceBillRows.size());
        for (int i = 0; i < sourceBillRows.size(); i++) {
            // 取出源单id
            Long reqbillId = (Long) srcfldPro.get("id").getValue(sourceBillRows.get(i));
            // 取出源单单据编号
            String reqbillNo = (String) srcfldPro.get("billno").getValue(sourceBillRows.get(i));
            reqBillIds.add(reqbillId);
            reqBillNos.add(reqbillNo);
        }
        // 报销单所属单位
        Long companyId = ErCommonUtils.getPk(targetBill.getDynamicObject("company"));

        // 获取申请单关联的未报销订单
        List<DynamicObject> notReimbursedOrderList
                = TripNotReimbursedOrderUtil.queryNotReimbursedOrdersByReq(reqBillIds, reqBillNos, companyId);
        // Without orders, nothing is created and the header amounts are left untouched.
        if (notReimbursedOrderList == null || notReimbursedOrderList.isEmpty()) {
            return;
        }
        // This is the same list object, not a copy: removing a trip's orders here also removes
        // them from notReimbursedOrderList, so after the loop it holds only orders whose tripid
        // matched no target row.
        List<DynamicObject> noTripIdNotReimbursedOrderList = notReimbursedOrderList;
        // 行程id和订单对应的map
        Map<String, List<DynamicObject>> notReimbursedOrderTripIdMap =
                notReimbursedOrderList.stream().collect(Collectors.groupingBy(v -> {
                    // Each group is a new list, so later removals from a group leave the source
                    // list unchanged; a null tripid would make groupingBy throw a
                    // NullPointerException.
                    return v.getString("tripid");
                }, Collectors.mapping(v -> {
                    return v;
                }, Collectors.toList())));

        // 是否显示发票分录
        boolean isShowInvoiceEntry = SystemParamterUtil.getIsShowInvoiceEntry(companyId);

        // 目标单据行程
        DynamicObjectCollection targetTripEntrys = targetBill.getDynamicObjectCollection("tripentry");
        // 调整行程
        TripReimburseServiceHelper.adjuestTripEntrys(targetTripEntrys);

        // Holds the orders of the previous row's trip until a trip change is detected, and the
        // last trip's orders after the loop.
        List<DynamicObject> currentTripOrders = null;
        for (int i = 0; i < targetTripEntrys.size(); i++) {
            DynamicObject targetTripEntry = targetTripEntrys.get(i);
            String currentSourcetripid = targetTripEntry.getString("tripentrysourceid");
            Set<Long> travelerIdSet = getTargetTravelerIdSet(targetTripEntry);
            // 行程切换时，将上一行程剩余的订单生成到上一行程行
            if (i > 0 && currentTripOrders != null) {
                // A trip change: rows T1, T1, T2 reach here at index 2, and T1's leftover orders
                // go on row 1, the last T1 row.
                if (!currentSourcetripid.equals(targetTripEntrys.get(i - 1).getString("tripentrysourceid"))) {
                    initMappingNotExistTravlerOrders(targetBill,
                            targetTripEntrys.get(i - 1), currentTripOrders, isShowInvoiceEntry);
                }
            }
            // 初始化行程订单
            currentTripOrders = notReimbursedOrderTripIdMap.get(currentSourcetripid);
            if (currentTripOrders == null || currentTripOrders.size() < 1) {
                continue;
            }
            // Removes the whole group, whether or not entries are created for it below.
            noTripIdNotReimbursedOrderList.removeAll(currentTripOrders);

            // 初始化订单分录
            List<DynamicObject> successInitOrderBills =
                    TripReimCreateOrderEntrysUtil.initOrderEntrys(targetBill, targetTripEntry, travelerIdSet, currentTripOrders, isShowInvoiceEntry, null, null);
            if (!successInitOrderBills.isEmpty()) {
                // Created orders leave the group, so a following row of the same trip only sees
                // the rest.
                currentTripOrders.removeAll(successInitOrderBills);
            }
        }
        // 最后一行程多出的关联订单
        DynamicObject lastTargetTripEntry = targetTripEntrys.get(targetTripEntrys.size() - 1);
        // Orders of the final trip that no row took are added to the last row.
        initMappingNotExistTravlerOrders(targetBill, lastTargetTripEntry, currentTripOrders, isShowInvoiceEntry);

        // 添加无相关行程的待报销账款
        DynamicObject firstTargetTripEntry = targetTripEntrys.get(0);
        // Orders whose tripid matched no target row go on the first row.
        initMappingNotExistTravlerOrders(targetBill, firstTargetTripEntry, noTripIdNotReimbursedOrderList, isShowInvoiceEntry);

        // 更新单据表头金额
        TripReimburseServiceHelper.updateBillHeadAmount(targetBill);
        logger.info("TripreqbillToTripreimbursebillConverPlugin.genOrderEntrys 出差申请单下推耗费 {}", System.currentTimeMillis() - time);
    }

    private void initMappingNotExistTravlerOrders(DynamicObject targetBill, DynamicObject lastTargetTripEntry, List<DynamicObject> tripOrders, boolean isShowInvoiceEntry) {
        final Set<Long> finalTravelerIdSet;
        if (tripOrders == null || tripOrders.isEmpty()) {
            return;
        }
        Set<Long> travelerIdSet = getTargetTravelerIdSet(lastTargetTripEntry);
        finalTravelerIdSet = travelerIdSet;
        // 补入订单上的出行人
        tripOrders.stream().forEach(tripOrder -> {
            Long sourcetravelerId = TripBusinessRelatDailyBusinessUtil.getOrderTravelerId(tripOrder);
            finalTravelerIdSet.add(sourcetravelerId);
        });
        TripReimCreateOrderEntrysUtil.initOrderEntrys(targetBill, lastTargetTripEntry, finalTravelerIdSet, tripOrders, isShowInvoiceEntry, null, null);
    }

    // 获取目标行程行中差旅人员主键的set
    private Set<Long> getTargetTravelerIdSet(DynamicObject targetTripEntry) {
        DynamicObjectCollection travelers = targetTripEntry.getDynamicObjectCollection("travelers");
        if (travelers == null || travelers.isEmpty()) {
            // A new mutable set is returned even when empty, because
            // initMappingNotExistTravlerOrders adds ids to it.
            return new HashSet<>();
        }
        Set<Long> travelerIdSet = new HashSet<>(travelers.size());
        for (DynamicObject traveler : travelers) {
            // Reads the referenced id of each multi-value row; repeated travelers collapse to one
            // id.
            Long travelerId = ErCommonUtils.getPk(traveler.get("fbasedataid_id"));
            travelerIdSet.add(travelerId);
        }
        return travelerIdSet;
    }

}
