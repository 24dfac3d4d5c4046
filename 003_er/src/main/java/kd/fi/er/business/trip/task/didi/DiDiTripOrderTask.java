/*
 * Scheduled job that, when the DiDi supplier is enabled, asks the DiDi trip service to sync orders
 * from DiDi, passing null as its argument; the disabled case only logs and returns.
 */
package kd.fi.er.business.trip.task.didi;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.task.travelno1.TTripOrderTask;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 差旅总线-滴滴同步订单
 */
public class DiDiTripOrderTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(TTripOrderTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.DIDI.name());
        if (!isEnble) {
            logger.info("商旅集成,滴滴服务商未启用,调度任务未执行");
            return;
        }
        logger.info("商旅集成,滴滴订单,开始执行费用商旅从滴滴同步订单调度任务");
        // Any exception from the lookup or the sync is caught and logged, not rethrown, so the
        // scheduler sees the run as finished even when the sync failed.
        try {
            ITripService ttripService = TripServiceFactory.getTripService("DiDiTripService");
            ttripService.synOrderFromTrip(null);
            logger.info("商旅集成,滴滴订单,费用商旅从滴滴同步订单调度任务执行成功");
        } catch (Exception e) {
            logger.error("商旅集成,滴滴订单,费用商旅从滴滴同步订单调度任务执行失败:", e);
        }
    }
}
