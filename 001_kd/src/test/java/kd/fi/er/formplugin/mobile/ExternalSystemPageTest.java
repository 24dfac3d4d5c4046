package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * The outside system's page shows zte's sign-in address, signed with the auth code zte handed out for the employee,
 * with the trip's encoded city names and their codes (北京 → BJS, 上海 → SHA).
 */
class ExternalSystemPageTest {

    @Test
    void thePageShowsTheSignInAddressWithZtesAuthCode() throws Throwable {
        JSONObject out = run(ExternalSystemPage.class.getName(), "er_externalsystem",
                "src/test/resources/mobile/zte-login.json");

        // conent is the control's key as it is spelled in the output.
        String html = (String) at(out, "$.view.controls.htmlap.conent");
        // The parameter order and the fixed values must match exactly. pwd is matched only as 32
        // uppercase hex digits, and the auth code only as the issued prefix plus digits, so
        // neither is fixed by value.
        assertTrue(html.matches("<iframe style='width:100%;' src='https://bee\\.zte\\.example/zte/sso\\?callDirect=ssoSrv"
                + "&pwd=[0-9A-F]{32}&authCode=zte-auth-token-\\d+&businessType=domair&oaBillNum=CCSQ-31&queryType=1"
                + "&departName=%E5%8C%97%E4%BA%AC&departCode=BJS&arriveName=%E4%B8%8A%E6%B5%B7&arriveCode=SHA"
                + "&departDate=2026-12-15&returnDate=2026-12-17' ></iframe>"), html);
    }
}
