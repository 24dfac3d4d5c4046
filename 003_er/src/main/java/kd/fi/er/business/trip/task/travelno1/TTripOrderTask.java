/*
 * Scheduled job that, when the CHAILVYIHAO supplier is enabled, asks the TTripService trip service
 * to sync orders from that supplier, passing null as its argument; the disabled case only logs and
 * returns.
 */
package kd.fi.er.business.trip.task.travelno1;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 差旅总线-差旅壹号同步订单
 */
public class TTripOrderTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(TTripOrderTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.CHAILVYIHAO.name());
        if (!isEnble) {
            logger.info("商旅集成,差旅壹号服务商未启用,调度任务未执行");
            return;
        }
        logger.info("商旅集成,差旅壹号订单,开始执行费用商旅从差旅壹号同步订单调度任务---ChaiLvYiHaoSyncOrder");
        // Errors from the service lookup or the sync are caught and logged, not rethrown, so the
        // scheduler records no failure.
        try {
            ITripService ttripService = TripServiceFactory.getTripService("TTripService");
            ttripService.synOrderFromTrip(null);
            logger.info("商旅集成,差旅壹号订单,费用商旅从差旅壹号同步订单调度任务执行成功---ChaiLvYiHaoSyncOrder");
        } catch (Exception e) {
            logger.error("商旅集成,差旅壹号订单,费用商旅从差旅壹号同步订单调度任务执行失败:", e);
        }
    }
}
