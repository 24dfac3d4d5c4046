package kd.fi.er.formplugin.invoicecloud;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The invoice unbinding page shows the service's page with the authorisation code it handed out for the user. */
class InvoiceUnbindPCPluginTest {

    @Test
    void thePageOpensWithTheUsersAuthorisationCode() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.invoicecloud.v2.InvoiceUnbindPCPlugin", "er_invoiceunbind",
                "src/test/resources/invoicecloud/unbind.json");
        // The code comes from an outside call whose body starts with the user's eid, 100001. The
        // iframe URL carries auth-100001.
        assertEquals("http://invoicecloud.test/unbind?auth_code=auth-100001", at(out, "$.view.controls.iframeap.src"));
        assertEquals("eid=100001", ((String) at(out, "$.outside.calls[0].body")).substring(0, 10));
    }
}
