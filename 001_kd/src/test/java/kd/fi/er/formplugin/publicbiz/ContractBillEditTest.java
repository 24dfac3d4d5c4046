/*
 * Checks the contract change bill: which deletions are refused and how the unpaid amounts are
 * recomputed afterwards. It also checks how change types B and C reshape the expense rows. Each
 * run starts from the same fixture, so the second run in the first test does not see the deletions
 * of the first run.
 */
package kd.fi.er.formplugin.publicbiz;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The contract bill form (ContractBillEdit) on a contract change bill. */
class ContractBillEditTest {

    private static final String PLUGIN = "kd.fi.er.formplugin.publicbiz.bill.contract.ContractBillEdit";
    /**
     * The input path is relative to the module root.
     */
    private static final String INPUT = "src/test/resources/publicbiz/contract.json";

    @Test
    void anAdjustmentDropsTheManualRowsAndTheUnpaidAmountsFollowTheRemainingRows() throws Throwable {
        // Three deletions are tried: one is on a linked expense row and two are on party rows, and
        // all three end up refused.
        JSONObject out = run(PLUGIN, "er_contractbill", INPUT, "delrow:expenseentryentity[0]",
                "delrow:contractpartyentry[1]", "delrow:contractpartyentry[2]",
                "set:expenseentryentity.currexpenseamount[1]=150");
        // With row 1 set to 150, its unpaid amount follows to 150.
        assertEquals("150", at(out, "$.model.expenseentryentity[1].expnotpayamount"));
        assertEquals("150", at(out, "$.model.orinotpayamount"));
        assertEquals("150", at(out, "$.model.oricanloanamount"));
        // The local unpaid total of 1050 is 150 at a rate of 7.
        assertEquals("1050", at(out, "$.model.notpayamount"));
        // a linked row and the parties A and B stay
        assertEquals(JSON.parse("[\"0\",\"1\"]"), JSONPath.eval(out, "$.model.contractpartyentry.signcontract"));
        // One tip is shown for the refused linked row and one for the refused party rows, in that
        // order.
        assertEquals(JSON.parse("[{\"type\":\"tip\",\"text\":\"关联生成的分录行不允许删除。\"},"
                + "{\"type\":\"tip\",\"text\":\"不能删除甲方/乙方。\"}]"), JSONPath.eval(out, "$.view.messages"));

        // This is a fresh run with change type B and no deletions.
        out = run(PLUGIN, "er_contractbill", INPUT, "set:changetype=\"B\"");
        // Only the row with itemfrom "1" survives, so the unpaid amounts shrink to its 100, which
        // is 700 in local currency.
        assertEquals(JSON.parse("[\"1\"]"), JSONPath.eval(out, "$.model.expenseentryentity.itemfrom"));
        assertEquals("100", at(out, "$.model.orinotpayamount"));
        assertEquals("700", at(out, "$.model.notpayamount"));
    }

    @Test
    void closingTheContractLocksEveryExpenseRowAndKeepsThem() throws Throwable {
        // Change type C keeps all three rows, unlike B.
        JSONObject out = run(PLUGIN, "er_contractbill", INPUT, "set:changetype=\"C\"");
        assertEquals(JSON.parse("[\"1\",\"0\",\"0\"]"), JSONPath.eval(out, "$.model.expenseentryentity.itemfrom"));
        // The expense amount is disabled on every row, with the row index carried in each key.
        assertEquals(JSON.parse("{\"enable[0]\":false,\"enable[1]\":false,\"enable[2]\":false}"),
                JSONPath.eval(out, "$.view.controls.expenseamount"));
    }
}
