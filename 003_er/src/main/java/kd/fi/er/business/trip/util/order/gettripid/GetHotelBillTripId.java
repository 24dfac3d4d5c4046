/*
 * Finds the candidate trips for a hotel order in two ways. For city, only the trip's arrival city
 * is compared with the order's cityname. For date, the check-in day must fall between the trip's
 * start and end days, inclusive. Both results map trip primary key to itself and are combined in
 * the base class, which reads the traveler from its default field.
 */
package kd.fi.er.business.trip.util.order.gettripid;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GetHotelBillTripId extends GetOrderBillTripId {

    private static final Log logger = LogFactory.getLog(GetHotelBillTripId.class);

    @Override
    protected Object matchCity(DynamicObject bizBill, DynamicObjectCollection tripColl) {

        if (tripColl == null || tripColl.size() == 0){
            return null;
        }

        Object pk = null;

        Map<Object, Object> result = new HashMap<>();

        // A hotel stay is tied to where the trip goes, so departure cities are never compared
        // here.
        String cityName = bizBill.getString("cityname");
        for (DynamicObject trip : tripColl) {
            if (cityName != null && cityName.equals(getToCityByTrip(trip))) {
                pk = trip.getPkValue();
                result.put(pk, pk);
            }
        }

        // The success or failure word is loaded through ResManager, so it comes out in the user's
        // language.
        logger.info(String.format("酒店订单[oabillnum=%s, cityname=%s], 匹配城市[%s]", bizBill.getString("oabillnum"), cityName, pk == null?ResManager.loadKDString("失败","GetHotelBillTripId_0", "fi-er-business", new Object[0]):ResManager.loadKDString("成功","GetHotelBillTripId_1", "fi-er-business", new Object[0])));

        return result;
    }

    @Override
    protected Object matchDate(DynamicObject bizBill, DynamicObjectCollection tripColl) {

        if (tripColl == null || tripColl.size() == 0){
            return null;
        }

        Object pk = null;

        Map<Object, Object> result = new HashMap<>();

        Date dcheckinDate = bizBill.getDate("checkindate");
        // The check-in date is cut down to a day string, so check-in at any hour on a trip's start
        // day still compares equal to that start day.
        String checkinDate = dcheckinDate != null ? date2Str(dcheckinDate) : null;

        for (DynamicObject trip : tripColl) {
            String startDate = getStartDateByTrip(trip);
            String endDate = getEndDateByTrip(trip);
            // Both ends of the range are inclusive. A trip with no start day or no end day is left
            // out.
            if(checkinDate != null && checkinDate.length() > 0
            		&& startDate != null && startDate.length() > 0 
            		&& checkinDate.compareTo(startDate) >= 0
            		&& endDate != null && endDate.length() > 0 
            		&& checkinDate.compareTo(endDate) <= 0){
                pk = trip.getPkValue();
                result.put(pk, pk);
                continue;
            }
            // Written once for each trip that does not match, before the summary line.
            logger.info(String.format("商旅集成,匹配行程tripid,酒店订单[oabillnum=%s, checkindate=%s, startDate=%s, endDate=%s], 匹配日期[%s]", bizBill.getString("oabillnum"), checkinDate, startDate, endDate, "失败"));
        }

        logger.info(String.format("商旅集成,匹配行程tripid,酒店订单[oabillnum=%s, checkindate=%s], 匹配日期[%s]", bizBill.getString("oabillnum"), checkinDate, pk == null ? "失败" : "成功"));

        return result;
    }
}
