/*
 * Checks the expense share plugins. Confirming a share splits the waiting row into shared rows,
 * with rounding left to the last row and each amount converted at the waiting row's rate. The rule
 * plugins set required fields, the new rule row's defaults, monthly rows and the item clearing
 * after a department change. One further test opens the share detail view of a reimbursement.
 */
package kd.fi.er.formplugin.share;

import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/**
 * Confirming an expense share bill splits the waiting row over the rule rows into shared rows; its rule sets what they
 * need, and a reimbursement shows its share detail.
 */
class ExpenseShareBillTest {

    private static final String PLUGIN = "kd.fi.er.formplugin.share.ExpenseShareBillEditPlugin";
    /**
     * The fixture directory is relative to the module root.
     */
    private static final String DIR = "src/test/resources/share/";

    @Test
    void anEvenShareGivesTheLastRuleRowWhatIsLeft() throws Throwable {
        JSONObject out = run(PLUGIN, "er_expensesharebill", DIR + "share-avg.json", "op:confirmshare");
        // 100 split three ways gives 33.33 twice, and the last row takes the remaining 33.34, so
        // the total stays exactly 100.
        assertEquals(JSON.parse("[33.33,33.33,33.34]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseamount"));
        assertEquals(JSON.parse("[33.33,33.33,33.34]"), JSONPath.eval(out, "$.model.expenseentryentity.currexpenseamount"));
        // Each shared row takes the cost department of its rule row.
        assertEquals(JSON.parse("[10,11,14]"), JSONPath.eval(out, "$.model.expenseentryentity.entrycostdept.id"));
        // Every shared row points back to waiting row 601.
        assertEquals(JSON.parse("[601,601,601]"), JSONPath.eval(out, "$.model.expenseentryentity.lkwaitentryid"));
    }

    @Test
    void aShareByAmountConvertsEachRowAtTheRateOfTheWaitingRow() throws Throwable {
        // a waiting row without a quote type multiplies by its rate of 2, like the shared rows' prices
        JSONObject out = run(PLUGIN, "er_expensesharebill", DIR + "share-amount.json", "op:confirmshare");
        // The rule rows give 60 and 40 of the original amount.
        assertEquals(JSON.parse("[60,40]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseamount"));
        // At a rate of 2, the local amounts are 120 and 80.
        assertEquals(JSON.parse("[120,80]"), JSONPath.eval(out, "$.model.expenseentryentity.currexpenseamount"));
        assertEquals(JSON.parse("[120,80]"), JSONPath.eval(out, "$.model.expenseentryentity.expeapprovecurramount"));
        assertEquals(JSON.parse("[120,80]"), JSONPath.eval(out, "$.model.expenseentryentity.curprice"));
    }

    @Test
    void theExpenseItemRuleMakesEachRuleRowsCompanyDepartmentAndItemRequired() throws Throwable {
        // Choosing the expense item rule changes only which fields are required.
        JSONObject out = run("kd.fi.er.formplugin.share.ExpenseShareRulePlugin", "er_expensesharebill",
                DIR + "share-avg.json", "set:sharerule=expenseitemrule");
        assertEquals(Boolean.TRUE, JSONPath.eval(out, "$.view.controls.entrycostcompany_orgrule.mustinput"));
        assertEquals(Boolean.TRUE, JSONPath.eval(out, "$.view.controls.entrycostdept_orgrule.mustinput"));
        assertEquals(Boolean.TRUE, JSONPath.eval(out, "$.view.controls.entryexpenseitem.mustinput"));
    }

