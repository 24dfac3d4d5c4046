/*
 * Loads the corp account fixture and checks the DIDI service settings map, including its two
 * reserved fields.
 */
package kd.fi.er.business.trip.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;

/** A travel supplier's service settings, as its tasks read them before they call it. */
class TripCommonUtilTest {

    @Test
    void theServiceInfoHoldsTheSuppliersKeysAndReservedFields() throws Throwable {
        // load fills the store from the fixture without running any task.
        Launcher.load("src/test/resources/trip/corp-account.json");
        // The supplier is chosen by its code.
        Map<String, String> didi = TripCommonUtil.getTripServiceInfo("DIDI");
        assertEquals("didi-client", didi.get("appkey"));
        assertEquals("didi-secret", didi.get("appsecurity"));
        assertEquals("13800000099", didi.get("reservedfield1"));
        assertEquals("didi-sign-key", didi.get("reservedfield2"));
    }
}
