package kd.fi.er.business.trip.task.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The scheduled task that confirms trip orders left unconfirmed past the confirmation period (15 days), where the
 * company sends the order messages automatically.
 */
class OrderOverPeriodConfrimTaskTest {

    private static boolean confirmed(String entity, long id) {
        return MemoryStore.get().find(entity, id).getBoolean("isconfirm");
    }

    @Test
    void overdueOrdersWithoutFeedbackAreConfirmedWithTheirCombinedOrders() throws Throwable {
        // The fixture's dates fix which orders fall outside the 15-day period.
        Launcher.run(OrderOverPeriodConfrimTask.class.getName(), "src/test/resources/trip/order-confirm.json");
        assertTrue(confirmed("er_planebill", 51));
        // Confirming an order also confirms its combined order. An unconfirmed order leaves its
        // combined order unconfirmed.
        assertTrue(confirmed("er_allorderbill", 61));
        // the traveller answered
        assertFalse(confirmed("er_planebill", 52));
        assertFalse(confirmed("er_allorderbill", 62));
        // within the period
        assertFalse(confirmed("er_planebill", 53));
        // a company that does not send the messages automatically
        assertFalse(confirmed("er_planebill", 54));
    }
}
