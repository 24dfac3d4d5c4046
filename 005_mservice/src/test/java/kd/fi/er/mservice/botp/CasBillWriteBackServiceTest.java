/*
 * Runs CasBillWriteBackService through the launcher on a receipt fixture and checks that repayment
 * bill 9201 in the in-memory store becomes repaid, with the receipt's row and id copied in. It
 * then calls execute directly with a cancelrec operation on receipt 9301 and checks that the
 * repayment's status and receipt collections are undone. The cancel half reads the store state
 * left by the first run, so the two halves must keep this order.
 */
package kd.fi.er.mservice.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The cashier's receipts write back to the repayment bills they came from.
 */
class CasBillWriteBackServiceTest {

    @Test
    void aReceiptFillsTheRepaymentAndCancellingItTakesItOut() throws Throwable {
        Launcher.run(CasBillWriteBackService.class.getName(), "src/test/resources/botp/casrec.json", "call:execute");
        DynamicObject repayment = MemoryStore.get().find("er_repaymentbill", 9201L);
        // fully received by receipts that are all in D: repaid
        assertEquals("G", repayment.getString("billstatus"));
        // only the receipt's row for this repayment is copied
        assertEquals(1, repayment.getDynamicObjectCollection("recentrydetail").size());
        DynamicObject detail = repayment.getDynamicObjectCollection("recentrydetail").get(0);
        assertEquals(9311L, detail.get("casentryid"));
        assertEquals("6222-01", detail.getString("accountnumber"));
        assertEquals(9301L, repayment.getDynamicObjectCollection("recentry").get(0).getLong("recbillid"));

        // The cancel input is built by hand, and the receipt comes from the store so it is the one
        // the first run saved.
        Map<String, Object> cancel = new HashMap<>();
        cancel.put("billType", "cas_recbill");
        cancel.put("operate", "cancelrec");
        cancel.put("dataEntities", new DynamicObject[]{MemoryStore.get().find("cas_recbill", 9301L)});
        new CasBillWriteBackService().execute(cancel);
        // The earlier repayment object is stale after the second call, so it is loaded again.
        repayment = MemoryStore.get().find("er_repaymentbill", 9201L);
        assertEquals("F", repayment.getString("billstatus"));
        assertEquals(0, repayment.getDynamicObjectCollection("recentrydetail").size());
        assertEquals(0, repayment.getDynamicObjectCollection("recentry").size());
    }
}
