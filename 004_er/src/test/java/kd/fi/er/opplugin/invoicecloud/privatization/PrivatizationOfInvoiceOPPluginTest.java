/*
 * Runs the plug-in on the submit of bills 2501 and 2502 and reads the notices the image system
 * received, which the launcher output holds under outside.held.imgsys.
 */
package kd.fi.er.opplugin.invoicecloud.privatization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** Submitted bills of a company with the invoice service tell the image system to fetch their invoices. */
class PrivatizationOfInvoiceOPPluginTest {

    @Test
    void theImageSystemIsToldOfEachSubmittedBill() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(PrivatizationOfInvoiceOPPlugin.class.getName(),
                "er_dailyreimbursebill", "src/test/resources/invoicecloud/service-bills.json", "op:submit"));
        // Each notice's body is itself a JSON string; it is parsed again to read fexpenseId and
        // fexpenseNum.
        List<?> notices = (List<?>) JSONPath.eval(out, "$.outside.held.imgsys.notices");
        // fexpenseId is the entity name, an underscore and the pk. The list is sorted so the
        // assertion does not depend on the order in which the notices were sent.
        assertEquals(List.of("er_dailyreimbursebill_2501 FY-2501", "er_dailyreimbursebill_2502 FY-2502"), notices.stream()
                .map(n -> JSON.parseObject(((JSONObject) n).getString("body")))
                .map(b -> b.getString("fexpenseId") + " " + b.getString("fexpenseNum")).sorted().collect(Collectors.toList()));
        // Only the first notice's path is checked.
        assertEquals("/imgsys/outside/match/fpzs/inform", JSONPath.eval(out, "$.outside.held.imgsys.notices[0].path"));
    }
}
