/*
 * Pushes trip request bills to trip reimbursement bills through two convert plugins, both reading
 * the same input file through push. The default plugin's test checks each trip's expense rows,
 * their order, default flags, sequence numbers, day counts and travelers. The loan plugin's test
 * checks only that the applier becomes the traveler of each trip.
 */
package kd.fi.er.formplugin.botp;

import static kd.fi.er.formplugin.FormRun.at;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** Trip request bills pushed to trip reimbursement bills (botp.tripbill). */
class TripReqToTripReimburseConvertTest {

    private static final String INPUT = "src/test/resources/botp/tripreq-push.json";

    /**
     * push fails the test unless the launcher reports success, and it prints the whole output as
     * the failure message; it does not check for errors the way FormRun.run does.
     */
    private static JSONObject push(String plugin) throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(plugin, "er_tripreimbursebill", INPUT));
        assertEquals(Boolean.TRUE, out.get("success"), out::toJSONString);
        return out;
    }

    @Test
    void eachTripGetsTheDefaultItemsAfterTheItemsOfItsVehiclesAndKeepsItsTravelers() throws Throwable {
        JSONObject out = push("kd.fi.er.formplugin.botp.tripbill.TripreqbillDefaultConverPlugin");
        String trip = "$.targets[0].tripentry";
        // the last vehicle's item first; the item of the trip's own vehicle is the default row
        assertEquals(JSON.parse("[501,503,504]"), JSONPath.eval(out, trip + "[0].entryentity.expenseitem_id"));
        assertEquals(JSON.parse("[501,502,503,504]"), JSONPath.eval(out, trip + "[1].entryentity.expenseitem_id"));
        assertEquals(Boolean.TRUE, JSONPath.eval(out, trip + "[0].entryentity[0].isdefault"));
        assertEquals(Boolean.TRUE, JSONPath.eval(out, trip + "[1].entryentity[1].isdefault"));
        // seq runs 1 to 4 with no gap after the vehicles' items are put ahead of the defaults.
        assertEquals(JSON.parse("[1,2,3,4]"), JSONPath.eval(out, trip + "[1].entryentity.seq"));
        // nights between the dates; a subsidy item adds the day the company's parameter adds
        assertEquals("2", at(out, trip + "[0].entryentity[1].caldaycount"));
        // Following the comment above, the second row's 2 is the nights between the dates, and the
        // subsidy row's 3 is those 2 nights plus the day added by the parameter.
        assertEquals("3", at(out, trip + "[0].entryentity[2].caldaycount"));
        assertEquals(JSON.parse("[12]"), JSONPath.eval(out, trip + "[0].travelers.fbasedataid_id"));
        // A trip with no travelers gets an empty list rather than no list, while the bill-level
        // istravelers flag is still set.
        assertEquals(JSON.parse("[]"), JSONPath.eval(out, trip + "[1].travelers"));
        assertEquals(Boolean.TRUE, JSONPath.eval(out, "$.targets[0].istravelers"));
    }

    @Test
    void aTripLoanMakesTheApplierTheTravelerOfEveryTrip() throws Throwable {
        JSONObject out = push("kd.fi.er.formplugin.botp.tripbill.TripReqLoanToTirpReimburseConvertPlugin");
        // The path spans both trips' traveler lists, so [11,11] means the single traveler 11 on
        // each trip, unlike the 12 that the default plugin keeps on the first trip.
        assertEquals(JSON.parse("[11,11]"), JSONPath.eval(out, "$.targets[0].tripentry.travelers.fbasedataid_id"));
    }
}
