/*
 * Runs the grid-style trip reimbursement plugin over one input and checks row defaults and derived
 * fields. One test adds a row and sets travelers and an amount. One clears the travelers and
 * expects them back. One adds a second trip with a dated row.
 */
package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The trip reimbursement entered as a grid of expense rows under the trip (TripReimburseBillEditNew). */
class TripReimburseGridTest {

    @Test
    void aNewRowTakesTheApplierAsTravelerTheTravelersAreCountedAndAmountsKeepTheCurrencyPrecision() throws Throwable {
        // addrow:entryentity creates row 1 under the first trip, so the amount set at index 1
        // lands on the new row.
        JSONObject out = run("kd.fi.er.formplugin.web.TripReimburseBillEditNew", "er_tripreimbill_grid",
                "src/test/resources/trip/tripreim-grid.json", "addrow:entryentity",
                "set:entryentity.trip2travelers[0]=[21,22]", "set:entryentity.orientryamount[1]=1234.567");
        String row = "$.model.tripentry[0].entryentity[1].";
        // The new row's traveler defaults to the applier, id 21 in the input, so its count is 1.
        assertEquals("21", at(out, row + "trip2travelers[0].fbasedataid.id"));
        assertEquals("1", at(out, row + "trip2travelerscount"));
        // The amount is cut to the currency's two decimals: 1234.567 becomes 1234.57.
        assertEquals("1234.57", at(out, row + "orientryamount"));
        // Row 0 counts the two travelers set on it, 21 and 22.
        assertEquals("2", at(out, "$.model.tripentry[0].entryentity[0].trip2travelerscount"));
        assertEquals(Boolean.TRUE, at(out, "$.view.controls.airportconstructionfee.visible"));
    }

    @Test
    void clearedTravelersAreRestored() throws Throwable {
        // Two travelers are set and then cleared; the expected result is the earlier pair, not an
        // empty list.
        JSONObject out = run("kd.fi.er.formplugin.web.TripReimburseBillEditNew", "er_tripreimbill_grid",
                "src/test/resources/trip/tripreim-grid.json", "set:entryentity.trip2travelers[0]=[21,22]",
                "set:entryentity.trip2travelers[0]=[]");
        String row = "$.model.tripentry[0].entryentity[0].";
        // Index 1 still holds 22, so both travelers came back in the order they were set.
        assertEquals("22", at(out, row + "trip2travelers[1].fbasedataid.id"));
        assertEquals("2", at(out, row + "trip2travelerscount"));
    }

    @Test
    void aRowUnderTheSecondTripGetsItsOwnDayCountAndCurrency() throws Throwable {
        // addrow:tripentry makes a second trip current, so the new expense row and its dates go
        // under trip 1.
        JSONObject out = run("kd.fi.er.formplugin.web.TripReimburseBillEditNew", "er_tripreimbill_grid",
                "src/test/resources/trip/tripreim-grid.json", "addrow:tripentry", "addrow:entryentity",
                "set:entryentity.trip2startdate[0]=2024-06-12", "set:entryentity.trip2enddate[0]=2024-06-14");
        // Both ends of the range count: 14 - 12 + 1 = 3 days.
        assertEquals("3", at(out, "$.model.tripentry[1].entryentity[0].daycount"));
        assertEquals("1", at(out, "$.model.tripentry[1].entryentity[0].entrycurrency.id"));
        // The first trip's row never got dates, so its day count stays null.
        assertNull(at(out, "$.model.tripentry[0].entryentity[0].daycount"));
    }
}
