/*
 * Scheduled job that asks the "CTripService" trip service to update order bills from Ctrip
 * settlement data for one business type. It runs only when the supplier is enabled. The scheduler
 * parameter "businesstype" is copied into a new map under the key "businessType" and passed to
 * getOrderUpdateFromTripSettel. Unlike the plane and train tasks, it sends no date range. Failures
 * are logged and not rethrown.
 */
package kd.fi.er.business.trip.task.ctrip;

import java.util.HashMap;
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
 * @Description: 携程订单更新,定时任务
 */
public class CTripOrderBillUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(CTripOrderBillUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> reqParams) throws KDException {

        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.XIECHENG.name());
        if (!isEnble) {
            logger.info("商旅集成,携程服务商未启用,调度任务未执行");
            return;
        }
        logger.info("商旅集成,携程订单,开始执行T+2更新订单调度任务");
        try {
            // A missing "businesstype" parameter becomes the text "null" through String.valueOf,
            // and that value is logged and sent on.
            String businessType = String.valueOf(reqParams.get("businesstype"));
            logger.info("商旅集成,携程订单,执行T+2更新订单调度任务,入参businessType:" + businessType);
            // The service reads the camel-case key "businessType", which differs from the
            // lower-case key the scheduler supplies.
            Map<String, String> params = new HashMap<>();
            params.put("businessType", businessType);
            ITripService cTripService = TripServiceFactory.getTripService("CTripService");
            cTripService.getOrderUpdateFromTripSettel(params);
            logger.info("商旅集成,携程订单,执行T+2更新订单调度任务成功");

        } catch (Exception e) {
            logger.error("商旅集成,携程订单,执行T+2更新订单调度任务失败:",e);
        }

    }
}
