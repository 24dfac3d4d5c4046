/*
 * Runs two loan bill plugins on the same loan input. The expense row plugin caps the approved
 * amount and recomputes the balances; the advance plugin sets isadvance on save from the payee
 * rows.
 */
package kd.fi.er.formplugin.daily;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The daily loan bill form: balances follow the approved amount; advance flag from the payee kinds. */
class DailyLoanBillTest {

    private static final String LOAN = "src/test/resources/daily/loan.json";

    @Test
    void theBalancesFollowTheApprovedAmountWhichCannotPassTheLoanAmount() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ExpenseEntryPlugin", "er_dailyloanbill", LOAN,
                "set:expenseentryentity.expeapproveamount[0]=80");
        // At an approved 80 the original-currency balance is 80 and the local one is 560, a rate
        // of 7. At 120 the approved amount is cut to the loan amount of 100, which gives 100 and
        // 700.
        assertEquals("560", at(out, "$.model.expenseentryentity[0].expebalanceamount"));
        assertEquals("80", at(out, "$.model.expenseentryentity[0].orgiexpebalanceamount"));
        // Each run starts again from the input file, so the second set does not build on the
        // first.
        out = run("kd.fi.er.formplugin.daily.web.ExpenseEntryPlugin", "er_dailyloanbill", LOAN,
                "set:expenseentryentity.expeapproveamount[0]=120");
        assertEquals("100", at(out, "$.model.expenseentryentity[0].expeapproveamount"));
        assertEquals("700", at(out, "$.model.expenseentryentity[0].expebalanceamount"));
        assertEquals("100", at(out, "$.model.expenseentryentity[0].orgiexpebalanceamount"));
    }

    @Test
    void aSupplierPayeeMakesTheLoanAnAdvanceOnSave() throws Throwable {
        String plugin = "kd.fi.er.formplugin.daily.web.loan.LoanBiillAdvancePlugin";
        assertEquals(true, run(plugin, "er_dailyloanbill", LOAN, "op:save").getJSONObject("model").get("isadvance"));
        // Deleting the second payee row before saving clears the flag, which makes that row the
        // supplier payee of the test's name.
        assertEquals(false, run(plugin, "er_dailyloanbill", LOAN, "delrow:accountentry[1]", "op:save")
                .getJSONObject("model").get("isadvance"));
    }
}
