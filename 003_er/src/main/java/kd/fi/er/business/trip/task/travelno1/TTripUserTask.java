/*
 * Scheduled job that, when the CHAILVYIHAO supplier is enabled, pushes users to that supplier
 * through the TTripService trip service; unlike the DiDi sync task, it reads no job parameter and
 * always runs the user sync.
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
 * 差旅总线-差旅壹号-同步人员到差旅壹号
 */
public class TTripUserTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(TTripUserTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.CHAILVYIHAO.name());
        if (!isEnble) {
            logger.info("商旅集成,差旅壹号服务商未启用,调度任务未执行");
            return;
        }
        logger.info("商旅集成,差旅壹号人员或组织,开始执行费用商旅同步人员到差旅壹号调度任务---ChaiLvYiHaoSyncUser");
        // Errors are caught and logged, not rethrown, so the scheduler sees a finished run either
        // way.
        try {
            ITripService ttripService = TripServiceFactory.getTripService("TTripService");
            ttripService.synUserToTrip();
            logger.info("商旅集成,差旅壹号人员或组织,费用商旅同步人员到差旅壹号调度任务执行成功---ChaiLvYiHaoSyncUser");
        } catch (Exception e) {
            logger.error("商旅集成,差旅壹号人员或组织,费用商旅同步人员到差旅壹号调度任务执行失败:", e);
        }
    }
}
