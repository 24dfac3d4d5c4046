/*
 * Runs the import operation for er_rel_expense_ratetype through Launcher, then loads the saved
 * relations back from the in-memory store to see what was kept.
 */
package kd.fi.er.formplugin.invoicecloud.v2.relation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Importing the mappings of invoice factors: repeated rows and rows without a mapped factor are left out. */
class RelationImportDataOpTest {

    @Test
    void aRepeatedRowAndARowWithoutAMappedFactorAreLeftOut() throws Throwable {
        Launcher.run(RelationImportDataOp.class.getName(), "er_rel_expense_ratetype",
                "src/test/resources/invoicecloud/relation-import.json");
        // An empty filter array loads every stored relation, so the count of two covers everything
        // the import wrote.
        List<DynamicObject> relations = MemoryStore.get().load("er_rel_expense_ratetype", new QFilter[0]);
        assertEquals(2, relations.size());
        // The first relation is left with only one entry row, the one whose mapfactor is asserted
        // next.
        assertEquals(1, relations.get(0).getDynamicObjectCollection("entryentity").size());
        assertEquals("3070401", relations.get(0).getDynamicObjectCollection("entryentity").get(0).getString("mapfactor"));
    }
}
