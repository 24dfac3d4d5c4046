/*
 * Fills a plane reconciliation detail model from one supplier checking-detail JSON row and the
 * statement header JSON, then appends it to the caller's list. Shared fields come from
 * TTripCheckingCommonConvert first. Plane-specific fees, flight data and statuses follow, with
 * order and ticket status keys translated through TTripPropMapping. The caller supplies both the
 * model and the list, so one list can collect rows across many calls.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.checking;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅壹号对账数据：机票
 */
public class TTripCheckingPlaneConvert {

    /**
     * Mutates the given model in place and returns the very list passed in, now holding this model
     * as its last element, so callers may ignore the return value or chain it.
     */
    public static List<AbstractCheckingBillDetailModel> covert(
            PlaneCheckingBillDetailModel planeCheckingBillDetailModel,
            JSONObject headJson, JSONObject checkingDetailJson, List<AbstractCheckingBillDetailModel> planeCheckingBillDetailModelList) {

        TTripCheckingCommonConvert.buildCheckingCommonData(planeCheckingBillDetailModel,checkingDetailJson,headJson);
        // The payStateName text is used as a lookup key; the enum returned for an unknown name is
        // whatever TTripPropMapping yields.
        planeCheckingBillDetailModel.setOrderStatus(TTripPropMapping.getPlaneOrderStatusEnumByKey(checkingDetailJson.getString("payStateName")));

        planeCheckingBillDetailModel.setAirportPrice(checkingDetailJson.getBigDecimal("airraxFee"));
        planeCheckingBillDetailModel.setFuelPrice(checkingDetailJson.getBigDecimal("airOilFee"));
        planeCheckingBillDetailModel.setServiceFee(checkingDetailJson.getBigDecimal("serviceFee"));

        // The discount arrives as text. Blank or missing values leave it unset, while a
        // non-numeric value makes the BigDecimal constructor throw NumberFormatException and
        // aborts the whole conversion.
        if (StringUtils.isNotBlank(checkingDetailJson.getString("calculateDiscount"))) {
            planeCheckingBillDetailModel.setDiscount(new BigDecimal(checkingDetailJson.getString("calculateDiscount")));
        }

        // handleChargeFee is routed by productSubTypeName, compared case-insensitively with two
        // localized labels: the first fills the refund amount, the second the endorsement amount,
        // and any other subtype leaves both unset.
        if(ResManager.loadKDString("退票", "TTripCheckingPlaneConvert_0", "fi-er-business")
                    .equalsIgnoreCase(checkingDetailJson.getString("productSubTypeName"))){
                    planeCheckingBillDetailModel.setRefundAmount(checkingDetailJson.getBigDecimal("handleChargeFee"));
        }else if(ResManager.loadKDString("改签", "TTripCheckingPlaneConvert_1", "fi-er-business")
                .equalsIgnoreCase(checkingDetailJson.getString("productSubTypeName"))){
            planeCheckingBillDetailModel.setEndorsementAmount(checkingDetailJson.getBigDecimal("handleChargeFee"));
        }
        planeCheckingBillDetailModel.setAssuranceAmount(checkingDetailJson.getBigDecimal("insuranceMoney"));
        planeCheckingBillDetailModel.setBookedname(checkingDetailJson.getString("orderUserName"));
        planeCheckingBillDetailModel.setFromCityName(checkingDetailJson.getString("startAddress"));
        planeCheckingBillDetailModel.setToCityName(checkingDetailJson.getString("arriveAddress"));
        planeCheckingBillDetailModel.setFlightNo(checkingDetailJson.getString("shiftNo"));
        // Takeoff and landing times, like the bill period further down, are parsed from strings by
        // TripCommonUtil.convertToDate.
        planeCheckingBillDetailModel.setTakeOffTime(TripCommonUtil.convertToDate(checkingDetailJson.getString("travelTime")));
        planeCheckingBillDetailModel.setLandingtime(TripCommonUtil.convertToDate(checkingDetailJson.getString("arriveTime")));

        planeCheckingBillDetailModel.setTicketNum(checkingDetailJson.getString("otherNo"));
        planeCheckingBillDetailModel.setCabinClass(checkingDetailJson.getString("productLevel"));
        planeCheckingBillDetailModel.setCabin(checkingDetailJson.getString("cabin"));
        planeCheckingBillDetailModel.setTicketPrice(checkingDetailJson.getBigDecimal("airTicketSalePrice"));
        planeCheckingBillDetailModel.setAirlineName(checkingDetailJson.getString("finallySupplyName"));
        // The lookup runs even for a blank ticketNoState; the null and blank checks below decide
        // whether its result is used.
        PlaneOrderModel.TicketStatus ticketStatusName = TTripPropMapping.getPlaneTicketStatusEnumByKey(checkingDetailJson.getString("ticketNoState"));
        // A blank or unmapped ticketNoState falls back to ticket status B. For example, an empty
        // string stores String.valueOf(B.getKey()), while a mapped value stores its own key as a
        // string.
        planeCheckingBillDetailModel.setTicketstatus(StringUtils.isBlank(checkingDetailJson.getString("ticketNoState"))
                || ticketStatusName == null ? String.valueOf(PlaneOrderModel.TicketStatus.B.getKey()) : String.valueOf(ticketStatusName.getKey()));
        planeCheckingBillDetailModel.setBillPeriod(TripCommonUtil.convertToDate(headJson.getString("billPeriod")));
        // The model is appended by reference, so later changes to it remain visible through the
        // list.
        planeCheckingBillDetailModelList.add(planeCheckingBillDetailModel);
        return planeCheckingBillDetailModelList;
    }

}
