package kd.fi.er.business.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** The AI assistant imports invoices the invoice service holds into a trip reimbursement and shows its rows. */
class AITripReimImportInvoiceApiPluginTest {

    @Test
    void theHeldInvoicesBecomeATripDetailRowOfTheSavedBill() throws Throwable {
        // S1 and S2 are held (113 and 56.5); S9 is not
        JSONObject out = JSON.parseObject(Launcher.run(AITripReimImportInvoiceApiPlugin.class.getName(),
                "er_tripreimbursebill", "src/test/resources/invoicecloud/ai-trip-import.json"));
        // Only the held invoices S1 and S2 reach the bill's invoice entry; S9 is dropped.
        assertEquals(List.of("S1", "S2"), JSONPath.eval(out, "$.store.er_tripreimbursebill[0].invoiceentry.serialno"));
        JSONObject card = (JSONObject) JSONPath.eval(out, "$.result.data.content.cardBody[0]");
        // 169.50 is 113 + 56.5, the two held invoices summed into one trip detail row.
        assertEquals(List.of("¥0.00", "¥169.50"), card.getJSONArray("reimamount"));
        assertEquals(List.of("差旅费", "差旅项目：无"), card.getJSONArray("expenseitems"));
    }
}
