/*
 * Turns one supplier flight settlement record into checking-bill detail models. It reads the
 * record's sub-blocks for base, order, passenger, rebook, refund and flight info. One detail is
 * filled from these blocks, and OrderDetailType then sets its order type and status. For a refund
 * carrying insurance that differs from the settlement amount, a second insurance-only detail is
 * split off. The order number is set last from CorpSync.splicOrderNumNotype plus the final type
 * key. Itinerary print data is then copied from the flight segment whose ticket number matches.
 * The result holds one detail, or two with the insurance detail first.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.PlaneCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang.StringUtils;

public class CTripPlaneCheckingDetailConvert {

	private static final Log logger = LogFactory.getLog(CTripPlaneCheckingDetailConvert.class);
	
	public static List<PlaneCheckingBillDetailModel> convert(JSONObject OrderSettlementList) throws CloneNotSupportedException {

		List<PlaneCheckingBillDetailModel> details = new ArrayList<>(4);
		// A single detail that every branch below mutates; in the refund split it is also the
		// source of the insurance clone.
		PlaneCheckingBillDetailModel planeCheckingBillDetailModel = new PlaneCheckingBillDetailModel();
		//订单结算基本信息
		JSONObject flightOrderSettlementBaseInfo=OrderSettlementList.getJSONObject("OrderSettlementBaseInfo");
		//订单基本信息
		JSONObject flightOrderBaseInfo =OrderSettlementList.getJSONObject("OrderBaseInfo");
		//订单机票乘机人信息
		JSONObject flightOrderPassenger =OrderSettlementList.getJSONObject("OrderPassengerInfo");
		//改签单改签信息
		JSONObject flightOrderRebookInfo =OrderSettlementList.getJSONObject("OrderRebookInfo");
		//退款相关金额信息
		JSONObject flightOrderRefundInfo =OrderSettlementList.getJSONObject("OrderRefundInfo");
		//订单行程信息
		JSONObject orderFlightInfo =OrderSettlementList.getJSONObject("OrderFlightInfo");
		// Segment print entries are only used at the end to fill the itinerary number and date.
		JSONArray segmentPrintInfoList=orderFlightInfo.getJSONArray("SegmentPrintInfoList");
		//订单编号
		String orderID= flightOrderSettlementBaseInfo.getString("OrderID");
		//机票号
		String ticketNo = flightOrderPassenger.getString("TicketNo");
		//OA审批单号
		planeCheckingBillDetailModel.setOaBillNum(flightOrderBaseInfo.getString("JourneyID"));
		//机票号
		planeCheckingBillDetailModel.setTicketNum(handelTicketNo(ticketNo));
		//母订单号
		planeCheckingBillDetailModel.setParentordernum(orderID);
		//结算单类型
		planeCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.O);
		// 订单状态
		planeCheckingBillDetailModel.setOrderStatus(PlaneOrderModel.OrderStatus.A);
		
		// getIntValue yields 0 when AccountID is absent.
		planeCheckingBillDetailModel.setAccountID(flightOrderSettlementBaseInfo.getIntValue("AccountID"));
		
		planeCheckingBillDetailModel.setBatchno(flightOrderSettlementBaseInfo.getString("AccCheckBatchNo"));
		
		// Settlement and order dates are both parsed with a millisecond pattern, e.g. 2020-01-02
		// 08:30:00.000.
		Date happenDate = TripCommonUtil.strToDate(flightOrderSettlementBaseInfo.getString("CreateTime"),"yyyy-MM-dd HH:mm:ss.SSS");
		//发生日期
		planeCheckingBillDetailModel.setHappendDate(happenDate);
		//供应商
		planeCheckingBillDetailModel.setServer(Supplier.XIECHENG.name());
		Date orderDate = TripCommonUtil.strToDate(flightOrderBaseInfo.getString("OrderDate"),"yyyy-MM-dd HH:mm:ss.SSS");
		//下单日期
		planeCheckingBillDetailModel.setOrderDate(orderDate);
		//订单分类
		if("I".equals(flightOrderBaseInfo.getString("FlightClass"))) {
			planeCheckingBillDetailModel.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.B);
			planeCheckingBillDetailModel.setOperationType(AbstractOrderModel.OperationType.D);
		}else {
			planeCheckingBillDetailModel.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);
			planeCheckingBillDetailModel.setOperationType(AbstractOrderModel.OperationType.B);
		}
		// 订单性质
		planeCheckingBillDetailModel.setOrderNatrue(AbstractOrderModel.OrderNatrue.A);
		// 产品类型
		planeCheckingBillDetailModel.setProductType(setProductType(flightOrderSettlementBaseInfo.getIntValue("OrderType")));
		// 提交人信息
		planeCheckingBillDetailModel.setSourceBookedId(flightOrderBaseInfo.getString("PreEmployeeID"));
		planeCheckingBillDetailModel.setBookedname(flightOrderBaseInfo.getString("Name"));
		planeCheckingBillDetailModel.setSourceTravelerId(flightOrderBaseInfo.getString("EmployeeID"));

		String travelername = flightOrderPassenger.getString("PassengerName");
		planeCheckingBillDetailModel.setTravelername(travelername);
		//订单结算总金额
		BigDecimal amount =flightOrderSettlementBaseInfo.getBigDecimal("Amount");
		// The amount is rounded to two places half-up before use. For example, 100.005 becomes
		// 100.01, and with a PostServiceFee of 5 the total is 105.01. This rounded amount is also
		// what the refund insurance check compares against.
		amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
		planeCheckingBillDetailModel.setTotalAmount(amount.add(flightOrderSettlementBaseInfo.getBigDecimal("PostServiceFee")));

		//航班号
		planeCheckingBillDetailModel.setFlightNo(orderFlightInfo.getString("Flight"));
		//出发城市
		planeCheckingBillDetailModel.setFromCityName(orderFlightInfo.getString("DCityName"));
		// 目的城市
		String toCityName = orderFlightInfo.getString("ACityName");
		// The destination city is kept in a variable because it is also part of the order number
		// built below.
		planeCheckingBillDetailModel.setToCityName(toCityName);
		//机票价
		if (flightOrderSettlementBaseInfo.getBigDecimal("Price") != null && flightOrderSettlementBaseInfo.getBigDecimal("PriceDifferential") != null) {
			// The ticket price is Price plus PriceDifferential, and is set only when both are
			// present; otherwise it stays unset.
			planeCheckingBillDetailModel.setTicketPrice(flightOrderSettlementBaseInfo.getBigDecimal("Price").add(flightOrderSettlementBaseInfo.getBigDecimal("PriceDifferential")));
		}
		//折扣
		planeCheckingBillDetailModel.setDiscount(orderFlightInfo.getBigDecimal("PriceRate"));
		//机建费
		planeCheckingBillDetailModel.setAirportPrice(flightOrderSettlementBaseInfo.getBigDecimal("Tax"));
		//燃油费 OilFee
		planeCheckingBillDetailModel.setFuelPrice(flightOrderSettlementBaseInfo.getBigDecimal("OilFee"));
		// 退款金额
		planeCheckingBillDetailModel.setRefundAmount(flightOrderSettlementBaseInfo.getBigDecimal("Refund"));
		// 保险金额
		planeCheckingBillDetailModel.setAssuranceAmount(flightOrderSettlementBaseInfo.getBigDecimal("InsuranceFee"));
		//订单各类服务费合计
		planeCheckingBillDetailModel.setServiceFee((flightOrderSettlementBaseInfo.getBigDecimal("ServiceFee").add
												  (flightOrderSettlementBaseInfo.getBigDecimal("RefundServiceFee"))  ).add
												  (flightOrderSettlementBaseInfo.getBigDecimal("ReBookingServiceFee")).add
												  (flightOrderSettlementBaseInfo.getBigDecimal("ItineraryFee")).add
												  (flightOrderSettlementBaseInfo.getBigDecimal("ServicePackagePrice")).add
												  (flightOrderSettlementBaseInfo.getBigDecimal("PostServiceFee")).add
												  (flightOrderSettlementBaseInfo.getBigDecimal("SendTicketFee")));
		//仓位
		planeCheckingBillDetailModel.setCabin(orderFlightInfo.getString("ClassName"));
		//仓位等级
		planeCheckingBillDetailModel.setCabinClass(orderFlightInfo.getString("SubClass"));
		//航空公司名称
		planeCheckingBillDetailModel.setAirlineName(orderFlightInfo.getString("AirLineName"));
		//起飞时间
		planeCheckingBillDetailModel.setTakeOffTime(TripCommonUtil.strToDate(orderFlightInfo.getString("TakeOffTime"),"yyyy-MM-dd HH:mm:ss.SSS"));
		//到达时间
		planeCheckingBillDetailModel.setLandingtime(TripCommonUtil.strToDate(orderFlightInfo.getString("ArrivalTime"),"yyyy-MM-dd HH:mm:ss.SSS"));
		//订单detailtype：改签，退票，取消，调整
		// 订单号+本次业务的关键要素(被订票人名称、内容)拼接
		String orderNumNotype = CorpSync.splicOrderNumNotype(orderID, travelername, toCityName);
		// Detail types other than the four cases leave the order type O and status A set earlier.
		String orderDetailType = flightOrderSettlementBaseInfo.getString("OrderDetailType");
		// Coupon is recorded as the other amount for every detail type.
		planeCheckingBillDetailModel.setOtherAmount(flightOrderSettlementBaseInfo.getBigDecimal("Coupon"));
		switch (orderDetailType) {
		case "改签":
			// The flight number is read from the rebook block only when both the refund and the
			// rebook blocks are present.
			if (flightOrderRefundInfo != null) {
				planeCheckingBillDetailModel.setTicketNum(handelTicketNo(flightOrderRefundInfo.getString("TicketNo")));
				if (flightOrderRebookInfo != null) {
					planeCheckingBillDetailModel.setFlightNo(flightOrderRebookInfo.getString("ExchangeFlight"));
				}
			}
			// 改签费用
			planeCheckingBillDetailModel.setEndorsementAmount(flightOrderSettlementBaseInfo.getBigDecimal("DateChangeFee"));
			// Rebooking becomes type G with status C; the DateChangeFee above is stored as the
			// endorsement amount.
			planeCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.G);
			planeCheckingBillDetailModel.setOrderStatus(PlaneOrderModel.OrderStatus.C);
			break;
		case "退票":
			// For a refund, the ticket and flight numbers come from the refund block when present,
			// replacing the passenger and flight values.
			if (flightOrderRefundInfo != null) {
				planeCheckingBillDetailModel.setTicketNum(handelTicketNo(flightOrderRefundInfo.getString("TicketNo")));
				planeCheckingBillDetailModel.setFlightNo(flightOrderRefundInfo.getString("Flight"));
			}
			planeCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.T);
			planeCheckingBillDetailModel.setOrderStatus(PlaneOrderModel.OrderStatus.E);
			//保险费，非零且不等于结算金额时拆出单独的保险明细
			BigDecimal insuranceFee = flightOrderSettlementBaseInfo.getBigDecimal("InsuranceFee");
			// Rounding to two places lets the insurance compare with the rounded amount; 30.004
			// becomes 30.00.
			insuranceFee =insuranceFee.setScale(2, BigDecimal.ROUND_HALF_UP);
			if (insuranceFee.compareTo(BigDecimal.ZERO) != 0) {
				// Nonzero insurance sets the type to B; when a detail is split off below, the main
				// detail is set back to T.
				planeCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.B);
				// When insurance equals the whole rounded amount, the single detail stays as is
				// with type B. Otherwise the main detail keeps amount minus insurance as type T,
				// and the clone carries only the fee as type B. The main amount keeps the
				// PostServiceFee added to the total earlier.
				if (insuranceFee.compareTo(amount) != 0) {
					// With amount 300.00, PostServiceFee 5 and insurance 30.00, the main detail's
					// total becomes 275.00.
					planeCheckingBillDetailModel.setTotalAmount(amount.add(flightOrderSettlementBaseInfo.getBigDecimal("PostServiceFee")).subtract(insuranceFee));
					// The clone copies the already reduced total and type B; both the total and
					// the number are overwritten next.
					PlaneCheckingBillDetailModel insuranceDetail = (PlaneCheckingBillDetailModel) planeCheckingBillDetailModel.clone();
					// The insurance detail needs its own number here because the main detail's
					// number is only built after the switch.
					insuranceDetail.setOrderNum(orderNumNotype + "-" + insuranceDetail.getOrderType().getKey());
					insuranceDetail.setTotalAmount(insuranceFee);
					details.add(insuranceDetail);
					// The reset happens after cloning, so only the main detail returns to T and
					// the clone keeps B.
					planeCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.T);
				}
			}
			break;
		case "取消":
			// Cancellation and adjustment only change the type; the status stays A.
			planeCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.Q);
			break;
		case "调整":
			planeCheckingBillDetailModel.setOrderType(AbstractOrderModel.OrderType.Z);
			break;
		}
		// The number is built after the switch so the suffix reflects the final order type. The
		// main detail of a split refund therefore ends with the T key, its insurance detail with B.
		planeCheckingBillDetailModel.setOrderNum(orderNumNotype + "-" + planeCheckingBillDetailModel.getOrderType().getKey());
		// 机票行程单号/机票行程单日期
		logger.info("商旅集成,携程结算单,CTripPlaneCheckingDetailConvert segmentPrintInfoList before:"+segmentPrintInfoList);
		if( segmentPrintInfoList != null) {
			logger.info("商旅集成,携程结算单,CTripPlaneCheckingDetailConvert segmentPrintInfoList login:"+segmentPrintInfoList);
			// Every entry is checked, so when several segments match, the last one with a value
			// wins for each field.
			for (int j = 0; j < segmentPrintInfoList.size(); j++) {
				JSONObject segmentPrintInfo = segmentPrintInfoList.getJSONObject(j);
				if(segmentPrintInfo != null) {
					String segmentTicketNo = handelTicketNo(segmentPrintInfo.getString("TicketNo"));
					// The passenger ticket number is compared as read, against the segment number
					// with its prefix stripped. StringUtils.equals counts two nulls as equal.
					if (StringUtils.equals(ticketNo, segmentTicketNo)) {
						String printNo = segmentPrintInfo.getString("PrintNo");
						// A null PrintNo or PrintTime leaves any value from an earlier matching
						// segment in place.
						if (printNo != null) {
							planeCheckingBillDetailModel.setItinerarynum(printNo);
						}
						String printTime = segmentPrintInfo.getString("PrintTime");
						if (printTime != null) {
							planeCheckingBillDetailModel.setItinerarydate(TripCommonUtil.convertToDate(segmentPrintInfo.getString("PrintTime")));
						}
					}
				}
			}
		}
		// The main detail is appended last, after any insurance detail added in the refund branch.
		details.add(planeCheckingBillDetailModel);
		return details;
	}

	// 特殊处理机票号码,机票号存在带前缀连接串的情况,例如：979-1433877342,实际机票号是1433877342
	private static String handelTicketNo(String ticketNo) {
		// Only the text after the first hyphen is kept, so a-b-c becomes b-c. Null or hyphen-free
		// input is returned unchanged.
		if (ticketNo != null && ticketNo.contains("-")) {
			ticketNo = ticketNo.substring(ticketNo.indexOf("-") + 1, ticketNo.length());
			return ticketNo;
		} else {
			return ticketNo;
		}
	}
	private static AbstractOrderModel.ProductType setProductType(int productType) {
		// A settlement OrderType of 1, or any other value, maps to product type A or B
		// respectively; a missing value reads as 0 and gives B.
		if (1 == productType) {
			return AbstractOrderModel.ProductType.A;
		} else {
			return AbstractOrderModel.ProductType.B;
		}
	}
}
