/*
 * Selects plane ticket orders from the last 90 days that are reimbursed, have a download link and
 * have no attachment yet, then uploads each order's image as an expense reimbursement attachment
 * through ImageServiceHelper.upload. Each order is handled in its own try, so one failure is
 * logged and the remaining orders are still processed.
 */
package kd.fi.er.business.trip.task.common;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.image.ImageServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class SyncImageToReimburseAttTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(SyncImageToReimburseAttTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("订单影像同步到差旅报销单附件,调度任务执行开始.");
        // 查询近90天内已报销、downloadlink有值且未生成附件的订单
        Date d = new Date();
        // Unlike a ticket-status filter, only the attachment flag, the link, the reimbursed flag
        // and a 90-day orderdate window ending now restrict the rows; both "" and null links are
        // excluded.
        QFilter qFilter =
            new QFilter("isattachment", "=", "0").and(new QFilter("downloadlink", "!=", ""))
                .and(new QFilter("downloadlink", "!=", null)).and(new QFilter("isreimburse", "=", "1"))
                .and(new QFilter("orderdate", ">=", TripCommonUtil.addDayByDate(d, -90)))
                .and(new QFilter("orderdate", "<=", d));

        logger.info("订单影像同步到差旅报销单附件,查询订单条件：{}", JSON.toJSONString(qFilter));

        DynamicObjectCollection planebills = QueryServiceHelper.query("er_planebill", "id,server,ordernum,oabillnum,downloadlink", new QFilter[] { qFilter });

        // A null result is logged as a count of 0 and then ends the run early.
        logger.info("订单影像同步到差旅报销单附件,查询订单数量：{}", null == planebills ? 0 : planebills.size());
        if (null == planebills) {
            return;
        }
        for(DynamicObject planebill : planebills) {
            try {
                // The second argument is passed as false for every order in this task.
                ImageServiceHelper.upload(planebill, false);
            } catch (Exception e) {
                logger.error("订单影像同步到差旅报销单附件,调度任务执行失败:", e);
            }
        }
        logger.info("订单影像同步到差旅报销单附件,调度任务执行结束.");
    }

}
