/*
 * Builds a vehicle checking detail from one supplier bill line and its bill head. The fields
 * shared by all detail types are filled first. The order status is then fixed to G, and the trip,
 * fee, vendor and distance values are copied. The detail is appended to the caller's list, and
 * that same list is returned.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.checking;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TTripCheckingCarConvert {

    public static List<AbstractCheckingBillDetailModel> convert(
            VehicleCheckingBillDetailModel carCheckingBillDetailModel, JSONObject headJson, JSONObject details,
            List<AbstractCheckingBillDetailModel> detailsModelList) {
        TTripCheckingCommonConvert commonConvert = new TTripCheckingCommonConvert();
        commonConvert.buildCheckingCommonData(carCheckingBillDetailModel, details, headJson);

        carCheckingBillDetailModel.setOrderstatus(VehicleOrderModel.OrderStatus.G.getKey());
        // Use time comes from the line's travelTime, while bill period below comes from the head.
        carCheckingBillDetailModel.setUseTime(TripCommonUtil.convertToDate(details.getString("travelTime")));
        carCheckingBillDetailModel.setDepartAddress(details.getString("startAddress"));
        carCheckingBillDetailModel.setArriveAddress(details.getString("arriveAddress"));
        carCheckingBillDetailModel.setTravelWays(details.getString("travelSceneName"));
        carCheckingBillDetailModel.setServiceFee(details.getBigDecimal("serviceFee"));
        carCheckingBillDetailModel.setDealAmount(details.getBigDecimal("ticketTotalPrice"));
        carCheckingBillDetailModel.setVendorname(details.getString("finallySupplyName"));
        carCheckingBillDetailModel.setBillPeriod(TripCommonUtil.convertToDate(headJson.getString("billPeriod")));
        // A pay type code that payTypeMap does not contain gives null.
        carCheckingBillDetailModel.setServiceFeePaytype(
                TTripPropMapping.payTypeMap().get(details.getString("serveFeePayType")));
        carCheckingBillDetailModel.setRemark(details.getString("remark"));
        carCheckingBillDetailModel.setDistance(details.getString("normalDistance"));
        detailsModelList.add(carCheckingBillDetailModel);
        return detailsModelList;
    }
}
