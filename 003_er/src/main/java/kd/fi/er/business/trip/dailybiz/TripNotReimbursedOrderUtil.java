/*
 * Decides whether trip orders (plane, train, hotel, vehicle) are still unreimbursed and not yet in
 * a used state, and builds a warning text that blocks reimbursement. The public entry points turn
 * their input (request bills, a reimbursement bill, order numbers, order ids, or an applier and
 * travelers) into QFilters. They then delegate to queryNotReimbursedOrders, which loads each order
 * type only when the matching company parameter is switched on and passes train, hotel and vehicle
 * orders through genMonthOrder. getNotUsedOrderWarningStr then returns the warning as soon as one
 * loaded order fails checkAvailableOrder. The status arrays hold the order or ticket states that
 * checkAvailableOrder accepts as used.
 */
package kd.fi.er.business.trip.dailybiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.ConvertUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 判断是否有未使用的商旅订单
 *
 */
public class TripNotReimbursedOrderUtil {
    private static final Log logger = LogFactory.getLog(TripNotReimbursedOrderUtil.class);

    private static final String[] planeOrderStatus =
        new String[] {"40000", "50302", "50202", "55554", "55555", "30000"};
    /**
     * Hotel order statuses accepted as used, provided totalamount differs from the initial order
     * amount.
     */
    private static final String[] hotelOrderStatus =
        new String[] {"7", "10", "14"};
    /**
     * Hotel order status accepted as used only for the CHAILVYIHAO supplier, once the checkout
     * date is in the past.
     */
    private static final String[] ehotelOrderStatus =
        new String[] {"5"};
    /**
     * Vehicle order statuses accepted as used, provided totalamount differs from the initial order
     * amount.
     */
    private static final String[] carOrderStatus =
        new String[] {"Successful", "Canceled", "Refunded", "PartialRefund"};
    /**
     * Train order statuses accepted as used; no amount condition applies to trains.
     */
    private static final String[] trainOrderStatus =
        new String[] {"1", "2", "3"};

    /**
     * Plane rules test the ticketstatus field rather than orderstatus; these ticket states count
     * as used when totalamount differs from the initial order amount.
     */
    private static final String[] planeTicketstatus =
        new String[] {"REFOUND", "USED", "CHANGED"};

    /**
     * 
     * 检查当前订单是否可用
     *
     * @return
     */
    public static boolean checkAvailableOrder(DynamicObject orderBill) {
        // The entity name selects which rule applies; an order of any other entity type is never
        // available.
        String orderFormId = orderBill.getDynamicObjectType().getName();
        String server = orderBill.getString("server");
        // 状态符合且金额不为初始值的订单视为可用
        if(StringUtils.equals("er_planebill", orderFormId) && Arrays.asList(planeTicketstatus).contains(orderBill.getString("ticketstatus"))
        		&& orderBill.getBigDecimal("totalamount").compareTo(ConvertUtil.getOrderAmountInit()) != 0) {
        	return true;
        }
        if (StringUtils.equals("er_hotelbill", orderFormId) && Arrays.asList(hotelOrderStatus).contains(orderBill.getString("orderstatus"))
        		&& orderBill.getBigDecimal("totalamount").compareTo(ConvertUtil.getOrderAmountInit()) != 0) {
        	return true;
        }
        // For this hotel case the amount is not checked; the status, the supplier value in server
        // and a checkout date before now must all hold.
        if (StringUtils.equals("er_hotelbill", orderFormId) && Arrays.asList(ehotelOrderStatus).contains(orderBill.getString("orderstatus")) && server.equals(Supplier.CHAILVYIHAO.getValue())
                && (orderBill.getDate("checkoutdate").before(new Date()))) {
            return true;
        }
        if(StringUtils.equals("er_vehiclebill", orderFormId) && Arrays.asList(carOrderStatus).contains(orderBill.getString("orderstatus"))
        		&& orderBill.getBigDecimal("totalamount").compareTo(ConvertUtil.getOrderAmountInit()) != 0) {
        	return true;
        }
        if(StringUtils.equals("er_trainbill", orderFormId) && Arrays.asList(trainOrderStatus).contains(orderBill.getString("orderstatus"))) {
        	return true;
        }
        return false;
    }

