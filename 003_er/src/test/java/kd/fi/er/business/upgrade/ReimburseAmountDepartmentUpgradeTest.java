package kd.fi.er.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The one-off upgrade that fills the department of quota rows without one, run as the form plug-in it is.
 */
class ReimburseAmountDepartmentUpgradeTest {

    /**
     * Null when the row has no department, which the second test relies on.
     */
    private static Object dept(long quotaId) {
        DynamicObject dept = MemoryStore.get().find("er_reimburseamount", quotaId).getDynamicObject("dept");
        return dept == null ? null : dept.getPkValue();
    }

    @Test
    void quotaRowsWithoutDepartmentGetTheEmployeesDepartmentInTheCompany() throws Throwable {
        // The entity name comes first, as the form plug-in receives it.
        Launcher.run(ReimburseAmountDepartmentUpgrade.class.getName(), "er_reimburseamount",
                "src/test/resources/upgrade/reimburseamount-dept.json");
        // the full-time department lies outside the company, so the part-time one inside it is taken
        assertEquals(102L, dept(301));
        // no department of the employee lies in the company: the company itself
        assertEquals(101L, dept(302));
        // a row with a department keeps it
        assertEquals(103L, dept(303));
        // the marker row that keeps the upgrade from running again
        assertEquals(1, MemoryStore.get().load("er_config_webservice", new QFilter[]{
                new QFilter("username", "=", ReimburseAmountDepartmentUpgrade.UPDATED_FLAG)}).size());
    }

    @Test
    void upgradeDoesNotRunAgainOnceItsMarkerIsStored() throws Throwable {
        // This fixture already holds the marker row, so no row is touched.
        Launcher.run(ReimburseAmountDepartmentUpgrade.class.getName(), "er_reimburseamount",
                "src/test/resources/upgrade/reimburseamount-dept-done.json");
        // Row 302 has no department and still has none afterwards.
        assertNull(dept(302));
    }
}
