package kd.fi.er.formplugin.invoicecloud.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/** Importing entrustments of reimbursement: the bill types come from the standard settings, the period must be in order. */
class ERentrustReimburseImportPluginTest {

    @Test
    void anEntrustmentEndingBeforeItStartsIsRefused() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ERentrustReimburseImportPlugin.class.getName(),
                "er_entrustreimburse", "src/test/resources/invoicecloud/entrust-import.json"));
        // One row succeeds while the refused one is only logged, so one bad row does not fail the
        // whole import.
        assertEquals(1, out.getIntValue("succeeded"));
        assertEquals("导入失败,开始时间应小于结束时间!", out.getJSONArray("logs").getJSONObject(0).getString("message"));
        JSONObject stored = out.getJSONObject("store").getJSONArray("er_entrustreimburse").getJSONObject(0);
        // The stored period text joins the start and end dates with "~".
        assertEquals("2024-05-01~2024-06-30", stored.getString("rentrustdate"));
        // the period's cells are stored as dates, which the entrusted lists filter by
        assertEquals("2024-05-01 00:00:00", stored.getString("startdate"));
    }

    @Test
    void aRowWithoutAnEndDateIsRefusedAlone() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ERentrustReimburseImportPlugin.class.getName(),
                "er_entrustreimburse", "src/test/resources/invoicecloud/entrust-import-nodate.json"));
        // A missing end date counts as a format error, not an order error, and only that row is
        // refused.
        assertEquals(1, out.getIntValue("succeeded"));
        assertEquals("导入失败,时间格式错误!", out.getJSONArray("logs").getJSONObject(0).getString("message"));
    }
}
