/*
 * Sets the trip expense item's attribute to 1 and checks the flags and tax rate that the edit
 * plugin derives from that one change.
 */
package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The trip expense item's attribute sets its tax rate and check boxes (TripExpenseItemEdit). */
class TripExpenseItemEditTest {

    @Test
    void theNoInvoiceAttributeTurnsOffOffsetAndVatAndClearsTheTaxRate() throws Throwable {
        // Attribute is the only field set, so every value asserted below follows from that single
        // set action.
        JSONObject out = run("kd.fi.er.formplugin.web.TripExpenseItemEdit", "er_tripexpenseitem",
                "src/test/resources/web/tripexpenseitem.json", "set:attribute=1");
        assertEquals(Boolean.FALSE, at(out, "$.model.isvactax"));
        assertEquals(Boolean.FALSE, at(out, "$.model.isoffset"));
        assertEquals(Boolean.TRUE, at(out, "$.model.noinvoice"));
        // The tax rate is compared as the text "0", so the plugin must write zero rather than
        // leave the field empty.
        assertEquals("0", at(out, "$.model.taxrate"));
    }
}
