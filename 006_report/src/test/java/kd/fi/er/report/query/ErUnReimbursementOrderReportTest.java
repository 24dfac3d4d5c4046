package kd.fi.er.report.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.er.report.ReportRuns;

/**
 * The tracking report of orders not yet reimbursed (ErUnReimbursementOrderReport): open orders with the trip request
 * they were booked under, their age against the overdue reminder, subtotals per booker and a total.
 */
class ErUnReimbursementOrderReportTest {

    /**
     * Runs the order tracking query on orders.json with the given filter items.
     */
    private static JSONArray rows(String... filter) throws Throwable {
        return ReportRuns.rows("kd.fi.er.report.query.ErUnReimbursementOrderReport", "orders.json", filter);
    }

    @Test
    void listsTheOpenOrdersByBookerWithTheirRequestAndAge() throws Throwable {
        JSONArray rows = rows();
        // ORD-4 is reimbursed, ORD-5 of product type 2 and ORD-6 has no amount.
        assertEquals(Arrays.asList("ORD-1", "ORD-2", "小计", "ORD-3", "小计", "合计"),
                ReportRuns.labels(rows, "ordernum", "sourcebookedname"));
        JSONObject first = rows.getJSONObject(0);
        assertEquals("CCSQ-601", first.getString("billno"));
        assertEquals("销售部", first.getString("orgcolname"));
        // ORD-2 was booked under no trip request, so its bill number is null.
        assertNull(rows.getJSONObject(1).getString("billno"));
        LocalDate today = LocalDate.now();
        // ctrip type 1 reminds 10 days after the order; type 2 has no reminder
        assertEquals(ChronoUnit.DAYS.between(today, LocalDate.of(2024, 1, 20)), first.getLongValue("billaging"));
        assertEquals(1, first.getIntValue("expireflag"));
        assertEquals(ChronoUnit.DAYS.between(today, LocalDate.of(2024, 2, 10)),
                rows.getJSONObject(1).getLongValue("billaging"));
        assertEquals(0, rows.getJSONObject(3).getIntValue("expireflag"));
        // The first booker's subtotal is 700, so ORD-3 carries 1000 - 700 = 300.
        assertEquals(700, rows.getJSONObject(2).getIntValue("totalamount"));
        assertEquals(2, rows.getJSONObject(2).getIntValue("summarytype"));
        assertEquals(1000, rows.getJSONObject(5).getIntValue("totalamount"));
        assertEquals(1, rows.getJSONObject(5).getIntValue("summarytype"));
    }

    @Test
    void filtersOnTheRequestApplyAfterTheJoinAndTheOthersOnTheOrders() throws Throwable {
        // The organization name belongs to the request, so only ORD-1, under a 销售部 request,
        // remains.
        assertEquals(Arrays.asList("ORD-1", "小计", "合计"),
                ReportRuns.labels(rows("[\"filter_orgcol.name\", \"销售部\"]"), "ordernum", "sourcebookedname"));
        assertEquals(Arrays.asList("ORD-3", "小计", "合计"),
                ReportRuns.labels(rows("[\"filter_sourcebookedname\", \"李四\"]"), "ordernum", "sourcebookedname"));
        // no order of the company: a group-by without keys over no rows gives no total row
        assertEquals(Arrays.asList(),
                ReportRuns.labels(rows("[\"company.id\", 200]"), "ordernum", "sourcebookedname"));
    }
}
