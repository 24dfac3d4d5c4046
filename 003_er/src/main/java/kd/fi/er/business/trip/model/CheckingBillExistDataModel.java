/*
 * Gathers, for one server, the stored rows that a batch of checking bills is compared against, and
 * writes them back together. query turns the collected bill numbers and per-form order numbers
 * into maps keyed by bill number or order number. It also reserves ids per detail form, with
 * idIndexMap marking the next unused id. save persists every map in one transaction. The maps are
 * public, and save writes whatever objects they hold at that moment, so changes made between query
 * and save are what gets stored.
 */
package kd.fi.er.business.trip.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.invoice.GenerateInvoicerAssistant;

/**
 * 结算单的已存在数据：对账单头、结算明细、综合结算单，以及与之核对的综合订单和订单明细。
 * Callers fill the filter sets through addExistDataFilter, call query, let the DAOs build the
 * bills against these mappings, and then call save.
 */
public class CheckingBillExistDataModel extends ExistDataModel {

    private static final Log logger = LogFactory.getLog(CheckingBillExistDataModel.class);

    /**
     * 对账单编号
     */
    public Set<String> billNums = new HashSet<>();

    /**
     * 结算明细的单据类型（formid）
     */
    public Set<String> checkingbillType = new HashSet<>();

    /**
     * 需要查重的结算明细订单号，结算明细formid <-> 订单号
     */
    public Map<String, Set<String>> checingBillFilter = new HashMap<>();

    /**
     * 对账单头，对账单编号 <-> 对账单
     */
    public Map<String, DynamicObject> checkingbill = new HashMap<>();

    /**
     * 结算明细，订单号 <-> 结算明细
     */
    public Map<String, DynamicObject> checkingbillDetailMapping = new HashMap<>();

    /**
     * 综合结算单，订单号 <-> 综合结算单
     */
    public Map<String, DynamicObject> allCheckingBillDynamicMapping = new HashMap<>();

    /**
     * 综合订单，订单号 <-> 综合订单
     */
    public Map<String, DynamicObject> allOrderBillMapping = new HashMap<>();

    /**
     * 订单明细（机票、酒店、用车、火车订单），订单号 <-> 订单
     */
    public Map<String, DynamicObject> orderDetailMapping = new HashMap<>();

    /**
     * 新结算明细预先分配的id，结算明细formid <-> id
     */
    public Map<String, long[]> idsMap = new HashMap<>();

    /**
     * 下一个可用的预分配id下标，结算明细formid <-> 下标
     */
    public Map<String, Integer> idIndexMap = new HashMap<>();

    /**
     * 服务商的开票设置
     */
    public List<Map<String, String>> invoiceSetting = new ArrayList<>();

