/*
 * Runs the vehicle checking bill push and checks the two resulting public reimbursements: the
 * description, the expense row amounts, the supplier payee row and the header totals.
 */
package kd.fi.er.formplugin.botp;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** Settled vehicle checking bills pushed to public reimbursements (VehiclecheckingbillToReimBotpPlugin). */
class VehiclecheckingbillToReimBotpPluginTest {

    @Test
    void eachCheckingBillBecomesAReimbursementPayableToItsSupplier() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.botp.VehiclecheckingbillToReimBotpPlugin",
                "er_publicreimbursebill", "src/test/resources/botp/vehicle-pubreim.json");
        assertEquals("华东总公司3月用车费用报销。", at(out, "$.targets[0].description"));
        assertEquals("100", at(out, "$.targets[0].expenseentryentity[0].orientryamount"));
        // at turns numbers into plain text, so ids and amounts are compared as strings such as 701
        // and 106.
        assertEquals("701", at(out, "$.targets[0].accountentry[0].supplier"));
        assertEquals("106", at(out, "$.targets[0].accountentry[0].orireceiveamount"));
        // a bill of two expense rows gives two rows
        assertEquals("50", at(out, "$.targets[1].expenseentryentity[1].orientryamount"));
        // The second reimbursement's total of 265 is checked on the header, while only its second
        // expense row, holding 50, is read.
        assertEquals("265", at(out, "$.targets[1].reimburseamount"));
        assertEquals("100010", at(out, "$.targets[1].org_id"));
    }
}