    /**
     * Request bills may be passed as DynamicObjects or as Long or String ids, and the kind is
     * decided from the first element only. Returns an empty string when there is nothing to warn
     * about, and an error text when that element is of another type.
     */
    public static String getNotUsedOrderWarningStrByReq(List<Object> reqBillList) {
        if (reqBillList == null || reqBillList.isEmpty()) {
            return "";
        }
        String orderWarningStr = "";
        List<Long> reqBillIds = new ArrayList<>();
        List<String> reqBillNos = new ArrayList<>();
        // Starts as the current organisation and is overwritten by each request bill's company, so
        // with several bills the last one processed decides which company's parameters are read.
        AtomicReference<Long> companyId = new AtomicReference<>(RequestContext.get().getOrgId());
        // 支持传入动态对象，或者long、字符串类型的申请单id
        Object param = reqBillList.get(0);
        if (param instanceof DynamicObject) {
            reqBillList.stream().forEach(v -> {
                reqBillIds.add((Long)((DynamicObject)v).getPkValue());
                reqBillNos.add(((DynamicObject)v).getString("billno"));
                companyId.set((Long)((DynamicObject)v).getDynamicObject("company").getPkValue());
            });
        } else if (param instanceof Long || param instanceof String) {
            // Ids are used directly in an "in" filter, so only ids that exist as er_tripreqbill
            // records contribute ids, bill numbers and a company.
            DynamicObjectCollection reqBills = QueryServiceHelper.query("er_tripreqbill", "id,billno,company,tripentry.id",
                new QFilter[] {new QFilter("id", "in", reqBillList)});
            reqBills.stream().forEach(v -> {
                reqBillIds.add(v.getLong("id"));
                reqBillNos.add(v.getString("billno"));
                companyId.set(ErCommonUtils.getPk(v.get("company")));
            });
        } else {
            logger.info("商旅集成,判断是否有未使用的商旅订单出错,实体的类型不正确:" + SerializationUtils.toJsonString(reqBillList));
            return ResManager.loadKDString("判断是否有未使用的商旅订单出错,请联系管理员!", "TripNotReimbursedOrderUtil_0", "fi-er-business");
        }
        // A positive reqbilltoreimbursecount parameter for the company switches this check off and
        // returns an empty string.
        int reqbilltoreimbursecount = SystemParamterUtil.getloancheckparam(companyId.get(), "reqbilltoreimbursecount");
        if(reqbilltoreimbursecount > 0)
        	return orderWarningStr;
        List<DynamicObject> notReimbursedOrderList = queryNotReimbursedOrdersByReq(reqBillIds, reqBillNos, companyId.get());
        if (notReimbursedOrderList == null || notReimbursedOrderList.isEmpty()) {
            return orderWarningStr;
        }
        orderWarningStr = getNotUsedOrderWarningStr(notReimbursedOrderList);
        return orderWarningStr;
    }

    /**
     * Collects the order numbers referenced in the reimbursement bill's trip entries, reloads
     * those orders under the bill's company and warns if any is still unused; a bill without order
     * numbers gives an empty string.
     */
    public static String getNotUsedOrderWarningStrByOrderNum(DynamicObject reimbursebill) {
        String orderWarningStr = "";
        Set<String> ordernums = getExistOrderNums(new DynamicObject[] {reimbursebill});
        if (ordernums == null || ordernums.isEmpty()) {
            return orderWarningStr;
        }
        List<DynamicObject> notReimbursedOrderList =
            queryNotReimbursedOrdersByOrderNum(ordernums, ErCommonUtils.getPk(reimbursebill.get("company")));
        if (notReimbursedOrderList == null || notReimbursedOrderList.isEmpty()) {
            return orderWarningStr;
        }
        orderWarningStr = getNotUsedOrderWarningStr(notReimbursedOrderList);
        return orderWarningStr;
    }

