/*
 * Extends the platform voucher write-back so that, after the superclass has run, expense bills of
 * the listed types get the voucher's booked date stored on them or cleared from them. writeBack
 * picks the path by voucher operation. Create, submit and bill-number adjustment copy each
 * voucher's bookeddate from gl_voucher onto the bill row, while delete sets it to null for every
 * bill in the map. For travel reimbursement bills, the same date is then pushed to, or cleared
 * from, the linked order bill table and the matching er_allorderbill record.
 */
package kd.fi.er.business.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.ai.AbstractDapWriteBackImpl;
import kd.bos.ext.fi.ai.Voucher;
import kd.bos.ext.fi.ai.VoucherOperation;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 凭证回写
 *
 */
public abstract class AbstractErDAPWriteBackUtils extends AbstractDapWriteBackImpl {
    private static Log logger = LogFactory.getLog(AbstractErDAPWriteBackUtils.class);

    /**
     * Entity numbers whose booked date this class maintains. For any other entity, writeBack logs
     * the number and returns right after the superclass call. The list cannot be modified at run
     * time.
     */
    private static final List<String> FORM_IDS =
        Collections.unmodifiableList(Lists.newArrayList("er_tripreqbill", "er_repaymentbill", "er_dailyreimbursebill",
            "er_dailyloanbill", "er_tripreimbursebill", "er_publicreimbursebill", "er_expensesharebill", "er_prepaybill",
            "er_withholdingbill", "er_applypaybill", "er_costestimatebill", "er_costestimatebill",
            "er_tripreimbill_grid"));

    /**
     * Overridable hooks naming the voucher-status column and the values meaning the bill has or
     * lacks a voucher; writeBack below does not read them.
     */
    protected String getVchStatusField() {
        return "fhasvoucher";
    }

    protected Object getVchEnableStatus() {
        return true;
    }

    protected Object getVchDisableStatus() {
        return false;
    }

    /**
     * Route for the bill-table statements in writeBack. The order-bill updates use
     * DBRoute.of("er") directly, so overriding this does not move those statements.
     */
    protected DBRoute getDBRoute() {
        return DBRoute.of("er");
    }

