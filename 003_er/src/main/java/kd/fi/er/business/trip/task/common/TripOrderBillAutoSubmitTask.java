/*
 * Scheduled task that runs the overtime auto-submit logic of TripOrderBillOvertimeHelper for trip
 * order bills.
 */
package kd.fi.er.business.trip.task.common;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.fi.er.business.trip.overtime.TripOrderBillOvertimeHelper;

/**
 * 商旅订单单据超时自动提交任务.
 */
public class TripOrderBillAutoSubmitTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // A new helper is built per run; the request context and parameter map are unused, and
        // exceptions from autoSubmit reach the scheduler uncaught.
        TripOrderBillOvertimeHelper autoSubmitTask = new TripOrderBillOvertimeHelper();
        autoSubmitTask.autoSubmit();
    }
}
