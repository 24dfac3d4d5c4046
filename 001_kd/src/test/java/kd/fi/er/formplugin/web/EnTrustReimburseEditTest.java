/*
 * Runs the entrusted-reimbursement edit plugin on a prepared form, saves it, and reads the stored
 * records back from MemoryStore to check how the entrustment was split into records.
 */
package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** A new entrusted reimbursement is saved as one record per consignor and trustee. */
class EnTrustReimburseEditTest {

    @Test
    void eachConsignorGetsARecordWithTheWholeScope() throws Throwable {
        run("kd.fi.er.formplugin.web.EnTrustReimburseEdit", "er_entrustreimburse",
                "src/test/resources/web/entrust.json", "op:save");
        // An empty filter array loads every stored er_entrustreimburse record. The asserts below
        // rely on index 0 holding consignor 100002 and index 1 holding consignor 100003.
        List<DynamicObject> saved = MemoryStore.get().load("er_entrustreimburse", new QFilter[0]);
        assertEquals(2, saved.size());
        assertEquals(100002L, saved.get(0).getDynamicObject("consignor").getPkValue());
        assertEquals(100003L, saved.get(1).getDynamicObject("consignor").getPkValue());
        assertEquals(100020L, saved.get(1).getDynamicObject("consignororg").getPkValue());
        assertEquals(100001L, saved.get(1).getDynamicObject("trustee").getPkValue());
        // The scope is kept twice: as seven entry rows, and as a text field of names joined by
        // semicolons. The text is checked only by its first two names.
        assertEquals(7, saved.get(1).getDynamicObjectCollection("entrustedscope").size());
        assertEquals(true, saved.get(1).getString("rentrustedscope").startsWith("日常费用报销单;差旅费报销单;"));
    }
}