    /**
     * The first order that checkAvailableOrder rejects sets the warning and ends the loop; an
     * empty list, or a list where every order is available, gives an empty string.
     */
    private static String getNotUsedOrderWarningStr(List<DynamicObject> notReimbursedOrderList) {
        String orderWarningStr = "";
        for (DynamicObject orderBill : notReimbursedOrderList) {
            orderBill.getString("server");
            if (!checkAvailableOrder(orderBill)) {
                orderWarningStr = ResManager.loadKDString(
                    "存在未使用商旅订单，不能进行报销（如实际已使用，“已使用”状态同步会有延迟，请等待1-2天）。", "TripNotReimbursedOrderUtil_1",
                    "fi-er-business");
                break;
            }
        }
        return orderWarningStr;
    }

    /**
     * Finds orders whose oabillnum is one of the request bill numbers and that are not yet listed
     * on downstream reimbursement bills. Those bills are found through BOTP link tracking from the
     * request bills.
     */
    public static List<DynamicObject> queryNotReimbursedOrdersByReq(List<Long> reqBillIds, List<String> reqBillNos,
        Long companyId) {
        List<DynamicObject> notReimbursedOrderList = new ArrayList<>();
        if (reqBillIds == null || reqBillIds.isEmpty()) {
            return notReimbursedOrderList;
        }
        Map<String, HashSet<Long>> targetBills =
            BFTrackerServiceHelper.findTargetBills("er_tripreqbill", reqBillIds.toArray(new Long[reqBillIds.size()]));
        QFilter reimburFilter = new QFilter("id", "in", targetBills.get("er_tripreimbursebill"))
            .and(new QFilter("billstatus", "!=", "H"));
        DynamicObject[] reimburseObjects =
            BusinessDataServiceHelper.load("er_tripreimbursebill", "id,tripentry,tripentry.entryentity,ordernum",
                new QFilter[] {reimburFilter});
        Set<String> existOrderNums = getExistOrderNums(reimburseObjects);
        QFilter orderFilter = new QFilter("oabillnum", "in", reqBillNos);
        if (existOrderNums != null && !existOrderNums.isEmpty()) {
            orderFilter.and(new QFilter("ordernum", "not in", existOrderNums));
        }
        // Plane orders are further limited to orderstatus other than 30000 and producttype other
        // than 2; hotel, train and vehicle orders use orderFilter alone.
        QFilter planeFilter = new QFilter("orderstatus", "!=", "30000");
        planeFilter.and(new QFilter("producttype", "!=", "2"));
        planeFilter.and(orderFilter);
        return queryNotReimbursedOrders(planeFilter, orderFilter, orderFilter, orderFilter, companyId);
    }

    /**
     * Same filter layout as the request-based query, keyed by the given order numbers; a null or
     * empty set returns an empty list without querying.
     */
    public static List<DynamicObject> queryNotReimbursedOrdersByOrderNum(Set<String> ordernums, Long companyId) {
        List<DynamicObject> notReimbursedOrderList = new ArrayList<>();
        if (ordernums == null || ordernums.isEmpty()) {
            return notReimbursedOrderList;
        }
        QFilter orderFilter = new QFilter("ordernum", "in", ordernums);
        QFilter planeFilter = new QFilter("orderstatus", "!=", "30000");
        planeFilter.and(new QFilter("producttype", "!=", "2"));
        planeFilter.and(orderFilter);
        return queryNotReimbursedOrders(planeFilter, orderFilter, orderFilter, orderFilter, companyId);
    }

    /**
     * Same filter layout again, keyed by order primary keys; a null or empty set returns an empty
     * list.
     */
    public static List<DynamicObject> queryNotReimbursedOrdersByOrderId(Set<Long> orderIds, Long companyId) {
        List<DynamicObject> notReimbursedOrderList = new ArrayList<>();
        if (orderIds == null || orderIds.isEmpty()) {
            return notReimbursedOrderList;
        }
        QFilter orderFilter = new QFilter("id", "in", orderIds);
        QFilter planeFilter = new QFilter("orderstatus", "!=", "30000");
        planeFilter.and(new QFilter("producttype", "!=", "2"));
        planeFilter.and(orderFilter);
        return queryNotReimbursedOrders(planeFilter, orderFilter, orderFilter, orderFilter, companyId);
    }

