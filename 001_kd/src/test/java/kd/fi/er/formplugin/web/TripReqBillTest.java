/*
 * Checks how the trip request bill plugin sums its trips. Closing the trip entry dialog for the
 * second trip updates header amounts, the single receipt row, the plan days and two total labels.
 * Setting the approved amount of a foreign-currency loan leaves the trip's original amount on the
 * receipt.
 */
package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The trip request bill form (web.TripReqBill). */
class TripReqBillTest {

    private static final String DIR = "src/test/resources/trip/";

    @Test
    void aLoanRequestSumsItsTripsIntoTheHeaderAndItsOnlyReceiptRow() throws Throwable {
        // isUpdate false with index 1 treats trip 1 as newly added, which is why only that trip
        // gets a creation time below.
        JSONObject out = run("kd.fi.er.formplugin.web.TripReqBill", "er_tripreqbill", DIR + "tripreq-loan.json",
                "close:er_tripentryedit={\"isUpdate\":false,\"currentTripEntryIndex\":1}");
        assertEquals("500", at(out, "$.model.amount"));
        // The trips request 500, of which 480 is approved. The approved 480, not the requested
        // 500, fills the encash, loan and receipt amounts.
        assertEquals("480", at(out, "$.model.approveamount"));
        assertEquals("480", at(out, "$.model.encashamount"));
        assertEquals("480", at(out, "$.model.loanamount"));
        String acc = "$.model.accountentry[0].";
        assertEquals("480", at(out, acc + "orireceiveamount"));
        assertEquals("480", at(out, acc + "receiveamount"));
        assertEquals("480", at(out, acc + "oriaccnotpayamount"));
        assertEquals("480", at(out, acc + "accnotpayamount"));
        // The 5 plan days come from the trip dates in the input.
        assertEquals("5", at(out, "$.model.plandays"));
        assertEquals("¥480.00", at(out, "$.view.controls.totaltripamtlabel.text"));
        assertEquals("¥480.00", at(out, "$.view.controls.totalencashamountlabel.text"));
        assertNull(at(out, "$.model.tripentry[0].entrycreatetime"));
        assertNotNull(at(out, "$.model.tripentry[1].entrycreatetime"));
    }

    @Test
    void aLoanInOneForeignCurrencyReceivesTheTripsOriginalAmount() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.web.TripReqBill", "er_tripreqbill", DIR + "tripreq-loan-usd.json",
                "set:approveamount=1050");
        // After the approved amount is set to 1050, the receipt still gets 150, the trip's
        // original amount, rather than a value worked out from 1050.
        assertEquals("150", at(out, "$.model.accountentry[0].orireceiveamount"));
    }
}
