/*
 * Fetches DiDi car orders and converts them into vehicle order models. process either reads
 * records from a supplied "jsondata" string or asks the DiDi service for the orders in a date
 * window, passing it the log parameters and the shared log list. convert then turns each record
 * with an order_id into a VehicleOrderModel through convertOrder, and afterwards calls
 * handleCarOrderExtCovert on that same model and JSON.
 */
package kd.fi.er.business.trip.supplier.didi.invoke.order;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.service.function.AbstractOrderInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiTripPropMapping;
import kd.fi.er.business.trip.supplier.didi.systemexternal.TripJSONAnalysisConstruct;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * 滴滴用车订单同步：按日期范围分页拉取滴滴订单，转换为用车订单保存
 */
public class DiDiTripOrderInvoke extends AbstractOrderInvoke<JSONArray> {

    private static final Log logger = LogFactory.getLog(DiDiTripOrderInvoke.class);

    public DiDiTripOrderInvoke() {
    }

    public DiDiTripOrderInvoke(Map<String, ? extends Object> params) {
        super(params);
    }

    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    /**
     * "jsondata" replays stored orders ({"records": [...]}); otherwise the orders between
     * "beginDate" and "endDate" (Date values) are fetched, by default those of yesterday and today.
     */
    @Override
    protected JSONArray process(Map params) {
        logger.info("商旅集成,滴滴订单,获取滴滴订单数据开始-------------");
        // Replayed data skips the remote call, so the log's bill id and bill number are not set on
        // this path.
        if (Objects.nonNull(params) && Objects.nonNull(params.get("jsondata"))) {
            JSONObject paramJson = JSONObject.parseObject((String) params.get("jsondata"));
            JSONArray records = paramJson.getJSONArray("records");
            return records == null ? new JSONArray() : records;
        }
        // Only the day part is sent. With no dates given, a run on day D asks for D-1 through D; a
        // beginDate given without an endDate runs up to today.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date endDate = params == null ? null : (Date) params.get("endDate");
        Date beginDate = params == null ? null : (Date) params.get("beginDate");
        if (endDate == null) {
            endDate = new Date();
        }
        if (beginDate == null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            beginDate = cal.getTime();
        }
        Map<String, Object> bizParam = new HashMap<>(16);
        bizParam.put("start_date", format.format(beginDate));
        bizParam.put("end_date", format.format(endDate));
        // These are set on the shared log parameters before they are cloned below, so the clone
        // carries the begin date as both bill id and bill number.
        tripSyncLogParam.setBillid(format.format(beginDate));
        tripSyncLogParam.setBillno(format.format(beginDate));
        JSONArray resultArr = new JSONArray();
        String url = (String) ExternalConstants.DIDIURLMAP.get("orderGetKey");
        TripJSONAnalysisConstruct construct = new TripJSONAnalysisConstruct("data", "records", "offset", 0, 100,
                new TripJSONAnalysisConstruct.DefaultOffsetCaculation());
        // resultArr goes in empty and is returned afterwards, so the fetched records must be added
        // to it by this call.
        DiDiServiceUtil.getExternalDataByRecure(url, bizParam, resultArr, construct, tripSyncLogParam.clone(),
                tripSyncLogParamList);
        logger.info("商旅集成,滴滴订单,获取滴滴订单数据结束-------------,条数:" + resultArr.size());
        return resultArr;
    }

    @Override
    protected Object convert(Object value) {
        List<AbstractOrderModel> orderModels = new ArrayList<>();
        JSONArray orderArray = (JSONArray) value;
        if (orderArray == null || orderArray.isEmpty()) {
            return orderModels;
        }
        for (int i = 0; i < orderArray.size(); i++) {
            JSONObject orderJson = orderArray.getJSONObject(i);
            // Records that are null or have an empty order_id are dropped, so the result can be
            // shorter than the input.
            if (orderJson == null || StringUtils.isEmpty(orderJson.getString("order_id"))) {
                continue;
            }
            VehicleOrderModel orderModel = convertOrder(orderJson);
            // This runs on the fully built model, so it sees every field convertOrder set.
            handleCarOrderExtCovert(orderModel, orderJson);
            orderModels.add(orderModel);
        }
        return orderModels;
    }

