package kd.fi.er.formplugin.budget;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The budget display of a bill; the budget application (EPM) is not here, so it answers no budget. */
class BillShowBudgetTest {

    @Test
    void withoutABudgetServiceTheBudgetFieldsStayHiddenAndAreNotQueried() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.budget.BillShowBudget", "er_dailyreimbursebill",
                "src/test/resources/daily/reimburse-new.json", "set:company=10");
        for (String control : new String[] {"viewbudget", "budgetamount", "budgetmsg", "flex_budget",
                "lab_budgetbalance", "entrybudgetamount", "entrybudgetmsg"}) {
            assertEquals(false, at(out, "$.view.controls." + control + ".visible"), control);
        }
        assertEquals("false", at(out, "$.view.pageCache.isQueryBudgetFlag"));
        assertEquals(false, at(out, "$.model.isquerybudget"));
    }
}
