/*
 * Drives the public reimbursement's invoice import as three ordered steps. The import item opens
 * the page, a close step answers it with the invoices, and a delete of the first invoice row
 * follows.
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
 * The public reimbursement's import button (importinvoice) opens the invoice page; the invoices it returns join the
 * purchase mall's invoice, which cannot be deleted.
 */
class ImportInvoiceForPubReimPCPluginTest {

    @Test
    void importedInvoicesBecomeExpenseRowsAndTheMallInvoiceStays() throws Throwable {
        // returned is the reply that the close step passes back: state "0" and, in msg, the
        // invoices file's whole text as a string rather than a parsed object.
        JSONObject returned = new JSONObject();
        returned.put("state", "0");
        returned.put("msg", new String(Files.readAllBytes(Paths.get("src/test/resources/invoicecloud/invoices.json")),
                StandardCharsets.UTF_8));
        JSONObject out = run("kd.fi.er.formplugin.invoicecloud.v2.pubreim.ImportInvoiceForPubReimPCPlugin",
                "er_publicreimbursebill", "src/test/resources/invoicecloud/pubreim.json", "item:importinvoice",
                "close:importinvoice=" + returned.toJSONString(), "delrow:invoiceentry[0]");
        assertEquals("importinvoice", at(out, "$.view.forms[0].closeCallBack"));
        // P001 is still first after delrow:invoiceentry[0], because deleting the mall invoice is
        // refused with the message below; the three imported invoices follow it.
        assertEquals(JSON.parse("[\"P001\",\"N001\",\"N002\",\"N003\"]"), JSONPath.eval(out, "$.model.invoiceentry.invoiceno"));
        // The expense rows after the import hold 169.5 and 53, compared as numbers through
        // JSON.parse.
        assertEquals(JSON.parse("[169.5,53]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseamount"));
        assertEquals("来源于采购商城的发票不允许删除。", at(out, "$.view.messages[0].text"));
    }
}
