/*
 * Finds the candidate trips for a vehicle order in two ways, by city and by use date. Each result
 * is a map from trip primary key to itself, which the base class combines with its traveler
 * matches. The traveler is read from the "passeger" field.
 */
package kd.fi.er.business.trip.util.order.gettripid;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GetCarBillTripId extends GetOrderBillTripId {

    private static final Log logger = LogFactory.getLog(GetCarBillTripId.class);

    @Override
    protected Object matchCity(DynamicObject bizBill, DynamicObjectCollection tripColl) {

        if (tripColl == null || tripColl.size() == 0){
            return null;
        }

        Object pk = null;

        Map<Object, Object> result = new HashMap<>();

        // The order has one city. It is checked first against each trip's departure city name and
        // then against the arrival city name.
        String cityName = bizBill.getString("cityname");

        for (DynamicObject trip : tripColl) {
            // If the departure city matches, the pk goes in the map. Otherwise the arrival city is
            // tried, so a trip that matches either one appears once.
            if (cityName != null && cityName.equals(getFromCityByTrip(trip))) {
                pk = trip.getPkValue();
                result.put(pk, pk);
            } else {
                // 备选
                if (cityName != null && cityName.equals(getToCityByTrip(trip))) {
                    pk = trip.getPkValue();
                    result.put(pk, pk);
                }
            }
        }

        // The last matched key is kept in pk only so that this log line can report success or
        // failure.
        logger.info(String.format("商旅集成,匹配行程tripid,用车订单[oabillnum=%s, cityname=%s], 匹配城市[%s]", bizBill.getString("oabillnum"), cityName, pk == null?"失败":"成功"));

        return result;
    }

    @Override
    protected Object matchDate(DynamicObject bizBill, DynamicObjectCollection tripColl) {

        if (tripColl == null || tripColl.size() == 0){
            return null;
        }

        Object pk = null;

        Map<Object, Object> result = new HashMap<>();

        // 用车日期取自字段 usetime
        Date happendate = bizBill.getDate("usetime");

        // The use time is cut down to a yyyy-MM-dd string. Lexical comparison then orders values
        // by calendar day and ignores the time of day.
        String useCarDate = happendate != null ? date2Str(happendate) : null;

        for (DynamicObject trip : tripColl) {

            String startDate = getStartDateByTrip(trip);
            String endDate = getEndDateByTrip(trip);

            // The range is inclusive: with trip days 3 to 7, use days 3, 5 and 7 all match. A trip
            // with no start day or no end day never matches.
            if (useCarDate != null && useCarDate.length() > 0
                    && startDate != null && startDate.length() > 0
                    && useCarDate.compareTo(startDate) >= 0
                    && endDate != null && endDate.length() > 0
                    && useCarDate.compareTo(endDate) <= 0) {

                pk = trip.getPkValue();
                result.put(pk, pk);
                continue;
            }

            // Written once for each trip that does not match, before the summary line below.
            logger.info(String.format("商旅集成,匹配行程tripid,用车订单[ordernum=%s, useCarDate=%s, startDate=%s, endDate=%s], 匹配日期[%s]", bizBill.getString("ordernum"), useCarDate, startDate, endDate, "失败"));

        }

        logger.info(String.format("商旅集成,匹配行程tripid,用车订单[ordernum=%s, useCarDate=%s], 匹配日期[%s]", bizBill.getString("ordernum"), useCarDate, pk == null ? "失败" : "成功"));

        return result;
    }

    @Override
    protected String getTravelerPropName() {
        // Overrides the base traveler field, so the traveler comes from "passeger".
        return "passeger";
    }
}
