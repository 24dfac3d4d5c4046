/*
 * Checks two push conversions: a contract becoming a public reimbursement with write-off rows for
 * its paid prepayment and loan balances, and a public reimbursement becoming payment applications
 * that ask only for what is still owed.
 */
package kd.fi.er.formplugin.publicbiz;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** Pushes of the public business: a contract to a public reimbursement, a public reimbursement to a payment application. */
class PublicBizPushTest {

    @Test
    void theContractsPaidPrepaymentAndLoanBalancesAreWrittenOff() throws Throwable {
        // The plugin runs against the target form id, and the pushed bills appear under targets.
        JSONObject out = run("kd.fi.er.formplugin.publicbiz.botp.push.ProjOrContToPubReimBotpPlugin",
                "er_publicreimbursebill", "src/test/resources/publicbiz/contract-pubreim-push.json");
        // The write-off rows are taken from the first target bill.
        String rows = "$.targets[0].writeoffmoney";
        assertEquals(JSON.parse("[\"YF-8201\",\"JK-8301\"]"), JSONPath.eval(out, rows + ".loanbillnov1"));
        // Each written-off bill contributes its own balance: 300 from the prepayment and 150 from
        // the loan.
        assertEquals(JSON.parse("[300,150]"), JSONPath.eval(out, rows + ".accloanamount"));
        // the prepayment row of the second contract row has no balance left
        assertEquals("8111", at(out, rows + "[0].srcofsrcentryid"));
        // Each write-off row keeps a link back to the source entry it came from.
        assertEquals("8311", at(out, rows + "[1].writeoffmoney_lk[0].writeoffmoney_lk_sid"));
    }

    @Test
    void thePaymentApplicationAsksForWhatIsNotYetBuilt() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.publicbiz.botp.push.PubReimToApplypayBotpPlugin", "er_applypaybill",
                "src/test/resources/publicbiz/pubreim-applypay-push.json");
        // The original receive amounts are 600 and 200.
        assertEquals(JSON.parse("[600,200]"), JSONPath.eval(out, "$.targets[0].accountentry.orireceiveamount"));
        // The local unpaid amounts are 600 and 1420, which points to a rate of 1 on the first row
        // and 7.1 on the second.
        assertEquals(JSON.parse("[600,1420]"), JSONPath.eval(out, "$.targets[0].accountentry.accnotpayamount"));
        // The second application asks for 0.
        assertEquals("0", at(out, "$.targets[1].accountentry[0].receiveamount"));
    }
}
