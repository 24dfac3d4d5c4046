package kd.fi.er.report.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.er.report.ReportRuns;

/**
 * The loan report's form (EmployeeLoanRepayReportPlugin) as the platform opens it, searches and follows a bill's link:
 * the filter panel's defaults, the query's checks, the days a loan is out, and the bill opened from a row.
 */
class EmployeeLoanRepayReportPluginTest {

    /**
     * Runs the loan report's form plugin on the data of loanform.json. The steps run in the order
     * given. With null changes, the data file is used as it is.
     */
    private static JSONObject run(JSONObject changes, String... steps) throws Throwable {
        return ReportRuns.run("kd.fi.er.report.plugin.EmployeeLoanRepayReportPlugin", "er_employee_loan_repay",
                "loanform.json", changes, steps);
    }

    @Test
    void searchesTheLoansAndOpensTheBillOfARow() throws Throwable {
        // The link step needs the rows that the query step fills, so "query" must come first.
        JSONObject out = run(null, "query", "link:billno[0]");
        assertNull(out.get("errors"));
        JSONObject report = out.getJSONObject("report");
        // the bill type column asks for trip requests (1) and daily loans (2) only: the plane order is left out
        assertEquals(Arrays.asList("1", "2"), report.getJSONObject("filterColumns").getJSONArray("parambilltype"));
        JSONArray rows = report.getJSONArray("rows");
        assertEquals(Arrays.asList("JK-501", "JK-502", "CCSQ-601", "小计", "合计"),
                ReportRuns.labels(rows, "billno", "loanpayer"));
        LocalDate today = LocalDate.now();
        // days out since the payment, while something is owed
        assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2024, 3, 5), today), rows.getJSONObject(0).getLongValue("loandays"));
        // JK-502 is repaid (the status 1 filter keeps only this bill), so it has no days out.
        assertEquals(0, rows.getJSONObject(1).getIntValue("loandays"));
        // no payment date: counted from today
        assertEquals(0, rows.getJSONObject(2).getIntValue("loandays"));
        JSONObject view = out.getJSONObject("view");
        // The report's configure button is hidden on this form.
        assertFalse(view.getJSONObject("controls").getJSONObject("configurereport").getBooleanValue("visible"));
        // Row 0 is the daily loan JK-501. It opens read-only, by its id 501, in a new main tab.
        JSONObject shown = view.getJSONArray("forms").getJSONObject(0);
        assertEquals("er_dailyloanbill", shown.getString("formId"));
        assertEquals("501", shown.getString("pkId"));
        assertEquals("VIEW", shown.getString("status"));
        assertEquals("MainNewTabPage", shown.getJSONObject("openStyle").getString("showType"));
    }

    @Test
    void aRowOpensTheBillOfItsTypeAndASummaryRowNothing() throws Throwable {
        // Row 2 is CCSQ-601, and rows 3 and 4 are the subtotal and the total. Only the trip
        // request opens a form.
        JSONObject view = run(null, "query", "link:billno[2]", "link:billno[3]", "link:billno[4]").getJSONObject("view");
        JSONArray forms = view.getJSONArray("forms");
        assertEquals(1, forms.size());
        assertEquals("er_tripreqbill", forms.getJSONObject(0).getString("formId"));
        assertEquals("出差申请单(借)", forms.getJSONObject(0).getString("caption"));
    }

    @Test
    void theRepaymentStatusTakesOnlyEqual() throws Throwable {
        // Any compare sign but equal is rejected before the query, so no rows are filled.
        JSONObject out = run(ReportRuns.filter("[\"paramstatus\", \"0\", \">\"]"), "query");
        assertEquals("kd.bos.exception.KDBizException: 还款状态查询控件只支持\"等于\"条件查询，请重新录入。",
                out.getJSONArray("errors").getJSONObject(0).getString("error"));
        assertEquals(0, out.getJSONObject("report").getJSONArray("rows").size());
        // An item with no compare sign counts as equal. Status 0 keeps what is still owed and
        // drops the repaid JK-502.
        out = run(ReportRuns.filter("[\"paramstatus\", \"0\"]"), "query");
        assertNull(out.getJSONArray("errors"));
        assertEquals(Arrays.asList("JK-501", "CCSQ-601", "小计", "合计"),
                ReportRuns.labels(out.getJSONObject("report").getJSONArray("rows"), "billno", "loanpayer"));
    }
}
