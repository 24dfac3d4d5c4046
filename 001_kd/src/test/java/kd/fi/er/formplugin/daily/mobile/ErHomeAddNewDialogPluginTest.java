/*
 * Clicks the daily reimbursement tile in the mobile home page's new-bill dialog and checks the
 * mobile form it opens and that form's caption.
 */
package kd.fi.er.formplugin.daily.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The mobile home page's dialog of new bills. */
class ErHomeAddNewDialogPluginTest {

    @Test
    void aTileOpensItsMobileBill() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.ErHomeAddNewDialogPlugin", "er_homeaddnew_mb",
                "src/test/resources/mobile/empty.json", "click:mblock_dailyreimbill_add");
        // The tile key mblock_dailyreimbill_add leads to er_dailyreimbursebill_mob as the first
        // form opened.
        assertEquals("er_dailyreimbursebill_mob", at(out, "$.view.forms[0].formId"));
        assertEquals("费用报销单", at(out, "$.view.forms[0].caption"));
    }
}
