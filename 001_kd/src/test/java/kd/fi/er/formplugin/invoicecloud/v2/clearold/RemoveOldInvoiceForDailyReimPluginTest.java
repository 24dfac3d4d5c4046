package kd.fi.er.formplugin.invoicecloud.v2.clearold;

import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** A saved reimbursement with invoices of the old version gives them back to the invoice service and drops them. */
class RemoveOldInvoiceForDailyReimPluginTest {

    @Test
    void theOldInvoicesAreFreedAndTheirExpenseRowDeleted() throws Throwable {
        // Answering Yes to the confirmation is what frees the old invoices and removes them.
        JSONObject out = run(RemoveOldInvoiceForDailyReimPlugin.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/invoicecloud/remove-old.json", "confirm:removeOldInvoice=Yes");
        assertEquals(List.of(), JSONPath.eval(out, "$.model.invoiceentry"));
        // Only the row of 30 stays; the expense row of the old invoices goes with them.
        assertEquals(Arrays.asList(30), JSONPath.eval(out, "$.model.expenseentryentity.expenseamount"));
        // S1 and S2 were this bill's; S3 is another bill's and stays with it
        assertEquals(Arrays.asList(1, 1, 30), JSONPath.eval(out, "$.outside.held.invoicecloud.invoices.invoiceStatus"));
    }
}
