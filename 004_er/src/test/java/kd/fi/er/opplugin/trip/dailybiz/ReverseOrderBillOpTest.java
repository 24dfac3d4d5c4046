package kd.fi.er.opplugin.trip.dailybiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * Submitting a trip reimbursement sends its orders' write-back message on the queue the project's settings give its
 * consumer, which marks the orders as being reimbursed by the bill.
 */
class ReverseOrderBillOpTest {

    @Test
    void aSubmittedReimbursementMarksItsOrdersThroughTheQueue() throws Throwable {
        // The orders are read as soon as run returns, so the queue's consumer must have run by
        // then.
        Launcher.run(ReverseOrderBillOp.class.getName(), "er_tripreimbursebill",
                "src/test/resources/trip/reverseorder.json", "op:submit");
        DynamicObject order = MemoryStore.get().find("er_allorderbill", 6001L);
        assertTrue(order.getBoolean("isreimburse"));
        // B marks the order as being reimbursed, and reimbursenum holds the bill number.
        assertEquals("B", order.getString("reimbursestatus"));
        assertEquals("CLBX-4001", order.getString("reimbursenum"));
        // The plane order 5001 is marked as well, not only the summary order.
        assertEquals("B", MemoryStore.get().find("er_planebill", 5001L).getString("reimbursestatus"));
    }
}
