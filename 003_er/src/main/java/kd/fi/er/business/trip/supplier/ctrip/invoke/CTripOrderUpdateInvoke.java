/*
 * Reads settlement details for one business type and turns each one into an order model of that
 * type. process either parses stored JSON or calls getSettlement. It then flattens the detail
 * lists of each account into "data" and stores the type beside them. convert reads those two keys
 * and runs the matching checking-detail converter on each row. Each detail is then mapped to an
 * order through a type-specific method plus copyCommon, and passed to an extension hook.
 * tripSyncLogParam is inherited state that getSettlement fills with the request, the response and,
 * on failure, status B.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelCheckingBillDetailModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.model.PlaneCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.model.TrainCheckingBillDetailModel;
import kd.fi.er.business.trip.model.TrainOrderModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.service.function.AbstractOrderInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripCarCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripHotelCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripPlaneCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripTrainCheckingDetailConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.ConvertUtil;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;

/**
 * 携程核算单信息回传订单结算：按日期范围取携程的结算明细，把结算金额、状态等写回对应的订单。
 * The settlement rows are converted as the checking invoke does, then each detail becomes an order
 * model with the same order number, so the settled amount replaces the initial order amount.
 */
public class CTripOrderUpdateInvoke extends AbstractOrderInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(CTripOrderUpdateInvoke.class);

    /**
     * This is the key of the boolean flag inside the response's Status object, which getSettlement
     * checks.
     */
    private static final String SUCCESS = "Success";

    public CTripOrderUpdateInvoke() {
    }

    public CTripOrderUpdateInvoke(Map<String, ? extends Object> params) {
        super(params);
    }

    @Override
    protected String supplier() {
        return Supplier.XIECHENG.name();
    }

    @Override
    protected String function() {
        return "orderUpdateInvoke";
    }

    /**
     * "jsondata" replays a stored settlement response; otherwise the settlements of "businessType"
     * (PLANE, TRAIN, HOTEL or CAR) between "DateFrom" and "DateTo" are fetched. The rows are put
     * under "data" with the business type beside them.
     */
    @Override
    protected JSONObject process(Map params) {
        // businessType can be null. getListKeys and getSettlement both handle a null without
        // throwing.
        String businessType = (String) params.get("businessType");
        JSONObject dataJsonObject;
        // Any non-null jsondata takes priority over the date and order parameters and skips the
        // HTTP call. It is cast to String before parsing.
        if (null != params.get("jsondata")) {
            dataJsonObject = JSONObject.parseObject((String) params.get("jsondata"));
        } else {
            dataJsonObject = getSettlement(params, businessType);
        }
        // This is reached by an unsupported type, or by a request that got no successful reply.
        // convert then turns the null into an empty list.
        if (dataJsonObject == null) {
            return null;
        }
        JSONArray settlementArray = new JSONArray();
        // The two keys pick the account list and, inside each account, its detail list. For
        // example, for TRAIN, a LstTrainSettlement with two accounts holding 3 and 2
        // LstTrainSettlementDetail rows yields 5 rows.
        String[] listKeys = getListKeys(businessType);
        // An unknown type can only get this far through jsondata. In that case "data" is left
        // empty but the object is still returned.
        if (listKeys != null) {
            JSONArray accountSettlements = dataJsonObject.getJSONArray(listKeys[0]);
            if (accountSettlements != null) {
                for (int i = 0; i < accountSettlements.size(); i++) {
                    JSONArray details = accountSettlements.getJSONObject(i).getJSONArray(listKeys[1]);
                    // An account without a detail list is skipped instead of causing a failure.
                    if (details != null) {
                        settlementArray.addAll(details);
                    }
                }
            }
        }
        // The flattened rows and the type go onto the same response object, and that is what
        // convert reads.
        dataJsonObject.put("data", settlementArray);
        dataJsonObject.put("businessType", businessType);
        logger.info("商旅集成,携程订单结算更新,结算明细条数:" + settlementArray.size());
        return dataJsonObject;
    }

    /**
     * The account list key and the detail list key of each business type's settlement response.
     */
    private String[] getListKeys(String businessType) {
        // A switch on a null String throws NullPointerException, so null is handled before the
        // switch.
        if (businessType == null) {
            return null;
        }
        switch (businessType) {
            case "HOTEL":
                return new String[] {"LstHtlSettlement", "LstHotelSettlementDetail"};
            case "PLANE":
                return new String[] {"FlightOrderAccountSettlementList", "OrderSettlementList"};
            case "CAR":
                return new String[] {"CarOrderAccountSettlementList", "CarSettlementDetailList"};
            case "TRAIN":
                return new String[] {"LstTrainSettlement", "LstTrainSettlementDetail"};
            default:
                return null;
        }
    }

    /**
     * Builds the query, logs it without Auth, and posts it. It returns the parsed reply only when
     * Status.Success is true. Exceptions from the post or from parsing are not caught here.
     */
    private JSONObject getSettlement(Map params, String businessType) {
        JSONObject postJson = new JSONObject();
        postJson.put("Auth", CorpSync.getAuthentification());
        // The dates are sent only as a pair; if one is missing, neither is sent. DateFrom also
        // serves as the log's bill id and number.
        if (null != params.get("DateFrom") && null != params.get("DateTo")) {
            postJson.put("DateFrom", params.get("DateFrom"));
            postJson.put("DateTo", params.get("DateTo"));
            tripSyncLogParam.setBillid(params.get("DateFrom"));
            tripSyncLogParam.setBillno(params.get("DateFrom"));
        }
        // When an order number is given it is sent as well. Because it comes after the dates, it
        // replaces them as the log's bill id and number.
        if (null != params.get("ordernum")) {
            postJson.put("OrderID", params.get("ordernum"));
            tripSyncLogParam.setBillid(params.get("ordernum"));
            tripSyncLogParam.setBillno(params.get("ordernum"));
        }
        String url = null;
        // String.valueOf turns a null type into "null", which falls through to the default case
        // instead of throwing.
        switch (String.valueOf(businessType)) {
            case "HOTEL":
                url = "https://ct.ctrip.com/switchapi/SettlementHltOrder/SearchSettlementHltOrderDetail";
                // Hotel and flight queries add PayType Y, while car and train queries add SelType
                // M.
                postJson.put("PayType", "Y");
                break;
            case "PLANE":
                url = "https://ct.ctrip.com/switchapi/FlightOrderSettlement/GetCorpAccountFlightOrderSettlements?type=jso";
                postJson.put("PayType", "Y");
                break;
            case "CAR":
                url = "https://ct.ctrip.com/switchapi/CarOrderSettlement/SearchSettlementCarOrderDetail";
                postJson.put("SelType", "M");
                break;
            case "TRAIN":
                url = "https://ct.ctrip.com/switchapi/SettlementTrainOrder/SearchSettlementTrainOrderDetail";
                postJson.put("SelType", "M");
                break;
            default:
                // Unsupported types stop before any request is made, and no failure status is set
                // in the log.
                logger.info("商旅集成,携程订单结算更新,不支持的业务类型:" + businessType);
                return null;
        }
        // 日志中不输出认证信息
        JSONObject logJson = postJson.clone();
        logJson.remove("Auth");
        logger.info("商旅集成,携程订单结算更新,请求入参:" + logJson.toJSONString());
        tripSyncLogParam.setRequesturl(url);
        tripSyncLogParam.setRequestdata(logJson);
        // The body that is posted is postJson, which still carries Auth. Only the logged clone has
        // it removed.
        String result = HttpServiceHelper.PostData(url, postJson.toJSONString());
        tripSyncLogParam.setResponsedata(result);
        JSONObject backJson = JSONObject.parseObject(result);
        // A null parse result, a missing Status, or a Success that is false or absent all fall
        // through to the failure branch.
        if (backJson != null && backJson.getJSONObject("Status") != null
                && Boolean.TRUE.equals(backJson.getJSONObject("Status").getBoolean(SUCCESS))) {
            return backJson;
        }
        // The status is set here only on failure. A success leaves whatever status was set
        // elsewhere.
        tripSyncLogParam.setStatus("B");
        return null;
    }

    @Override
    protected Object convert(Object value) throws TripException {
        // An empty list is returned even for null input, so callers get a list on every path that
        // does not throw.
        List<AbstractOrderModel> orders = new ArrayList<>();
        if (value == null) {
            return orders;
        }
        JSONObject settlementJson = (JSONObject) value;
        JSONArray details = settlementJson.getJSONArray("data");
        String businessType = settlementJson.getString("businessType");
        // Without both the rows and the type there is nothing to map, for example with an object
        // that did not come from process.
        if (details == null || businessType == null) {
            return orders;
        }
        try {
            for (int i = 0; i < details.size(); i++) {
                JSONObject settlement = details.getJSONObject(i);
                // A single settlement row can expand into any number of details, and each detail
                // becomes one order. So the number of orders can be larger than the number of
                // rows.
                switch (businessType) {
                    case "PLANE":
                        for (PlaneCheckingBillDetailModel detail : CTripPlaneCheckingDetailConvert.convert(settlement)) {
                            PlaneOrderModel order = toPlaneOrder(detail);
                            // The hook runs after the standard mapping and receives the raw row,
                            // so it can read fields the converter skipped or overwrite mapped
                            // ones.
                            handlePlaneOrderExtCovert(order, settlement);
                            orders.add(order);
                        }
                        break;
                    case "TRAIN":
                        for (AbstractCheckingBillDetailModel detail : CTripTrainCheckingDetailConvert.convert(settlement)) {
                            // The train, hotel and car converters yield the abstract detail type,
                            // so each detail is cast to its concrete class. Any other class would
                            // throw ClassCastException.
                            TrainOrderModel order = toTrainOrder((TrainCheckingBillDetailModel) detail);
                            handleTrainOrderExtCovert(order, settlement);
                            orders.add(order);
                        }
                        break;
                    case "HOTEL":
                        for (AbstractCheckingBillDetailModel detail : CTripHotelCheckingDetailConvert.convert(settlement)) {
                            HotelOrderModel order = toHotelOrder((HotelCheckingBillDetailModel) detail);
                            handleHotelOrderExtCovert(order, settlement);
                            orders.add(order);
                        }
                        break;
                    case "CAR":
                        for (AbstractCheckingBillDetailModel detail : CTripCarCheckingDetailConvert.convert(settlement)) {
                            VehicleOrderModel order = toVehicleOrder((VehicleCheckingBillDetailModel) detail);
                            handleCarOrderExtCovert(order, settlement);
                            orders.add(order);
                        }
                        break;
                    // An unknown type produces no orders and raises no error.
                    default:
                        break;
                }
            }
        } catch (CloneNotSupportedException e) {
            // Only CloneNotSupportedException is wrapped into a TripException with its message.
            // Any other exception propagates unchanged.
            logger.error("商旅集成,携程订单结算更新,转换失败:", e);
            throw new TripException(e.getMessage());
        }
        logger.info(String.format("商旅集成,携程订单结算更新,orders.size=%s", orders.size()));
        return orders;
    }

    /**
     * The shared fields are copied first, then the flight fields. Several setter names differ from
     * the detail getters, such as getTakeOffTime to setTakeoffTime and getLandingtime to
     * setLandingTime. Both the city and the city-name fields take the detail's city name.
     */
    private PlaneOrderModel toPlaneOrder(PlaneCheckingBillDetailModel detail) {
        PlaneOrderModel order = new PlaneOrderModel();
        copyCommon(detail, order);
        order.setTicketNum(detail.getTicketNum());
        order.setFlightNo(detail.getFlightNo());
        order.setFromCity(detail.getFromCityName());
        order.setFromCityName(detail.getFromCityName());
        order.setToCity(detail.getToCityName());
        order.setToCityName(detail.getToCityName());
        order.setTicketPrice(detail.getTicketPrice());
        order.setDiscount(detail.getDiscount());
        order.setAirportPrice(detail.getAirportPrice());
        order.setFuelPrice(detail.getFuelPrice());
        order.setRefundAmount(detail.getRefundAmount());
        order.setEndorsementAmount(detail.getEndorsementAmount());
        order.setAssuranceAmount(detail.getAssuranceAmount());
        order.setServiceFee(detail.getServiceFee());
        order.setCabin(detail.getCabin());
        order.setCabinClass(detail.getCabinClass());
        order.setAirlineName(detail.getAirlineName());
        order.setTakeoffTime(detail.getTakeOffTime());
        order.setLandingTime(detail.getLandingtime());
        order.setTravelername(detail.getTravelername());
        order.setSourcetravelerid(detail.getSourceTravelerId());
        order.setBookedname(detail.getBookedname());
        order.setItinerarynum(detail.getItinerarynum());
        order.setItinerarydate(detail.getItinerarydate());
        order.setLowestPirce(detail.getLowestPirce());
        order.setIsLowestPirce(detail.getIsLowestPirce());
        order.setOrderStatus(detail.getOrderStatus());
        // 结算后的机票：退票为已退票，改签为已改签，其余为已使用
        if (AbstractOrderModel.OrderType.T == detail.getOrderType()) {
            order.setTicketStatus(PlaneOrderModel.TicketStatus.D);
        } else if (AbstractOrderModel.OrderType.G == detail.getOrderType()) {
            order.setTicketStatus(PlaneOrderModel.TicketStatus.C);
        } else {
            // This covers every order type other than T and G, and also a null order type.
            order.setTicketStatus(PlaneOrderModel.TicketStatus.B);
        }
        return order;
    }

    /**
     * The common fields are copied, then the train fields. The order's dealAmount and overDesc are
     * left null, and the detail's assuranceAmount is dropped because the order has no field for
     * it.
     */
    private TrainOrderModel toTrainOrder(TrainCheckingBillDetailModel detail) {
        TrainOrderModel order = new TrainOrderModel();
        copyCommon(detail, order);
        order.setVendorName(detail.getVendorname());
        order.setDepartCity(detail.getDepartCity());
        order.setDepartAddress(detail.getDepartAddress());
        order.setDepartTime(detail.getDepartTime());
        order.setArriveCity(detail.getArriveCity());
        order.setArriveAddress(detail.getArriveAddress());
        order.setArriveTime(detail.getArriveTime());
        order.setTrainseat(detail.getTrainseat());
        order.setPasseger(detail.getPasseger());
        order.setPassegername(detail.getPassegername());
        order.setBookedname(detail.getBookedname());
        order.setTicketPrice(detail.getTicketPrice());
        order.setServiceFee(detail.getServiceFee());
        order.setRefundamount(detail.getRefundamount());
        order.setOrderStatus(detail.getOrderStatus());
        return order;
    }

    private HotelOrderModel toHotelOrder(HotelCheckingBillDetailModel detail) {
        HotelOrderModel order = new HotelOrderModel();
        copyCommon(detail, order);
        // A null status on the detail becomes G. Any other status is kept as it is.
        order.setOrderStatus(detail.getOrderStatus() == null ? HotelOrderModel.OrderStatus.G : detail.getOrderStatus());
        order.setHotelName(detail.getHotelName());
        order.setRoomAmount(detail.getRoomAmount());
        order.setServiceFee(detail.getServiceFee());
        order.setUnbookFee(detail.getUnbookfee());
        order.setSourceTravelerId(detail.getSourcetravelerid());
        order.setTravelerName(detail.getTravelername());
        order.setCheckinDate(detail.getCheckindate());
        order.setCheckoutDate(detail.getCheckoutdate());
        order.setRoomStyleName(detail.getRoomstylename());
        order.setRoomCount(detail.getRoomcount());
        order.setCityName(detail.getCityName());
        order.setBookedName(detail.getBookedname());
        return order;
    }

    private VehicleOrderModel toVehicleOrder(VehicleCheckingBillDetailModel detail) {
        VehicleOrderModel order = new VehicleOrderModel();
        copyCommon(detail, order);
        order.setUseTime(detail.getUseTime());
        order.setDepartAddress(detail.getDepartAddress());
        order.setArriveAddress(detail.getArriveAddress());
        order.setCityName(detail.getCityName());
        order.setVendorName(detail.getVendorname());
        order.setServiceFee(detail.getServiceFee());
        order.setDealAmount(detail.getDealAmount());
        order.setPasseger(detail.getPasseger());
        order.setPassegername(detail.getPassegerName());
        order.setBookedname(detail.getBookedname());
        order.setRemark(detail.getRemark());
        order.setDistance(detail.getDistance());
        // A null status string is passed as "", so getEnum never receives null.
        order.setOrderStatus(ConvertUtil.getEnum(detail.getOrderstatus() == null ? "" : detail.getOrderstatus(),
                VehicleOrderModel.OrderStatus.class));
        return order;
    }

    /**
     * Fields every settlement detail shares with its order; the settlement company and department
     * become the order's expense company and department.
     */
    private void copyCommon(AbstractCheckingBillDetailModel detail, AbstractOrderModel order) {
        // Each field is copied as it is, with no null checks, so nulls on the detail overwrite any
        // values the new order already held.
        order.setOrderNum(detail.getOrderNum());
        order.setParentOrderNum(detail.getParentordernum());
        order.setServer(detail.getServer());
        order.setOaBillNum(detail.getOaBillNum());
        order.setSourceBookedId(detail.getSourceBookedId());
        order.setTotalAmount(detail.getTotalAmount());
        order.setPersonalFee(detail.getPersonalFee());
        order.setOrderDate(detail.getOrderDate());
        order.setHappendDate(detail.getHappendDate());
        order.setOrderNatrue(detail.getOrderNatrue());
        order.setProductType(detail.getProductType());
        // This replaces the operation type that each order's constructor set, for example F in
        // TrainOrderModel, with the detail's own type.
        order.setOperationType(detail.getOperationType());
        order.setOrderType(detail.getOrderType());
        order.setServiceFeePaytype(detail.getServiceFeePaytype());
        order.setExpcommitcomnum(detail.getSettlemain());
        order.setExpcommitdepnum(detail.getSettledept());
        // The sort is translated between the two enums. B stays B, and any other non-null value
        // becomes A. A null sort leaves the order's sort exactly as its constructor left it.
        if (detail.getOrderSort() != null) {
            order.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.B == detail.getOrderSort()
                    ? AbstractOrderModel.OrderSort.B : AbstractOrderModel.OrderSort.A);
        }
    }
}