    /**
     * Runs the superclass write-back first, so the date handling below comes after it. billToVch
     * maps bill id to voucher, and the alias of mt serves as the table name in the SQL. Operations
     * other than Create, Submit, AdjustBillno and Delete change nothing here.
     */
    @Override
    public void writeBack(VoucherOperation operation, String billEntityNumber, Map<Long, Voucher> billToVch) {
        super.writeBack(operation, billEntityNumber, billToVch);
        if (!FORM_IDS.contains(billEntityNumber)) {
            logger.info("AbstractErDAPWriteBackUtils billEntityNumber:{}", JSON.toJSON(billEntityNumber));
            return;
        }
        MainEntityType mt = EntityMetadataCache.getDataEntityType(billEntityNumber);
        logger.info("AbstractErDAPWriteBackUtils operation:{}", JSON.toJSON(operation));
        if (VoucherOperation.Create == operation || VoucherOperation.Submit == operation
            || VoucherOperation.AdjustBillno == operation) {
            List<Object[]> params = new ArrayList(billToVch.size());
            Map<Long, Date> billmap = new HashMap<>(billToVch.size());
            List<Long> ids = new ArrayList(billToVch.size());
            // Runs one bookeddate query per voucher. Each bill gets a (date, billId) parameter row
            // for the batch update, and billmap keeps the same date so the trip branch can tell
            // which bills received one.
            for (Map.Entry<Long, Voucher> entry : billToVch.entrySet()) {
                Long billId = entry.getKey();
                Voucher voucher = entry.getValue();
                Long id = voucher.getId();
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("gl_voucher", "id,bookeddate",
                    new QFilter[] {new QFilter("id", "=", id)});
                Object[] param = new Object[] {dynamicObject.getDate("bookeddate"), billId};
                params.add(param);
                // 收集费控单据 以及 过账时间
                billmap.put(billId, dynamicObject.getDate("bookeddate"));
                ids.add(billId);
            }
            logger.info("AbstractErDAPWriteBackUtils params:{}", JSON.toJSON(params));
            logger.info("AbstractErDAPWriteBackUtils update",
                "update " + mt.getAlias() + " set Fbookeddate = ?  where fid =?");
            // Example: a map {101 -> voucher V} whose gl_voucher row has bookeddate D yields one
            // parameter row [D, 101], which sets Fbookeddate to D on the row with fid 101.
            DB.executeBatch(getDBRoute(), "update " + mt.getAlias() + " set Fbookeddate = ?  where fid =?", params);
            // Only travel reimbursement bills and their grid variant pass the date on to linked
            // order bills. Both are read back through the er_tripreimbursebill entity, after the
            // batch update above.
            if (("er_tripreimbursebill".equals(billEntityNumber)|| "er_tripreimbill_grid".equals(billEntityNumber)) && ids.size() > 0) {
                QFilter qFilter = new QFilter("id", "in", ids);
                DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("er_tripreimbursebill",
                    "id,bookeddate,tripentry.entryentity.ordernum,tripentry.entryentity.orderformid",
                    new QFilter[] {qFilter});
                if (null == dynamicObjects || dynamicObjects.size() == 0) {
                    return;
                }
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String ordernum = dynamicObject.getString("tripentry.entryentity.ordernum");
                    String formid = dynamicObject.getString("tripentry.entryentity.orderformid");
                    Long id = dynamicObject.getLong("id");
                    if (null != ordernum && ordernum.length() != 0) {
                        // An orderformid holding a comma names more than one form, so the row is
                        // skipped; there is no single order table to update.
                        if (formid.indexOf(",") != -1) {
                            continue;
                        }
                        if (null == billmap.get(id)) {// 单据未过账
                            continue;
                        }
                        // Updates the order form's table by order number, using the bill's
                        // bookeddate as read by the query, so each order number gets the date of
                        // the bill row that references it.
                        MainEntityType ordermt = EntityMetadataCache.getDataEntityType(formid);
                        Object[] orderparam = new Object[] {dynamicObject.getDate("bookeddate"), ordernum};
                        params = new ArrayList(1);
                        params.add(orderparam);
                        DB.executeBatch(DBRoute.of("er"),
                            "update " + ordermt.getAlias() + " set Fbookeddate = ?  where fordernum = ?", params);
                        // 处理 全部单据过账 刷新
                        DynamicObject allorder = BusinessDataServiceHelper.loadSingle("er_allorderbill", "id",
                            new QFilter[] {new QFilter("ordernum", "=", ordernum)});
                        // The first load fetches only the id by order number. The record is then
                        // loaded in full by primary key, so the save writes the object with the
                        // new bookeddate.
                        DynamicObject saveallorder =
                            BusinessDataServiceHelper.loadSingle(allorder.getPkValue(), "er_allorderbill");
                        saveallorder.set("bookeddate", dynamicObject.getDate("bookeddate"));
                        SaveServiceHelper.save(new DynamicObject[] {saveallorder});
                    }
                }
            }
        }
        // Clears the date for every bill id in the map in one statement, with the ids joined by
        // commas into the IN list; for ids 101 and 102 the clause is "fid in (101,102)".
        if (VoucherOperation.Delete == operation) {
            logger.info("AbstractErDAPWriteBackUtils update", "update " + mt.getAlias()
                + " set Fbookeddate = null  where fid in (" + StringUtils.join(billToVch.keySet().toArray(), ',') + ")");
            DB.execute(getDBRoute(), "update " + mt.getAlias() + " set Fbookeddate = null  where fid in ("
                + StringUtils.join(billToVch.keySet().toArray(), ',') + ")", new Object[0]);
            List<Long> ids = new ArrayList(billToVch.keySet());
            // On delete only er_tripreimbursebill and its grid variant clear the date on linked order
            // bills and their er_allorderbill record.
            if (("er_tripreimbursebill".equals(billEntityNumber)|| "er_tripreimbill_grid".equals(billEntityNumber)) && ids.size() > 0) {
                QFilter qFilter = new QFilter("id", "in", ids);
                DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("er_tripreimbursebill",
                    "id,bookeddate,tripentry.entryentity.ordernum,tripentry.entryentity.orderformid",
                    new QFilter[] {qFilter});
                if (null == dynamicObjects || dynamicObjects.size() == 0) {
                    return;
                }
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String ordernum = dynamicObject.getString("tripentry.entryentity.ordernum");
                    String formid = dynamicObject.getString("tripentry.entryentity.orderformid");
                    // Here the row is chosen by its form id alone. A single non-empty form id
                    // leads to clearing the date on that order table by order number, and on the
                    // matching er_allorderbill record.
                    if (null != formid && !formid.isEmpty() && formid.indexOf(",") == -1) {
                        MainEntityType ordermt = EntityMetadataCache.getDataEntityType(formid);
                        Object[] orderparam = new Object[] {ordernum};
                        List<Object[]> params = new ArrayList(billToVch.size());
                        params.add(orderparam);
                        DB.executeBatch(DBRoute.of("er"),
                            "update " + ordermt.getAlias() + " set Fbookeddate = null  where fordernum = ?", params);
                        // 处理 全部单据过账 刷新
                        DynamicObject allorder = BusinessDataServiceHelper.loadSingle("er_allorderbill", "id",
                            new QFilter[] {new QFilter("ordernum", "=", ordernum)});
                        DynamicObject saveallorder =
                            BusinessDataServiceHelper.loadSingle(allorder.getPkValue(), "er_allorderbill");
                        saveallorder.set("bookeddate", null);
                        SaveServiceHelper.save(new DynamicObject[] {saveallorder});
                    }
                }
            }
        }
    }

    protected abstract void handleDeleteField(Map<String, Object> fieldValues, DynamicObject bill,
        long billId);

    protected abstract void handleCreateField(Map<String, Object> fieldValues, DynamicObject bill,
        long billId);
}
