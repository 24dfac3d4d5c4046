/*
 * Copies each trip reimbursement bill's number onto the travel orders it references. The bills are
 * restricted to the listed statuses, a business date from 2022-01-01 and a non-empty trip order
 * number. The query rows are split into batches of 1000, and each batch runs as one task on a
 * 10-thread pool. For each usable row, a task updates the order table behind the row's order form,
 * then loads, changes and saves the matching all-orders record. The tasks share the success and
 * failure counters and a latch; the calling thread waits on the latch, closes the pool and builds
 * the result from the counters.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

public class UpgradeReimburseImpl implements IUpgradeService {

  private static Log logger = LogFactory.getLog(UpgradeReimburseImpl.class);

  /**
   * Used only on the calling thread, to parse the cut-off date below.
   */
  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * Bill statuses the query accepts. The list is unmodifiable, so this shared static list cannot
   * be altered at run time.
   */
  private static final List<String> BILL_STATUS =
      Collections.unmodifiableList(Lists.newArrayList("B", "C", "E", "F", "G", "I"));

  /**
   * Rows handled by one pool task; it also sets how many counts the latch needs.
   */
  private static final int BATCH_UPDATE_COUNT = 1000;

  @Override
  public UpgradeResult afterExecuteSqlWithResult(
      String ver, String iteration, String dbKey, String sqlFileName) {
    UpgradeResult result = new UpgradeResult();

    QFilter qFilter = new QFilter("billstatus", "in", BILL_STATUS);
    try {
      // If parsing fails, the date condition is never added, and the query runs with no date bound
      // after only a log line.
      qFilter.and("bizdate", ">=", simpleDateFormat.parse("2022-01-01"));
    } catch (ParseException e) {
      logger.info("UpgradeReimburseImpl 时间格式类型装换错误。");
    }
    // These two conditions drop null and empty order numbers in the query itself; the worker still
    // checks again before using the value.
    qFilter.and("tripentry.entryentity.ordernum", "is not null", null);
    qFilter.and("tripentry.entryentity.ordernum", "!=", "");
    DynamicObjectCollection reimburses =
        QueryServiceHelper.query(
            "er_tripreimbursebill",
            "id,billno,tripentry.entryentity.ordernum,tripentry.entryentity.orderformid",
            new QFilter[] {qFilter});
    AtomicLong count = new AtomicLong(0);
    AtomicLong failed = new AtomicLong(0);
    CountDownLatch countDownLatch = null;
    ThreadPool threadPool = null;
    // With no rows, no pool or latch is created, so the wait and close steps below are skipped.
    if (null != reimburses && reimburses.size() > 0) {
      try {
        // 初始化线程池
        threadPool =
            ThreadPools.newFixedThreadPool("UpgradeReimburseImpl" + System.currentTimeMillis(), 10);
        logger.info("UpgradeReimburseImpl reimburses.size():{}", reimburses.size());
        // Ceiling division: 2500 rows give 2 + 1 = 3 batches, and 2000 rows give exactly 2.
        int times =
            (reimburses.size() / BATCH_UPDATE_COUNT)
                + ((reimburses.size() % BATCH_UPDATE_COUNT == 0) ? 0 : 1);
        countDownLatch = new CountDownLatch(times);
        // The copy is needed because the lambda can only capture an effectively final variable,
        // and countDownLatch is assigned twice.
        CountDownLatch finalCountDownLatch = countDownLatch;
        // j counts batches and i is each batch's starting offset: for 2500 rows the offsets are 0,
        // 1000 and 2000.
        for (int i = 0, j = 0; j < times; j++, i += BATCH_UPDATE_COUNT) {
          // Fixed copy of the offset, because i keeps changing after the task is submitted.
          int m = i;
          threadPool.execute(
              () -> {
                try {
                  // 切割数据
                  List<DynamicObject> voucherList =
                      reimburses.stream().skip(m).limit(BATCH_UPDATE_COUNT).collect(Collectors.toList());
                  for (DynamicObject dynamicObject : voucherList) {
                    try {
                      String billno = dynamicObject.getString("billno");
                      String ordernum = dynamicObject.getString("tripentry.entryentity.ordernum");
                      String formid = dynamicObject.getString("tripentry.entryentity.orderformid");
                      // Rows without an order number, or whose form id contains a comma, are
                      // skipped and counted neither way; a null form id throws here and is counted
                      // as a failure.
                      if (ordernum == null || ordernum.length() == 0 || formid.indexOf(",") != -1) {
                        continue;
                      }
                      //更新订单表的报销单号
                      MainEntityType ordermt = EntityMetadataCache.getDataEntityType(formid);
                      List<Object[]> orderparams = new ArrayList<>(1);
                      Object[] orderparam = new Object[]{billno, ordernum};
                      orderparams.add(orderparam);
                      // Sets the bill number on every row of that table with this order number;
                      // the single-element list runs as one batch.
                      DB.executeBatch(
                          DBRoute.of("er"),
                          "update " + ordermt.getAlias() +
                              " set freimbursenum = ?  where fordernum = ? ",
                          orderparams);

                      // 同步更新全部订单的报销单号
                      DynamicObject allorder = BusinessDataServiceHelper.loadSingle(
                          "er_allorderbill", "id",
                          new QFilter[]{new QFilter("ordernum", "=", ordernum)}
                      );
                      // With no all-orders record, the row counts as neither a success nor a
                      // failure, although the order table was already updated.
                      if (null == allorder) {
                        continue;
                      }
                      // The first lookup loads only the id, so the full record is loaded by
                      // primary key before the field is set and saved.
                      DynamicObject saveallorder = BusinessDataServiceHelper.loadSingle(
                          allorder.getPkValue(), "er_allorderbill"
                      );
                      if (null == saveallorder) {
                        continue;
                      }
                      saveallorder.set("reimbursenum", billno);
                      SaveServiceHelper.save(new DynamicObject[]{saveallorder});
                      // A row counts as a success only after both the SQL update and the save have
                      // finished without an exception.
                      count.addAndGet(1);
                    } catch (Exception e2) {
                      // A failing row is logged and counted, and the rest of the batch continues.
                      logger.error(e2.getMessage(), e2);
                      failed.incrementAndGet();
                    }
                  }
                } catch (Exception e1) {
                  // An exception stops the rest of this batch; it is logged and counted, and the
                  // countDown below still runs.
                  logger.error(e1.getMessage(), e1);
                  failed.incrementAndGet();
                }
                // Reached after either catch, so each submitted batch lowers the latch once.
                finalCountDownLatch.countDown();
              });
        }
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        result.setLog("error " + e.getMessage());
      }
    }
    boolean res = false;
    try {
      if (countDownLatch != null) {
        // Waits at most one hour; a timeout is reported as a failure below.
        res = countDownLatch.await(3600L, TimeUnit.SECONDS);
      }
    } catch (InterruptedException e) {
      logger.error(e.getMessage(), e);
      result.setLog(result.getLog() + e.getMessage());
    }
    // 结束线程池
    if (threadPool != null) {
      threadPool.close();
    }
    result.setLog(result.getLog() + "UpgradeReimburseImpl success : " + count.get()
        + ", failed : " + failed.get());
    // Success is reported only when no row or batch failed and every batch finished in time.
    result.setSuccess(failed.get() == 0 && (res || reimburses == null || reimburses.isEmpty()));
    return result;
  }
}
