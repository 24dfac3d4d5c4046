/*
 * Re-sends trip request bills recorded in the trip sync log back to the travel platform on a
 * schedule. Log rows with function tripReqBillInvoke and status B are loaded through the cache,
 * their bill ids grouped by server, and one trip service per server is called for each bill.
 * Failures are logged and never rethrown.
 */
package kd.fi.er.business.trip.task.common;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class SyncReqBillToTripTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(SyncReqBillToTripTask.class);

    @SuppressWarnings("unchecked")
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("商旅集成,集成日志中失败的出差单再次同步,调度任务执行开始.");
        try {
            // 查找重试出差申请
            QFilter qFilter = new QFilter("function", "=", "tripReqBillInvoke");
            qFilter.and("status", "=", "B");

            // loadFromCache returns a map keyed by primary key, so only its values are streamed
            // below.
            Map<Object, DynamicObject> rows =
                BusinessDataServiceHelper.loadFromCache("er_tripsync_log", "server, billid", new QFilter[] {qFilter});
            // With no matching rows the method returns inside the try, and the end-of-run log line
            // is skipped.
            if (rows == null || rows.size() < 1) {
                return;
            }
            // Rows with a blank billid or server are dropped and the rest grouped by server, e.g.
            // (A,7), (B,8), (A,9) gives {A:[7,9], B:[8]}; duplicate ids stay and are sent again.
            Map<String, List<Object>> params = rows.values().stream()
                .filter(row -> StringUtils.isNotBlank(row.getString("billid"))
                    && StringUtils.isNotBlank(row.getString("server")))
                .collect(Collectors.groupingBy(row -> row.getString("server"),
                    Collectors.mapping(row -> row.getString("billid"), Collectors.toList())));
            for (Map.Entry<String, List<Object>> param : params.entrySet()) {
                String server = param.getKey();
                List<Object> billids = param.getValue();
                // The server code is translated to a service name, which selects the ITripService
                // the factory returns.
                String tripServiceName = TripCommonUtil.getStandtripname().get(server);
                ITripService iTripService = TripServiceFactory.getTripService(tripServiceName);
                // A bill that throws is logged and skipped, so the remaining bills and servers
                // are still synced in this run.
                billids.forEach(billid -> {
                    try {
                        iTripService.synReqbillToTrip(billid, "1");
                    } catch (Exception ex) {
                        logger.error("商旅集成,出差单再次同步失败,billid:" + billid, ex);
                    }
                });
            }
        } catch (Exception e) {
            // A failure outside the per-bill catch, such as loading or the service lookup, stops
            // handling of the remaining servers.
            logger.error("商旅集成,集成日志中失败的出差单再次同步,调度任务执行失败:", e);
        }
        logger.info("商旅集成,集成日志中失败的出差单再次同步,调度任务执行结束.");
    }
}
