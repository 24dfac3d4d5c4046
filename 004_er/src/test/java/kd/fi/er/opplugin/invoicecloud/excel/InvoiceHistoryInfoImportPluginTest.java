package kd.fi.er.opplugin.invoicecloud.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.launcher.Launcher;

/**
 * Importing invoice history row by row: a known invoice of the bill is refused, a row without a date fails alone.
 */
class InvoiceHistoryInfoImportPluginTest {

    @Test
    void aDuplicateInvoiceIsRefusedAndARowWithoutADateFailsAlone() throws Throwable {
        JSONArray rows = JSON.parseObject(Launcher.run(InvoiceHistoryInfoImportPlugin.class.getName(),
                "er_invoiceinforptbill", "src/test/resources/import/invoice-history.json")).getJSONArray("rows");
        assertEquals(true, rows.getJSONObject(0).getBoolean("imported"));
        assertEquals(1, rows.getJSONObject(0).getJSONObject("row").getIntValue("currency.id"));
        assertEquals("唯一性校验失败：发票号码+发票代码+单据编号;",
                rows.getJSONObject(1).getJSONArray("logs").getJSONObject(0).getString("message"));
        assertEquals(false, rows.getJSONObject(2).getBoolean("imported"));
    }
}
