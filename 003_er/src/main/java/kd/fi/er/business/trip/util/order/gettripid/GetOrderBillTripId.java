/*
 * Holds the shared steps for binding an order bill to one trip row. An empty trip list gives null,
 * and a single row is returned as it is. Otherwise the subclass supplies city and date candidate
 * maps, this class builds the traveler candidates itself, and getMatchedTripId picks one by
 * priority. If nothing is picked, the first row is used. Candidate maps store each trip pk as both
 * key and value, so a non-null get is a membership test. The getters below turn trip cities into
 * names and dates into yyyy-MM-dd strings for the subclasses.
 */
package kd.fi.er.business.trip.util.order.gettripid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 酒店订单，机票订单，火车票订单，用车订单
 * 反写行程tripid
 */
public abstract class GetOrderBillTripId {

    private static final Log logger = LogFactory.getLog(GetOrderBillTripId.class);

    @SuppressWarnings("unchecked")
    public Object match(DynamicObject orderBill, DynamicObjectCollection tripColl) {

        if (tripColl == null  || tripColl.size() == 0){
            logger.info("商旅集成,匹配行程tripid,出差申请单号行程分录为空,出差单号:" + orderBill.getString("oabillnum"));
            return null;
        }

        // 行程只有一行
        if (tripColl.size() == 1) {
            // With one trip, city, date and traveler are not checked at all, so the order binds to
            // that trip even if none of them fit.
            return tripColl.get(0).getPkValue();
        }

        // The cast is unchecked. The subclasses return either a HashMap or null.
        Map<Object, Object> locationTripMapping = (Map<Object, Object>) matchCity(orderBill, tripColl);

        Map<Object, Object> dateTripMapping = (Map<Object, Object>) matchDate(orderBill, tripColl);

        Map<Object, Object> userTripMapping = matchTraveler(orderBill, tripColl);

        Object pk = getMatchedTripId(locationTripMapping, dateTripMapping, userTripMapping);

        if(pk == null){
            // When no candidate survives, the first trip row is used, so a list of two or more
            // rows always yields a pk.
            pk = tripColl.get(0).getPkValue();
        }
        return pk;
    }

    /**
     * 出行人+地点+日期都匹配到一起的行程id, 地点不同匹配日期最匹配行程id,日期不同最匹配地点行程id
     */
    private Object getMatchedTripId(Map<Object, Object> locationTripMapping, Map<Object, Object> dateTripMapping, Map<Object, Object> userTripMapping) {

        // With traveler candidates present there are four slots: slot 0 holds traveler plus city
        // plus date, slot 1 traveler plus city, slot 2 traveler plus date, and slot 3 the first
        // traveler trip seen. For example, with traveler trips {A,B}, city {B} and date {B}, A
        // fills only slot 3 and B fills slot 0, so B is returned. Order follows HashMap iteration,
        // not trip row order.
        Object result = null;
        if(userTripMapping != null && userTripMapping.size() != 0){
            Object[] tripId = new Object[4];
            for(Map.Entry<Object, Object> entry : userTripMapping.entrySet()){
                if(tripId[0] != null){
                    break;
                }
                Object tempTripId = entry.getKey();
                if(tempTripId == null){
                    continue;
                }
                if(tripId[3] == null){
                    tripId[3] = tempTripId;
                }
                // Because of the continue statements, a trip that fills a higher slot is not
                // offered to a lower one in the same pass.
                if(tripId[0] == null && locationTripMapping != null && locationTripMapping.get(tempTripId) != null && dateTripMapping != null && dateTripMapping.get(tempTripId) != null){
                    tripId[0] = tempTripId;
                    continue;
                }
                if(tripId[1] == null && locationTripMapping != null && locationTripMapping.get(tempTripId) != null){
                    tripId[1] = tempTripId;
                    continue;
                }
                if(tripId[2] == null && dateTripMapping != null && dateTripMapping.get(tempTripId) != null){
                    tripId[2] = tempTripId;
                }
            }
            result = tripId[0] != null ? tripId[0] : (tripId[1] != null ? tripId[1] : (tripId[2] != null ? tripId[2] : tripId[3]));
        }else if(locationTripMapping != null && locationTripMapping.size() > 0){
            Object[] tripId = new Object[2];
            for(Map.Entry<Object, Object> entry : locationTripMapping.entrySet()){
                if(tripId[0] != null){
                    break;
                }
                Object tempTripId = entry.getKey();
                if(tempTripId == null){
                    continue;
                }
                if(tripId[1] == null){
                    tripId[1] = tempTripId;
                }
                if(tripId[0] == null && dateTripMapping != null && dateTripMapping.get(tempTripId) != null){
                    tripId[0] = tempTripId;
                }
            }
            result = tripId[0] != null ? tripId[0] : tripId[1];
        }else if(dateTripMapping != null && dateTripMapping.size() > 0){
            for(Map.Entry<Object, Object> entry : dateTripMapping.entrySet()){
                if(result != null){
                    return result;
                }
                result = entry.getKey();
            }
        }
        return result;
    }