    /**
     * 查询未报销的商旅订单，火车、酒店、用车订单排除一月单
     */
    private static List<DynamicObject> queryNotReimbursedOrders(QFilter planeOrderFilter, QFilter hotelOrderFilter,
        QFilter trainOrderFilter, QFilter vehicleOrderFilter, Long companyId) {
        // Each type adds isreimburse = 0 to its filter. The result list holds train orders first,
        // then hotel, then plane, then vehicle, and getNotUsedOrderWarningStr reads it in that
        // order.
        List<DynamicObject> notReimbursedOrderList = new ArrayList<>();
        // ordertripreimburse switches on plane, train and hotel together, while
        // carordertripreimburse below switches on vehicle orders on their own.
        int ordertripreimburse = SystemParamterUtil.getcheckparamDefaute(companyId, "ordertripreimburse");
        if (ordertripreimburse > 0) {
        	 // Primary keys are queried first and full objects loaded with the entity type
        	 // afterwards, so fields such as ticketstatus, server and checkoutdate are present
        	 // when checkAvailableOrder reads them.
        	 List<Object> planeBillIds = QueryServiceHelper.queryPrimaryKeys("er_planebill",
                     new QFilter[] {planeOrderFilter,new QFilter("isreimburse", "=", "0")}, null, -1);
             DynamicObjectType planeType = EntityMetadataCache.getDataEntityType("er_planebill");
             DynamicObject[] planeBills = BusinessDataServiceHelper.load(planeBillIds.toArray(), planeType);
             List<Object> trainBillIds = QueryServiceHelper.queryPrimaryKeys("er_trainbill",
                     new QFilter[] {trainOrderFilter,new QFilter("isreimburse", "=", "0")}, null, -1);
             DynamicObjectType trainType = EntityMetadataCache.getDataEntityType("er_trainbill");
             DynamicObject[] trainBills = BusinessDataServiceHelper.load(trainBillIds.toArray(), trainType);
             genMonthOrder(notReimbursedOrderList,trainBills);
             List<Object> hotelBillIds = QueryServiceHelper.queryPrimaryKeys("er_hotelbill",
                     new QFilter[] {hotelOrderFilter,new QFilter("isreimburse", "=", "0")}, null, -1);
             DynamicObjectType hotelType = EntityMetadataCache.getDataEntityType("er_hotelbill");
             DynamicObject[] hotelBills = BusinessDataServiceHelper.load(hotelBillIds.toArray(), hotelType);
             genMonthOrder(notReimbursedOrderList,hotelBills);
             // Plane orders are added unchanged, without passing through genMonthOrder.
             notReimbursedOrderList.addAll(Arrays.asList(planeBills));
        }
        if (SystemParamterUtil.getcheckparamDefaute(companyId, "carordertripreimburse") > 0) {
        	List<Object> carBillIds = QueryServiceHelper.queryPrimaryKeys("er_vehiclebill",
                    new QFilter[] {vehicleOrderFilter,new QFilter("isreimburse", "=", "0")}, null, -1);
            DynamicObjectType carType = EntityMetadataCache.getDataEntityType("er_vehiclebill");
            DynamicObject[] carBills = BusinessDataServiceHelper.load(carBillIds.toArray(), carType);
            genMonthOrder(notReimbursedOrderList,carBills);
        }
        return notReimbursedOrderList;
    }

