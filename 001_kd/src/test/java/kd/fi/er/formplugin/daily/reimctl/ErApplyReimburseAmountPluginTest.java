/*
 * Opens the header expense item picker on a quota application and checks the picker's list form
 * and filter.
 */
package kd.fi.er.formplugin.daily.reimctl;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The reimbursement amount application's header expense item. */
class ErApplyReimburseAmountPluginTest {

    @Test
    void theExpenseItemListOffersOnlyEnabledAuditedLeaves() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.reimctl.ErApplyReimburseAmountPlugin", "er_reimctlapplybill",
                "src/test/resources/mobile/empty.json", "f7:headexpenseitem");
        assertEquals("er_expenseitemedit", at(out, "$.view.forms[0].billFormId"));
        // The filter is compared as its printed text, so the brackets and the order isleaf,
        // status, enable must match exactly, with 'C' and '1' kept as quoted strings.
        assertEquals("[((isleaf = 1) AND (status = 'C')) AND (enable = '1')]", at(out, "$.view.forms[0].filters"));
    }
}
