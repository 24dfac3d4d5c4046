/*
 * Checks the travel standard amount queried for one expense row. The helper row loads the input,
 * looks up the row's related records in the memory store by id, and puts them into a parameter map
 * with a fixed position name and a bill date of 10 May 2026. Each test varies only the applier id.
 */
package kd.fi.er.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/** The travel standard of an expense row: the scheme of the bill's company valid on the bill date, then its standard. */
class TripStandardServiceHelperTest {

    private static Map<String, Object> row(long applier) throws Exception {
        Launcher.load("src/test/resources/servicehelper/trip-standard.json");
        MemoryStore store = MemoryStore.get();
        Map<String, Object> params = new HashMap<>();
        params.put("expenseitem", store.find("er_expenseitemedit", 2001L));
        params.put("to", store.find("bd_admindivision", 41L));
        params.put("company", store.find("bos_org", 100L));
        params.put("applierpositionstr", "经理");
        params.put("applier", store.find("bos_user", applier));
        params.put("entrycurrency", store.find("bd_currency", 1L));
        // The bill date decides which scheme is valid: 10 May 2026 falls after the group's 2024
        // scheme has expired.
        params.put("bizdate", Timestamp.valueOf("2026-05-10 00:00:00"));
        return params;
    }

    @Test
    void theSchemeOfTheApplicableCompanyMustBeValidOnTheBillDate() throws Exception {
        // the group's 2024 scheme has expired; its 2026 scheme gives 500
        assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) TripStandardServiceHelper.queryTripStandard(row(11))
                .get("amount")));
    }

    @Test
    void anApplierWithoutAStandardOfHisOwnGetsThatOfHisPosition() throws Exception {
        // Applier 12 has no standard of his own, yet the expected amount is the same 500 as for
        // applier 11.
        assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) TripStandardServiceHelper.queryTripStandard(row(12))
                .get("amount")));
    }
}
