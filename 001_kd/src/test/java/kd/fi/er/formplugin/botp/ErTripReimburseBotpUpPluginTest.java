/*
 * Runs the trip reimbursement bill's link plugin through the launcher, clicks the apply amount of
 * a write-off row and checks the form that the click opens.
 */
package kd.fi.er.formplugin.botp;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The trip reimbursement bill's links to the bills it writes off. */
class ErTripReimburseBotpUpPluginTest {

    @Test
    void theApplyAmountLinkShowsTheRouteOfTheClickedRowsRequest() throws Throwable {
        // The index [1] picks the second write-off row, so the customParams checked below come
        // from that row's request, CCSQ-2 with id 3002, and not from the first row.
        JSONObject out = run("kd.fi.er.formplugin.botp.up.ErTripReimburseBotpUpPlugin", "er_tripreimbursebill",
                "src/test/resources/botp/tripreim-writeoffapply.json", "link:writeoffapply.applyamount[1]");
        assertEquals("er_tripreqbilltravelroute", at(out, "$.view.forms[0].formId"));
        assertEquals("Modal", at(out, "$.view.forms[0].openStyle.showType"));
        assertEquals("CCSQ-2", at(out, "$.view.forms[0].customParams.billno"));
        assertEquals("3002", at(out, "$.view.forms[0].customParams.id"));
    }
}
