/*
 * Scheduled job that fetches Ctrip invoice details for er_invoiceorderbill records whose
 * invoicestatus is "2" and whose server is the Ctrip supplier value. It runs only when the
 * supplier is enabled. It groups the matching record ids by accountid and passes that map to the
 * getInvoiceDetail method of the "CTripService" trip service. The static executeTask method
 * dispatches this same class as a one-off business job run as the current user.
 */
package kd.fi.er.business.trip.task.ctrip;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.executor.JobClient;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 商旅发票调度任务
 */
public class CTripGetInvoiceDetailTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(CTripGetInvoiceDetailTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.XIECHENG.name());
        if (!isEnble) {
            logger.info("商旅集成,携程服务商未启用,调度任务未执行");
            return;
        }
        logger.info("商旅集成,携程发票接收,调度任务开始,executeGetInvoiceDetailTask");
        //执行调度任务逻辑
        final DynamicObject[] queryObjs = ErDaoFactory.getInstance("er_invoiceorderbill").query(new QFilter("invoicestatus", "=", "2")
                .and(new QFilter("server", "=", Supplier.XIECHENG.getValue())));
        // The query above and this lookup sit outside the try block, so their exceptions reach the
        // scheduler instead of being logged here.
        ITripService tripService = TripServiceFactory.getTripService("CTripService");
        if (queryObjs == null || queryObjs.length == 0) {
            return;
        }
        //以accounid作为key分组
        Map<String, List<Object>> params = Stream.of(queryObjs).collect(Collectors.groupingBy(v -> v.getString("accountid"), Collectors.mapping(v -> v.getString("id"), Collectors.toList())));
        // The grouped map is logged as JSON before the call, which shows exactly which ids were
        // sent for each account.
        logger.info("商旅集成,携程发票接收,调度任务入参:" + SerializationUtils.toJsonString(params));
        if (params == null || params.size() == 0) {
            return;
        }
        try {
            // Only this service call is guarded; its failure is logged and the job still ends
            // normally.
            tripService.getInvoiceDetail(params);
        } catch (Exception e) {
            logger.error("商旅集成,携程发票接收,调度任务失败:",e);
        }
    }

    /**
     * Builds a job description and dispatches it. The description has a fixed id, a localized
     * name, the BIZ job type and this class as the task class. The scheduler then runs execute
     * above.
     */
    public static void executeTask() {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setId("GetInvoiceDetailTask");
        jobInfo.setName(ResManager.loadKDString("获取携程发票定时任务","CTripGetInvoiceDetailTask_0",
                "fi-er-business", new Object[0]));
        jobInfo.setJobType(JobType.BIZ);
        jobInfo.setTaskClassname(CTripGetInvoiceDetailTask.class.getName());
        // The job runs as the user of the current request. That user id must be numeric text, or
        // Long.parseLong throws NumberFormatException before dispatch.
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        JobClient.dispatch(jobInfo);
    }
}
