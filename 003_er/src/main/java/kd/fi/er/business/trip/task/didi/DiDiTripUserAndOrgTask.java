/*
 * Scheduled job that, only when the DiDi supplier is enabled, pushes either organizations or users
 * to DiDi, chosen by the job parameter "function"; failures are caught and logged.
 */
package kd.fi.er.business.trip.task.didi;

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

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅总线-滴滴-人员及组织同步
 */
public class DiDiTripUserAndOrgTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(DiDiTripUserAndOrgTask.class);

    /**
     * Compared case-insensitively with the "function" parameter, so "org" or "Org" also select the
     * organization sync.
     */
    public static final String SYNC_ORG = "ORG";
    public static final String SYNC_USER = "USER";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.DIDI.name());
        if (!isEnble) {
            logger.info("商旅集成,滴滴服务商未启用,调度任务未执行");
            return;
        }
        //"ORG"-"组织" "USER"-"人员"
        String functionType = String.valueOf(params.get("function"));
        logger.info("商旅集成,滴滴同步：+" + functionType + "，获取定时任务---DiDiTripUserAndOrgTask");
        try {
            //远程调用滴滴接口，同步人员和组织
            ITripService didiTripService = TripServiceFactory.getTripService("DiDiTripService");
            // A missing "function" parameter becomes the string "null" through String.valueOf,
            // matches neither constant, runs no sync and still logs success. The two checks are
            // independent, but one value can match at most one of them.
            if (StringUtils.equalsIgnoreCase(SYNC_ORG, functionType)) {
                didiTripService.synOrgToTrip();
            }
            if (StringUtils.equalsIgnoreCase(SYNC_USER, functionType)) {
                didiTripService.synUserToTrip();
            }

            logger.info("商旅集成,费用商旅同步" + functionType + "到滴滴调度任务执行成功---DiDiTripUserAndOrgTask");

        } catch (Exception e) {
            logger.error("商旅集成,费用商旅同步" + functionType + "到滴滴调度任务执行失败:", e);
        }
    }
}
