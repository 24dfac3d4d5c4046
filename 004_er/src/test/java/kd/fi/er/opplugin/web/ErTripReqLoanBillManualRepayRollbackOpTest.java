/*
 * Checks that taking back a manual repay on a trip request's loan restores the balance the loan
 * had before, while keeping what a repayment bill had repaid. assertAmount compares by value,
 * ignoring scale, and names the field when it fails.
 */
package kd.fi.er.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * A trip loan repaid by hand, the repayment taken back.
 */
class ErTripReqLoanBillManualRepayRollbackOpTest {

    private static void assertAmount(String expected, JSONObject o, String field) {
        assertEquals(0, new BigDecimal(expected).compareTo(o.getBigDecimal(field)), field);
    }

    @Test
    void whatARepaymentBillRepaidStaysRepaidWhenTheManualRepayIsTakenBack() throws Throwable {
        // before the manual repay: returned 70 (HK-7411) and balance 420
        JSONObject loan = JSON.parseObject(Launcher.run(ErTripReqLoanBillManualRepayRollbackOp.class.getName(),
                "er_tripreqbill", "src/test/resources/loan/trip-rollback.json", "op:cancelmanualrepay"))
                .getJSONArray("bills").getJSONObject(0);
        assertEquals("G", loan.getString("billstatus"));
        assertAmount("420", loan, "balanceamount");
        assertAmount("70", loan, "returnedamount");
        // Trip requests keep these amounts on tripentry rows under acc names, unlike the daily
        // loan's expense rows.
        JSONObject row = loan.getJSONArray("tripentry").getJSONObject(0);
        // 420 and 60 stay unpaid, while the 70 and 10 repaid by HK-7411 stay repaid.
        assertAmount("420", row, "accbalanceamount");
        assertAmount("60", row, "oriaccbalanceamount");
        assertAmount("70", row, "experepayamount");
        assertAmount("10", row, "expeorirepayamount");
    }
}
