package kd.fi.er.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The scheduled task that closes (status I) the bills with a voucher that are paid or have nothing to pay.
 */
class ErBillColseTaskTest {

    /**
     * Reads the status the task left in the store.
     */
    private static String status(String entity, long id) {
        return MemoryStore.get().find(entity, id).getString("billstatus");
    }

    @Test
    void billsWithVoucherAndNothingLeftToPayAreClosed() throws Throwable {
        // The bills and the cut-off day come from the input file.
        Launcher.run(ErBillColseTask.class.getName(), "src/test/resources/task/bill-close.json");
        // paid bills (G) with a voucher close; reimbursements in E close when nothing is left to pay
        assertEquals("I", status("er_dailyreimbursebill", 3001));
        assertEquals("I", status("er_dailyreimbursebill", 3002));
        // Still has an amount to pay, so it stays in E.
        assertEquals("E", status("er_dailyreimbursebill", 3003));
        // no voucher, or changed after the cut-off day: left open
        assertEquals("G", status("er_dailyreimbursebill", 3004));
        assertEquals("G", status("er_dailyreimbursebill", 3005));
        // trip reimbursements look at the encash amount, public ones at the pay amount
        assertEquals("I", status("er_tripreimbursebill", 3101));
        // Its encash amount is not yet paid, so it stays in E.
        assertEquals("E", status("er_tripreimbursebill", 3102));
        assertEquals("I", status("er_publicreimbursebill", 3201));
        // repayments close only from G
        assertEquals("I", status("er_repaymentbill", 3301));
        // A repayment in E is not closed even with a voucher.
        assertEquals("E", status("er_repaymentbill", 3302));
    }

    @Test
    void theDelayParameterMovesTheCutOffBack() throws Throwable {
        // a delay of 36500 days puts the cut-off a hundred years back, before the bill was changed
        Launcher.run(ErBillColseTask.class.getName(), "src/test/resources/task/bill-close-delay.json");
        // The same bill that closes with the other input stays open once the cut-off lies before
        // its change.
        assertEquals("G", status("er_dailyreimbursebill", 3001));
    }
}
