/*
 * Runs the view operation on the mobile list of quota applications and checks the approval page
 * that it opens.
 */
package kd.fi.er.formplugin.daily.reimctl.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The mobile list of quota applications. */
class ErApplyReimburseAmountListMobPluginTest {

    @Test
    void aSubmittedApplicationOpensItsApprovalPageReadOnly() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.reimctl.mobile.ErApplyReimburseAmountListMobPlugin",
                "er_reimctlapplybill", "src/test/resources/mobile/reimctl-list.json", "op:view");
        assertEquals("er_dlbill_tabap", at(out, "$.view.forms[0].formId"));
        // The bill id 7402 and Status 4 reach er_dlbill_tabap as custom parameters. at gives both
        // as text, and the key Status keeps its capital S.
        assertEquals("7402", at(out, "$.view.forms[0].customParams.billId"));
        assertEquals("4", at(out, "$.view.forms[0].customParams.Status"));
    }
}
