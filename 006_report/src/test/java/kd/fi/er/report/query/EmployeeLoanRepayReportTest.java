package kd.fi.er.report.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.fi.er.report.ReportRuns;

/**
 * The employee's loan report (EmployeeLoanRepayReport through ReportUtil) as the platform queries it: the loans of
 * the user and of the department the user heads, the user's open plane and hotel orders, subtotals and a total.
 */
class EmployeeLoanRepayReportTest {

    /**
     * Shared with the finance test, which reads the same loans.json.
     */
    static JSONArray rows(String... filter) throws Throwable {
        return ReportRuns.rows("kd.fi.er.report.query.EmployeeLoanRepayReport", "loans.json", filter);
    }

    static List<String> billNos(JSONArray rows) {
        return ReportRuns.labels(rows, "billno", "loanpayer");
    }

    /** The rows of the report when one order (the orders' entity, its place in the input) is in a second currency. */
    static JSONArray rowsWithAnOrderInDollars(String className, String orders, int order) throws Throwable {
        // OrderedField keeps the keys in the file's order when the data is written back as a
        // change.
        JSONObject data = JSON.parseObject(Files.readString(Paths.get("src/test/resources/report/loans.json")),
                Feature.OrderedField).getJSONObject("data");
        // Currency 2 is added so that one order can point to it.
        data.getJSONArray("bd_currency").add(JSON.parseObject("{\"id\": 2, \"number\": \"USD\", \"name\": \"美元\"}"));
        data.getJSONArray(orders).getJSONObject(order).put("currency", JSON.parseObject("{\"id\": 2}"));
        JSONObject changes = new JSONObject();
        changes.put("data", data);
        // There is no form id, so only the query runs and its rows are read.
        return ReportRuns.run(className, null, "loans.json", changes).getJSONArray("rows");
    }

    @Test
    void listsTheLoansOfTheUserAndOfTheHeadedDepartmentWithSubtotalsAndATotal() throws Throwable {
        JSONArray rows = rows();
        // 李四's loan (cost department 销售部, headed by the user), then the user's loans newest first; JK-504 is not
        // audited, CCSQ-602 is no loan and PL-702 was booked by 李四.
        assertEquals(Arrays.asList("JK-503", "小计", "JK-502", "JK-501", "CCSQ-601", "HT-801", "CAR-901", "PL-701", "小计",
                "合计"), billNos(rows));
        // 李四's subtotal carries his id 12, so the borrower of the subtotal is known.
        JSONObject lisi = rows.getJSONObject(1);
        assertEquals(12L, lisi.getLongValue("loanpayerid"));
        assertEquals(600, lisi.getIntValue("loanamountacc"));
        JSONObject admin = rows.getJSONObject(8);
        // Summarytype 0 marks a bill, 2 a subtotal and 1 the total.
        assertEquals(2, admin.getIntValue("summarytype"));
        assertEquals(3520, admin.getIntValue("loanamountacc"));
        assertEquals(1100, admin.getIntValue("clearamountacc"));
        assertEquals(2220, admin.getIntValue("norepayamountacc"));
        // The total adds the subtotals: 600 + 3520 = 4120 loaned, and 500 + 2220 = 2720 unpaid.
        JSONObject total = rows.getJSONObject(9);
        assertEquals(1, total.getIntValue("summarytype"));
        assertEquals(4120, total.getIntValue("loanamountacc"));
        assertEquals(300, total.getIntValue("repayamountacc"));
        assertEquals(2720, total.getIntValue("norepayamountacc"));
        // An order is due 30 days after it was placed.
        assertEquals("2024-02-09 00:00:00", rows.getJSONObject(7).getString("repaydate"));
    }

