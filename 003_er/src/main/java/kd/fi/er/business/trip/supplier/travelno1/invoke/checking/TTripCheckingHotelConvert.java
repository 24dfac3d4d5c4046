/*
 * Copies one hotel consumption detail from the supplier's settlement JSON into a hotel
 * checking-bill detail model, appends it to the caller's list and returns that same list.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.checking;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.HotelCheckingBillDetailModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TTripCheckingHotelConvert {

	public static List<AbstractCheckingBillDetailModel> convert(HotelCheckingBillDetailModel hotelCheckingModel, JSONObject headJson,
			JSONObject orderJson, List<AbstractCheckingBillDetailModel> checkingBillDetailModels) {
		// Fields shared with the other product types are filled first; the hotel setters below
		// then read the detail's generic travel keys.
		TTripCheckingCommonConvert.buildCheckingCommonData(hotelCheckingModel, orderJson, headJson);
		hotelCheckingModel.setOrderStatus(TTripPropMapping.getHotelOrderStatusEnumByKey(orderJson.getString("payStateName")));
		hotelCheckingModel.setCityName(orderJson.getString("arriveAddress"));
		hotelCheckingModel.setHotelName(orderJson.getString("shiftNo"));
		hotelCheckingModel.setCheckindate(TripCommonUtil.convertToDate(orderJson.getString("travelTime")));
		hotelCheckingModel.setCheckoutdate(TripCommonUtil.convertToDate(orderJson.getString("arriveTime")));
		hotelCheckingModel.setRoomstylename(orderJson.getString("cabin"));
		hotelCheckingModel.setServiceFee(orderJson.getBigDecimal("serviceFee"));
		hotelCheckingModel.setRoomAmount(orderJson.getBigDecimal("ticketTotalMoney"));
		// Read from the bill head, not the order, so every detail under one head gets the same
		// billing period.
		hotelCheckingModel.setBillPeriod(TripCommonUtil.convertToDate(headJson.getString("billPeriod")));
		hotelCheckingModel.setServiceFeePaytype(TTripPropMapping.payTypeMap().get(orderJson.getString("serveFeePayType")));
		// Exactly one model is appended per call, and the caller's get(index) right after each
		// call relies on that.
		checkingBillDetailModels.add(hotelCheckingModel);
		return checkingBillDetailModels;
	}
}
