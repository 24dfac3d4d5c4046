/*
 * Runs the two push conversions from the plane checking bills of one shared input and checks the
 * pushed targets with JSON paths over the output. Each test gives Launcher.run the conversion
 * class, the target entity and the input, then parses the text the run returns.
 */
package kd.fi.er.business.trip.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** Settled plane checking bills pushed to a checking pay bill and to a department expense list. */
class CheckingBillBOTPTest {

    private static final String INPUT = "src/test/resources/trip/plane-checking.json";

    @Test
    void aTicketAndItsServiceFeeBecomeTwoRowsARefundKeepsNoTax() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(PlaneCheckingBillBOTPCheckingPay.class.getName(),
                "er_checkingpaybill", INPUT));
        // A JSON path over the entry array yields one value per row, so the two-element list
        // checks both the order and the number of rows of the first target.
        assertEquals(JSON.parse("[\"TICKET\",\"SERVICE\"]"), JSONPath.eval(out, "$.targets[0].entryentity.serviceitem"));
        assertEquals(JSON.parse("[500,10.6]"), JSONPath.eval(out, "$.targets[0].entryentity.actentryamount"));
        assertEquals("TJP-01", JSONPath.eval(out, "$.targets[0].entryentity[0].ticketnum"));
        assertEquals(100000, JSONPath.eval(out, "$.targets[0].appliercompany.id"));
        // the refunded ticket: no tax, and no service row for a zero fee
        assertEquals(JSON.parse("[0]"), JSONPath.eval(out, "$.targets[1].entryentity.taxamount"));
    }

    @Test
    void theExpenseListGoesToTheHeadOfTheSettlingDepartment() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(CheckingBillBOTPCheckingExpList.class.getName(),
                "er_checking_exp_list", INPUT));
        assertEquals("2024-05-01 00:00:00", JSONPath.eval(out, "$.targets[0].period"));
        // The total equals 500 plus 10.6, the two row amounts of the pay bill test; it is read as
        // a double so the number type the parser picks doesn't matter.
        assertEquals(510.6, ((Number) JSONPath.eval(out, "$.targets[0].checkingtotalamount")).doubleValue());
        assertEquals(100002, JSONPath.eval(out, "$.targets[0].user[0].fbasedataid_id"));
    }
}
