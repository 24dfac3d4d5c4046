/*
 * Runs as a scheduled task that chooses between a full and an incremental sync of reimbursement
 * expense data, based on the earliest last-sync time stored for any bill type.
 */
package kd.fi.er.business.task.report;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;

public class SyncErExpenseDataTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(SyncErExpenseDataTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("开始执行同步费用报销数据");

        Date inputBeginDate = null;
        // Taking the minimum over every row starts the incremental window at the bill type that
        // synced longest ago, so no type skips changes made since its own last run.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("er_expensedata_sync_time", "min(lastsynctime) as lastsynctime", new QFilter[0]);
        if (dynamicObject != null) {
            inputBeginDate = dynamicObject.getDate("lastsynctime");
        }
        // Null when the table has no rows or no row has a time yet, and then all data is synced.
        if (inputBeginDate == null) {
            SyncReimburseExpense.syncAll();
        } else {
            SyncReimburseExpense.syncUpdated(inputBeginDate);
        }

        logger.info("结束执行同步费用报销数据");
    }
}