    @Test
    void eachOrderShowsItsCostDepartmentCostCompanyAndKind() throws Throwable {
        JSONArray rows = rows();
        // Rows 5 to 7 are HT-801, CAR-901 and PL-701. Their billtype values are the parambilltype
        // values 4, 5 and 3.
        String[][] kinds = {{"4", "er_hotelbill"}, {"5", "er_vehiclebill"}, {"3", "er_planebill"}};
        for (int i = 0; i < 3; i++) {
            JSONObject row = rows.getJSONObject(5 + i);
            // The bill number is the message, so a failed check names its row.
            assertEquals("销售部", row.getString("loanpayercostdept"), row.getString("billno"));
            assertEquals("总部", row.getString("loanpayercostcompany"), row.getString("billno"));
            assertEquals(kinds[i][0], row.getString("billtype"), row.getString("billno"));
            assertEquals(kinds[i][1], row.getString("reportformid"), row.getString("billno"));
        }
    }

    static Stream<Arguments> filters() {
        return Stream.of(
                Arguments.of(new String[] {"[\"billtype\", \"er_tripreqbill\"]"}, Arrays.asList("CCSQ-601")),
                Arguments.of(new String[] {"[\"billtype\", \"er_dailyloanbill\"]"}, Arrays.asList("JK-503", "JK-502", "JK-501")),
                // still owing: the loans with a balance; orders are always owed
                Arguments.of(new String[] {"[\"paramstatus\", \"0\"]"},
                        Arrays.asList("JK-503", "JK-501", "CCSQ-601", "HT-801", "CAR-901", "PL-701")),
                // repaid: only JK-502; settled orders are asked to be both approved and not
                Arguments.of(new String[] {"[\"paramstatus\", \"1\"]"}, Arrays.asList("JK-502")),
                Arguments.of(new String[] {"[\"paramstatus\", \"0\"]", "[\"billtype\", \"er_dailyloanbill\"]"},
                        Arrays.asList("JK-503", "JK-501")),
                // a field of the requests only: orders are left out
                Arguments.of(new String[] {"[\"pbillno\", \"JK-501\"]"}, Arrays.asList("JK-501")),
                Arguments.of(new String[] {"[\"pentrycostdept.id\", 100000]"}, Arrays.asList("JK-502")),
                // another applier: his bills only, and no orders (they stay the user's own)
                Arguments.of(new String[] {"[\"applier\", 12]"}, Arrays.asList("JK-503")),
                Arguments.of(new String[] {"[\"parambilltype\", \"3\"]"}, Arrays.asList("PL-701")),
                Arguments.of(new String[] {"[\"parambilltype\", \"4\"]"}, Arrays.asList("HT-801")),
                Arguments.of(new String[] {"[\"parambilltype\", \"5\"]"}, Arrays.asList("CAR-901")));
    }

    @ParameterizedTest
    @MethodSource("filters")
    void theFilterPanelChoosesTheBills(String[] filter, List<String> expected) throws Throwable {
        List<String> details = new ArrayList<>();
        JSONArray rows = rows(filter);
        for (int i = 0; i < rows.size(); i++) {
            // Only bill rows count here, so the subtotal and total rows are skipped.
            if (rows.getJSONObject(i).getIntValue("summarytype") == 0) {
                details.add(rows.getJSONObject(i).getString("billno"));
            }
        }
        assertEquals(expected, details);
    }

    @Test
    void aBorrowerWithLoansInTwoCurrenciesGetsASubtotalForEach() throws Throwable {
        // HT-801 (er_hotelbill index 0) moves to dollars, which splits the user's subtotal in two:
        // together they still give 3520.
        JSONArray rows = rowsWithAnOrderInDollars("kd.fi.er.report.query.EmployeeLoanRepayReport", "er_hotelbill", 0);
        assertEquals(Arrays.asList("JK-503", "小计", "JK-502", "JK-501", "CCSQ-601", "HT-801", "CAR-901", "PL-701", "小计",
                "小计", "合计", "合计"), billNos(rows));
        assertEquals(3520, rows.getJSONObject(8).getIntValue("loanamountacc") + rows.getJSONObject(9).getIntValue("loanamountacc"));
    }
}
