/*
 * Checks one flow of the payment application form: the received amount of row 1 is set before the
 * approved amount, so the approved value of 80 meets a cap of 50. The check then looks at how the
 * row's local amounts and the bill totals follow.
 */
package kd.fi.er.formplugin.publicbiz;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The payment application bill form (ApplyPayBillEdit). */
class ApplyPayBillEditTest {

    @Test
    void theApprovedAmountFollowsTheReceivedOneCannotPassItAndTheTotalsAreInLocalCurrency() throws Throwable {
        // The order of the two set actions matters: the cap must be in place before 80 is entered.
        JSONObject out = run("kd.fi.er.formplugin.publicbiz.bill.applypay.ApplyPayBillEdit", "er_applypaybill",
                "src/test/resources/publicbiz/applypay.json", "set:accountentry.orireceiveamount[1]=50",
                "set:accountentry.accapproveamount[1]=80");
        String row = "$.model.accountentry[1].";
        // 80 is cut back to the received 50.
        assertEquals("50", at(out, row + "accapproveamount"));
        // A local amount of 350 for an original of 50 implies a rate of 7 on this row.
        assertEquals("350", at(out, row + "accapprovecurramount"));
        assertEquals("50", at(out, row + "oriaccnotpayamount"));
        assertEquals("350", at(out, row + "accnotpayamount"));
        // The head total of 450 is the local sum of the rows, so the other rows add 100 to row 1's
        // 350.
        assertEquals("450", at(out, "$.model.approveamount"));
        assertEquals("450", at(out, "$.model.notpayamount"));
        assertEquals("450", at(out, "$.model.loanamount"));
    }
}