    /**
     * The company's share net of refunds is the order amount, as in the DiDi settlement detail;
     * statuses 3 and 7 make a refund order.
     */
    private VehicleOrderModel convertOrder(JSONObject orderJson) {
        VehicleOrderModel orderModel = new VehicleOrderModel();
        String orderId = orderJson.getString("order_id");
        orderModel.setServer(Supplier.DIDI.name());
        orderModel.setOrderNum(orderId);
        orderModel.setParentOrderNum(orderId);
        orderModel.setOriOrderNum(orderId);
        orderModel.setOaBillNum(orderJson.getString("approval_id"));
        orderModel.setOrderDate(TripCommonUtil.convertToDate(orderJson.getString("create_time")));
        orderModel.setHappendDate(TripCommonUtil.convertToDate(orderJson.getString("pay_time")));
        orderModel.setProductType(DiDiTripPropMapping.getPayTypeEnumByKey(orderJson.getString("pay_type")));
        // Pay-type key "1" gives nature A and any other non-empty key gives B; with no mapped pay
        // type the nature is left unset.
        String productType = orderModel.getProductType() == null ? "" : orderModel.getProductType().getKey();
        if (StringUtils.equals(productType, "1")) {
            orderModel.setOrderNatrue(AbstractOrderModel.OrderNatrue.A);
        } else if (StringUtils.isNotEmpty(productType)) {
            orderModel.setOrderNatrue(AbstractOrderModel.OrderNatrue.B);
        }
        orderModel.setSourceBookedId(orderJson.getString("employee_number"));
        orderModel.setBooknum(orderJson.getString("employee_number"));
        orderModel.setBookedname(orderJson.getString("member_name"));
        // 乘车人按手机号匹配系统用户，匹配不到时只记录姓名
        DynamicObject passegerUser = CommonServiceHelper.getObjByProp("bos_user", "phone",
                orderJson.getString("passenger_phone"));
        if (passegerUser != null) {
            orderModel.setPasseger(passegerUser.getString("number"));
        }
        orderModel.setPassegername(orderJson.getString("passenger_name"));
        String status = orderJson.getString("status");
        if (StringUtils.isNotEmpty(status)) {
            // status must be numeric text, because Integer.parseInt throws NumberFormatException
            // otherwise; an empty status leaves the order status unset.
            orderModel.setOrderStatus(DiDiTripPropMapping.setOrderStatus(Integer.parseInt(status)));
        }
        BigDecimal companyPay = orderJson.getBigDecimal("company_real_pay");
        BigDecimal companyRefund = orderJson.getBigDecimal("company_real_refund");
        // For example, company_real_pay 30.00 with company_real_refund 5.00 gives 25.00, and a
        // missing value counts as zero.
        BigDecimal payAmount = (companyPay == null ? BigDecimal.ZERO : companyPay)
                .subtract(companyRefund == null ? BigDecimal.ZERO : companyRefund);
        orderModel.setTotalAmount(payAmount);
        orderModel.setDealAmount(payAmount);
        orderModel.setPersonalFee(orderJson.getBigDecimal("personal_real_pay"));
        orderModel.setServiceFee(orderJson.getBigDecimal("discount_after_price"));
        orderModel.setCityName(orderJson.getString("city"));
        orderModel.setDepartAddress(orderJson.getString("actual_start_name"));
        orderModel.setArriveAddress(orderJson.getString("actual_end_name"));
        orderModel.setUseTime(TripCommonUtil.convertToDate(orderJson.getString("begin_charge_time")));
        orderModel.setDistance(orderJson.getString("normal_distance"));
        orderModel.setVehicleType(DiDiTripPropMapping.setVehicleType(orderJson.getString("require_level")));
        orderModel.setVendorName(ResManager.loadKDString("滴滴", "DiDiTripOrderInvoke_0", "fi-er-business", new Object[0]));
        String budgetId = orderJson.getString("budget_id");
        if (StringUtils.isNotEmpty(budgetId)) {
            orderModel.setExpcommitdepnum(budgetId);
            // budget_id must be numeric for Long.valueOf. The company number is filled only when
            // the lookup returns a map that has an id.
            Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(Long.valueOf(budgetId));
            if (companyfromOrg != null && companyfromOrg.get("id") != null) {
                orderModel.setExpcommitcomnum(String.valueOf(companyfromOrg.get("id")));
            }
        }
        // The raw status text is compared here, so only exactly "3" or "7" makes a refund order.
        orderModel.setOrderType("3".equals(status) || "7".equals(status) ? AbstractOrderModel.OrderType.T
                : AbstractOrderModel.OrderType.O);
        orderModel.setOrderSort(AbstractOrderModel.OrderSort.A);
        orderModel.setOperationType(AbstractOrderModel.OperationType.C);
        return orderModel;
    }
}
