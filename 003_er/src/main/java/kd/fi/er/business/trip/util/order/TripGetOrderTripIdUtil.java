/*
 * Picks the trip matcher that fits the order bill's entity type and returns the primary key of the
 * matched trip, or null when the entity name is not one of the four it knows.
 */
package kd.fi.er.business.trip.util.order;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.er.business.trip.util.order.gettripid.GetCarBillTripId;
import kd.fi.er.business.trip.util.order.gettripid.GetHotelBillTripId;
import kd.fi.er.business.trip.util.order.gettripid.GetPlaneBillTripId;
import kd.fi.er.business.trip.util.order.gettripid.GetTrainBillTripId;

public class TripGetOrderTripIdUtil {

    /**
     * Entity names are compared without regard to case, so "ER_PLANEBILL" also goes to the plane
     * matcher. Each call builds a new matcher, since matchers keep no state between calls.
     */
    public static Object getOrderTripId(String entityName, DynamicObject orderBill, DynamicObjectCollection tripColl) {
        if ("er_planebill".equalsIgnoreCase(entityName)) {
            return new GetPlaneBillTripId().match(orderBill, tripColl);

        } else if ("er_hotelbill".equalsIgnoreCase(entityName)) {
            return new GetHotelBillTripId().match(orderBill, tripColl);

        } else if ("er_vehiclebill".equalsIgnoreCase(entityName)) {
            return new GetCarBillTripId().match(orderBill, tripColl);

        } else if ("er_trainbill".equalsIgnoreCase(entityName)) {
            return new GetTrainBillTripId().match(orderBill, tripColl);

        } else {
            // Unknown entity types give null, the same value match returns when the trip list is
            // null or empty.
            return null;
        }
    }
}
