/*
 * Finds the candidate trips for a train order in two ways. For city, the order's departure and
 * arrival addresses are compared with the trip's departure and arrival city names. For date, the
 * departure day is compared with the trip's days. Both results map trip pk to itself for the base
 * class. The traveler is read from "passeger".
 */
package kd.fi.er.business.trip.util.order.gettripid;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GetTrainBillTripId extends GetOrderBillTripId {

    private static final Log logger = LogFactory.getLog(GetTrainBillTripId.class);

    @Override
    protected Object matchCity(DynamicObject bizBill, DynamicObjectCollection tripColl) {

        if (tripColl == null || tripColl.size() == 0){
            return null;
        }

        Object pk = null;

        Map<Object, Object> result = new HashMap<>();

        String fromCityName = bizBill.getString("departAddress");
        
        String toCityName = bizBill.getString("arriveAddress");

        for (DynamicObject trip : tripColl) {
            // The test uses contains rather than equals, so an address made of the city name plus
            // a station suffix still matches that city. As with flights, an arrival match is tried
            // only if the departure match fails.
            if (fromCityName != null && fromCityName.contains(getFromCityByTrip(trip))) {
                pk = trip.getPkValue();
                result.put(pk, pk);
                continue;
            }

            // 备选
            if (toCityName != null && toCityName.contains(getToCityByTrip(trip))) {
                pk = trip.getPkValue();
                result.put(pk, pk);
            }
        }

        logger.info(String.format("商旅集成,匹配行程tripid,火车订单[oabillnum=%s, fromcityname=%s, tocityname=%s], 匹配城市[%s]", bizBill.getString("oabillnum"), fromCityName, toCityName, pk == null?"失败":"成功"));

        return result;
    }

    @Override
    protected Object matchDate(DynamicObject bizBill, DynamicObjectCollection tripColl) {

        if (tripColl == null || tripColl.size() == 0){
            return null;
        }

        Object pk = null;

        Map<Object, Object> result = new HashMap<>();

        // Departure time is cut down to a day string before comparison, so the hour on departTime
        // does not matter.
        Date dtakeoffTime = bizBill.getDate("departTime");

        String takeoffTime = dtakeoffTime != null ? date2Str(dtakeoffTime) : null;

        for (DynamicObject trip : tripColl) {
            // This uses the same rule as flights. The day must equal the trip's start day or lie
            // strictly between its start and end days, so the end day alone does not match.
            if (takeoffTime != null && takeoffTime.equals(getStartDateByTrip(trip))) {
                pk = trip.getPkValue();
                result.put(pk, pk);
            }else{
                if(takeoffTime != null && takeoffTime.compareTo(getStartDateByTrip(trip)) > 0 && takeoffTime.compareTo(getEndDateByTrip(trip)) < 0){
                    pk = trip.getPkValue();
                    result.put(pk, pk);
                }
            }
        }

        logger.info(String.format("商旅集成,匹配行程tripid,火车订单[oabillnum=%s, takeofftime=%s], 匹配日期[%s]", bizBill.getString("oabillnum"), takeoffTime, pk == null?"失败":"成功"));

        return result;
    }

    @Override
    protected String getTravelerPropName() {
        // Overrides the base traveler field, so the traveler comes from "passeger".
        return "passeger";
    }
}
