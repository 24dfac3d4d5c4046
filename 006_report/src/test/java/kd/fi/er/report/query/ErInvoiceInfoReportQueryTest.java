/*
 * Runs ErInvoiceInfoReportQuery over the invoices.json fixture through ReportRuns, with optional
 * filter items, and reads the result rows by their invoiceno. The last row is always the total,
 * and its invoiceno label is null. The tests check the row order, the fields taken from the bills
 * and from the kept invoices, the total's sums, each filter's effect, and a fixture edited before
 * the run.
 */
package kd.fi.er.report.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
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
 * The invoice report (ErInvoiceInfoReportQuery): the invoices of the chosen bill types, read per type in the thread
 * pool from the bills and from the invoices kept of older bills (er_invoiceinforptbill), newest first, with a total.
 */
class ErInvoiceInfoReportQueryTest {

    private static JSONArray rows(String... filter) throws Throwable {
        return ReportRuns.rows("kd.fi.er.report.query.ErInvoiceInfoReportQuery", "invoices.json", filter);
    }

    @Test
    void listsTheInvoicesOfEveryBillTypeNewestFirstWithATotal() throws Throwable {
        JSONArray rows = rows();
        // The trailing null is the total row, whose label falls back to its empty invoiceno.
        assertEquals(Arrays.asList("N009", "N002", "N001", "HN01", null),
                ReportRuns.labels(rows, "invoiceno", "invoiceno"));
        JSONObject checking = rows.getJSONObject(0);
        assertEquals("er_checkingpaybill", checking.getString("billtype"));
        assertEquals("DZ-1101", checking.getString("billno"));
        assertEquals("对账", checking.getString("description"));
        assertEquals(200, checking.getIntValue("org"));
        // a rate of 0 shows blank on the bills' own invoices
        assertEquals(" ", rows.getJSONObject(1).getString("alltaxrate"));
        JSONObject kept = rows.getJSONObject(3);
        assertEquals("BX-1002", kept.getString("billno"));
        assertEquals("历史", kept.getString("description"));
        assertEquals("餐饮", kept.getString("goodsname"));
        assertEquals("2023-05-06", kept.getString("bizdate"));
        JSONObject total = rows.getJSONObject(4);
        // The total row is marked by invoicetype "999" and summarytype 1.
        assertEquals("999", total.getString("invoicetype"));
        assertEquals(1, total.getIntValue("summarytype"));
        // The total sums the amounts of the four detail rows, and count gives how many there are.
        assertEquals(256, total.getIntValue("totalamount"));
        assertEquals(4, total.getIntValue("count"));
        assertEquals(6, total.getIntValue("taxamount_invoice"));
    }

    static Stream<Arguments> filters() {
        // Each case pairs one filter item with the invoice numbers expected before the total. "<>"
        // negates the bill type, which leaves only the checking pay bill's N009.
        return Stream.of(
                Arguments.of("[\"custombilltype\", \"er_dailyreimbursebill\"]", Arrays.asList("N002", "N001", "HN01")),
                Arguments.of("[\"custombilltype\", \"er_dailyreimbursebill\", \"<>\"]", Arrays.asList("N009")),
                // the kept invoices come from the invoice collection (4)
                Arguments.of("[\"custominvoicefrom\", \"4\"]", Arrays.asList("HN01")),
                // kept invoices have no validation status, nor have checking pay bills
                Arguments.of("[\"customie_validatest\", \"1\"]", Arrays.asList("N001")),
                Arguments.of("[\"custombillno\", \"BX-1002\"]", Arrays.asList("HN01")));
    }

    @ParameterizedTest
    @MethodSource("filters")
    void theFilterChoosesTheInvoices(String filter, List<String> expected) throws Throwable {
        JSONArray rows = rows(filter);
        // subList drops the last row, the total, so only the detail rows are compared.
        assertEquals(expected, ReportRuns.labels(rows, "invoiceno", "invoiceno").subList(0, rows.size() - 1));
    }

    @Test
    void aBillWithItsOwnVoucherCodeStillListsAndFiltersItsInvoices() throws Throwable {
        // OrderedField keeps the fixture's key order, so the edited data has the same column order
        // as the file.
        JSONObject data = JSON.parseObject(Files.readString(Paths.get("src/test/resources/report/invoices.json")),
                Feature.OrderedField).getJSONObject("data");
        // The voucher code goes on the first daily reimbursement bill, which is the bill behind
        // N002, as the check on row 0 below shows.
        data.getJSONArray("er_dailyreimbursebill").getJSONObject(0).put("vouchercode", "PZ-01");
        JSONObject changes = ReportRuns.filter("[\"custominvoicefrom\", \"2\"]");
        // The edited data goes in through changes in place of the fixture's own data. The form id
        // is null and no steps are given, so the query runs once.
        changes.put("data", data);
        JSONArray rows = ReportRuns.run("kd.fi.er.report.query.ErInvoiceInfoReportQuery", null, "invoices.json", changes)
                .getJSONArray("rows");
        // With invoicefrom 2, only N002 and the total remain, and the bill's own voucher code is
        // still shown.
        assertEquals(Arrays.asList("N002", null), ReportRuns.labels(rows, "invoiceno", "invoiceno"));
        assertEquals("PZ-01", rows.getJSONObject(0).getString("vouchercode"));
    }
}
