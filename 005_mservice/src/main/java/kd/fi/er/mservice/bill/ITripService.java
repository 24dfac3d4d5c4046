package kd.fi.er.mservice.bill;

import java.util.Map;

/**
 * 商旅服务: lets other applications ask the expense application to pull orders, settlements and
 * invoices from a travel supplier; the "service" key of each parameter map names the supplier.
 */
public interface ITripService {

    /**
     * 同步商旅订单
     */
    void synOrderFromTrip(Map<String, String> params) throws Exception;

    /**
     * 同步商旅结算数据
     */
    void synSettlementsFromTrip(Map<String, String> params) throws Exception;

    /**
     * 同步商旅发票订单, the "data" key holding a JSON array
     */
    void syncInvoiceOrder(Map<String, String> paramMap) throws Exception;
}
