package kd.fi.er.opplugin.trip.checking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The travel supplier's checking bills: auditing one audits its summary row (and the checking bill once all its rows
 * are); deleting one removes its summary rows.
 */
class CheckingBillOpsTest {

    private static final String INPUT = "src/test/resources/trip/checking.json";

    /**
     * Throws a NullPointerException if the row is gone, so deletes are checked with assertNull on
     * find instead.
     */
    private static String status(String entity, long id) {
        return MemoryStore.get().find(entity, id).getString("billstatus");
    }

    @Test
    void auditingTheLastRowAuditsTheCheckingBill() throws Throwable {
        // Auditing the last open row of checking bill 500 also audits 500 itself.
        Launcher.run(CheckingBillAuditOp.class.getName(), "er_planecheckingbill", INPUT, "op:audit");
        assertEquals("C", status("er_allcheckingbill", 701));
        assertEquals("C", status("er_checkingbill", 500));
        // 703 is not part of this audit and stays at B.
        assertEquals("B", status("er_allcheckingbill", 703));
    }

    @Test
    void deletingABillRemovesItsSummaryRowOnly() throws Throwable {
        Launcher.run(CheckingBillDeleteOp.class.getName(), "er_planecheckingbill", INPUT, "op:delete");
        // The deleted bill's summary row 701 is gone.
        assertNull(MemoryStore.get().find("er_allcheckingbill", 701L));
        // same id, another form
        assertEquals("B", status("er_allcheckingbill", 703));
    }
}
