/*
 * Converts one hotel order record from the supplier into a list of hotel order models: one row per
 * guest in ClientInfo, plus a refund row per guest when the order is cancelled. A record whose
 * OrderStatus equals the localized "not submitted" text, or whose PayType differs from the
 * localized company-account text, yields an empty list. The shared fields are filled once on a
 * template model, which is then cloned for each guest and overwritten with that guest's id, name,
 * amount and number. The private switch helpers map supplier strings to enum codes.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 供应商为携程的酒店订单转换
 */
public class CTripHotelOrderConvert {

	private static final Log logger = LogFactory.getLog(CTripHotelOrderConvert.class);
	
    /**
     * Localized company-account label that PayType must equal for the record to be converted at
     * all.
     */
    private static String getACCNT() {
        return ResManager.loadKDString("公司账户", "CTripHotelOrderConvert_2", "fi-er-business");
	}

	public static List<AbstractOrderModel> convert(JSONObject hotelObject) throws CloneNotSupportedException {
		logger.info("商旅集成,携程订单,hotelObject:" + hotelObject.toString());
		// 支持多人预订，一条数据包含多个被预订人，因此需要将单条数据转换成多条数据
		List<AbstractOrderModel> orders = new ArrayList<>(4);
		// Template holding the fields common to every guest; it is never added to the result
		// itself, only its clones are.
		HotelOrderModel hotelOrderModel = new HotelOrderModel();
		// 未提交的订单不取
		String orderStatus = hotelObject.getString("OrderStatus");
		// Exits before any field is set, so unsubmitted orders produce no rows.
		if (ResManager.loadKDString("未提交", "CTripHotelOrderConvert_0", "fi-er-business").equals(orderStatus)) {
			return orders;
		}
		hotelOrderModel.setServer(Supplier.XIECHENG.name());
		//添加酒店订单的PayType是企业账户的过滤条件，
		//只拉取账户为企业账户的订单
		if (null != hotelObject && getACCNT().equals(hotelObject.getString("PayType"))) {
			//订单日期
			hotelOrderModel.setOrderDate(hotelObject.getDate("OrderDate"));
			//订单号
			hotelOrderModel.setOrderNum(hotelObject.getString("OrderID"));
			//业务单号也是订单号
			hotelOrderModel.setParentOrderNum(hotelObject.getString("OrderID"));
			// 订单类型
			hotelOrderModel.setOrderType(AbstractOrderModel.OrderType.O);
			// 发生日期
			hotelOrderModel.setHappendDate(hotelObject.getDate("OrderDate"));
			// 订单状态
			hotelOrderModel.setOrderStatus(setOrderStatus(orderStatus));
			// 订单性质
			hotelOrderModel.setOrderNatrue(setOrderNatrue(hotelObject.getString("Corp_payType")));
			// 产品类型： 公司账户
			hotelOrderModel.setProductType(setProductType(hotelObject.getString("PayType")));
			// 超标说明
			hotelOrderModel.setOverDesc(hotelObject.getString("LowPriceRC_VV"));
			// Domestic stays get operation type A and sort A; all others get E and B.
			if(hotelObject.getBoolean("IsDomestic")) {
				hotelOrderModel.setOperationType(AbstractOrderModel.OperationType.A);
				hotelOrderModel.setOrderSort(AbstractOrderModel.OrderSort.A);
			}else {
				hotelOrderModel.setOperationType(AbstractOrderModel.OperationType.E);
				hotelOrderModel.setOrderSort(AbstractOrderModel.OrderSort.B);
			}
			// OA审批单号
			hotelOrderModel.setOaBillNum(hotelObject.getString("JourneyNo"));
			// 提交人信息
			hotelOrderModel.setSourceBookedId(hotelObject.getString("PreEmployeeID"));
			// The traveler name set two lines below is only a default, because each guest clone
			// replaces it with its own ClientName.
			hotelOrderModel.setBookedName(hotelObject.getString("PreEmployeeName"));
			// 被预订人
			hotelOrderModel.setTravelerName(hotelObject.getString("ClientName"));
			hotelOrderModel.setCityName(hotelObject.getString("CityName"));
			hotelOrderModel.setHotelName(hotelObject.getString("HotelName"));
			hotelOrderModel.setHotelAddress(hotelObject.getString("Address"));
			hotelOrderModel.setCheckinDate(TripCommonUtil.convertToDate(hotelObject.getString("StartTime")));// 入住时间
			hotelOrderModel.setCheckoutDate(TripCommonUtil.convertToDate(hotelObject.getString("EndTime")));// 离店时间
			hotelOrderModel.setRoomStyleName(hotelObject.getString("RoomName"));// 房型
			hotelOrderModel.setRoomCount(hotelObject.getIntValue("RoomQuantity"));

			// 被预订人信息
			JSONArray travelers = hotelObject.getJSONArray("ClientInfo");
			// The guest count decides whether order numbers get a per-guest suffix.
			int size = travelers.size();
			for (int j = 0; j < size; j++) {
				// Cloning after all shared fields are set gives each guest row the same order
				// data, status and dates.
				HotelOrderModel hotelTravelersOrderModel = (HotelOrderModel) hotelOrderModel.clone();
				JSONObject traveler = travelers.getJSONObject(j);
				hotelTravelersOrderModel.setSourceTravelerId(traveler.getString("EmployeeID"));
				hotelTravelersOrderModel.setTravelerName(traveler.getString("ClientName"));
				//给订单金额赋默认值
				hotelTravelersOrderModel.setTotalAmount(ConvertUtil.getOrderAmountInit());
				// With two guests on order 123 the rows become 123-1 and 123-2, while a single
				// guest keeps 123.
				if(size>1) {
					hotelTravelersOrderModel.setOrderNum(hotelOrderModel.getOrderNum()+"-"+(j+1));
				}
				// Each guest's row is followed directly by its refund row, if any, so the list
				// alternates for cancelled orders.
				orders.add(hotelTravelersOrderModel);
				// 订单取消 创建,并添加退单
				if (orderStatus.equals(
						ResManager.loadKDString( "已取消", "CTripHotelOrderConvert_1", "fi-er-business"))) {
					// The refund row is cloned from the guest row, so its number builds on the
					// suffixed one: 123-1 becomes 123-1-T1. Its dates are reset to the current
					// time, and its type becomes T.
					HotelOrderModel hotelRefundOrderModel = (HotelOrderModel) hotelTravelersOrderModel.clone();
					hotelRefundOrderModel.setOrderNum(hotelRefundOrderModel.getOrderNum() + "-T1");
					hotelRefundOrderModel.setOrderDate(new Date());
					hotelRefundOrderModel.setOrderType(AbstractOrderModel.OrderType.T);
					hotelRefundOrderModel.setHappendDate(new Date());
					hotelRefundOrderModel.setTotalAmount(ConvertUtil.getOrderAmountInit());
					orders.add(hotelRefundOrderModel);
				}
			}
			return orders;
		}
		// Records that pass the status check but are not company-account orders end here with an
		// empty list.
		return new ArrayList<>();
	}

	private static AbstractOrderModel.ProductType setProductType(String payType) {
		// Only the exact literal text maps to A; any other pay type maps to B.
		switch (payType) {
		case "公司账户":
			return AbstractOrderModel.ProductType.A;
		default:
			return AbstractOrderModel.ProductType.B;
		}
	}

	private static AbstractOrderModel.OrderNatrue setOrderNatrue(String corp_payType) {
		switch (corp_payType) {
		case "公费":
			return AbstractOrderModel.OrderNatrue.A;
		default:
			return AbstractOrderModel.OrderNatrue.B;
		}
	}

	/**
	 * Both confirmed and paid map to E. Any text not listed, including statuses the supplier may
	 * add, returns null as the model's status.
	 */
	private static HotelOrderModel.OrderStatus setOrderStatus(String orderStatus) {
		switch (orderStatus) {
		case "确认中":
			return HotelOrderModel.OrderStatus.C;
		case "已确认":
		case "已付款":
			return HotelOrderModel.OrderStatus.E;
		case "已成交":
			return HotelOrderModel.OrderStatus.G;
		case "已取消":
			return HotelOrderModel.OrderStatus.I;
		default:
			return null;
		}
	}
}
