/*
 * Drives the expense detail report's form plugin through ReportRuns over the expense.json fixture
 * and a list of steps ("query", "link:<column>[<row>]", "item:<key>", "close:<form>=<value>"),
 * then checks the JSON that comes back. That JSON holds any "errors", the report's filter
 * defaults, columns and rows, and the forms the view opened, in the order they were opened. Each
 * test either runs the fixture unchanged (changes null) or passes changes made by
 * ReportRuns.filter, sometimes with the fixture's rows replaced.
 */
package kd.fi.er.report.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.er.report.ReportRuns;

/**
 * The expense detail report's form (ExpenseDetailReportPlugin): the filter panel's defaults from the user's
 * department, the query's checks, the columns and periods shown, the detail list opened from a cell, and the sync.
 */
class ExpenseDetailReportPluginTest {

    /**
     * Every test goes through this one call, so all of them share the plugin class, the form id
     * and the fixture.
     */
    private static JSONObject run(JSONObject changes, String... steps) throws Throwable {
        return ReportRuns.run("kd.fi.er.report.plugin.ExpenseDetailReportPlugin", "er_expense_detailreport",
                "expense.json", changes, steps);
    }

    @Test
    void searchesAndOpensTheDetailsOfACell() throws Throwable {
        // The two link steps click row 0's inorder cell and row 1's total cell, which gives the
        // two forms checked below in that order.
        JSONObject out = run(null, "query", "link:inorder[0]", "link:total[1]");
        assertNull(out.get("errors"));
        JSONObject report = out.getJSONObject("report");
        JSONObject defaults = report.getJSONObject("filterColumns");
        // With no filter given, the cost department, currency and org view come from the fixture's
        // defaults, and row filters below reuse costdept.id = 200.
        assertEquals("200", defaults.getString("pcostdept"));
        assertEquals("1", defaults.getString("pcurrency"));
        assertEquals("10", defaults.getString("orgview"));
        assertEquals(Arrays.asList("costcompany", "costdept", "expenseitem"), defaults.getJSONArray("pstatisticaldimension"));
        // only the chosen dimension and, counting what is under way, not the approved amounts
        assertEquals(Arrays.asList("costdept", "costdeptnumber", "inorder", "finished", "total"), report.getJSONArray("columns"));
        JSONArray rows = report.getJSONArray("rows");
        assertEquals("2024年第一季度", rows.getJSONObject(0).getString("statisticalperiodv"));
        assertEquals("2024年第三季度", rows.getJSONObject(1).getString("statisticalperiodv"));
        JSONArray forms = out.getJSONObject("view").getJSONArray("forms");
        JSONObject list = forms.getJSONObject(0);
        assertEquals("bos_list", list.getString("formId"));
        assertEquals("er_expense_detaildata", list.getString("billFormId"));
        assertEquals("true", list.getJSONObject("customParams").getString("fromReport"));
        // Row 0 is the first quarter, so the inorder link limits the list to the in-progress
        // statuses B, C and D and to the dates 2024-01-01 to 2024-03-31.
        assertEquals("[billstatus in ('B', 'C', 'D'), costdept.id = 200, bizdate >= '2024-01-01 00:00:00', "
                + "bizdate <= '2024-03-31 00:00:00']", list.getString("filters"));
        // The total link ORs the in-progress statuses with the finished ones (E, F, G, I), and row
        // 1's third quarter gives the dates 2024-07-01 to 2024-09-30.
        assertEquals("[(billstatus in ('B', 'C', 'D')) OR (billstatus in ('E', 'F', 'G', 'I')), costdept.id = 200, "
                + "bizdate >= '2024-07-01 00:00:00', bizdate <= '2024-09-30 00:00:00']", forms.getJSONObject(1).getString("filters"));
    }

