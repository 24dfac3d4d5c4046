/*
 * Copies the posted date of general-ledger vouchers back onto the expense bills that produced
 * them. Tracker rows for a fixed list of bill types, created on or after a fixed start date, give
 * the voucher ids. The vouchers are read in one query, split into batches of 1000, and each batch
 * runs on a ten-thread pool. Each task writes the voucher's date onto the linked bill header when
 * that date is still empty. For trip reimbursement bills it also writes the date onto their order
 * records and the matching all-order bills. The tasks share a counter, a failure flag, a latch and
 * the date formatter, and the entry method waits on the latch before it builds its result.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 需要同步更新单据的过账日期
 */
public class UpgradeBookeddateImpl implements IUpgradeService {
    private static Log logger = LogFactory.getLog(UpgradeBookeddateImpl.class);
    /**
     * The calling thread uses this formatter to parse the start date, and every worker uses it to
     * strip the time from voucher dates, which is why the workers lock on it.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Bill types whose tracker rows are picked up; each tracker's billtype also names the entity
     * whose table gets updated.
     */
    private static final List<String> FORM_IDS = Collections.unmodifiableList(Lists.newArrayList("er_tripreqbill", "er_repaymentbill", "er_dailyreimbursebill", "er_dailyloanbill", "er_tripreimbursebill", "er_publicreimbursebill", "er_expensesharebill", "er_prepaybill", "er_withholdingbill", "er_applypaybill", "er_costestimatebill", "er_tripreimbill_grid"));
    /**
     * Vouchers per worker task; 2500 vouchers give three tasks of 1000, 1000 and 500.
     */
    private static final int BATCH_UPDATE_COUNT = 1000;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        QFilter qFilter = new QFilter("billtype", "in", FORM_IDS);
        try {
            // If the date cannot be parsed, the exception is only logged and the query runs with
            // the bill-type condition alone.
            qFilter.and("createdate", ">=",simpleDateFormat.parse("2022-01-01"));
        } catch (ParseException e) {
            logger.info("UpgradeBookeddateImpl 时间格式类型装换错误。");
        }


        // Each tracker links one source bill (billtype, sourcebillid) to a voucher; an empty
        // result ends the upgrade with only a log.
        DynamicObjectCollection daptrackers = QueryServiceHelper.query("ai_daptracker", "billtype,sourcebillid,voucherid", new QFilter[]{qFilter});
        if(daptrackers == null || daptrackers.size() < 1){
            result.setLog(ResManager.loadKDString("无DAP关系。", "UpgradeBookeddateImpl_0", "fi-er-mservice", new Object[0]));
            return result;
        }

        // The id list repeats a voucher id when several bills share a voucher; the map groups
        // trackers by voucher so a task can find every bill linked to that voucher.
        List<Long> ids = daptrackers.stream().map(value -> value.getLong("voucherid")).collect(Collectors.toList());
        Map<Long, List<DynamicObject>> voucheridMap = daptrackers.stream().collect(Collectors.groupingBy(v -> v.getLong("voucherid")));
        qFilter =  new QFilter("id", "in", ids);
        // The tasks only read this collection, and it holds just id and bookeddate.
        DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", "id,bookeddate", new QFilter[]{qFilter});
        if(vouchers == null || vouchers.size() < 1){
            result.setLog(ResManager.loadKDString("无凭证。", "UpgradeBookeddateImpl_1", "fi-er-mservice", new Object[0]));
            return result;
        }

