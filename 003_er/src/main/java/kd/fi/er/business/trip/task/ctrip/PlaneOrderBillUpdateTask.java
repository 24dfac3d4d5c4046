/*
 * Scheduled job that refreshes Ctrip plane order bills from settlement data over a window of
 * recent days. It reads the window length from sync configuration and computes from and to dates
 * that end one day before now. Both dates are turned into yyyy-MM-dd strings. It then calls
 * getOrderUpdateFromTripSettel with business type PLANE and isRefreshCheck set to "false". There
 * is no supplier-enabled check, so it runs whenever it is scheduled.
 */
package kd.fi.er.business.trip.task.ctrip;

import com.alibaba.fastjson.JSONArray;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

/**
  * @Description: 携程订单更新,定时任务 T+2周期，默认2天,机票
 */
public class PlaneOrderBillUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(PlaneOrderBillUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("商旅集成,携程订单,开始执行费用商旅携程获取T+2更新机票订单调度任务---PlaneOrderBillUpdateTask");
        try {
            // The window length comes from the key ctrip_getPlaneOrderT2_daycount and falls back
            // to 2 days when unset.
            int ctripGetPlaneOrderT2Daycount = TripSyncConfigUtil.getIntValue("ctrip_getPlaneOrderT2_daycount", 2);

            // 86400000 ms is one day, so dateTo is exactly 24 hours before the moment the task
            // runs.
            Date dateTo = new Date(new Date().getTime() - 86400000L);
            // With the default of 2 and a run at 10:00 on day D, dateTo is 10:00 on D-1 and
            // dateFrom is 10:00 on D-3. A count of 0 makes both dates the same.
            Date dateFrom = new Date(dateTo.getTime() - 86400000L * ctripGetPlaneOrderT2Daycount);

            // Both bounds use the day-only pattern yyyy-MM-dd, so only their calendar days reach
            // the service.
            String dateFromStr = TripCommonUtil.date2TimeStamp(dateFrom, "yyyy-MM-dd");
            String dateToStr = TripCommonUtil.date2TimeStamp(dateTo, "yyyy-MM-dd");

            Map<String, String> params = new HashMap<>();
            params.put("DateFrom", dateFromStr);
            params.put("DateTo", dateToStr);
            params.put("businessType", "PLANE");

            // The refresh-check flag is passed as the string "false", not as a boolean.
            params.put("isRefreshCheck", "false");
            logger.info("商旅集成,携程订单,执行费用商旅携程获取T+2更新机票订单调度任务--" + JSONArray.toJSON(params));
            ITripService cTripService = TripServiceFactory.getTripService("CTripService");
            cTripService.getOrderUpdateFromTripSettel(params);

            logger.info("商旅集成,携程订单,执行费用商旅携程获取T+2更新机票订单调度任务成功---PlaneOrderBillUpdateTask");
        } catch (Exception e) {
            logger.error("商旅集成,携程订单,执行费用商旅携程获取T+2更新机票订单调度任务失败:",e);
        }
    }
}
