/*
 * Gathers the order numbers of one supplier sync, finds which all-orders, per-type orders and
 * plane checking details already exist for the current server, and writes the collected rows back
 * in one new transaction before sending notices. Callers fill allOrderFilter and orderFilter
 * through the getters and then call query. query loads matching rows into allOrderMapping,
 * orderMapping and checkingOrderMapping, and records the already-existing all-order numbers in
 * existAllOrderKey. The getters return the live collections, so whatever they hold when save runs
 * is what gets saved and messaged.
 */
package kd.fi.er.business.trip.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.message.ErMessageServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripReimUpdateOrderEntrysUtil;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.ConvertUtil;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 
 * 订单的已存在订单信息
 */
public class OrderExistDataModel extends ExistDataModel {
    private static final Log logger = LogFactory.getLog(OrderExistDataModel.class);
    /**
     * 本次同步的所有订单编号的映射，服务商+"_"+订单编号 <-> 总订单对象
     */
    private Map<String, DynamicObject> allOrderMapping = new HashMap<>();
    /**
     * 本次同步的所有订单的映射，服务商+"_"+订单编号 <-> 订单对象
     */
    private Map<String, Map<String, DynamicObject>> orderMapping = new HashMap<>();
    /**
     * 已经存在的总订单的订单编号
     */
    private Set<String> existAllOrderKey = new HashSet<>();
    /**
     * 需要从数据库查重的所有订单编号列表，服务商+"_"+订单编号
     */
    private Set<String> allOrderFilter = new HashSet<>();
    
    /**
     * 需要从数据库查重的订单编号列表，订单类型 <-> 订单编号列表
     */
    private Map<String, Set<String>> orderFilter = new HashMap<>();
    
    /**
     * 已存在的机票对账明细，订单编号 <-> 对账明细对象
     */
    private Map<String, DynamicObject> checkingOrderMapping = new HashMap<>();

    public Map<String, DynamicObject> getAllOrderMapping() {
        return allOrderMapping;
    }

    public Map<String, Map<String, DynamicObject>> getOrderMapping() {
        return orderMapping;
    }

    public Set<String> getExistAllOrderKey() {
        return existAllOrderKey;
    }

    public Set<String> getAllOrderFilter() {
        return allOrderFilter;
    }

    public Map<String, Set<String>> getOrderFilter() {
        return orderFilter;
    }

    public Map<String, DynamicObject> getCheckingOrderMapping() {
        return checkingOrderMapping;
    }

    @Override
    public void query() {
        // The base class lookups run first, before the order-specific ones below.
        super.query();
        
        IErDao allOrderdao = ErDaoFactory.getInstance("er_allorderbill");
        // Matches on ordernum and the current server. Both the map and existAllOrderKey use the
        // ordernum value as stored on the row.
        DynamicObject[] allOrders = allOrderdao
                .query(new QFilter("ordernum", "in", this.allOrderFilter).and(new QFilter("server", "=", getServer())));
        for (DynamicObject allOrder : allOrders) {
            this.allOrderMapping.put(allOrder.getString("ordernum"), allOrder);
            // Records which all-order numbers existed before this sync. sendMessageToReimburser
            // uses this set to tell updates from new orders.
            this.existAllOrderKey.add(allOrder.getString("ordernum"));
        }
        
        // Each key of orderFilter is an entity name, used both to get the DAO and as the key in
        // orderMapping.
        this.orderFilter.forEach((k, v) -> {
            IErDao orderdao = ErDaoFactory.getInstance(k);
            DynamicObject[] orders = orderdao
                    .query(new QFilter("ordernum", "in", v).and(new QFilter("server", "=", getServer())));
            for (DynamicObject order : orders) {
                // The inner map is created only when the first row of a type is found, so types
                // with no stored rows get no entry in orderMapping.
                Map<String, DynamicObject> typeOrders = this.orderMapping.get(k);
                if (typeOrders == null) {
                    typeOrders = new HashMap<>();
                    this.orderMapping.put(k, typeOrders);
                }
                typeOrders.put(order.getString("ordernum"), order);
            }
        });
        
        // Checking details are skipped when the server equals the ZHONGXING name, ignoring case.
        // For that server, checkingOrderMapping stays empty and save writes none.
        if (!Supplier.ZHONGXING.name().equalsIgnoreCase(this.getServer())) {
            QFilter checkingFilter = new QFilter("orderNum", "in", allOrderFilter)
                    .and(new QFilter("server", "=", getServer())).and(new QFilter("operationtype", "=", "2"));
            IErDao checkingDetailDao = ErDaoFactory.getInstance("er_planecheckingbill");
            // Only the listed columns are loaded. Rows are keyed by orderNum, so when two rows
            // share an order number, the one returned later replaces the earlier one.
            DynamicObject[] checkingDetailBillDynamics = checkingDetailDao.query("id, orderNum, ticketstatus,itinerarynum,itinerarydate,downloadlink,kddownloadlink", checkingFilter);
            for (DynamicObject checkingDetail : checkingDetailBillDynamics) {
                String orderNum = checkingDetail.getString("orderNum");
                this.checkingOrderMapping.put(orderNum, checkingDetail);
                logger.info("商旅集成,OrderExistDataModel query checkingOrderMapping:" + orderNum + "_" + checkingDetail.getPkValue());
            }
        }
    }

