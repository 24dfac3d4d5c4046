/*
 * Drives two plugins of the trip reimbursement bill over the same input, which has two trips, each
 * with expense rows. Each run first makes the second trip current and then sets an expense field.
 * The asserts follow the amount from the row, to that trip's totals, to the untouched first trip
 * and the bill header.
 */
package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The trip reimbursement bill form: its trip rows and the expense rows under each trip row. */
class TripReimburseEntriesTest {

    private static final String BILL = "er_tripreimbursebill";
    /**
     * Both tests start from this input; the first trip's price total of 100 and the second trip's
     * other expense amounts come from it.
     */
    private static final String INPUT = "src/test/resources/trip/tripreim-entries.json";
    /** Makes the second trip row the current one, without changing it. */
    private static final String SECOND_TRIP = "set:tripentry.tripexchangerate[1]=1.0";

    @Test
    void anExpenseAmountUnderTheSecondTripUpdatesThatTripAndTheBillTotals() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.web.ErTripReimburseBillTripEntryFormPlugin", BILL, INPUT,
                SECOND_TRIP, "set:entryentity.orientryamount[1]=80");
        // The set action names only entryentity, so its row index counts within the current trip,
        // here the second one.
        String row = "$.model.tripentry[1].entryentity[1].";
        // With the second trip's exchange rate at 1.0, one original amount of 80 fills the
        // approved, converted and price fields with the same value.
        assertEquals("80", at(out, row + "orientryappamount"));
        assertEquals("80", at(out, row + "entryamount"));
        assertEquals("80", at(out, row + "entryappamount"));
        assertEquals("80", at(out, row + "price"));
        assertEquals("80", at(out, row + "curprice"));
        String trip = "$.model.tripentry[1].";
        // 130 is the new 80 plus the 50 of the trip's other expense rows. The bill's 230 below is
        // this 130 plus the first trip's 100.
        assertEquals("130", at(out, trip + "triporiamount"));
        assertEquals("130", at(out, trip + "tripappamount"));
        assertEquals("130", at(out, trip + "pricetotal"));
        assertEquals("130", at(out, trip + "tripappnottaxamount"));
        // The first trip still shows 100, so the change stays inside the row's own trip.
        assertEquals("100", at(out, "$.model.tripentry[0].pricetotal"));
        assertEquals("230", at(out, "$.model.amount"));
        assertEquals("230", at(out, "$.model.approveamount"));
        // The label shows the approved total formatted with the currency sign and two decimals.
        assertEquals("¥230.00", at(out, "$.view.controls.totaltripappamtlabel.text"));
    }

    @Test
    void theProjectCostShareMovesTheTripPriceTotalOfTheRowsOwnTrip() throws Throwable {
        // Approved amounts of 40 and 45 go on both expense rows of the second trip; the share
        // plugin carries each into its row's price.
        JSONObject out = run("kd.fi.er.formplugin.web.projectcostshare.ProjectCostShareForTripReimbursePlugin", BILL,
                INPUT, SECOND_TRIP, "set:entryentity.orientryappamount[1]=40", "set:entryentity.orientryappamount[0]=45");
        assertEquals("40", at(out, "$.model.tripentry[1].entryentity[1].price"));
        assertEquals("45", at(out, "$.model.tripentry[1].entryentity[0].price"));
        // The trip price total is the sum of its own rows, 40 + 45 = 85, while the first trip
        // keeps its 100.
        assertEquals("85", at(out, "$.model.tripentry[1].pricetotal"));
        assertEquals("100", at(out, "$.model.tripentry[0].pricetotal"));
    }
}
