/*
 * Decides whether two dynamic objects match on a list of property pairs rather than ordering them:
 * it returns 0 when every comparable pair agrees and -1 at the first mismatch, never a positive
 * value.
 */
package kd.fi.er.business.trip.util;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class TripVerifyComparator implements Comparator<DynamicObject> {

    private String[][] abProps;

    public TripVerifyComparator(String[][] abProps) {
        this.abProps = abProps;
    }

    @Override
    public int compare(DynamicObject dynamicObjectA, DynamicObject dynamicObjectB) {
        for (String[] prop : abProps) {
            String propA = prop[0];
            // A one-name entry reads the same property from both objects; a two-name entry reads
            // prop[0] from A and prop[1] from B.
            String propB = prop.length == 1 ? prop[0] : prop[1];
            Object objectA = dynamicObjectA.get(propA);
            Object objectB = dynamicObjectB.get(propB);
            // A null on either side skips the pair, as do types other than the four handled below,
            // so they never cause a mismatch.
            if (objectA == null || objectB == null)
                continue;
            if (objectA instanceof String) {
                if (!objectA.equals(objectB)) {
                    return -1;
                }
            } else if (objectA instanceof DynamicObject && objectB instanceof DynamicObject) {
                if (!((DynamicObject) objectA).getPkValue().equals(((DynamicObject) objectB).getPkValue())) {
                        return -1;
                }
            } else if (objectA instanceof BigDecimal && objectB instanceof BigDecimal) {
                    // compareTo ignores scale, so 1.0 and 1.00 match.
                    if (!(((BigDecimal) objectA).compareTo((BigDecimal) objectB) == 0)) {
                            return -1;
                    }
            } else if (objectA instanceof Date && objectB instanceof Date) {
                if (!(((Date) objectA).compareTo((Date) objectB) == 0)) {
                        return -1;
                }
            }
        }
        return 0;
    }
}
