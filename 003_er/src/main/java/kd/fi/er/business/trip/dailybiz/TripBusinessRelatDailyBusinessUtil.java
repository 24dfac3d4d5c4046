/*
 * Helper functions for linking trip orders with reimbursement daily business: two deprecated no-op
 * stubs, resolving which person an order belongs to (the traveler, or the booker when no traveler
 * is set), and looking up the trip expense item configured for an operation type within a
 * company's base-data scope.
 */
package kd.fi.er.business.trip.dailybiz;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 商旅业务集成，和报销日常业务集成工具类
 */
public class TripBusinessRelatDailyBusinessUtil {

    private static final Log logger = LogFactory.getLog(TripBusinessRelatDailyBusinessUtil.class);

    /**
     * 已废弃，始终返回空字符串
     */
    @Deprecated
    public static String getNotUsedOrderWarningStr(Object reqBill) {
        return "";
    }

    /**
     * 已废弃，不做任何处理
     */
    @Deprecated
    public static void updateTripreimbursebill(DynamicObject[] reimburseBills) {
    }

    /**
     * 
     * 获取订单旅客
     *
     * @return
     */
    public static Long getOrderTravelerId(DynamicObject orderBill) {
        String orderFormId = orderBill.getDynamicObjectType().getName();
        //火车票和用车订单取乘客字段
        Long sourcetravelerId;
        // Train and vehicle orders keep the traveler in passeger_id, while every other order type
        // uses sourcetravelerid_id.
        if (StringUtils.equals(orderFormId, "er_trainbill") || StringUtils.equals(orderFormId, "er_vehiclebill")) {
            sourcetravelerId = orderBill.getLong("passeger_id");
        } else {
            sourcetravelerId = orderBill.getLong("sourcetravelerid_id");
        }
        logger.info("商旅集成,获取订单旅客,sourcetravelerId:" + sourcetravelerId);
        // 如果行程人为空,匹配成预订人
        sourcetravelerId = sourcetravelerId == null ? 0 : sourcetravelerId;
        // Null and 0 are both treated as no traveler, so the booker is used instead; if neither is
        // set the method returns 0, never null.
        if (sourcetravelerId == 0) {
            Long sourcebookId = orderBill.getLong("sourcebookedid_id");
            sourcetravelerId = sourcebookId == null ? 0 : sourcebookId;
        }
        return sourcetravelerId;
    }

    /**
     * 获取业务审核集成的费用项目工具类
     */
    public static DynamicObject getExpenseitemByOrder(String operationType, Long companyId) {
        DynamicObject result = null;
        // Limits er_tripexpenseitem to the records the company may use; when this filter comes
        // back null, no query runs and the method returns null.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripexpenseitem", companyId);
        if (baseDataFilter != null) {
            baseDataFilter
                .and(new QFilter("operationtype", "like", '%' + operationType + '%').and(new QFilter("enable", "=", "1")));
            DynamicObject[] tripexpenseitemids = BusinessDataServiceHelper.load("er_tripexpenseitem",
                "id,attribute,expenseitemicon,taxrate", new QFilter[] {baseDataFilter});
            if (tripexpenseitemids != null && tripexpenseitemids.length > 0) {
                // When several items match, the first one returned by the load is used.
                result = tripexpenseitemids[0];
            }
        }
        return result;
    }
}
