/*
 * Scheduled job that, when the DiDi supplier is enabled, loads DiDi invoice order bills in invoice
 * status 2 that already carry an invoice number, groups them by invoice code and hands the groups
 * to the DiDi trip service to fetch invoice details. Unlike the order and sync tasks, it has no
 * try/catch, so a failure in loading or in the service call reaches the scheduler.
 */
package kd.fi.er.business.trip.task.didi;

import java.util.ArrayList;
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
 * 滴滴系统任务-获取发票详情
 */
public class DiDiTripInvoiceGetTask
        extends AbstractTask {


    private static final Log logger = LogFactory.getLog(DiDiTripInvoiceGetTask.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean isEnble = TripCommonUtil.isEnbleServer(Supplier.DIDI.name());
        if (!isEnble) {
            logger.info("商旅集成,滴滴服务商未启用,调度任务未执行");
            return;
        }

        // The null check and the empty-string check on invoicenum are both needed, so a bill is
        // picked only once it holds an actual number.
        QFilter[] filterArray = new QFilter[]{
                new QFilter("invoicestatus", "=", "2").
                        and(new QFilter("server", "=", Supplier.DIDI.getValue())).
                        and(new QFilter("invoicenum", "!=", null)).
                        and(new QFilter("invoicenum", "!=", ""))

                ,};

        DynamicObject[] invoiceOrders = BusinessDataServiceHelper.load("er_invoiceorderbill",
                "id,billno,invoicestatus,invoicecode,trdinvoiceid,invoicenum,invoicestatustime,amountnotax,invoicetax,invoiceamount,invoicetaxrate,systemtaxrate", filterArray);

        ITripService tripService = TripServiceFactory.getTripService("DiDiTripService");
        // Example: bills with invoice codes A, A and B give {A: [bill1, bill2], B: [bill3]}.
        Map<String, List<DynamicObject>> orderGroupByInvoiceId = Stream.of(invoiceOrders).collect(Collectors.groupingBy(v -> v.getString("invoicecode")));

        // Each group is copied into a List<Object> because getInvoiceDetail takes Map<String,
        // List<Object>>, and a List<DynamicObject> cannot be assigned to that type. With no
        // matching bills the map is empty and the service is still called.
        Map<String, List<Object>> params = new HashMap<>(orderGroupByInvoiceId.size());
        for (Map.Entry<String, List<DynamicObject>> entry : orderGroupByInvoiceId.entrySet()) {
            List<Object> orders = new ArrayList<>(entry.getValue().size());
            orders.addAll(entry.getValue());
            params.put(entry.getKey(), orders);
        }
        tripService.getInvoiceDetail(params);
    }

}
