/*
 * Scheduled job that, when the CHAILVYIHAO supplier is enabled, selects that supplier's invoice
 * order bills with invoice status 1, 2, 5 or 6 and an invoice date in the last 90 days, then
 * passes their batch numbers to the TTripService trip service to fetch invoice details. Nothing is
 * called when no bill matches, and exceptions are not caught.
 */
package kd.fi.er.business.trip.task.travelno1;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 差旅总线-差旅一号获取发票
 */
public class TTripInvoiceGetTask
        extends AbstractTask {


    private static final Log logger = LogFactory.getLog(TTripInvoiceGetTask.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.CHAILVYIHAO.name());
        if (!isEnble) {
            logger.info("商旅集成,差旅一号服务商未启用,调度任务未执行");
            return;
        }
        // One Date serves as both bounds, so the window runs from that moment shifted by -90 days
        // up to the instant the job started.
        Date date = new Date();
        QFilter[] filterArray = new QFilter[]{
                new QFilter("invoicestatus", "in", Lists.newArrayList(new String[]{"1", "2", "5", "6"})).
                        //根据服务商区分
                        and(new QFilter("server", "=", Supplier.CHAILVYIHAO))
                        .and(new QFilter("invoicedate", ">=", TripCommonUtil.addDayByDate(date, -90)))
                        .and(new QFilter("invoicedate", "<=", date))

        };
        // The filter array is turned into JSON only for this log entry.
        logger.info("商旅集成,差旅一号获取发票 条件：{}", JSON.toJSONString(filterArray));

        DynamicObject[] invoiceOrders = BusinessDataServiceHelper.load("er_invoiceorderbill",
                "batchno,id,billno,invoicestatus,invoicecode,trdinvoiceid,invoicenum,invoicestatustime,amountnotax,invoicetax,invoiceamount,invoicetaxrate,systemtaxrate", filterArray);
        if (null != invoiceOrders && invoiceOrders.length > 0) {
            ITripService tripService = TripServiceFactory.getTripService("TTripService");
            // Every bill adds its batchno, duplicates included: bills with batchnos X, X and Y
            // give {"batchnos": [X, X, Y]}. All values go under the single key "batchnos", unlike
            // the DiDi invoice task, which keys by invoice code.
            List<Object> batchnos = Stream.of(invoiceOrders).map(v -> v.getString("batchno")).collect(Collectors.toList());
            Map<String, List<Object>> params = new HashMap<>(batchnos.size());
            params.put("batchnos", batchnos);
            tripService.getInvoiceDetail(params);
        }
    }

}
