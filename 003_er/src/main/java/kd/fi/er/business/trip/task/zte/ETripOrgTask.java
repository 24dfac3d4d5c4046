/*
 * Scheduled job that pushes organization data to the travel supplier. It first checks whether the
 * supplier is enabled and returns after an info log if not. Otherwise it gets the service
 * registered under "ETripService" and calls synOrgToTrip.
 */
package kd.fi.er.business.trip.task.zte;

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

public class ETripOrgTask extends AbstractTask {

	private static Log logger = LogFactory.getLog(ETripOrgTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		// The check runs before any service lookup, so a disabled supplier never reaches the
		// service factory.
		Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.ZHONGXING.name());
		if (!isEnble) {
			logger.info("商旅集成,中兴服务商未启用,调度任务未执行");
			return;
		}
		logger.info("商旅集成,中兴组织,定时任务execute---ETripOrgTask");
		// A failure in the lookup or the sync is logged with its stack trace and swallowed, so the
		// scheduler never sees an exception from this run.
		try {
			ITripService tripService = TripServiceFactory.getTripService("ETripService");
			tripService.synOrgToTrip();
		} catch (Exception e) {
			logger.error("商旅集成,中兴组织,定时任务失败:" , e);
		}
	}

}
