package kd.fi.er.mservice.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The cashier's pay bills write their payments back to the expense bills they pay (as cas calls the service).
 */
class CasPayBillSynServiceImplTest {

    /**
     * Runs execute on a file of src/test/resources/botp and parses the launcher's JSON output.
     */
    private static JSONObject execute(String input) throws Throwable {
        return JSON.parseObject(Launcher.run(CasPayBillSynServiceImpl.class.getName(),
                "src/test/resources/botp/" + input, "call:execute"));
    }

    private static DynamicObject bill(String entity, long id) {
        return MemoryStore.get().find(entity, id);
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale ("300" equals "300.00"); the message is only built when the
        // assertion fails.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), () -> expected + " <> " + actual);
    }

    @Test
    void paymentsFillTheReceivingRowsInOrderAndPayTheBill() throws Throwable {
        JSONObject out = execute("caspay.json");
        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        DynamicObject reim = bill("er_dailyreimbursebill", 7001);
        // 150 then 350 (smallest first): row 1 takes 300, row 2 takes 200, local amounts in the rows' own ratio
        DynamicObject row1 = reim.getDynamicObjectCollection("accountentry").get(0);
        DynamicObject row2 = reim.getDynamicObjectCollection("accountentry").get(1);
        assertAmount("300", row1.getBigDecimal("oriaccpayedamount"));
        // 2100 for 300 is a rate of 7; row 2 keeps it, 1400 for 200.
        assertAmount("2100", row1.getBigDecimal("accpayedamount"));
        assertAmount("0", row1.getBigDecimal("accnotpayamount"));
        assertAmount("1400", row2.getBigDecimal("accpayedamount"));
        assertEquals("1", row2.getString("billstatusfield"));
        assertEquals("G", reim.getString("billstatus"));
        assertNotNull(reim.getDate("head_paydate"));
        // 3500 = 2100 + 1400, the two rows' local amounts.
        assertAmount("3500", reim.getBigDecimal("payedamount"));
        assertAmount("0", reim.getBigDecimal("notpayamount"));
        // each pay bill row is recorded once, so the same call again writes nothing back
        assertEquals(2, MemoryStore.get().load("er_caswriteback", new kd.bos.orm.query.QFilter[0]).size());
    }

    @Test
    void aPaymentAboveTheUnpaidAmountFailsAndLeavesTheBill() throws Throwable {
        JSONObject out = execute("caspay-over.json");
        // Checked by substring, so more detail in the message does not break the test.
        assertTrue(out.getString("error").contains("存在反写失败的单据"));
        DynamicObject reim = bill("er_dailyreimbursebill", 7001);
        assertAmount("300", reim.getDynamicObjectCollection("accountentry").get(0).getBigDecimal("oriaccnotpayamount"));
        // A payment that failed keeps no writeback record.
        assertEquals(0, MemoryStore.get().load("er_caswriteback", new kd.bos.orm.query.QFilter[0]).size());
    }

    @Test
    void cancellingAPaymentGivesItBackUnlessTheLoanWasReimbursedOrRepaid() throws Throwable {
        JSONObject out = execute("caspay-cancel-loan.json");
        // loan 7101 has no downstream bill: 200 of its 500 go back to unpaid
        DynamicObject loan = bill("er_dailyloanbill", 7101);
        assertEquals("F", loan.getString("billstatus"));
        // 500 less the 200 given back leaves 300 paid and 300 as balance.
        assertAmount("300", loan.getBigDecimal("payamount"));
        assertAmount("300", loan.getBigDecimal("balanceamount"));
        assertAmount("200", loan.getBigDecimal("notpayamount"));
        // loan 7102 has a repayment downstream: its target fails, the call ends in an error
        assertTrue(out.getString("error").contains("存在反写失败的单据"));
        // 7102 stays paid (G) because its writeback failed.
        assertEquals("G", bill("er_dailyloanbill", 7102).getString("billstatus"));
    }

    @Test
    void aRefundOfAStatementsPaymentTakesThePaidStatusFromItsOrders() throws Throwable {
        JSONObject out = execute("caspay-refund-checking.json");
        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        // all 500 refunded: the statement goes back to E and its order is no longer paid
        assertEquals("E", bill("er_checkingpaybill", 7301).getString("billstatus"));
        assertEquals("0", bill("er_planecheckingbill", 7401).getString("paybillstatus"));
    }
}
