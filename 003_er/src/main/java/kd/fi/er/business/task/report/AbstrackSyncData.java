/*
 * Copies one bill type into the expense detail data entity, one target row per query row.
 * Subclasses supply the query, field mapping, extra filter and per-row fix-ups. sync keeps
 * progress in a per-bill-type record, marked A while running and C at the end, and drives
 * syncData. syncData streams the query, builds targets and saves them in batches of 10000. Before
 * each save, earlier data of the bills first met in that batch is deleted, so re-syncing replaces
 * a bill's rows instead of duplicating them.
 */
package kd.fi.er.business.task.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 把一种报销单同步到费用明细数据（er_expense_detaildata）：一行费用明细一条数据，同步进度记在
 * er_expensedata_sync_time（billtype、billstatus A 同步中 / C 完成、syncing 已同步数、total 总数、lastsynctime）
 */
public abstract class AbstrackSyncData {

    private static final Log logger = LogFactory.getLog(AbstrackSyncData.class);

    /**
     * 费用明细数据
     */
    protected static final String TARGET_ENTITY = "er_expense_detaildata";

    /**
     * 同步进度
     */
    protected static final String SYNC_TIME_ENTITY = "er_expensedata_sync_time";

    /**
     * 每批保存的条数
     */
    private static final long BATCH_SIZE = 10000L;

    /**
     * 同步的单据类型
     */
    protected abstract String getBillType();

    /**
     * 单据类型的名称
     */
    protected abstract String getBillName();

    /**
     * 查询单据的字段（别名为目标字段）
     */
    protected abstract String getSql();

    /**
     * 查询单据的附加条件
     */
    protected abstract QFilter getQfilter();

    /**
     * 查询字段（别名）到目标字段的对应
     */
    protected abstract Map<String, String> getFieldMap();

    /**
     * 每条数据按单据类型的特殊处理
     */
    protected abstract void dataConvertPostProcessor(Row row, DynamicObject targetDataEntity);

    /**
     * 删除单据已不存在的数据
     */
    protected abstract void deleteNotExist();

    /**
     * 同步修改时间在开始日期之后的单据；开始日期为空时全量同步
     */
    public void sync(Date beginDate) {
        // Taken before any query, and stored as lastsynctime only when the run finishes without an
        // exception.
        Date syncTime = new Date();
        // Bills in status A are left out of every sync.
        QFilter filter = new QFilter("billstatus", "!=", "A");
        if (beginDate != null) {
            filter.and(new QFilter("modifytime", ">=", beginDate));
        }
        DynamicObject syncRecord = getSyncRecord();
        syncRecord.set("billstatus", "A");
        syncRecord.set("syncing", 0);
        // total is the row count of an id query read once up front, while syncing later counts
        // saved target rows.
        syncRecord.set("total", QueryServiceHelper.query(getBillType(), "id", new QFilter[]{filter}).size());
        SaveServiceHelper.save(new DynamicObject[]{syncRecord});
        RefObject<AtomicInteger> synced = new RefObject<>(new AtomicInteger(0));
        // The finally block sets status C and the saved count even when syncing throws, so the
        // record never stays at A.
        try {
            syncData(getBillType(), new QFilter[]{filter}, BATCH_SIZE, syncRecord, synced);
            // Data of bills that no longer exist is removed only on a full sync.
            if (beginDate == null) {
                deleteNotExist();
            }
            syncRecord.set("lastsynctime", syncTime);
        } finally {
            syncRecord.set("billstatus", "C");
            syncRecord.set("syncing", synced.getValue().get());
            SaveServiceHelper.save(new DynamicObject[]{syncRecord});
        }
        logger.info(String.format("%s同步完成，共%s条", getBillName(), synced.getValue().get()));
    }

    /**
     * 同步满足条件的单据：先删除这些单据原有的数据，再按查询结果逐行生成
     *
     * @param syncRecord 同步进度，可为空
     * @param synced     已同步的条数
     */
    public void syncData(String billType, QFilter[] filters, Long batchSize, DynamicObject syncRecord,
            RefObject<AtomicInteger> synced) {
        // The subclass filter is appended after the caller's filters.
        QFilter[] allFilters = new QFilter[filters.length + 1];
        System.arraycopy(filters, 0, allFilters, 0, filters.length);
        allFilters[filters.length] = getQfilter();
        List<Long> billIds = new ArrayList<>();
        Set<Long> deletedBillIds = new HashSet<>();
        List<DynamicObject> batch = new ArrayList<>();
        Map<String, String> fieldMap = getFieldMap();
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), billType, getSql(), allFilters,
                null)) {
            for (Row row : dataSet) {
                Long billId = ErCommonUtils.getPk(row.get("billid"));
                // deletedBillIds stops a bill whose rows cross a batch boundary from being deleted
                // again. Example with batch size 10000: bill 7 has rows 9999 to 10001. At row
                // 10000 its old data is deleted and rows up to 10000 are saved. Row 10001 does not
                // re-add bill 7, so the next save keeps the rows just saved.
                if (billId != null && !billIds.contains(billId) && !deletedBillIds.contains(billId)) {
                    billIds.add(billId);
                }
                DynamicObject target = BusinessDataServiceHelper.newDynamicObject(TARGET_ENTITY);
                for (Map.Entry<String, String> field : fieldMap.entrySet()) {
                    Object value = row.get(field.getKey());
                    target.set(field.getValue(), ErCommonUtils.getObjectValue(value));
                }
                dataConvertPostProcessor(row, target);
                batch.add(target);
                if (batch.size() >= batchSize) {
                    deletedBillIds.addAll(billIds);
                    save(billIds, batch, syncRecord, synced);
                }
            }
        }
        // Flushes the last partial batch; an empty batch returns at once.
        save(billIds, batch, syncRecord, synced);
    }

    private void save(List<Long> billIds, List<DynamicObject> batch, DynamicObject syncRecord,
            RefObject<AtomicInteger> synced) {
        if (batch.isEmpty()) {
            return;
        }
        // Old data is deleted before the new batch is saved. The id list is then cleared, so the
        // next batch deletes only bills it first meets.
        deleteOldDataByBillIds(billIds);
        billIds.clear();
        SaveServiceHelper.save(batch.toArray(new DynamicObject[0]));
        synced.getValue().addAndGet(batch.size());
        batch.clear();
        if (syncRecord != null) {
            syncRecord.set("syncing", synced.getValue().get());
            // Progress is saved after each batch, so the record shows a running count during the
            // sync.
            SaveServiceHelper.save(new DynamicObject[]{syncRecord});
        }
    }

    /**
     * 删除这些单据的数据
     */
    public void deleteOldDataByBillIds(List<Long> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return;
        }
        // Deletion is limited to this bill type, so rows with the same billid under another type
        // are kept.
        DeleteServiceHelper.delete(TARGET_ENTITY, new QFilter[]{new QFilter("billid", "in", billIds),
                new QFilter("billtype", "=", getBillType())});
    }

    /**
     * 本单据类型的同步进度记录，没有时新建
     */
    protected DynamicObject getSyncRecord() {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(SYNC_TIME_ENTITY,
                "id,billtype,billstatus,syncing,total,lastsynctime",
                new QFilter[]{new QFilter("billtype", "=", getBillType())});
        // A new record gets only its bill type here; sync fills the other fields before saving it.
        if (record == null) {
            record = BusinessDataServiceHelper.newDynamicObject(SYNC_TIME_ENTITY);
            record.set("billtype", getBillType());
        }
        return record;
    }
}
