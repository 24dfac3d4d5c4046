package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The outside system's page shows zte's sign-in address, signed with the auth code zte handed out for the employee. */
class ExternalSystemPageTest {

    @Test
    void thePageShowsTheSignInAddressWithZtesAuthCode() throws Throwable {
        JSONObject out = run(ExternalSystemPage.class.getName(), "er_externalsystem",
                "src/test/resources/mobile/zte-login.json");

        String html = (String) at(out, "$.view.controls.htmlap.conent");
        assertTrue(html.matches("<iframe style='width:100%;' src='https://bee\\.zte\\.example/zte/sso\\?callDirect=ssoSrv"
                + "&pwd=[0-9A-F]{32}&authCode=zte-auth-token-\\d+&businessType=domairorder' ></iframe>"), html);
    }
}