    @Override
    public void save() throws TripException {

        // Opens a new transaction that is closed by try-with-resources. The inner catch marks it
        // for rollback before rethrowing, so a failure in any of the three saves undoes all of
        // them. The outer catch wraps it once more.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {

                // Saves each type's orders and then passes the same objects to updateOrderEntrys.
                // Empty or missing type maps are skipped. The order is per-type orders first, then
                // all-orders, then checking details.
                orderMapping.values().forEach(v -> {
                    if (v != null) {
                        Collection<DynamicObject> values = v.values();
                        if (values.size() > 0) {
                            SaveServiceHelper.save(values.toArray(new DynamicObject[values.size()]));
                            TripReimUpdateOrderEntrysUtil
                                    .updateOrderEntrys(values.toArray(new DynamicObject[values.size()]));
                        }
                    }
                });
                if (this.allOrderMapping != null && this.allOrderMapping.size() > 0) {
                    SaveServiceHelper
                            .save(this.allOrderMapping.values().toArray(new DynamicObject[this.allOrderMapping.size()]));
                }
                if (this.checkingOrderMapping != null && this.checkingOrderMapping.size() > 0) {
                    SaveServiceHelper.save(this.checkingOrderMapping.values().toArray(new DynamicObject[this.checkingOrderMapping.size()]));
                }
            } catch (Exception e) {
                txHandle.markRollback();
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // 发送对应的信息
        sendMessageToReimburser();
        // 发送下单确认信息
        sendConfrimMessage();
    }

    /**
     * 发送提示信息给申请人
     */
    private void sendMessageToReimburser() {
        // Every failure in this method is only logged, so a messaging error never reaches the
        // caller of save.
        try {
            if (orderMapping == null || orderMapping.size() < 1) {
                return;
            }
            String msgTime = (String) ErCommonUtils.getEMParameter(100000L, "tripmsgtype");
            // A missing parameter is treated as none, so nothing is sent. Any value other than
            // update, addnew or none sends for every order.
            msgTime = msgTime == null ? "none" : msgTime;
            if (msgTime == null || "none".equals(msgTime)) {
                return;
            }
            for (Map.Entry<String, Map<String, DynamicObject>> orderMappingEntry : orderMapping.entrySet()) {
                Map<String, DynamicObject> orderBills = orderMappingEntry.getValue();
                logger.info("商旅集成,订单保存,发送消息的订单IDs:" + orderBills.keySet());
                for (Map.Entry<String, DynamicObject> orderBill : orderBills.entrySet()) {
                    // 本次更新才提醒或者本次新增而已有采集的话不提醒
                    if ("update".equals(msgTime) && !this.existAllOrderKey.contains(orderBill.getKey())
                            || "addnew".equals(msgTime) && this.existAllOrderKey.contains(orderBill.getKey())) {
                        // The per-type order number is checked against the all-order numbers. For
                        // example, with existAllOrderKey {A} and orders A and B, update sends only
                        // A, addnew sends only B, and other values send both.
                        continue;
                    }
                    DynamicObject billDym = orderBill.getValue();
                    // One message is sent per bill, with the entity name from the outer map used
                    // as the form.
                    ErMessageServiceHelper.sendMessageByBillDO("trip_order_change", orderMappingEntry.getKey(),
                            new DynamicObject[] {billDym}, "sourceBookedId");
                }
            }
        } catch (Exception e) {
            logger.error("商旅集成,订单保存,发送消息失败:", e);
        }
    }
    
    /**
     * 发送下单确认信息，给未确认且未通知过的订单推送下单确认信息
     */
    private void sendConfrimMessage() {
        // Unlike sendMessageToReimburser, this method has no catch, so an exception here reaches
        // save's caller after the data has already been saved.
        for (Map.Entry<String, Map<String, DynamicObject>> entry : orderMapping.entrySet()){
            List<Object> ids =  entry.getValue().values().stream().map(e -> e.getPkValue()).collect(Collectors.toList());
            // 机票先过滤出总金额不为初始值的订单
            if("er_planebill".equals(entry.getKey())){
                // For plane orders, only those with a non-null totalamount that differs from
                // ConvertUtil.getOrderAmountInit() are kept. compareTo ignores scale, so 1.0 and
                // 1.00 count as equal.
                ids = entry.getValue().values().stream().filter(m -> m.getBigDecimal("totalamount") != null && ConvertUtil.getOrderAmountInit().compareTo(m.getBigDecimal("totalamount")) != 0).map(n -> n.getPkValue()).collect(Collectors.toList());
            }
            if(ids == null || ids.size() == 0) {
                continue;
            }
            // Reloads the rows by primary key, so the isconfirm and noticetimes checks below use
            // freshly loaded values.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ids.toArray(),
                EntityMetadataCache.getDataEntityType(entry.getKey()));
            // Keeps only orders that are not confirmed and have a noticetimes below 1.
            List<DynamicObject> list =  Arrays.stream(dynamicObjects).filter(e -> !e.getBoolean("isconfirm") && e.getInt("noticetimes") < 1).collect(Collectors.toList());
            if(list.size() > 0) {
                ErMessageServiceHelper.sendTripOrderConfrimMessage(list.toArray(new DynamicObject[] {}),entry.getKey(),true, true);
            } else {
                logger.info("没有需要发送消息的订单");
            }
        }
    }
}
