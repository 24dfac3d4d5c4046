/*
 * Converts one supplier checking-detail JSON row plus the statement header into a train
 * reconciliation detail model, then appends it to the caller's list and returns that list. Shared
 * fields are set by TTripCheckingCommonConvert. Order status, seat class and service-fee pay type
 * are translated through lookup maps in TTripPropMapping. Departure, arrival and bill-period
 * strings are parsed to dates.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.checking;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.TrainCheckingBillDetailModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 差旅壹号对账数据：火车订单
 */
public class TTripCheckingTrainConvert {

    /**
     * Mutates the passed model in place; the returned list is the same instance that was passed
     * in.
     */
    public static List<AbstractCheckingBillDetailModel> convert (
            TrainCheckingBillDetailModel trainCheckingBillDetailModel, JSONObject headJson, JSONObject checkingDetailJson,
                                     List<AbstractCheckingBillDetailModel> trainCheckingBillDetailModelList) {

        TTripCheckingCommonConvert.buildCheckingCommonData(trainCheckingBillDetailModel,checkingDetailJson,headJson);
        // The order status comes from a map lookup on payStateName, so a name missing from the map
        // stores whatever get returns for an absent key.
        trainCheckingBillDetailModel.setOrderStatus(TTripPropMapping.trainOrderStatusMap().get(checkingDetailJson.getString("payStateName")));

        trainCheckingBillDetailModel.setDepartTime(TripCommonUtil.convertToDate(checkingDetailJson.getString("travelTime")));
        trainCheckingBillDetailModel.setArriveTime(TripCommonUtil.convertToDate(checkingDetailJson.getString("arriveTime")));
        trainCheckingBillDetailModel.setDepartAddress(checkingDetailJson.getString("startAddress"));
        trainCheckingBillDetailModel.setArriveAddress(checkingDetailJson.getString("arriveAddress"));
        trainCheckingBillDetailModel.setDepartCity(checkingDetailJson.getString("deletePersonNo"));
        trainCheckingBillDetailModel.setArriveCity(checkingDetailJson.getString("deletePersonName"));
        // The bill period comes from the header JSON rather than the detail row, so every row
        // converted against one header shares it.
        trainCheckingBillDetailModel.setBillPeriod(TripCommonUtil.convertToDate(headJson.getString("billPeriod")));
        trainCheckingBillDetailModel.setTrainseat(TTripPropMapping.trainSeatMap().get(checkingDetailJson.getString("productLevel")));
        trainCheckingBillDetailModel.setServiceFee(checkingDetailJson.getBigDecimal("serviceFee"));
        // Unlike the plane conversion, handleChargeFee is stored as the refund amount whatever the
        // order subtype is.
        trainCheckingBillDetailModel.setRefundamount(checkingDetailJson.getBigDecimal("handleChargeFee"));

        trainCheckingBillDetailModel.setTicketPrice(checkingDetailJson.getBigDecimal("ticketTotalMoney"));
        trainCheckingBillDetailModel.setAssuranceAmount(checkingDetailJson.getBigDecimal("insuranceMoney"));
        trainCheckingBillDetailModel.setVendorname(checkingDetailJson.getString("shiftNo"));
        // The raw serveFeePayType code is translated through the pay-type map before being stored.
        trainCheckingBillDetailModel.setServiceFeePaytype(TTripPropMapping.payTypeMap().get(checkingDetailJson.getString("serveFeePayType")));
        trainCheckingBillDetailModelList.add(trainCheckingBillDetailModel);
        return trainCheckingBillDetailModelList;
    }




}
