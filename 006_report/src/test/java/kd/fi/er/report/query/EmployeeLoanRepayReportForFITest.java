/*
 * Runs the finance loan report on the loans.json input through ReportRuns, then checks the order
 * of bill numbers, the subtotal (小计) and total (合计) rows, and the sums in them. Rows are grouped
 * by borrower, each group ending in a subtotal and the report ending in a total. A borrower with
 * two currencies gets one subtotal per currency, and there is one total per currency. The
 * prepayment filter takes only = and !=.
 */
package kd.fi.er.report.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.exception.KDBizException;
import kd.fi.er.report.ReportRuns;

/**
 * The finance view of the loans (EmployeeLoanRepayReportForFI): every loan and open order of the companies the user
 * may query, by borrower id, with subtotals and a total.
 */
class EmployeeLoanRepayReportForFITest {

    /**
     * Each filter is a JSON array of field, value and comparison, passed to the report as it
     * stands.
     */
    private static JSONArray rows(String... filter) throws Throwable {
        return ReportRuns.rows("kd.fi.er.report.query.EmployeeLoanRepayReportForFI", "loans.json", filter);
    }

    @Test
    void listsEveryLoanAndOpenOrderOfThePermittedCompaniesByBorrower() throws Throwable {
        JSONArray rows = rows();
        assertEquals(Arrays.asList("JK-503", "PL-702", "小计", "JK-502", "JK-501", "CCSQ-601", "HT-801", "PL-701", "小计",
                "合计"), EmployeeLoanRepayReportTest.billNos(rows));
        // The first borrower's subtotal is 850, for JK-503 and PL-702 together.
        assertEquals(850, rows.getJSONObject(2).getIntValue("loanamountacc"));
        assertEquals(3400, rows.getJSONObject(8).getIntValue("loanamountacc"));
        JSONObject total = rows.getJSONObject(9);
        // The total is the two subtotals added: 850 + 3400 = 4250.
        assertEquals(4250, total.getIntValue("loanamountacc"));
        assertEquals(2850, total.getIntValue("norepayamountacc"));
        JSONObject hotel = rows.getJSONObject(6);
        assertEquals("销售部", hotel.getString("loanpayercostdept"));
        assertEquals("总部", hotel.getString("loanpayercostcompany"));
        // The hotel order has no voucher, and its cost department and company come from the loan
        // payer.
        assertEquals(Boolean.FALSE, hotel.getBoolean("hasvoucher"));
        assertTrue(rows.getJSONObject(3).getBooleanValue("isadvance"));
    }

    @Test
    void thePrepaymentFilterTakesOnlyEqualOrNotEqual() throws Throwable {
        // A filter of = 1 keeps only the prepaid JK-502, still with its subtotal and the total,
        // while != 1 keeps every other loan.
        assertEquals(Arrays.asList("JK-502", "小计", "合计"),
                EmployeeLoanRepayReportTest.billNos(rows("[\"isadvancefilter\", \"1\", \"=\"]")));
        assertEquals(Arrays.asList("JK-503", "PL-702", "小计", "JK-501", "CCSQ-601", "HT-801", "PL-701", "小计", "合计"),
                EmployeeLoanRepayReportTest.billNos(rows("[\"isadvancefilter\", \"1\", \"!=\"]")));
        // Any other comparison, here >, is refused with a business exception.
        KDBizException e = assertThrows(KDBizException.class, () -> rows("[\"isadvancefilter\", \"1\", \">\"]"));
        assertTrue(e.getMessage().startsWith("是否预付仅支持"));
    }

    @Test
    void aBorrowerWithLoansInTwoCurrenciesGetsASubtotalForEach() throws Throwable {
        // 李四's plane order in dollars: his two subtotals come before the next borrower's loans
        JSONArray rows = EmployeeLoanRepayReportTest.rowsWithAnOrderInDollars(
                "kd.fi.er.report.query.EmployeeLoanRepayReportForFI", "er_planebill", 1);
        assertEquals(Arrays.asList("JK-503", "PL-702", "小计", "小计", "JK-502", "JK-501", "CCSQ-601", "HT-801", "PL-701", "小计",
                "合计", "合计"), EmployeeLoanRepayReportTest.billNos(rows));
        // The borrower's two subtotals add up to the 850 of the single subtotal that appears when
        // everything is in one currency.
        assertEquals(850, rows.getJSONObject(2).getIntValue("loanamountacc") + rows.getJSONObject(3).getIntValue("loanamountacc"));
    }

    @Test
    void anOrderWithoutABookedPersonIsListedWithItsOwnSubtotal() throws Throwable {
        // the hotel order HT-801 has no booked person, so no borrower id: its row and subtotal are shown as the total counts them
        JSONObject data = JSON.parseObject(Files.readString(Paths.get("src/test/resources/report/loans.json")),
                Feature.OrderedField).getJSONObject("data");
        // Removing the hotel order's booked id leaves it without a borrower, so it is listed first
        // with its own subtotal of 300.
        data.getJSONArray("er_hotelbill").getJSONObject(0).remove("sourcebookedid");
        JSONObject changes = new JSONObject();
        changes.put("data", data);
        JSONArray rows = ReportRuns.run("kd.fi.er.report.query.EmployeeLoanRepayReportForFI", null, "loans.json", changes)
                .getJSONArray("rows");
        assertEquals(Arrays.asList("HT-801", "小计", "JK-503", "PL-702", "小计", "JK-502", "JK-501", "CCSQ-601", "PL-701", "小计",
                "合计"), EmployeeLoanRepayReportTest.billNos(rows));
        assertEquals(300, rows.getJSONObject(1).getIntValue("loanamountacc"));
        // The total stays at 4250 because the order without a borrower still counts.
        assertEquals(4250, rows.getJSONObject(10).getIntValue("loanamountacc"));
    }
}
