/*
 * Checks the public reimbursement form: approved amounts written back between original and local
 * currency under either write-off type, and a payer change that drops the earlier payer's
 * prepayment write-offs.
 */
package kd.fi.er.formplugin.publicbiz;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The public reimbursement bill form (PublicReimBillEdit). */
class PublicReimBillEditTest {

    private static final String PLUGIN = "kd.fi.er.formplugin.publicbiz.bill.publicreim.PublicReimBillEdit";
    private static final String BILL = "er_publicreimbursebill";
    /**
     * The input path is relative to the module root.
     */
    private static final String INPUT = "src/test/resources/publicbiz/publicreim.json";

    @Test
    void approvedAmountsAreWrittenBackInTheOriginalCurrencyAndAPayerChangeDropsThePrepayments() throws Throwable {
        // The actions run in order: two approvals, then row 1's pay-now flag is turned off, then
        // the payer changes.
        JSONObject out = run(PLUGIN, BILL, INPUT, "set:expenseentryentity.expeapproveamount[0]=100",
                "set:expenseentryentity.expeapproveamount[1]=71", "set:accountentry.ispaynow[1]=false",
                "set:billpayerid=32");
        // direct quote: local = original * rate; indirect: original / rate
        assertEquals(JSON.parse("[100,71]"), JSONPath.eval(out, "$.model.expenseentryentity.wbamount"));
        // Row 0 is quoted directly, 100 × 7.1 = 710, and row 1 indirectly, 71 / 7.1 = 10.
        assertEquals(JSON.parse("[710,10]"), JSONPath.eval(out, "$.model.expenseentryentity.wbcuramount"));
        // Turning pay-now off on an account row sets the on-account flag.
        assertEquals(Boolean.TRUE, JSONPath.eval(out, "$.model.isonaccount"));
        // the prepayment balance of the payer the bill opened with, at its cost company
        assertEquals("¥ 500.50", at(out, "$.view.controls.lab_totalbillpayeramount.text"));
        // Only the loan write-off JK-1 remains after the payer change.
        assertEquals(JSON.parse("[\"JK-1\"]"), JSONPath.eval(out, "$.model.writeoffmoney.loanbillnov1"));
    }

    @Test
    void inLocalCurrencyWriteOffTheOriginalAmountIsWorkedBackFromTheLocalOne() throws Throwable {
        // Write-off type 2 is set first, so the local amounts entered afterwards drive the
        // original ones.
        JSONObject out = run(PLUGIN, BILL, INPUT, "set:writeofftype=\"2\"",
                "set:expenseentryentity.expeapprovecurramount[0]=710", "set:expenseentryentity.expeapprovecurramount[1]=10");
        assertEquals(JSON.parse("[710,10]"), JSONPath.eval(out, "$.model.expenseentryentity.wbcuramount"));
        // The same rates run in reverse: 710 / 7.1 = 100 and 10 × 7.1 = 71.
        assertEquals(JSON.parse("[100,71]"), JSONPath.eval(out, "$.model.expenseentryentity.wbamount"));
    }
}
