package kd.fi.er.business.trip.task.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The scheduled task that submits the reimbursements of trip orders overdue by the overtime rule of their supplier
 * and service type, through the submit's plug-ins and validators (here, beside 004_er's operations).
 */
class TripOrderBillAutoSubmitTaskTest {

    /**
     * The task returns nothing checked here, so its effect is read back from the in-memory store
     * by the reimbursement's id.
     */
    private static String status(long reimbursementId) {
        return MemoryStore.get().find("er_tripreimbursebill", reimbursementId).getString("billstatus");
    }

    @Test
    void reimbursementsOfOrdersOverdueByTheirRuleAreSubmitted() throws Throwable {
        // One run covers every case: the input holds the rule and reimbursements 41 to 46, and
        // each assertion below reads one of them.
        Launcher.run(TripOrderBillAutoSubmitTask.class.getName(), "src/test/resources/trip/overtime-submit.json");
        // a plane order of the rule's supplier, more than 30 days past
        assertEquals("B", status(41));
        // not yet overdue
        assertEquals("A", status(42));
        // another supplier
        assertEquals("A", status(43));
        // already reimbursed
        assertEquals("A", status(44));
        // the hotel rule does not submit
        assertEquals("A", status(45));
        // overdue, but the submit's checks refuse its disabled cost department
        assertEquals("A", status(46));
    }
}
