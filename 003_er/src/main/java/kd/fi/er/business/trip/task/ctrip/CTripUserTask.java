/*
 * Scheduled job that pushes personnel to Ctrip. When the supplier is enabled, it calls
 * synUserToTrip on the trip service registered as "CTripService". Exceptions from the lookup or
 * the push are logged and not rethrown.
 */
package kd.fi.er.business.trip.task.ctrip;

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
  * @Description: 推送人员到携程定时任务
 */
public class CTripUserTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(CTripUserTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.XIECHENG.name());
        if (!isEnble) {
            logger.info("商旅集成,携程服务商未启用,调度任务未执行");
            return;
        }
        logger.info("商旅集成,携程人员,execute---CTripUserTask");
        //执行调度任务逻辑
        try {
            // The service lookup sits inside the try block, so a failed lookup is logged like a
            // failed push.
            ITripService tripService = TripServiceFactory.getTripService("CTripService");
            tripService.synUserToTrip();
        } catch (Exception e) {
            logger.error("商旅集成,携程人员,定时任务失败:",e);
        }
    }

}
