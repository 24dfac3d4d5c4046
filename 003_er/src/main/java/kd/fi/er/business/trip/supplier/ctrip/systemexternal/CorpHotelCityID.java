/*
 * Exposes a deprecated city ID lookup that returns a new empty map on every call.
 */
package kd.fi.er.business.trip.supplier.ctrip.systemexternal;

import java.util.HashMap;

public class CorpHotelCityID {
    @Deprecated
    public static HashMap<String, String> getCityIDMap() {
        return new HashMap<>();
    }
}
