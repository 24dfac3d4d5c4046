/*
 * Runs the unsubmit plug-in on reimbursements 2501 and 2502. It reads both the operation result
 * and the invoices the outside invoice service holds afterwards, from the same launcher output. A
 * second input, whose company has no invoice cloud, shows both bills unsubmitted.
 */
package kd.fi.er.opplugin.invoicecloud.kingdee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** Unsubmitted bills give their invoices back to the invoice service, which refuses an invoice of another bill. */
class BillUnSubmitPluginTest {

    @Test
    void theBillsInvoiceIsFreedAndAnotherBillsInvoiceIsRefused() throws Throwable {
        // The output carries the operation result and, under outside.held, the invoice service's
        // stored invoices.
        JSONObject out = JSON.parseObject(Launcher.run(BillUnSubmitPlugin.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/invoicecloud/service-bills.json", "op:unsubmit"));
        JSONObject result = out.getJSONArray("results").getJSONObject(0).getJSONObject("result");
        // Only 2501 succeeds. The service answers FY-2502's call with error code 1003, and that
        // code appears inside the bill's error message.
        assertEquals(List.of(2501), result.getJSONArray("successPkIds"));
        assertEquals(List.of("单据FY-2502执行审核不通过失败，原因：更新发票状态失败, 失败原因:未知的发票云错误码：1003，请联系管理员。"),
                result.getJSONArray("errors").stream().map(e -> ((JSONObject) e).getString("message"))
                        .collect(Collectors.toList()));
        // SN-1 is unused again; SN-2 stays with FY-2401
        assertEquals(List.of(1, 30), JSONPath.eval(out, "$.outside.held.invoicecloud.invoices.invoiceStatus"));
        // The second held invoice still carries FY-2401's number, so the refused call changed
        // nothing there.
        assertEquals("FY-2401", JSONPath.eval(out, "$.outside.held.invoicecloud.invoices[1].billNumber"));
    }

    @Test
    void billsOfACompanyWithoutTheInvoiceCloudNeedNoProvider() throws Throwable {
        JSONObject result = JSON.parseObject(Launcher.run(BillUnSubmitPlugin.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/invoicecloud/no-provider.json", "op:unsubmit")).getJSONArray("results")
                .getJSONObject(0).getJSONObject("result");
        // Both bills succeed, though no provider is set up.
        assertEquals(List.of(2501, 2502), result.getJSONArray("successPkIds"));
    }
}
