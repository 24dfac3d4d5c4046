/*
 * Selects plane ticket orders from the last 90 days that are marked used and reimbursed, have a
 * download link and are not yet pushed to the invoice cloud, then pushes each order's image there
 * through ImageServiceHelper. Each order is handled in its own try, so one failure is logged and
 * the loop moves on to the next order.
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

public class SyncImageToInvoiceCloudTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(SyncImageToInvoiceCloudTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("机票订单影像同步到发票云调度任务,调度任务执行开始.");
        // 查询近90天内已使用、已报销、downloadlink有值且未推送发票云的订单
        Date d = new Date();
        // The two downloadlink conditions exclude both empty and null links. The date window runs
        // from 90 days before now up to now; a run at time d covers orderdate values from
        // addDayByDate(d, -90) through d.
        QFilter qFilter =
            new QFilter("ticketstatus", "=", "USED").and(new QFilter("ispushinvoicecloud", "=", "0"))
                .and(new QFilter("downloadlink", "!=", "")).and(new QFilter("downloadlink", "!=", null))
                .and(new QFilter("isreimburse", "=", "1"))
                .and(new QFilter("orderdate", ">=", TripCommonUtil.addDayByDate(d, -90)))
                .and(new QFilter("orderdate", "<=", d));

        logger.info("机票订单影像同步到发票云,查询订单条件：{}", JSON.toJSONString(qFilter));

        DynamicObjectCollection planebills = QueryServiceHelper.query("er_planebill", "id,server,ordernum,oabillnum,downloadlink,reimbursenum", new QFilter[] { qFilter });

        // The count is logged before the null check, so a null result is reported as 0 rather than
        // failing here.
        logger.info("机票订单影像同步到发票云,查询订单数量：{}", null == planebills ? 0 : planebills.size());
        if (null == planebills) {
            return;
        }
        for(DynamicObject planebill : planebills) {
            try {
                // Errors from the helper are caught per order and never rethrown.
                ImageServiceHelper.syncImageToInvoiceCloud(planebill);
            } catch (Exception e) {
                logger.error("机票订单影像同步到发票云,调度任务执行失败:", e);
            }
        }
        logger.info("机票订单影像同步到发票云,调度任务执行结束.");
    }

}