    protected abstract Object matchCity(DynamicObject bizBill, DynamicObjectCollection tripColl);

    protected abstract Object matchDate(DynamicObject bizBill, DynamicObjectCollection tripColl);

    /**
     * The traveler value may be a DynamicObject (its pk is used), a Long, or a numeric String. Any
     * other type, or a String that does not parse, returns null, which turns off traveler
     * matching.
     */
    protected Map<Object, Object> matchTraveler(DynamicObject bizBill, DynamicObjectCollection tripColl){

        // 出行人字段  消费者
        Object user = bizBill.get(getTravelerPropName());

        if(user == null || tripColl == null || tripColl.size() == 0){
            return null;
        }

        // 使用人id
        Object userPkValue;
        if(user instanceof DynamicObject){
            userPkValue = ((DynamicObject)user).getPkValue();
        }else if(user instanceof Long){
            userPkValue = user;
        }else if(user instanceof String){
            try {
                userPkValue = Long.valueOf(user.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }else{
            return null;
        }

        Object pk = null;

        Map<Object, Object> result = new HashMap<>();

        // If no trip lists the user, the result is an empty map, which getMatchedTripId treats the
        // same as null.
        for (DynamicObject trip : tripColl) {
            if(isContainsTraver(userPkValue, trip)){
                pk = trip.getPkValue();
                result.put(pk, pk);
            }
        }

        logger.info(String.format("商旅集成,匹配行程tripid,订单[oabillnum=%s, 使用人=%s], 匹配使用人[%s]", bizBill.getString("oabillnum"), userPkValue, pk == null?"失败":"成功"));

        return result;
    }

    protected String getTravelerPropName(){
        return "sourcetravelerid";
    }

    /**
     * Returns true at the first traveler row whose fbasedataid_id, read as a long, equals
     * userPkValue under Object.equals.
     */
    private boolean isContainsTraver(Object userPkValue, DynamicObject trip) {
        DynamicObjectCollection travelers = trip.getDynamicObjectCollection("travelers");

        for(int i = 0; i < travelers.size(); i++){
            if(userPkValue.equals(travelers.get(i).getLong("fbasedataid_id"))){
                return true;
            }
        }

        return false;
    }

    protected String getFromCityByTrip(DynamicObject trip){
        // Returns the name of the referenced departure city, or null when no city reference is
        // set.
        return trip.get("from") == null ? null : trip.getString("from.name");
    }

    protected String getToCityByTrip(DynamicObject trip){
        return trip.get("to") == null ? null : trip.getString("to.name");
    }

    protected String getStartDateByTrip(DynamicObject trip){
        return trip.getDate("startdate") == null ? null : date2Str(trip.getDate("startdate"));
    }

    protected String getEndDateByTrip(DynamicObject trip){
        return trip.getDate("enddate") == null ? null : date2Str(trip.getDate("enddate"));
    }

    protected String date2Str(Date date){
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads. It formats in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
