/*
 * Fills in an expense item and an amount on the mobile row page, saves it, and checks that the
 * page closes and the row lands in the parent bill.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The mobile page that adds an expense row to the reimbursement that opened it. */
class ErDailyReimburseExpenseAddEditTest {

    @Test
    void theSavedRowIsAddedToTheParentBill() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.reimburse.ErDailyReimburseExpenseAddEdit",
                "er_dailyreimbursebill", "src/test/resources/daily/mobile-expense-add.json",
                "set:expenseentryentity.expenseitem[0]=2002", "set:expenseentryentity.expenseamount[0]=106.0",
                "click:btn_save");
        // $.view is the row page and $.parent is the reimbursement that opened it. After btn_save
        // the page is closed and the parent has three rows, with the new one last at index 2.
        assertEquals(true, at(out, "$.view.closed"));
        assertEquals("3", at(out, "$.parent.model.expenseentryentity.size()"));
        assertEquals("106", at(out, "$.parent.model.expenseentryentity[2].expenseamount"));
        // The cost company 华东公司 is not among the set steps, so the plugin fills it in on the new
        // row.
        assertEquals("华东公司", at(out, "$.parent.model.expenseentryentity[2].entrycostcompany.name"));
    }
}
