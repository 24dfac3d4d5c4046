/*
 * Turns one Ctrip flight order JSON into plane order models, one for each passenger. convert reads
 * BasicInfo for the order-level fields and rejects orders that are not company-paid or are still
 * unsubmitted. It fills a template model with the first flight segment, clones it for each
 * passenger, and then adds the traveler, the first ticket and a per-passenger order number. The
 * private helpers map Ctrip's status texts, fee type and ticket status onto the model's enums and
 * trim the ticket number.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 供应商为携程的机票订单转换
 */
public class CTripPlaneOrderConvert {

	private static final Log logger = LogFactory.getLog(CTripPlaneOrderConvert.class);

	/**
	 * Returns one order per passenger. The amount is the initial order amount; the settled amount
	 * arrives later with the settlement. The order number is built like the settlement detail's,
	 * order id, passenger and destination city plus the order type key, so the two reconcile.
	 * Orders paid other than through the company account (ACCNT) are not taken.
	 */
	public static List<AbstractOrderModel> convert(JSONObject flightObject) throws CloneNotSupportedException {
		logger.info("商旅集成,携程订单,flightObject:" + flightObject.toString());
		// The list stays empty whenever BasicInfo is missing or PaymentType is not exactly
		// "ACCNT".
		List<AbstractOrderModel> orders = new ArrayList<>(4);
		JSONObject basicInfo = flightObject.getJSONObject("BasicInfo");
		if (basicInfo == null || !"ACCNT".equals(basicInfo.getString("PaymentType"))) {
			return orders;
		}
		String orderStatus = basicInfo.getString("OrderStatus");
		// 未提交的订单不取
		if (ResManager.loadKDString("未提交", "CTripPlaneOrderConvert_0", "fi-er-business").equals(orderStatus)) {
			return orders;
		}
		// Shared fields are set once on this template, and each passenger later gets a clone of
		// it.
		PlaneOrderModel planeOrderModel = new PlaneOrderModel();
		String orderId = basicInfo.getString("OrderID");
		planeOrderModel.setServer(Supplier.XIECHENG.name());
		// 业务单号也是订单号
		planeOrderModel.setParentOrderNum(orderId);
		planeOrderModel.setOriOrderNum(orderId);
		// The order date and the happened date both take BasicInfo's OrderDate.
		planeOrderModel.setOrderDate(TripCommonUtil.convertToDate(basicInfo.getString("OrderDate")));
		planeOrderModel.setHappendDate(TripCommonUtil.convertToDate(basicInfo.getString("OrderDate")));
		planeOrderModel.setOrderType(AbstractOrderModel.OrderType.O);
		planeOrderModel.setOrderStatus(setOrderStatus(orderStatus));
		planeOrderModel.setOrderStatusName(orderStatus);
		planeOrderModel.setOrderNatrue(setOrderNatrue(basicInfo.getString("FeeType")));
		planeOrderModel.setProductType(AbstractOrderModel.ProductType.A);
		// FlightClass "I" gives order sort B and operation type D; any other value, null included,
		// gives A and B.
		if ("I".equals(basicInfo.getString("FlightClass"))) {
			planeOrderModel.setOrderSort(AbstractOrderModel.OrderSort.B);
			planeOrderModel.setOperationType(AbstractOrderModel.OperationType.D);
		} else {
			planeOrderModel.setOrderSort(AbstractOrderModel.OrderSort.A);
			planeOrderModel.setOperationType(AbstractOrderModel.OperationType.B);
		}
		// OA审批单号
		planeOrderModel.setOaBillNum(basicInfo.getString("JourneyID"));
		// 预订人
		planeOrderModel.setSourceBookedId(basicInfo.getString("PreEmployID"));
		// The booker's id and name come from the PreEmploy fields, not from the passenger.
		planeOrderModel.setBookedname(basicInfo.getString("PreEmployName"));
		// 给订单金额赋默认值
		planeOrderModel.setTotalAmount(ConvertUtil.getOrderAmountInit());

		// 航程信息，取第一段
		String toCityName = null;
		// Only segment 0 is read. Without FlightInfo the flight fields stay unset and toCityName
		// stays null, and that null is still passed on to the order number.
		JSONArray flightInfos = flightObject.getJSONArray("FlightInfo");
		if (flightInfos != null && flightInfos.size() > 0) {
			JSONObject flightInfo = flightInfos.getJSONObject(0);
			planeOrderModel.setFlightNo(flightInfo.getString("Flight"));
			planeOrderModel.setAirline(flightInfo.getString("AirLineCode"));
			planeOrderModel.setAirlineName(flightInfo.getString("AirLineName"));
			planeOrderModel.setCabin(flightInfo.getString("ClassName"));
			planeOrderModel.setCabinClass(flightInfo.getString("SubClass"));
			// DCityName fills both the departure city and its name, and ACityName does the same
			// for arrival.
			planeOrderModel.setFromCity(flightInfo.getString("DCityName"));
			planeOrderModel.setFromCityName(flightInfo.getString("DCityName"));
			toCityName = flightInfo.getString("ACityName");
			planeOrderModel.setToCity(toCityName);
			planeOrderModel.setToCityName(toCityName);
			planeOrderModel.setTakeoffPort(flightInfo.getString("DPortCode"));
			planeOrderModel.setTakeoffPortName(flightInfo.getString("DPortName"));
			planeOrderModel.setLandingPort(flightInfo.getString("APortCode"));
			planeOrderModel.setLandingPortName(flightInfo.getString("APortName"));
			planeOrderModel.setTakeoffTime(TripCommonUtil.convertToDate(flightInfo.getString("TakeoffTime")));
			planeOrderModel.setLandingTime(TripCommonUtil.convertToDate(flightInfo.getString("ArrivalTime")));
			planeOrderModel.setTicketPrice(flightInfo.getBigDecimal("Price"));
			planeOrderModel.setDiscount(flightInfo.getBigDecimal("PriceRate"));
			planeOrderModel.setAirportPrice(flightInfo.getBigDecimal("Tax"));
			planeOrderModel.setFuelPrice(flightInfo.getBigDecimal("OilFee"));
		}

		// 乘机人信息：支持多人预订，一条订单按乘机人拆成多条
		JSONArray passengers = flightObject.getJSONArray("PassengerInfo");
		// A valid order with no PassengerInfo gives an empty list, because models are only added
		// per passenger.
		if (passengers == null) {
			return orders;
		}
		for (int i = 0; i < passengers.size(); i++) {
			JSONObject passenger = passengers.getJSONObject(i);
			JSONObject passengerBasic = passenger.getJSONObject("PassengerBasic");
			// A passenger entry without PassengerBasic is skipped and produces no order.
			if (passengerBasic == null) {
				continue;
			}
			PlaneOrderModel passengerOrderModel = (PlaneOrderModel) planeOrderModel.clone();
			String passengerName = passengerBasic.getString("PassengerName");
			passengerOrderModel.setTravelername(passengerName);
			passengerOrderModel.setSourcetravelerid(passengerBasic.getString("CorpEid"));
			JSONObject ticketInfo = getFirstTicketInfo(passenger);
			// When the passenger has no ticket on the first segment, the ticket number and ticket
			// status are left unset.
			if (ticketInfo != null) {
				passengerOrderModel.setTicketNum(handelTicketNo(ticketInfo.getString("TicketNo")));
				passengerOrderModel.setTicketStatus(setTicketStatus(ticketInfo.getString("TicketNoStatus")));
			}
			String orderNumNotype = CorpSync.splicOrderNumNotype(orderId, passengerName, toCityName);
			// The suffix is the key of the order type on the clone, which is OrderType.O set on
			// the template.
			passengerOrderModel.setOrderNum(orderNumNotype + "-" + passengerOrderModel.getOrderType().getKey());
			orders.add(passengerOrderModel);
		}
		return orders;
	}