    /**
     * Loads, for the order numbers collected, the stored checking headers, details, combined
     * checking rows, combined orders and order details, then reserves one id per collected order
     * number for new details of each form.
     */
    @Override
    public void query() {
        // Runs the parent's queries first, then builds the checking-specific maps; every query
        // below is also restricted to getServer().
        super.query();

        // Skips the header query when no bill numbers were collected, so no IN filter over an
        // empty set is built.
        if (!billNums.isEmpty()) {
            DynamicObject[] headers = ErDaoFactory.getInstance("er_checkingbill")
                    .query(new QFilter("billnum", "in", billNums).and(new QFilter("server", "=", getServer())));
            for (DynamicObject header : headers) {
                // Keyed by bill number: if two stored headers share a number for this server, the
                // one read later replaces the earlier.
                checkingbill.put(header.getString("billnum"), header);
            }
        }

        // Union of order numbers across all detail forms, used afterwards for the combined
        // checking and combined order queries.
        Set<String> allOrderNums = new HashSet<>();
        checingBillFilter.forEach((formId, orderNums) -> {
            allOrderNums.addAll(orderNums);
            IErDao detailDao = ErDaoFactory.getInstance(formId);
            DynamicObject[] details = detailDao
                    .query(new QFilter("ordernum", "in", orderNums).and(new QFilter("server", "=", getServer())));
            for (DynamicObject detail : details) {
                // All forms share one map keyed by order number alone, so the same number under
                // two forms keeps only the detail read last.
                checkingbillDetailMapping.put(detail.getString("ordernum"), detail);
            }
            // One id per collected order number is enough, since each number yields at most one
            // new detail.
            String tableName = EntityMetadataCache.getDataEntityType(formId).getAlias();
            // For a form with three collected order numbers, the array has length three and
            // idIndexMap starts that form at index 0.
            idsMap.put(formId, DBServiceHelper.genLongIds(tableName, orderNums.size()));
            idIndexMap.put(formId, 0);
        });

        // An empty union means no details were requested, so both combined queries and the detail
        // loads are skipped and those maps stay empty.
        if (!allOrderNums.isEmpty()) {
            DynamicObject[] allCheckings = ErDaoFactory.getInstance("er_allcheckingbill")
                    .query(new QFilter("ordernum", "in", allOrderNums).and(new QFilter("server", "=", getServer())));
            for (DynamicObject allChecking : allCheckings) {
                allCheckingBillDynamicMapping.put(allChecking.getString("ordernum"), allChecking);
            }

            DynamicObject[] allOrders = ErDaoFactory.getInstance("er_allorderbill")
                    .query(new QFilter("ordernum", "in", allOrderNums).and(new QFilter("server", "=", getServer())));
            Map<String, Set<Object>> orderIdsByForm = new HashMap<>();
            for (DynamicObject allOrder : allOrders) {
                allOrderBillMapping.put(allOrder.getString("ordernum"), allOrder);
                String orderFormId = allOrder.getString("orderformid");
                Object orderId = allOrder.get("orderid");
                // Combined orders missing orderformid or orderid stay in allOrderBillMapping but
                // add no detail bill to load.
                if (orderFormId != null && orderId != null) {
                    orderIdsByForm.computeIfAbsent(orderFormId, k -> new HashSet<>()).add(orderId);
                }
            }
            // Ids are grouped by form so each form is loaded in one call; two plane orders and one
            // hotel order give two loads.
            orderIdsByForm.forEach((orderFormId, orderIds) -> {
                DynamicObject[] orders = BusinessDataServiceHelper.load(orderIds.toArray(),
                        EntityMetadataCache.getDataEntityType(orderFormId));
                for (DynamicObject order : orders) {
                    orderDetailMapping.put(order.getString("ordernum"), order);
                }
            });
        }

        // A null result leaves invoiceSetting as the empty list it was created with.
        List<Map<String, String>> setting = GenerateInvoicerAssistant.getInvoiceSetting(getServer(), null);
        if (setting != null) {
            invoiceSetting = setting;
        }
        logger.info(String.format("商旅集成,结算单保存,已存在对账单:%s,结算明细:%s,订单:%s", checkingbill.size(),
                checkingbillDetailMapping.size(), allOrderBillMapping.size()));
    }

    /**
     * Writes the headers, details, combined checking rows and the reconciled orders in one new
     * transaction; any failure rolls all of them back.
     */
    @Override
    public void save() {
        // requiresNew opens a transaction of its own, and try-with-resources closes the handle
        // whether the saves succeed or throw.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                saveAll(checkingbill);
                saveAll(checkingbillDetailMapping);
                saveAll(allCheckingBillDynamicMapping);
                saveAll(orderDetailMapping);
                saveAll(allOrderBillMapping);
            } catch (Exception e) {
                // The rollback is marked before the rethrow, so the caller still receives the
                // original exception.
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * Null or empty maps are skipped, so no save is issued with an empty array.
     */
    private void saveAll(Map<String, DynamicObject> bills) {
        if (bills != null && !bills.isEmpty()) {
            SaveServiceHelper.save(bills.values().toArray(new DynamicObject[0]));
        }
    }

    /**
     * Returns the live map, not a copy; changes made through it are what save writes.
     */
    public Map<String, DynamicObject> getCheckingbillDetailMapping() {
        return checkingbillDetailMapping;
    }

    /**
     * Empty until query gets a non-null setting list for the server.
     */
    public List<Map<String, String>> getInvoiceSetting() {
        return invoiceSetting;
    }
}