        // Worker threads write count and failed, so both are atomics; the latch and the pool stay
        // null if setup fails, which the code after the try checks.
        AtomicLong count = new AtomicLong(0);
        AtomicBoolean failed = new AtomicBoolean(false);
        CountDownLatch countDownLatch = null;
        ThreadPool threadPool = null;
        try {
            threadPool =  ThreadPools.newFixedThreadPool("UpgradeBookeddateImpl" + System.currentTimeMillis(), 10);
            logger.info("UpgradeBookeddateImpl vouchers.size():{}",vouchers.size());
            // This is ceiling division: 2500 vouchers give 2 + 1 = 3 batches, while 2000 give
            // exactly 2.
            int times = vouchers.size() / BATCH_UPDATE_COUNT + ((vouchers.size() % BATCH_UPDATE_COUNT == 0) ? 0 : 1);
            countDownLatch = new CountDownLatch(times);
            CountDownLatch finalCountDownLatch = countDownLatch;
            int i = 0 ;
            for (int j = 0; j < times; j++) {
                // m fixes the current offset for the lambda, so task j covers vouchers m to m +
                // 999.
                int m = i;
                threadPool.execute(() -> {
                    try {
                        // Each task streams the shared collection from its start and skips ahead
                        // to its own offset.
                        List<DynamicObject> voucherList  = vouchers.stream().skip(m).limit(BATCH_UPDATE_COUNT).collect(Collectors.toList());
                        for(DynamicObject dynamicObject: voucherList){
                            Long id = dynamicObject.getLong("id");
                            Date bookeddate;
                            // SimpleDateFormat is shared by all worker threads
                            synchronized (simpleDateFormat) {
                                // Formatting to yyyy-MM-dd and parsing back drops the time of day,
                                // so 15:30 on a given day becomes midnight of that day. A null
                                // bookeddate throws here, and the catch below then ends the rest
                                // of the batch.
                                bookeddate = simpleDateFormat.parse(simpleDateFormat.format(dynamicObject.getDate("bookeddate")));
                            }
                            List<DynamicObject> dynamicObjects = voucheridMap.get(id);
                            // A voucher with no trackers is skipped and is not counted.
                            if(null == dynamicObjects || dynamicObjects.isEmpty()){
                                continue;
                            }
                            for(DynamicObject d: dynamicObjects){
                                String billtype = d.getString("billtype");
                                // The bill type is an entity number, and its metadata alias
                                // supplies the table name used in the SQL.
                                MainEntityType mt = EntityMetadataCache.getDataEntityType(billtype);
                                Long sourcebillid = d.getLong("sourcebillid");

                                List<Object[]> orderparams = new ArrayList<Object[]>(1);
                                Object[] param = new Object[]{bookeddate,sourcebillid };
                                orderparams.add(param);

                                // Writes only when the bill has no posted date yet, so a date
                                // already on a bill is kept; the batch holds a single row.
                                DB.executeBatch(DBRoute.of("er"), "update "+mt.getAlias()+" set Fbookeddate = ?  where fid =? and Fbookeddate is null;", orderparams);

                                // Trip reimbursement bills also carry orders; the order lookup
                                // needs a positive sourcebillid.
                                if(("er_tripreimbursebill".equals(billtype) || "er_tripreimbill_grid".equals(billtype)) && sourcebillid > 0L){
                                    List<Long> sourcebillids = new ArrayList<Long>(1);
                                    sourcebillids.add(sourcebillid);
                                    QFilter sourceqFilter =  new QFilter("id", "in", sourcebillids);
                                    // Only trip entry sub-rows with a non-empty order number come
                                    // back, one result row per such sub-row.
                                    sourceqFilter.and("tripentry.entryentity.ordernum", "is not null", null);
                                    sourceqFilter.and("tripentry.entryentity.ordernum","!=","");


                                    DynamicObjectCollection sourcedynamicObjects = QueryServiceHelper.query("er_tripreimbursebill","id,tripentry.entryentity.ordernum,tripentry.entryentity.orderformid",new QFilter[]{sourceqFilter});
                                    if(null == sourcedynamicObjects || sourcedynamicObjects.size() == 0 ){
                                        continue;
                                    }
                                    for(DynamicObject sourcedynamicObject: sourcedynamicObjects){
                                        String ordernum = sourcedynamicObject.getString("tripentry.entryentity.ordernum");
                                        String formid = sourcedynamicObject.getString("tripentry.entryentity.orderformid");
                                        // A row is skipped if it has no order number or if its
                                        // order form id contains a comma, because ordermt is
                                        // looked up from that single id.
                                        if(ordernum == null || ordernum.length() == 0 || (formid.indexOf(",") != -1)){
                                            continue;
                                        }
                                        MainEntityType ordermt = EntityMetadataCache.getDataEntityType(formid);

                                        Object[] orderparam = new Object[]{bookeddate,ordernum };
                                        orderparams = new ArrayList<Object[]>(1);
                                        orderparams.add(orderparam);

                                        // Unlike the bill header update, this overwrites any
                                        // existing date on every order row with that number.
                                        DB.executeBatch(DBRoute.of("er"), "update "+ordermt.getAlias()+" set Fbookeddate = ?  where fordernum = ?", orderparams);

                                        // The all-order bill is first found by order number with
                                        // only its id. It is then loaded by primary key and saved
                                        // through the save service rather than with raw SQL.
                                        DynamicObject allorder = BusinessDataServiceHelper.loadSingle("er_allorderbill",
                                                "id",
                                                new QFilter[]{ new QFilter("ordernum", "=", ordernum) });
                                        if(null  == allorder){
                                            continue;
                                        }
                                        DynamicObject saveallorder = BusinessDataServiceHelper.loadSingle(allorder.getPkValue(),
                                                "er_allorderbill");
                                        if(null  == saveallorder){
                                            continue;
                                        }
                                        saveallorder.set("bookeddate", bookeddate);
                                        SaveServiceHelper.save(new DynamicObject[]{saveallorder});
                                    }
                                }
                            }
                            // Counts vouchers whose trackers were all handled; this number goes
                            // into the log.
                            count.addAndGet(1);
                        }
                    } catch (Exception e) {
                        // Any exception stops the rest of this batch and marks the whole run as
                        // failed; the countdown sits after the catch, so the latch still reaches
                        // zero.
                        failed.set(true);
                        logger.error(e.getMessage(), e);
                    }
                    finalCountDownLatch.countDown();
                });

                // Offsets advance by the batch size: 0, 1000, 2000.
                i += BATCH_UPDATE_COUNT;
            }
        } catch (Exception exception){
            // Failures while creating the pool or submitting tasks land here; tasks already
            // submitted still run and are awaited below.
            logger.error(exception.getMessage(), exception);
            result.setLog("error " + exception.getMessage());
        }

        boolean res = false;
        try {
            if (countDownLatch != null) {
                // Waits at most one hour. When time runs out, the log is still written below with
                // the partial count.
                res = countDownLatch.await(3600, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
            result.setLog(result.getLog()+e.getMessage());
        }
        if (threadPool != null) {
            threadPool.close();
        }

        result.setLog(result.getLog()+"UpgradeBookeddateImpl success : "+count.get());
        // The result is marked successful only when every batch finished in time without error.
        result.setSuccess(res && !failed.get());
        return result;
    }

}
