/*
 * Re-sends daily vehicle request bills recorded in the trip sync log back to the travel platform
 * on a schedule. It reads log rows whose function is dailyVehicleBillInvoke and whose status is B,
 * groups their bill ids by server, resolves one trip service per server and calls it for each
 * bill. Failures are logged and never rethrown, so the scheduler always sees the run finish
 * normally.
 */
package kd.fi.er.business.trip.task.common;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 集成日志中同步失败的用车申请单重新同步到商旅.
 */
public class SyncDailyVehicleBillToTripTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(SyncDailyVehicleBillToTripTask.class);

    @SuppressWarnings("unchecked")
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("商旅集成,集成日志中失败的用车申请单再次同步,调度任务执行开始.");
        try {
            // 查找重试用车申请
            QFilter qFilter = new QFilter("function", "=", "dailyVehicleBillInvoke");
            qFilter.and("status", "=", "B");

            DynamicObjectCollection rows =
                QueryServiceHelper.query("er_tripsync_log", "server, billid", new QFilter[] {qFilter});
            // With no matching rows the method returns from inside the try, so the end-of-run log
            // line below is not written for that run.
            if (rows == null || rows.size() < 1) {
                return;
            }
            // Rows with a blank billid or server are dropped, and the rest are grouped per server;
            // for example rows (A,1), (A,2), (B,3) give {A:[1,2], B:[3]}. A bill id logged twice
            // for one server stays twice in its list and is sent twice.
            Map<String, List<Object>> params = rows.stream()
                .filter(row -> StringUtils.isNotBlank(row.getString("billid"))
                    && StringUtils.isNotBlank(row.getString("server")))
                .collect(Collectors.groupingBy(row -> row.getString("server"),
                    Collectors.mapping(row -> row.getString("billid"), Collectors.toList())));
            for (Map.Entry<String, List<Object>> param : params.entrySet()) {
                String server = param.getKey();
                List<Object> billids = param.getValue();
                // The server code is mapped to a service name, and that name picks the
                // ITripService implementation from the factory.
                String tripServiceName = TripCommonUtil.getStandtripname().get(server);
                ITripService iTripService = TripServiceFactory.getTripService(tripServiceName);
                // A bill that throws is logged and skipped, so the remaining bills and servers
                // are still synced in this run.
                billids.forEach(billid -> {
                    try {
                        iTripService.synDilyVehicleToTrip(billid, "1");
                    } catch (Exception ex) {
                        logger.error("商旅集成,用车申请单再次同步失败,billid:" + billid, ex);
                    }
                });
            }
        } catch (Exception e) {
            // An error outside the per-bill catch, such as in the query or the service lookup,
            // ends the run for all servers not yet handled.
            logger.error("商旅集成,集成日志中失败的用车申请单再次同步,调度任务执行失败:", e);
        }
        logger.info("商旅集成,集成日志中失败的用车申请单再次同步,调度任务执行结束.");
    }
}
