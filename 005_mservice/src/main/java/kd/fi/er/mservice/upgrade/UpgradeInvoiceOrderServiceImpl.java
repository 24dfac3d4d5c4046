/*
 * Trims leading and trailing spaces from the server field of invoice order bills dated on or after
 * 2022-01-01. The method queries id and server for the matching bills, splits the rows into
 * batches of BATCH_UPDATE_COUNT and hands each batch to a ten-thread pool, where each task loads,
 * updates and saves every bill in its slice. The tasks share a success counter, a failure flag and
 * a latch sized to the batch count, and the calling thread waits on that latch before it closes
 * the pool and reports.
 */
package kd.fi.er.mservice.upgrade;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
 * 兼容迭代升级
 * 旧的服务端类型存在空格，升级时去除首尾空格
 */
public class UpgradeInvoiceOrderServiceImpl implements IUpgradeService {

    private static Log logger = LogFactory.getLog(UpgradeInvoiceOrderServiceImpl.class);

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static final int BATCH_UPDATE_COUNT = 1000;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        DynamicObjectCollection invoiceorders = null;
        try {
            QFilter qFilter = new QFilter("invoicedate", ">=", simpleDateFormat.parse("2022-01-01"));
            invoiceorders= QueryServiceHelper.query("er_invoiceorderbill", "id,server", new QFilter[]{qFilter});
        } catch (ParseException e) {
            // A parse failure leaves invoiceorders null, so the method returns the default result
            // without touching any data.
            logger.info("UpgradeInvoiceOrderServiceImpl 时间格式类型装换错误。");
        }
        if (null == invoiceorders){
            return result;
        }
        AtomicLong count = new AtomicLong(0);
        AtomicBoolean failed = new AtomicBoolean(false);
        CountDownLatch countDownLatch = null;
        ThreadPool threadPool = null;
        if (null != invoiceorders && invoiceorders.size() > 0) {
            try {
                threadPool =
                        ThreadPools.newFixedThreadPool("UpgradeInvoiceOrderServiceImpl" + System.currentTimeMillis(),
                                10);
                logger.info("UpgradeInvoiceOrderServiceImpl invoiceorders.size():{}", invoiceorders.size());

                // Ceiling division: 2500 rows give 2 + 1 = 3 batches, while 2000 rows give exactly
                // 2.
                int times = invoiceorders.size() / BATCH_UPDATE_COUNT +
                        (invoiceorders.size() % BATCH_UPDATE_COUNT == 0 ? 0 : 1);
                countDownLatch = new CountDownLatch(times);
                CountDownLatch finalCountDownLatch = countDownLatch;
                int i = 0;
                // i grows by 1000 per batch, so the offsets are 0, 1000, 2000 and so on; m
                // captures the current offset for the lambda.
                for (int j = 0; j < times; j++, i += BATCH_UPDATE_COUNT) {
                    int m = i;
                    DynamicObjectCollection finalInvoiceorders = invoiceorders;
                    threadPool.execute(() -> {
                        try {
                            // Each task takes its own slice of the shared query result with skip
                            // and limit, and only reads the collection.
                            List<DynamicObject> dList = (List) finalInvoiceorders.stream().skip(m).limit(BATCH_UPDATE_COUNT).collect(Collectors.toList());
                            for (DynamicObject dynamicObject : dList) {
                                // The query row holds only id and server, so the full bill is
                                // loaded in order to save it; a bill that no longer exists is
                                // skipped and not counted.
                                DynamicObject invoiceorderbill = BusinessDataServiceHelper.loadSingle(dynamicObject.get("id"), "er_invoiceorderbill");
                                if (null == invoiceorderbill) {
                                    continue;
                                }
                                invoiceorderbill.set("server", dynamicObject.getString("server").trim());
                                SaveServiceHelper.save(new DynamicObject[]{invoiceorderbill});
                                count.addAndGet(1);
                            }
                        } catch (Exception e) {
                            // An exception ends the rest of this batch only, and other batches
                            // keep running, but the whole run is then reported as failed.
                            failed.set(true);
                            logger.error(e.getMessage(), e);
                        }
                        // Counting down after the try block means a failing batch still releases
                        // the latch, so the wait below is not held until the timeout.
                        finalCountDownLatch.countDown();
                    });

                }
            } catch (Exception exception) {
                logger.error(exception.getMessage(), exception);
                result.setLog("error " + exception.getMessage());
            }
        }

        boolean res = false;
        try {
            if (countDownLatch != null) {
                // The wait is capped at one hour; a timeout is reported as a failure below.
                res = countDownLatch.await(60 * 60l, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
            result.setLog(result.getLog() + e.getMessage());
        }
        if (threadPool != null) {
            threadPool.close();
        }
        result.setLog(result.getLog() + "UpgradeReimburseImpl success : " + count.get());
        // An empty query creates no latch and res stays false, so the isEmpty check is what lets
        // an empty run report success.
        result.setSuccess(!failed.get() && (res || invoiceorders.isEmpty()));
        return result;
    }
}