	/**
	 * The first ticket of the passenger's first flight segment.
	 */
	private static JSONObject getFirstTicketInfo(JSONObject passenger) {
		JSONArray sequenceInfos = passenger.getJSONArray("SequenceInfo");
		if (sequenceInfos == null || sequenceInfos.isEmpty()) {
			return null;
		}
		// Only the first segment is checked, so a passenger whose first segment lacks TicketInfo
		// gets null even if later segments have tickets.
		JSONArray ticketInfos = sequenceInfos.getJSONObject(0).getJSONArray("TicketInfo");
		if (ticketInfos == null || ticketInfos.isEmpty()) {
			return null;
		}
		return ticketInfos.getJSONObject(0);
	}

	// 特殊处理机票号码,机票号存在带前缀连接串的情况,例如：979-1433877342,实际机票号是1433877342
	private static String handelTicketNo(String ticketNo) {
		// The cut is made after the first hyphen only, so "a-b-c" becomes "b-c"; null or
		// hyphen-free values are returned unchanged.
		if (ticketNo != null && ticketNo.contains("-")) {
			return ticketNo.substring(ticketNo.indexOf("-") + 1);
		}
		return ticketNo;
	}

	/**
	 * Only FeeType "C" (公务) maps to A; every other value, null included, maps to B.
	 */
	private static AbstractOrderModel.OrderNatrue setOrderNatrue(String feeType) {
		if ("C".equals(feeType)) {
			return AbstractOrderModel.OrderNatrue.A;
		}
		return AbstractOrderModel.OrderNatrue.B;
	}

	/**
	 * Status texts not listed are treated as a normal booked order.
	 */
	private static PlaneOrderModel.OrderStatus setOrderStatus(String orderStatus) {
		// A blank status and any unmatched text both give H, and the other texts must match the
		// loaded resource strings exactly.
		if (StringUtils.isBlank(orderStatus)) {
			return PlaneOrderModel.OrderStatus.H;
		}
		if (ResManager.loadKDString("已取消", "CTripPlaneOrderConvert_1", "fi-er-business").equals(orderStatus)) {
			return PlaneOrderModel.OrderStatus.L;
		}
		if (ResManager.loadKDString("全部退票", "CTripPlaneOrderConvert_2", "fi-er-business").equals(orderStatus)) {
			return PlaneOrderModel.OrderStatus.B;
		}
		if (ResManager.loadKDString("部分退票", "CTripPlaneOrderConvert_3", "fi-er-business").equals(orderStatus)) {
			return PlaneOrderModel.OrderStatus.D;
		}
		if (ResManager.loadKDString("已改签", "CTripPlaneOrderConvert_4", "fi-er-business").equals(orderStatus)) {
			return PlaneOrderModel.OrderStatus.C;
		}
		return PlaneOrderModel.OrderStatus.H;
	}

	/**
	 * 票号状态：USED 已使用，REFUNDED 已退票，CHANGED 已改签，其余为未使用
	 */
	private static PlaneOrderModel.TicketStatus setTicketStatus(String ticketNoStatus) {
		// Matching ignores case, so "used" also gives B; null and unknown values give A.
		if ("USED".equalsIgnoreCase(ticketNoStatus)) {
			return PlaneOrderModel.TicketStatus.B;
		}
		if ("REFUNDED".equalsIgnoreCase(ticketNoStatus)) {
			return PlaneOrderModel.TicketStatus.D;
		}
		if ("CHANGED".equalsIgnoreCase(ticketNoStatus)) {
			return PlaneOrderModel.TicketStatus.C;
		}
		return PlaneOrderModel.TicketStatus.A;
	}
}
