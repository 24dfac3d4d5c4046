/*
 * Closes the importinvoice form on a daily reimbursement fixture with a reply whose state is "0"
 * and whose msg carries the data. Each test then reads the invoice entry, its item entry, the
 * expense rows and the invoiceandexpense rows from the model. The helper importing builds the run
 * arguments for the common case, with msg holding the text of invoices.json, and appends any
 * further actions. The service test instead passes serial numbers as msg and checks the outgoing
 * call recorded under $.outside.calls.
 */
package kd.fi.er.formplugin.invoicecloud;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/**
 * Invoices chosen on the invoice cloud's page close back into a daily reimbursement (the simulator setting: the
 * page returns the invoices themselves): invoice rows, item rows, expense rows merged by goods, type and rate.
 */
class ImportInvoiceForDailyReimTest {

    private static final String DIR = "src/test/resources/invoicecloud/";

    /**
     * Returns the argument array for FormRun.run: plugin class, form id, fixture and the close
     * action carrying the invoices, followed by the extra actions in more, in order.
     */
    private static String[] importing(String... more) throws Exception {
        JSONObject returned = new JSONObject();
        returned.put("state", "0");
        // The file is read as UTF-8 and stored in msg as text, so the invoice JSON travels as a
        // string nested inside the reply.
        returned.put("msg", new String(Files.readAllBytes(Paths.get(DIR + "invoices.json")), StandardCharsets.UTF_8));
        String[] args = {"kd.fi.er.formplugin.invoicecloud.v2.ImportInvoiceForDailyReimPCPlugin", "er_dailyreimbursebill",
                DIR + "daily-reim.json", "close:importinvoice=" + returned.toJSONString()};
        // copyOf pads the four fixed arguments with nulls up to the full length, and arraycopy
        // fills those slots from more; with no extras, the array is just the four arguments.
        String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return all;
    }

    @Test
    void returnedInvoicesBecomeInvoiceRowsAndMergedExpenseRows() throws Throwable {
        JSONObject out = run(importing());
        assertEquals(JSON.parse("[\"N001\",\"N002\",\"N003\"]"), JSONPath.eval(out, "$.model.invoiceentry.invoiceno"));
        assertEquals(JSON.parse("[113,56.5,53]"), JSONPath.eval(out, "$.model.invoiceentry.totalamount"));
        assertEquals(JSON.parse("[60,40,50,50]"), JSONPath.eval(out, "$.model.invoiceitementry.excludeamount"));
        // The first expense row merges N001 and N002, 113 + 56.5 = 169.5, while N003 stays alone
        // at 53.
        assertEquals("169.5", at(out, "$.model.expenseentryentity[0].expenseamount"));
        assertEquals("N001,N002", at(out, "$.model.expenseentryentity[0].invoiceno_entry"));
        assertEquals("53", at(out, "$.model.expenseentryentity[1].expenseamount"));
        assertEquals("1", at(out, "$.model.expenseentryentity[1].itemfrom"));
        // Each expense row's id equals the itementryid of an item row: row 0 matches item 0, and
        // row 1 matches item 3, the last item.
        Object rowIds = JSONPath.eval(out, "$.model.expenseentryentity.id");
        assertEquals(rowIds, JSON.parse(JSON.toJSONString(java.util.Arrays.asList(
                JSONPath.eval(out, "$.model.invoiceitementry[0].itementryid"),
                JSONPath.eval(out, "$.model.invoiceitementry[3].itementryid")))));
        assertEquals(3, ((java.util.List<?>) JSONPath.eval(out, "$.model.invoiceandexpense")).size());
    }

    @Test
    void invoicesAlreadyOnTheBillAreNotImportedAgain() throws Throwable {
        // once ends with the close action. Passing that action as the extra one closes the import
        // a second time with the same invoices.
        String[] once = importing();
        JSONObject out = run(importing(once[once.length - 1]));
        // Serial numbers S1 to S3 each appear once, and the item rows and merged amounts stay as
        // they were after a single import.
        assertEquals(JSON.parse("[\"S1\",\"S2\",\"S3\"]"), JSONPath.eval(out, "$.model.invoiceentry.serialno"));
        assertEquals(4, ((java.util.List<?>) JSONPath.eval(out, "$.model.invoiceitementry")).size());
        assertEquals(JSON.parse("[169.5,53]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseamount"));
    }

    @Test
    void deletedInvoicesLeaveTheRestOfTheirExpenseRowsAndTakeAloneRowsWithThem() throws Throwable {
        // Deleting index 1 twice removes N002, then N003, which has moved into index 1.
        JSONObject out = run(importing("delrow:invoiceentry[1]", "delrow:invoiceentry[1]"));
        assertEquals(JSON.parse("[\"N001\"]"), JSONPath.eval(out, "$.model.invoiceentry.invoiceno"));
        assertEquals(JSON.parse("[\"纸\",\"笔\"]"), JSONPath.eval(out, "$.model.invoiceitementry.goodsname"));
        // N003's expense row leaves with it, and the merged row drops from 169.5 to N001's 113.
        assertEquals(1, ((java.util.List<?>) JSONPath.eval(out, "$.model.expenseentryentity")).size());
        assertEquals("113", at(out, "$.model.expenseentryentity[0].expenseamount"));
        assertEquals("113", at(out, "$.model.expenseentryentity[0].orientryamount"));
        assertEquals("N001", at(out, "$.model.expenseentryentity[0].invoiceno_entry"));
    }

    @Test
    void invoicesChosenOnTheServicesPageAreQueriedFromIt() throws Throwable {
        // the service holds S1 to S3; S9 is not held
        JSONObject out = run("kd.fi.er.formplugin.invoicecloud.v2.ImportInvoiceForDailyReimPCPlugin", "er_dailyreimbursebill",
                DIR + "daily-reim-service.json", "item:importinvoice", "close:importinvoice={\"state\":\"0\",\"msg\":\"S1,S2,S9\"}");
        // The item click opens the invoice cloud page; the close reply that follows carries only
        // serial numbers, which are then looked up.
        assertEquals("er_invoicecloudpage_pc", at(out, "$.view.forms[0].formId"));
        assertEquals(JSON.parse("[\"S1\",\"S2\"]"), JSONPath.eval(out, "$.model.invoiceentry.serialno"));
        // S1 and S2 merge into one row of 169.5, the same merged amount as in the file-based
        // import.
        assertEquals("169.5", at(out, "$.model.expenseentryentity[0].expenseamount"));
        // The second recorded outside call has a JSON body whose serialNo lists all three chosen
        // numbers, S9 included.
        assertEquals("S1,S2,S9", JSON.parseObject((String) JSONPath.eval(out, "$.outside.calls[1].body")).getString("serialNo"));
    }

    @Test
    void aRowBackOnAnItemThatOffsetsOffsetsAgain() throws Throwable {
        // Uses the expense-entry plugin: row 0's item goes to 202 and then back to 201, and offset
        // must read true at the end.
        JSONObject out = run("kd.fi.er.formplugin.invoicecloud.v2.ImportInvoiceForDailyReimPCByExpenseEntry",
                "er_dailyreimbursebill", DIR + "daily-reim-offset.json",
                "set:expenseentryentity.expenseitem[0]=202", "set:expenseentryentity.expenseitem[0]=201");
        assertEquals(true, at(out, "$.model.expenseentryentity[0].offset"));
    }
}