    //从订单中排除掉一月单
    private static void genMonthOrder(List<DynamicObject> notReimbursedOrderList, DynamicObject[] orderBills) {

        // An order is dropped when producttype is "2" and servicefeepaytype is "2" or empty. For
        // example, producttype "2" with servicefeepaytype "" is skipped, but with
        // servicefeepaytype "1" it is kept.
        Arrays.stream(orderBills).forEach(bill -> {
            if ("2".equalsIgnoreCase(bill.getString("producttype")) && ("2".equalsIgnoreCase(bill.getString("servicefeepaytype"))||"".equalsIgnoreCase(bill.getString("servicefeepaytype"))))
                return;
            notReimbursedOrderList.add(bill);
        });
    }

    //获取报销单行程明细中已关联的所有订单号
    private static Set<String> getExistOrderNums(DynamicObject[] reimburseObjects) {
        Set<String> existOrderNums = new HashSet<>();
        // An empty array yields an empty set; entries with an empty ordernum are skipped and
        // repeated numbers collapse into one.
        if (reimburseObjects.length == 0) {
            return existOrderNums;
        }
        for (DynamicObject reimburseObject : reimburseObjects) {
            DynamicObjectCollection tripentry = reimburseObject.getDynamicObjectCollection("tripentry");
            for (DynamicObject tripsection : tripentry) {
                DynamicObjectCollection entrys = tripsection.getDynamicObjectCollection("entryentity");
                for (DynamicObject entryObject : entrys) {
                    String ordernum = entryObject.getString("ordernum");
                    if (StringUtils.isNotEmpty(ordernum)) {
                        existOrderNums.add(ordernum);
                    }
                }
            }
        }
        return existOrderNums;
    }

    /**
     * Builds filters from the applier as booker, widened to the given travelers when any are
     * passed. Plane and hotel filters match sourcetravelerid, while train and vehicle filters
     * match passeger.
     */
    public static List<DynamicObject> queryNotReimbursedOrdersByUp(Long applier, Object[] tripUsers,
        Object[] existOrderNums, Object[] reqbillIds, Long companyId) {
        QFilter planeQfilter = new QFilter("sourcebookedid", "=", applier);
        QFilter trainQfilter = new QFilter("sourcebookedid", "=", applier);
        if (tripUsers != null && tripUsers.length > 0) {
            QFilter sourcetravelerQfilter = new QFilter("sourcetravelerid", "in", tripUsers);
            QFilter passegerQfilter = new QFilter("passeger", "in", tripUsers);
            planeQfilter.or(sourcetravelerQfilter);
            trainQfilter.or(passegerQfilter);
        }
        // These isreimburse != 1 conditions are in addition to the isreimburse = 0 condition that
        // queryNotReimbursedOrders adds to every type.
        planeQfilter.and("isreimburse", "!=", "1");
        trainQfilter.and("isreimburse", "!=", "1");
        // Vehicle orders must have vehicletype 1 and also meet the train filter built so far.
        QFilter vehicleQfilter = new QFilter("vehicletype", "=", "1");
        vehicleQfilter.and(trainQfilter);
        if (existOrderNums != null && existOrderNums.length > 0) {
            QFilter orderNums = new QFilter("ordernum", "not in", existOrderNums);
            planeQfilter.and(orderNums);
            trainQfilter.and(orderNums);
        }
        // When request ids are given, plane and train orders are limited to those request bills'
        // numbers through oabillnum; if none of the ids load, no such limit is added.
        if (reqbillIds != null && reqbillIds.length > 0) {
            DynamicObject[] reqObjects = BusinessDataServiceHelper.load("er_tripreqbill", "billno",
                new QFilter[] {new QFilter("id", "in", reqbillIds)});
            List<String> billnos = Arrays.stream(reqObjects).map(m -> m.getString("billno")).collect(Collectors.toList());
            if (billnos.size() > 0) {
                QFilter oabillNumQfliter = new QFilter("oabillnum", "in", billnos);
                trainQfilter.and(oabillNumQfliter);
                planeQfilter.and(oabillNumQfliter);
            }
        }
        // The plane filter is passed twice, so hotel orders are filtered on sourcebookedid and
        // sourcetravelerid just like plane orders.
        return queryNotReimbursedOrders(planeQfilter, planeQfilter, trainQfilter, vehicleQfilter, companyId);
    }
}
