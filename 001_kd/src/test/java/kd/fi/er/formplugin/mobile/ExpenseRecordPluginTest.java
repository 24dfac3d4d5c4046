/*
 * Covers two plugins. On the single expense row page, amount changes recompute the tax and net
 * amounts; in the trip reimbursement core edit, trip amounts add up into the bill's totals.
 */
package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * A trip reimbursement's expense row opened on its own page (ExpenseRecordPlugin) and the trip bill's totals
 * (CoreBaseBillEdit).
 */
class ExpenseRecordPluginTest {

    @Test
    void aManualRowTakesTheInvoiceNumberAndItsTaxFollowsTheAmount() throws Throwable {
        // 530 splits into 500 net and 30 tax, which fits a 6 percent rate on the net amount: 500 ×
        // 1.06 = 530.
        JSONObject out = run("kd.fi.er.formplugin.mobile.ExpenseRecordPlugin", "er_expenserecord_mb",
                "src/test/resources/mobile/expenserecord.json", "set:orientryamount=530.0");
        // itemfrom "0" marks a row entered by hand, and such a row still takes the invoice number
        // from the input.
        assertEquals("0", at(out, "$.model.itemfrom"));
        assertEquals("INV-0001", at(out, "$.model.invoiceno_entry"));
        assertEquals("30", at(out, "$.model.taxamount"));
        assertEquals("500", at(out, "$.model.notaxamount"));
    }

    @Test
    void aClearedAmountHoldsZeroAndSoDoItsTax() throws Throwable {
        // The amount is set and then blanked: the blank must become zero in every derived amount,
        // not stay empty.
        JSONObject out = run("kd.fi.er.formplugin.mobile.ExpenseRecordPlugin", "er_expenserecord_mb",
                "src/test/resources/mobile/expenserecord.json", "set:orientryamount=530.0", "set:orientryamount=");
        assertEquals("0", at(out, "$.model.orientryamount"));
        assertEquals("0", at(out, "$.model.entryamount"));
        assertEquals("0", at(out, "$.model.taxamount"));
        assertEquals("0", at(out, "$.model.notaxamount"));
    }

    @Test
    void aRowLinkedToAnInvoiceKeepsTheInvoiceTaxWhenItsItemChanges() throws Throwable {
        // Changing the item of a row linked to an invoice keeps the rate and tax from the invoice,
        // not from the new item.
        JSONObject out = run("kd.fi.er.formplugin.mobile.ExpenseRecordPlugin", "er_expenserecord_mb",
                "src/test/resources/mobile/expenserecord-invoice.json", "set:expenseitem=502");
        assertEquals("13", at(out, "$.model.taxrate"));
        assertEquals("13", at(out, "$.model.taxamount"));
    }

    @Test
    void theTripBillSumsItsTripAmounts() throws Throwable {
        // Setting row 1's trip amount to 600 gives a total of 1050, so the other rows add up to
        // 450; amount and approveamount both take that total.
        JSONObject out = run("kd.fi.er.formplugin.mobile.CoreBaseBillEdit", "er_tripreimbursebill",
                "src/test/resources/mobile/tripreim-core.json", "set:tripentry.tripamount[1]=600.0");
        assertEquals("1050", at(out, "$.model.amount"));
        assertEquals("1050", at(out, "$.model.approveamount"));
    }
}
