package kd.fi.er.opplugin.invoicecloud.checkingpay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * Submitting several checking payment bills of a company without the invoice cloud: the batch goes through the
 * preset invoice cloud provider and every bill is submitted.
 */
class SubmitPluginTest {

    @Test
    void billsOfACompanyWithoutTheInvoiceCloudAreSubmittedTogether() throws Throwable {
        // Both bills of the batch go through one submit. The missing invoice cloud refuses
        // neither.
        JSONObject out = JSON.parseObject(Launcher.run(SubmitPlugin.class.getName(), "er_checkingpaybill",
                "src/test/resources/invoicecloud/checkingpay.json", "op:submit"));
        assertEquals(true, out.getJSONArray("results").getJSONObject(0).getJSONObject("result").getBoolean("success"));
        assertEquals("B", out.getJSONArray("bills").getJSONObject(0).getString("billstatus"));
        assertEquals("B", out.getJSONArray("bills").getJSONObject(1).getString("billstatus"));
    }
}
