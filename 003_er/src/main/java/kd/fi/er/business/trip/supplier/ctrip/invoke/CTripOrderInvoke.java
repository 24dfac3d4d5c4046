/*
 * Fetches the supplier's order data and turns it into the system's hotel, plane and vehicle order
 * models. process takes one of four paths depending on the keys in params: raw JSON passed
 * through, a signed segment push, a signed order-status push, or a plain query. Both push paths
 * recompute a SHA-1 signature with getSign from a configured secret and return an empty JSONObject
 * on a mismatch. Queries go through searchOrder, which posts to the supplier's order search API
 * and records request, response and status in the inherited tripSyncLogParam. convert then walks
 * ItineraryList and hands each hotel, flight and car entry to its converter.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.service.function.AbstractOrderInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripCarOrderConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripHotelOrderConvert;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripPlaneOrderConvert;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.codec.digest.DigestUtils;

//携程订单
public class CTripOrderInvoke extends AbstractOrderInvoke<JSONObject> {
    private static final Log logger = LogFactory.getLog(CTripReqbillInvoke.class);

    public CTripOrderInvoke() {

    }

    public CTripOrderInvoke(Map<String, ? extends Object> params) {
        super(params);
    }

    @Override
    protected String supplier() {
        return Supplier.XIECHENG.name();
    }

    /**
     * The branches are checked in a fixed order: jsondata, then segments, then orderId with sign,
     * then the plain query. A request therefore takes the first path whose keys it carries.
     */
    @Override
    protected JSONObject process(Map params) {
        // When jsondata is present it is taken as the full search response, and no signature check
        // or HTTP call happens.
        String data = (String) params.get("jsondata");
        if (data != null) {
            return JSONObject.parseObject(data);
        }
        if (null != params.get("segments")) {
            try {
                // Waits a fixed 30 seconds before verifying and querying; an interruption is only
                // logged and processing continues.
                Thread.sleep(30 * 1000);
            } catch (KDBizException | InterruptedException e) {
                logger.info("");
            }
            String orderId = (String) params.get("orderId");
            String corpId = (String) params.get("corpId");
            String segments = (String) params.get("segments");
            String ticketNo = (String) params.get("ticketNo");
            String sign = (String) params.get("sign");
            Map<String, String> corpMap = TripCommonUtil.getTripServiceInfo(this.supplier());
            // Segment pushes are verified with the secret in reservedfield3, and order-status
            // pushes with the one in reservedfield1.
            String secret = corpMap.get("reservedfield3");
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("secret", secret);
                hashMap.put("corpId", corpId);
                hashMap.put("segments", segments);
                hashMap.put("orderId", orderId);
                hashMap.put("ticketNo", ticketNo);

                // the secret is left out of the log
                HashMap<String, String> logMap = new HashMap<String, String>(hashMap);
                logMap.remove("secret");
                logger.info("商旅集成,携程订单,生成签名,入参:" + SerializationUtils.toJsonString(logMap));
                // The signature covers secret, corpId, segments, orderId and ticketNo. A mismatch
                // returns an empty JSONObject, which convert turns into an empty order list.
                String sign1 = this.getSign(hashMap);
                if (!sign1.equals(sign)) {
                    logger.info("商旅集成,携程订单,校验签名失败,携程返回sign:" + sign + ",系统生成sign:" + sign1);
                    return new JSONObject();
                }
                JSONArray segmentArray = JSON.parseArray(segments);
                // The order is looked up only when at least one segment has segStatus 2, 3, 4 or
                // 6. Segments with no segStatus or any other value are ignored, and if none match,
                // an empty JSONObject is returned.
                Boolean isNoStatus = true;
                for (Object s : segmentArray) {
                    JSONObject json = JSON.parseObject(JSON.toJSONString(s));
                    Integer segStatus = json.getInteger("segStatus");
                    if (null != segStatus
                            && (segStatus == 2 || segStatus == 3 || segStatus == 4 || segStatus == 6)) {
                        isNoStatus = false;
                        break;
                    }
                }
                if (isNoStatus) {
                    return new JSONObject();
                }
            } catch (Exception e) {
                // Any failure while signing or parsing segments is logged and also returns an
                // empty JSONObject.
                logger.error("商旅集成,携程订单,生成签名失败:", e);
                return new JSONObject();
            }
            return this.searchOrder(orderId);
        } else if (null != params.get("orderId") && null != params.get("sign")) {
            // An order-status push needs orderId and sign; its signature covers secret, corpId,
            // productType, orderId and orderStatus.
            String orderStatus = (String) params.get("orderStatus");
            String orderId = (String) params.get("orderId");
            String corpId = (String) params.get("corpId");
            String productType = (String) params.get("productType");
            String sign = (String) params.get("sign");
            Map<String, String> corpMap = TripCommonUtil.getTripServiceInfo(this.supplier());
            String secret = corpMap.get("reservedfield1");
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("secret", secret);
                hashMap.put("corpId", corpId);
                hashMap.put("productType", productType);
                hashMap.put("orderId", orderId);
                hashMap.put("orderStatus", orderStatus);

                // the secret is left out of the log
                HashMap<String, String> logMap = new HashMap<String, String>(hashMap);
                logMap.remove("secret");
                logger.info("商旅集成,携程订单,生成签名,入参:" + SerializationUtils.toJsonString(logMap));
                String sign1 = this.getSign(hashMap);
                if (!sign1.equals(sign)) {
                    logger.info("商旅集成,携程订单,校验签名失败,携程返回sign:" + sign + ",系统生成sign:" + sign1);
                    return new JSONObject();
                }
            } catch (Exception e) {
                logger.error("商旅集成,携程订单,生成签名失败:", e);
                return new JSONObject();
            }
            return this.searchOrder(orderId);
        } else {
            // Any other request is a plain query built from the params map.
            return this.searchOrder(params);
        }

    }

    /**
     * Sorts the keys in natural String order, joins them as key=value pairs with &, and returns
     * the uppercase SHA-1 hex of that string. For a status push the string is
     * corpId=..&orderId=..&orderStatus=..&productType=..&secret=... A null value is appended as
     * the text null.
     */
    private String getSign(HashMap<String, String> hashMap) {
        Collection<String> collection = hashMap.keySet();
        ArrayList<String> list = new ArrayList<String>(collection);
        Collections.sort(list);
        StringBuilder strSb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            strSb.append(list.get(i));
            strSb.append("=");
            strSb.append(hashMap.get(list.get(i)));
            if (i != (list.size() - 1)) {
                strSb.append("&");
            }
        }
        return DigestUtils.shaHex(strSb.toString()).toUpperCase();
    }

    //搜索订单
    private JSONObject searchOrder(Map<String, Object> params) {
        // Builds the search body from whichever of ordernum, beginDate/endDate, reqnum and type
        // are present. Each one overwrites billid and billno of the log record in turn, so the
        // last present of ordernum, date range and reqnum wins.
        JSONObject postJson = new JSONObject();

        if (null != params.get("ordernum")) {
            postJson.put("OrderID", params.get("ordernum"));
            //为写入日志特殊处理携程的一个参数字段
            tripSyncLogParam.setBillid(params.get("ordernum").toString());
            tripSyncLogParam.setBillno(params.get("ordernum").toString());
        }

        if (null != params.get("beginDate") && null != params.get("endDate")) {
            // beginDate and endDate are expected in the text form of a java.util.Date (EEE MMM dd
            // HH:mm:ss zzz yyyy, US locale) and are sent as yyyy-MM-dd.
            String dateFromStr = TripCommonUtil.date2TimeStamp(
                    TripCommonUtil.strToDate(String.valueOf(params.get("beginDate")), "EEE MMM dd HH:mm:ss zzz yyyy",
                            Locale.US),
                    "yyyy-MM-dd");
            String dateToStr = TripCommonUtil.date2TimeStamp(TripCommonUtil
                            .strToDate(String.valueOf(params.get("endDate")), "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US),
                    "yyyy-MM-dd");
            postJson.put("DateFrom", dateFromStr);
            postJson.put("DateTo", dateToStr);
            //为写入日志特殊处理携程的一个参数字段
            tripSyncLogParam.setBillid(dateFromStr);
            tripSyncLogParam.setBillno(dateFromStr);
        }
        if (null != params.get("reqnum") && !params.get("reqnum").toString().isEmpty()) {
            postJson.put("JourneyNo", params.get("reqnum"));
            //为写入日志特殊处理携程的一个参数字段
            tripSyncLogParam.setBillid(params.get("reqnum").toString());
            tripSyncLogParam.setBillno(params.get("reqnum").toString());
        }
        if (null != params.get("type") && !params.get("type").toString().isEmpty()) {
            postJson.put("SearchType", params.get("type"));
        }
        postJson.put("Auth", CorpSync.getAuthentification());

        logger.info("商旅集成,携程订单,入参:" + postJson.toJSONString());
        // The request stored in tripSyncLogParam is a clone with Auth removed; the posted body
        // still carries it.
        JSONObject logJson = postJson.clone();
        logJson.remove("Auth");
        tripSyncLogParam.setRequestdata(logJson);
        String url = "https://ct.ctrip.com/switchapi/Order/SearchOrder";
        tripSyncLogParam.setRequesturl(url);
        String result = HttpServiceHelper.PostData(url, postJson.toJSONString());
        tripSyncLogParam.setResponsedata(result);
        // The log status starts as B and is set to A only when the response's Status.Success is
        // true.
        tripSyncLogParam.setStatus("B");
        JSONObject backJson = JSONObject.parseObject(result);
        logger.info("商旅集成,携程订单,返回结果:" + SerializationUtils.toJsonString(backJson));
        // No body, no Status object or an unsuccessful status all return null, which convert maps
        // to an empty list.
        if (backJson == null || backJson.getJSONObject("Status") == null) {
            return null;
        } else {
            JSONObject statusJson = backJson.getJSONObject("Status");
            Boolean sucess = (Boolean) statusJson.get("Success");
            if (sucess) {
                tripSyncLogParam.setStatus("A");
                return backJson;
            } else {
                return null;
            }
        }

    }

    //搜索订单
    private JSONObject searchOrder(String orderNum) {
        // Single-order lookup used by both push paths; it goes through the map version so the
        // logging and status handling are shared.
        Map<String, Object> params = new HashMap<>();
        params.put("ordernum", orderNum);
        return searchOrder(params);
    }

    /**
     * Returns an empty list for null input or for a missing or empty ItineraryList. Otherwise it
     * appends every model each converter returns, in itinerary order, and within one itinerary
     * hotels first, then flights, then cars.
     */
    @Override
    protected Object convert(Object json) throws TripException {
        if (json == null) {
            return new ArrayList<>();
        }
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(json));
        JSONArray orderDataArray = jsonObject.getJSONArray("ItineraryList");
        if (orderDataArray == null || orderDataArray.size() < 1) {
            return new ArrayList<>();
        }
        List<AbstractOrderModel> orders = new ArrayList<>(4);
        JSONObject hotelJsonObject;
        JSONObject planeJsonObject;
        JSONObject carJsonObject;
        JSONArray hotelArray;
        JSONArray fightArray;
        JSONArray carArray;
        try {
            for (int i = 0; i < orderDataArray.size(); i++) {
                JSONObject orderData = orderDataArray.getJSONObject(i);
                //酒店
                hotelArray = orderData.getJSONArray("HotelOrderInfoList");
                if (hotelArray != null && hotelArray.size() > 0) {
                    for (int j = 0; j < hotelArray.size(); j++) {
                        hotelJsonObject = hotelArray.getJSONObject(j);
                        // position of the first order converted from this entry
                        int start = orders.size();
                        orders.addAll(CTripHotelOrderConvert.convert(hotelJsonObject));

                        // If the converter added nothing, there is no model for the extension
                        // step. Otherwise only the first model appended from this entry receives
                        // the hotel extension data.
                        if (orders.size() <= start) {
                            continue;
                        }
                        HotelOrderModel hotelOrder = (HotelOrderModel) orders.get(start);
                        handleHotelOrderExtCovert(hotelOrder, hotelJsonObject);
                    }
                }
                //机票
                fightArray = orderData.getJSONArray("FlightOrderInfoList");
                if (fightArray != null && fightArray.size() > 0) {
                    for (int j = 0; j < fightArray.size(); j++) {
                        planeJsonObject = fightArray.getJSONObject(j);
                        int start = orders.size();
                        orders.addAll(CTripPlaneOrderConvert.convert(planeJsonObject));

                        if (orders.size() <= start) {
                            continue;
                        }
                        // Flights follow the same pattern: the first model appended from this
                        // entry gets the plane extension data.
                        PlaneOrderModel planeOrder = (PlaneOrderModel) orders.get(start);
                        handlePlaneOrderExtCovert(planeOrder, planeJsonObject);
                    }
                }
                //车
                carArray = orderData.getJSONArray("CarQuickOrderInfoList");
                if (carArray != null && carArray.size() > 0) {
                    for (int j = 0; j < carArray.size(); j++) {
                        carJsonObject = carArray.getJSONObject(j);
                        int start = orders.size();
                        orders.addAll(CTripCarOrderConvert.convert(carJsonObject));

                        if (orders.size() <= start) {
                            continue;
                        }
                        // Cars follow the same pattern with the vehicle extension step.
                        VehicleOrderModel vehicleOrder = (VehicleOrderModel) orders.get(start);
                        handleCarOrderExtCovert(vehicleOrder, carJsonObject);
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException from any step ends the whole conversion and is rethrown
            // as TripException, so no partial list is returned.
            logger.error("商旅集成,携程订单,CTripOrderInvoke.convert.CloneNotSupportedException", e);
            throw new TripException(e.getMessage());
        }
        logger.info(String.format("商旅集成,携程订单,orders.size=%s", orders == null ? "null" : "orders.size:" + orders.size()));
        return orders;
    }

}
