/*
 * Scheduled job that refreshes travel city data for the Ctrip supplier. It runs only when the
 * supplier is enabled. It first calls TripCityUtil.updateAdmindivisionIDList and then runs a new
 * CTripCityInvoke. Both steps share one try block, so if the first throws, the second is skipped.
 * The error is logged and not rethrown.
 */
package kd.fi.er.business.trip.task.ctrip;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripCityInvoke;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
  * @Description: 定时获取携程的城市信息的任务--商旅集成
 */
public class CTripCityTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(CTripCityTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.XIECHENG.name());
        if (!isEnble) {
            logger.info("商旅集成,携程服务商未启用,调度任务未执行");
            return;
        }
        logger.info("商旅集成,携程城市,开始执行:费用-从携程获取商旅城市信息任务");
        try {
            // This step runs before the invoke; if it throws, the city invoke never starts in this
            // run.
            TripCityUtil.updateAdmindivisionIDList();
            // A fresh invoke object is built on every run, so no state carries over between
            // scheduled executions.
            CTripCityInvoke diDiTripCityInvoke = new CTripCityInvoke();
            diDiTripCityInvoke.execute();
            logger.info("商旅集成,携程城市,费用-从携程获取商旅城市信息任务执行成功");
        } catch (Exception e) {
            logger.error("商旅集成,携程城市,费用-从携程获取商旅城市信息任务执行失败:",e);
        }
    }
}
