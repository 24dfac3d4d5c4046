/*
 * Clicks each supplier's order list button and checks the url opened. The url must carry the token
 * or login string the outside server returned, and the calls made to that server are recorded
 * under outside.calls.
 */
package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * The supplier login of the mobile trip page: ctrip's and didi's order lists open signed in with what their
 * replacements (the outside server) handed out.
 */
class TripBusinessMobileEditTest {

    @Test
    void ctripsOrderListOpensWithTheTokenTheSupplierHandedOut() throws Throwable {
        JSONObject out = run(TripBusinessMobileEdit.class.getName(), "er_tripbusiness_mob",
                "src/test/resources/mobile/trip-login.json", "click:corp_list");

        String url = (String) at(out, "$.view.urls[0]");
        // The greedy pattern keeps only what lies between &token= and the next &. If nothing
        // matches, replaceAll returns the whole url, and the prefix check then fails with the url
        // as its message.
        String token = url.replaceAll(".*&token=([^&]*)&.*", "$1");
        assertTrue(token.startsWith("ctrip-token-"), url);
        // The first outside call must be the ticket request that produced the token.
        assertTrue(out.getJSONObject("outside").getJSONArray("calls").getJSONObject(0).getString("path")
                .equals("/corpservice/authorize/getticket"));
        assertTrue(url.contains("employeeid=E001&") && url.contains("initpage=MyOrder"), url);
    }

    @Test
    void didisOrderListOpensWithTheLoginStringDidiHandedOutForTheEmployee() throws Throwable {
        JSONObject out = run(TripBusinessMobileEdit.class.getName(), "er_tripbusiness_mob",
                "src/test/resources/mobile/didi-login.json", "click:didi_list");

        String url = (String) at(out, "$.view.urls[0]");
        assertTrue(url.startsWith("didi-login-") && url.endsWith("&jumpPage=orderlist"), url);
        // The second recorded call's body must carry the employee number E001, the same value that
        // appears as employeeid in the first test's url.
        assertTrue(out.getJSONObject("outside").getJSONArray("calls").getJSONObject(1).getString("body")
                .contains("employee_number=E001"));
    }
}
