/*
 * Runs execOperate through Launcher on a fixture with two daily reimbursements, then reads each
 * back from the in-memory store to check that it moved to status B.
 */
package kd.fi.er.business.servicehelper.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/** An operation run through the helper on stored bills. */
class ErOperationServiceHelperTest {

    @Test
    void bothBillsAreSubmitted() throws Throwable {
        Launcher.run(ErOperationServiceHelper.class.getName(), "src/test/resources/servicehelper/operation-submit.json",
                "call:execOperate");
        assertEquals("B", MemoryStore.get().find("er_dailyreimbursebill", 3101L).getString("billstatus"));
        assertEquals("B", MemoryStore.get().find("er_dailyreimbursebill", 3102L).getString("billstatus"));
    }
}
