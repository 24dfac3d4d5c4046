/*
 * Turns one itinerary-image record from the supplier JSON into a PlaneOrderModel. The model
 * carries the same composite order number as the order converters, the decrypted download address,
 * the itinerary id and the supplier tag.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import com.alibaba.fastjson.JSONObject;

import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.utils.RSAUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 行程单转化
 */
public class TTripImagePlaneConvert {
    /**
     * The same separator is used in TTripOrderCommonConvert, so both classes build matching
     * composite order numbers.
     */
    private static String splitSign = "-";


    /**
     * The imageAddress value is read as ciphertext and passed through RSAUtils.decrypt before it
     * is stored as the download link.
     */
    public static PlaneOrderModel convert(JSONObject orderJson) {
        PlaneOrderModel planeOrderModel = new PlaneOrderModel();
        String travelerNo = orderJson.getString("passengerOutStaffNo");
        String travelerNmae = orderJson.getString("passengersName");
        // The traveler key is the external staff number, or the passenger name when that number is
        // blank. For example, orderId "A1" with no staff number and the name "Li" gives the order
        // number "A1-Li".
        String joinNO = StringUtils.isNotBlank(travelerNo) ? travelerNo : travelerNmae;
        //复合标识 订单编号(体系内具备唯一性) 一次出行唯一的表示
        planeOrderModel.setOrderNum(orderJson.getString("orderId")+splitSign+joinNO);
        //下载地址
        planeOrderModel.setDownloadlink(RSAUtils.decrypt(orderJson.getString("imageAddress")));
        //行程单标识
        planeOrderModel.setItinerarynum(orderJson.getString("realOrderId"));
        //供应商标识（枚举值）
        planeOrderModel.setServer(Supplier.CHAILVYIHAO.name());

        return planeOrderModel;
    }
}