    /**
     * Each case gives the period kind, the stored period, the text shown, and the first and last
     * date opened. Kind 1 is a year, kind 2 is the year plus a quarter digit, and kind 3 is the
     * year plus a two-digit month; February 2024 ends on the 29th, February 2023 ends on the 28th,
     * and December ends on the 31st.
     */
    static Stream<Arguments> periods() {
        return Stream.of(
                Arguments.of("1", "2024", "2024年", "2024-01-01", "2024-12-31"),
                Arguments.of("2", "20242", "2024年第二季度", "2024-04-01", "2024-06-30"),
                Arguments.of("3", "202402", "2024-02", "2024-02-01", "2024-02-29"),
                Arguments.of("3", "202302", "2023-02", "2023-02-01", "2023-02-28"),
                Arguments.of("3", "202311", "2023-11", "2023-11-01", "2023-11-30"),
                Arguments.of("3", "202312", "2023-12", "2023-12-01", "2023-12-31"));
    }

    @ParameterizedTest
    @MethodSource("periods")
    void aPeriodIsShownByItsKindAndOpensItsDates(String kind, String period, String shown, String begin, String end)
            throws Throwable {
        JSONObject changes = ReportRuns.filter("[\"pstatisticaldimension\", \"costdept\"]",
                "[\"pstatisticalperiod\", \"" + kind + "\"]");
        // Replacing the rows pins one known period and department, so the shown text and the dates
        // depend only on the case.
        changes.put("rows", JSON.parseArray("[{\"statisticalperiod\": \"" + period + "\", \"costdept_id\": 200}]"));
        JSONObject out = run(changes, "query", "link:finished[0]");
        assertEquals(shown, out.getJSONObject("report").getJSONArray("rows").getJSONObject(0).getString("statisticalperiodv"));
        // The finished column filters only on the statuses E, F, G and I.
        assertEquals("[billstatus in ('E', 'F', 'G', 'I'), costdept.id = 200, bizdate >= '" + begin + " 00:00:00', "
                + "bizdate <= '" + end + " 00:00:00']",
                out.getJSONObject("view").getJSONArray("forms").getJSONObject(0).getString("filters"));
    }

    static Stream<Arguments> rejected() {
        // A ">" or "in" condition on the currency gives the first message; adding pcurrency.id
        // next to pcurrency gives the duplicate message.
        return Stream.of(
                Arguments.of("[\"pcurrency\", 1, \">\"]", "币别查询控件只支持\"等于\"条件查询，请重新录入。"),
                Arguments.of("[\"pcurrency\", [1, 2], \"in\"]", "币别查询控件只支持\"等于\"条件查询，请重新录入。"),
                Arguments.of("[\"pcurrency.id\", 1]", "币别查询控件不支持重复添加，请删除多余的查询条件。"));
    }

    @ParameterizedTest
    @MethodSource("rejected")
    void theSingleChoiceControlsTakeOneEqualCondition(String item, String message) throws Throwable {
        // pcurrency = 1 is always present, so the item under test is a second condition next to
        // it.
        JSONObject out = run(ReportRuns.filter("[\"pcurrency\", 1]", item), "query");
        // The recorded error is the exception's class name followed by its message.
        assertEquals("kd.bos.exception.KDBizException: " + message,
                out.getJSONArray("errors").getJSONObject(0).getString("error"));
    }

    @Test
    void theSyncOpensAndThenShowsItsProgress() throws Throwable {
        // The first click opens the sync form; closing it with true opens the progress bar; the
        // second click opens the sync form again; closing it with false opens nothing more.
        JSONArray forms = run(null, "item:syncupdate", "close:er_expense_data_upsync=true", "item:syncupdate",
                "close:er_expense_data_upsync=false").getJSONObject("view").getJSONArray("forms");
        // Three forms rather than four, because the close with false adds none.
        assertEquals(3, forms.size());
        assertEquals("er_expense_data_upsync", forms.getJSONObject(0).getString("formId"));
        assertEquals("Modal", forms.getJSONObject(0).getJSONObject("openStyle").getString("showType"));
        assertEquals("er_expense_data_upsync", forms.getJSONObject(0).getString("closeCallBack"));
        assertEquals("er_progressbar_inh", forms.getJSONObject(1).getString("formId"));
        assertEquals("er_expense_data_upsync", forms.getJSONObject(2).getString("formId"));
    }
}
