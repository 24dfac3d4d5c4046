package kd.fi.er.opplugin.invoicecloud.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * Importing invoices of earlier bills: a row is stored with its bill's currency; a fractional tax rate and an invoice already
 * recorded for the bill are refused.
 */
class InvoiceHistoryInfoImportPluginTest {

    @Test
    void aRowTakesItsBillsCurrencyAndAKnownInvoiceIsRefused() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(InvoiceHistoryInfoImportPlugin.class.getName(),
                "er_invoiceinforptbill", "src/test/resources/invoicecloud/history.json"));
        // Rows are reported in file order.
        JSONArray rows = out.getJSONArray("rows");
        assertEquals(true, rows.getJSONObject(0).getBoolean("imported"));
        // the accepted row is stored beside the invoice recorded before
        JSONObject stored = out.getJSONObject("store").getJSONArray("er_invoiceinforptbill").getJSONObject(1);
        assertEquals("00000002", stored.getString("invoiceno"));
        // Currency 1 comes from the row's bill, not from the file.
        assertEquals(1L, stored.getJSONObject("currency").getLongValue("id"));
        // Row 1 gets both messages: the tax rate and uniqueness checks each run and each report.
        assertEquals(List.of("税率是范围[0,100]的整数;", "唯一性校验失败：发票号码+发票代码+单据编号;"),
                rows.getJSONObject(1).getJSONArray("logs").stream().map(l -> ((JSONObject) l).getString("message"))
                        .collect(Collectors.toList()));
    }

    @Test
    void aRowWhoseCheckThrowsFailsAloneAndTheOthersAreImported() throws Throwable {
        // the third row has no invoice date
        JSONArray rows = JSON.parseObject(Launcher.run(InvoiceHistoryInfoImportPlugin.class.getName(),
                "er_invoiceinforptbill", "src/test/resources/import/invoice-history.json")).getJSONArray("rows");
        assertEquals(true, rows.getJSONObject(0).getBoolean("imported"));
        assertEquals(false, rows.getJSONObject(2).getBoolean("imported"));
        // The exception is caught for its row alone and recorded as text starting with its class
        // name, while row 0 is still imported.
        assertEquals(true, rows.getJSONObject(2).getString("error").startsWith("java.lang.NullPointerException"));
    }
}
