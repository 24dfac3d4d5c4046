package kd.fi.er.ext.formplugin.budget;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** An expense row's budget balance, queried in the outside budget system through the integration service. */
class BillShowBudgetEASTest {

    @Test
    void aChosenExpenseItemShowsItsBudgetsBalance() throws Throwable {
        // Only rows 1 and 2 get an item, so row 0 is not asserted. The balance is compared as the
        // plugin's text: ￥, a space, then one decimal.
        JSONObject out = run(BillShowBudgetEAS.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/budget/isc-budgets.json", "set:expenseentryentity.expenseitem[1]=3001",
                "set:expenseentryentity.expenseitem[2]=3002");
        // travel: 500 less 100 used; entertainment: 150 less 120 used
        assertEquals("￥ 400.0", at(out, "$.model.expenseentryentity[1].budgetamount"));
        assertEquals("￥ 30.0", at(out, "$.model.expenseentryentity[2].budgetamount"));
    }
}
