/*
 * Checks the prepayment form from two fixtures, a plain one and one that filters by supplier. The
 * tests cover the joined contract list, the account rows made for a loan amount, project type
 * resets, payer changes and the draw operations. Each run starts from its fixture again.
 */
package kd.fi.er.formplugin.publicbiz;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The prepayment bill form (PrePayBillEdit). */
class PrePayBillEditTest {

    private static final String PLUGIN = "kd.fi.er.formplugin.publicbiz.bill.prepay.PrePayBillEdit";
    /**
     * The fixture directory is relative to the module root.
     */
    private static final String DIR = "src/test/resources/publicbiz/";

    @Test
    void contractsAreListedOnceAnAmountGetsAnAccountRowAndAProjectTypeStartsAfresh() throws Throwable {
        // Row 1's contract becomes HT-3, and the head list joins the rows' contract numbers with
        // commas.
        JSONObject out = run(PLUGIN, "er_prepaybill", DIR + "prepay.json", "set:expenseentryentity.entrycontractno[1]=HT-3",
                "set:loanamount=60");
        assertEquals("HT-1,HT-3", at(out, "$.model.contractsconn"));
        // A loan amount of 60 yields exactly one account row.
        assertEquals(1, ((java.util.List<?>) JSONPath.eval(out, "$.model.accountentry")).size());
        // This is a fresh run: switching to the project type starts the bill afresh.
        out = run(PLUGIN, "er_prepaybill", DIR + "prepay.json", "set:detailtype=\"biztype_project\"");
        assertEquals(JSON.parse("[]"), JSONPath.eval(out, "$.model.expenseentryentity"));
        // The project type forces the currency flag on and locks it.
        assertEquals(Boolean.TRUE, JSONPath.eval(out, "$.model.iscurrency"));
        assertEquals(Boolean.FALSE, JSONPath.eval(out, "$.view.controls.iscurrency.enable"));
    }

    @Test
    void anotherPayerClearsTheRowsUnlessAnOtherTypeBillFiltersBySupplier() throws Throwable {
        // In the plain fixture, a new payer empties the expense rows.
        JSONObject out = run(PLUGIN, "er_prepaybill", DIR + "prepay.json", "set:billpayerid=32");
        assertEquals(JSON.parse("[]"), JSONPath.eval(out, "$.model.expenseentryentity"));
        // The supplier-filtered fixture keeps its rows, with amounts 10, 20 and 30, under the same
        // payer change.
        out = run(PLUGIN, "er_prepaybill", DIR + "prepay-bysupplier.json", "set:billpayerid=32");
        assertEquals(JSON.parse("[10,20,30]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseamount"));
    }

    @Test
    void aBillFilteredBySupplierDrawsOnlyOnceItsPayerIsChosen() throws Throwable {
        // The payer is cleared before the draw, so the draw meets an empty payer.
        JSONObject out = run(PLUGIN, "er_prepaybill", DIR + "prepay-bysupplier.json", "set:billpayerid=null",
                "op:draw_project");
        assertEquals("请先选择往来单位。", at(out, "$.view.messages[0].text"));
        // The operation is cancelled, not just warned about.
        assertEquals(Boolean.TRUE, JSONPath.eval(out, "$.view.operations[0].cancelled"));
        // With the fixture's payer in place, the contract draw succeeds.
        out = run(PLUGIN, "er_prepaybill", DIR + "prepay-bysupplier.json", "op:draw_contract");
        assertEquals(Boolean.TRUE, JSONPath.eval(out, "$.view.operations[0].result.success"));
    }
}
