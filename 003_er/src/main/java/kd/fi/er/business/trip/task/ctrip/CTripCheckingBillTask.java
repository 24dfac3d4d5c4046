/*
 * Scheduled job that pulls Ctrip checking bills for the business type named in the job parameters.
 * It first asks TripCommonUtil whether the supplier is enabled and stops if not. Otherwise it
 * hands the business type to CorpSync.getCheckingBillByBatchNo. Any exception from that call is
 * logged and not rethrown, so the scheduler sees a normal finish.
 */
package kd.fi.er.business.trip.task.ctrip;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
  * @Description: 携程结算单刷新,定时任务
 */
public class CTripCheckingBillTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(CTripCheckingBillTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {

        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.XIECHENG.name());
        if (!isEnble) {
            logger.info("商旅集成,携程服务商未启用,调度任务未执行");
            return;
        }
        // String.valueOf turns a missing "businesstype" entry into the text "null" rather than a
        // null reference, and that text is passed on as is.
        String businessType = String.valueOf(params.get("businesstype"));

        logger.info("商旅集成,携程结算单,进入携程+"+businessType+"结算单获取定时任务");
        try {
            // This call is the only work inside the try block, so only its failures are caught and
            // logged here.
            CorpSync.getCheckingBillByBatchNo(businessType);
            logger.info("商旅集成,携程结算单,进入携程+"+businessType+"结算单获取定时任务");
        } catch (Exception e) {
            logger.error("商旅集成,携程结算单,执行费用商旅携程获取"+businessType+"结算单调度任务失败:",e);
        }
    }
}
