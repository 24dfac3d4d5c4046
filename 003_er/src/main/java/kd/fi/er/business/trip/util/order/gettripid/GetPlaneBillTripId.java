/*
 * Finds the candidate trips for a flight order in two ways. For city, the order's from city is
 * compared with the trip's departure city, then its to city with the trip's arrival city. For
 * date, the takeoff day is compared with the trip's days. Both results map trip pk to itself for
 * the base class, which reads the traveler from its default field.
 */
package kd.fi.er.business.trip.util.order.gettripid;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GetPlaneBillTripId extends GetOrderBillTripId {

    private static final Log logger = LogFactory.getLog(GetPlaneBillTripId.class);

    @Override
    protected Object matchCity(DynamicObject bizBill, DynamicObjectCollection tripColl) {

        if (tripColl == null || tripColl.size() == 0){
            return null;
        }

        Map<Object, Object> result = new HashMap<>();

        Object pk = null;

        String fromCityName = bizBill.getString("fromcityname");

        String toCityName = bizBill.getString("tocityname");

        // The departure match comes first. When it hits, continue skips the arrival test, so each
        // trip is added at most once.
        for (DynamicObject trip : tripColl) {
            if (fromCityName != null && fromCityName.equals(getFromCityByTrip(trip))) {
                pk = trip.getPkValue();
                result.put(pk, pk);
                continue;
            }

            // 备选
            if (toCityName != null && toCityName.equals(getToCityByTrip(trip))) {
                pk = trip.getPkValue();
                result.put(pk, pk);
            }
        }

        logger.info(String.format("商旅集成,匹配行程tripid,机票订单[oabillnum=%s, fromcityname=%s, tocityname=%s], 匹配城市[%s]", bizBill.getString("oabillnum"), fromCityName, toCityName, pk == null?"失败":"成功"));

        return result;
    }

    @Override
    protected Object matchDate(DynamicObject bizBill, DynamicObjectCollection tripColl) {

        if (tripColl == null || tripColl.size() == 0){
            return null;
        }

        Map<Object, Object> result = new HashMap<>();

        Date dtakeoffTime = bizBill.getDate("takeofftime");

        String takeoffTime = dtakeoffTime != null ? date2Str(dtakeoffTime) : null;

        for (DynamicObject trip : tripColl) {
            // A takeoff on the trip's start day matches, and so does one strictly between the
            // start and end days. With trip days 3 to 7, takeoff on day 3 or 5 matches but day 7
            // does not.
            if (takeoffTime != null && takeoffTime.equals(getStartDateByTrip(trip))) {
                Object pk = trip.getPkValue();
                result.put(pk, pk);
            }else{
                if(takeoffTime != null && takeoffTime.compareTo(getStartDateByTrip(trip)) > 0 && takeoffTime.compareTo(getEndDateByTrip(trip)) < 0){
                    Object pk = trip.getPkValue();
                    result.put(pk, pk);
                }
            }
        }

        // This date matcher writes no log line.
        return result;
    }

}
