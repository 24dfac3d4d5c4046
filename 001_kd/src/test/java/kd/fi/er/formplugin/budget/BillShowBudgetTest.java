/*
 * Runs the budget display plugin on a daily reimbursement twice: once with budgets for its expense
 * items, and once for a company that has none. The first test checks each row's balance text and
 * message. The second checks that the budget controls stay hidden and the query flags are off.
 */
package kd.fi.er.formplugin.budget;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The budget display of a bill, answered by the budget application from the budgets it holds. */
class BillShowBudgetTest {

    @Test
    void eachExpenseRowShowsTheBalanceOfItsItemsBudget() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.budget.BillShowBudget", "er_dailyreimbursebill",
                "src/test/resources/budget/budgets.json");
        // travel: 5000 less 1200 taken and 800 spent; entertainment: 1000 less 950 spent; office: no budget
        assertEquals("￥3000.00", at(out, "$.model.expenseentryentity[0].budgetamount"));
        // budgetmsg carries all four figures in the ￥ format with two decimals, while budgetamount
        // carries only the balance.
        assertEquals("预算数:￥5000.00 占用数:￥1200.00 执行数:￥800.00 可用预算余额:￥3000.00",
                at(out, "$.model.expenseentryentity[0].budgetmsg"));
        assertEquals("￥50.00", at(out, "$.model.expenseentryentity[1].budgetamount"));
        // A row whose item has no budget gets the text 无预算控制 in budgetamount instead of an amount.
        assertEquals("无预算控制", at(out, "$.model.expenseentryentity[2].budgetamount"));
    }

    @Test
    void withoutBudgetsOfTheCompanyTheBudgetFieldsStayHiddenAndAreNotQueried() throws Throwable {
        // The set step moves the new bill to company 10, which has no budgets according to the
        // test's name.
        JSONObject out = run("kd.fi.er.formplugin.budget.BillShowBudget", "er_dailyreimbursebill",
                "src/test/resources/daily/reimburse-new.json", "set:company=10");
        for (String control : new String[] {"viewbudget", "budgetamount", "budgetmsg", "flex_budget",
                "lab_budgetbalance", "entrybudgetamount", "entrybudgetmsg"}) {
            // A visible value of null fails here, so each control must be set to false explicitly;
            // the control key is passed as the failure message.
            assertEquals(false, at(out, "$.view.controls." + control + ".visible"), control);
        }
        // The flag sits in the page cache as the text false but on the model as a boolean, so one
        // assertion compares a string and the next a boolean.
        assertEquals("false", at(out, "$.view.pageCache.isQueryBudgetFlag"));
        assertEquals(false, at(out, "$.model.isquerybudget"));
    }
}