    @Test
    void aNewRuleRowTakesTheSequenceIdAndCurrencyOfTheSelectedWaitingRow() throws Throwable {
        // The first new-row action has no waiting row selected and is refused. The second comes
        // after row 1 is selected.
        JSONObject out = run("kd.fi.er.formplugin.share.ExpenseShareRulePlugin", "er_expensesharebill",
                DIR + "share-rule.json", "op:newshareruleentry", "set:expenseentryentity_wait.description_wait[1]=会场",
                "select:expenseentryentity_wait=1", "op:newshareruleentry");
        // The refusal shows a tip.
        assertEquals("请选择一条费用明细。", JSONPath.eval(out, "$.view.messages[0].text"));
        // Only one rule row exists, and it takes the sequence 2, id 702 and currency 2 of the
        // second waiting row.
        assertEquals(JSON.parse("[2]"), JSONPath.eval(out, "$.model.expenseentryentity_rule.sharewaitseq_comrule"));
        assertEquals(JSON.parse("[702]"), JSONPath.eval(out, "$.model.expenseentryentity_rule.sharewaitid_comrule"));
        assertEquals(JSON.parse("[2]"), JSONPath.eval(out, "$.model.expenseentryentity_rule.sharecurrency_comrule.id"));
    }

    @Test
    void aMonthlyRuleGivesOneRowForEachMonthOfTheRange() throws Throwable {
        // The start and end dates fall inside the first and last of three months.
        JSONObject out = run("kd.fi.er.formplugin.share.CommonShareRulePlugin", "er_expensesharebill",
                DIR + "share-rule.json", "set:sharerule=monthrule", "set:sharerule_startdate=2024-01-15",
                "set:sharerule_enddate=2024-03-20");
        // There is one row per month, each dated on the month's last day, including a 29-day
        // February.
        assertEquals(JSON.parse("[\"2024-01-31 00:00:00\",\"2024-02-29 00:00:00\",\"2024-03-31 00:00:00\"]"),
                JSONPath.eval(out, "$.model.expenseentryentity_rule.entrymonth_monthrule"));
    }

    @Test
    void theShareDetailViewOfAReimbursementOpensInANewTab() throws Throwable {
        // This runs on a daily reimbursement fixture, not on a share bill.
        JSONObject out = run("kd.fi.er.formplugin.share.ExpenseBeforeShareEditPlugin", "er_dailyreimbursebill",
                "src/test/resources/daily/reimburse-new.json", "op:sharedetailview");
        assertEquals("er_sharedetailview", JSONPath.eval(out, "$.view.forms[0].formId"));
        // A close callback key is set so that the form can react when the detail view closes.
        assertEquals("sharedetailview", JSONPath.eval(out, "$.view.forms[0].closeCallBack"));
    }

    @Test
    void aNewRuleRowTakesTheItemOfTheWaitingRowSelected() throws Throwable {
        // The rule is set before the selection, and the row is added after it.
        JSONObject out = run("kd.fi.er.formplugin.share.ExpenseShareRulePlugin", "er_expensesharebill",
                DIR + "share-item.json", "set:sharerule=expenseitemrule", "select:expenseentryentity_wait=1",
                "addrow:expenseentryentity_rule");
        // The new rule row links to waiting row 7002.
        assertEquals(7002, JSONPath.eval(out, "$.model.expenseentryentity_rule[0].sharewaitid_comrule"));
        // It also copies that row's expense item, FY002.
        assertEquals("FY002", JSONPath.eval(out, "$.model.expenseentryentity_rule[0].entryexpenseitem.number"));
    }

    @Test
    void aRuleRowItemNotRelatedToTheNewDepartmentIsClearedThoughTheBillHasUpstreamItems() throws Throwable {
        // The department of rule row 0 changes to 11, which the item is not related to.
        JSONObject out = run("kd.fi.er.formplugin.share.ExpenseShareRulePlugin", "er_dailyreimbursebill",
                DIR + "reimburse-rule-item.json", "set:expenseentryentity_rule.entrycostdept_orgrule[0]=11");
        // The item is cleared even though the bill has items brought from upstream.
        assertEquals(null, JSONPath.eval(out, "$.model.expenseentryentity_rule[0].entryexpenseitem"));
    }
}
