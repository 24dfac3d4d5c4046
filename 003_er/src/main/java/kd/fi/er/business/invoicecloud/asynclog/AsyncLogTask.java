/*
 * A scheduled task that delegates to AsyncLogUtil.updateAsyncLog and ignores the request context
 * and parameter map. It logs before and after, so a run that throws shows only the begin entry.
 */
package kd.fi.er.business.invoicecloud.asynclog;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public class AsyncLogTask extends AbstractTask {// 异步日志执行器

    private static final Log log = LogFactory.getLog(AsyncLogTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("begin execute");
        AsyncLogUtil.updateAsyncLog();
        log.info("end execute");
    }
}
