/*
 * Turns TripSyncLogParam entries into er_tripsync_log rows and removes failed rows by bill id,
 * server or function. Saves and deletes each run in a separate new transaction. Errors are logged
 * rather than thrown, so a logging problem does not stop the sync that called it. Every delete
 * also carries the failed-status condition, so success rows are kept.
 */
package kd.fi.er.business.trip.exception;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 商旅集成日志工具类：写入集成日志 er_tripsync_log，并清除已重新同步的失败日志。
 * The retry tasks read the failed rows (status "B") back by server, function and billid.
 */
public class TripSyncLogUtils {

    private static final Log logger = LogFactory.getLog(TripSyncLogUtils.class);

    private static final String TRIPSYNC_LOG = "er_tripsync_log";

    /**
     * 失败状态
     */
    private static final String STATUS_ERROR = "B";

    /**
     * 保存集成日志，每个参数一行；在独立事务中保存，调用方回滚时日志仍然保留
     *
     * @param logParams 日志参数
     */
    public static void saveErrorLog(List<TripSyncLogParam> logParams) {
        // A null or empty list does nothing.
        if (logParams == null || logParams.isEmpty()) {
            return;
        }
        // One timestamp and one current user are shared by every row written in this call.
        Date now = new Date();
        String userId = RequestContext.get().getUserId();
        List<DynamicObject> logs = new ArrayList<>(logParams.size());
        for (TripSyncLogParam logParam : logParams) {
            // Null entries in the list are skipped without affecting the others.
            if (logParam == null) {
                continue;
            }
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject(TRIPSYNC_LOG);
            log.set("traceid", logParam.getTraceid());
            log.set("server", logParam.getServer());
            log.set("function", logParam.getFunction());
            log.set("status", logParam.getStatus());
            log.set("billid", logParam.getBillid());
            log.set("billno", logParam.getBillno());
            log.set("requesturl", logParam.getRequesturl());
            log.set("requestdata", logParam.getRequestdata());
            log.set("responsedata", logParam.getResponsedata());
            // message gets the text cut to at most 255 characters, and message_tag gets the full
            // text.
            log.set("message", logParam.getMessage());
            log.set("message_tag", logParam.getRealMessage());
            log.set("creator", userId);
            log.set("createtime", now);
            logs.add(log);
        }
        // If every entry was null, nothing is saved and no transaction is opened.
        if (logs.isEmpty()) {
            return;
        }
        // A failed save rolls back every row of this call together; the error is only logged, so
        // the caller carries on.
        try (TXHandle h = TX.requiresNew()) {
            try {
                SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
            } catch (Exception e) {
                h.markRollback();
                logger.error("商旅集成,保存集成日志失败:", e);
            }
        }
    }

    /**
     * 删除这些单据的失败日志
     *
     * @param billIds 单据id
     */
    public static void delErrByBillId(Set<String> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return;
        }
        // The empty check above keeps an "in" filter from being built over no ids.
        deleteErrorLog(new QFilter("billid", "in", billIds));
    }

    /**
     * 删除某服务商下这些单据的失败日志
     *
     * @param server  服务商
     * @param billIds 单据id
     */
    public static void delErrByServerBillIds(String server, Set<String> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return;
        }
        deleteErrorLog(new QFilter("server", "=", server).and(new QFilter("billid", "in", billIds)));
    }

    /**
     * 删除某服务商某集成方式的全部失败日志
     *
     * @param server   服务商
     * @param function 集成方式
     */
    public static void delErrByServerFunction(String server, String function) {
        // No emptiness check here: every failed row for this server and function pair is removed.
        deleteErrorLog(new QFilter("server", "=", server).and(new QFilter("function", "=", function)));
    }

    private static void deleteErrorLog(QFilter filter) {
        // Every delete path goes through here, where the failed-status condition is joined to the
        // caller's filter.
        filter.and(new QFilter("status", "=", STATUS_ERROR));
        try (TXHandle h = TX.requiresNew()) {
            try {
                DeleteServiceHelper.delete(TRIPSYNC_LOG, filter.toArray());
            } catch (Exception e) {
                h.markRollback();
                logger.error("商旅集成,删除集成日志失败:", e);
            }
        }
    }
}
