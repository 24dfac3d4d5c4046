package kd.fi.er.business.trip.task.didi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The didi tasks against the supplier's replacement (the outside server): the charged invoices of the applications'
 * period are fetched page by page (with the token the server handed out) and matched to the applications; the
 * organisations changed since the last sync are added as budget centres.
 */
class DiDiTripInvoiceGetTaskTest {

    @Test
    void invoicedApplicationsTakeTheirInvoicesAndRejectedOnesFail() throws Throwable {
        Launcher.run(DiDiTripInvoiceGetTask.class.getName(), "src/test/resources/trip/outside/didi-invoices.json");

        DynamicObject invoiced = MemoryStore.get().find("er_invoiceorderbill", 71L);
        // two invoices of one application: 58.50 + 20.00
        assertEquals(0, new BigDecimal("78.5").compareTo(invoiced.getBigDecimal("invoiceamount")));
        assertEquals("11223301,11223302", invoiced.getString("invoicenum"));
        assertEquals("5", MemoryStore.get().find("er_invoiceorderbill", 72L).getString("invoicestatus"));
        // an application the supplier doesn't hold
        assertEquals("2", MemoryStore.get().find("er_invoiceorderbill", 73L).getString("invoicestatus"));
    }

    @Test
    void theOrganisationsChangedSinceTheLastSyncAreAdded() throws Throwable {
        // the last sync time is stored as text; 财务部 was changed before it
        Object out = JSON.parse(Launcher.run(DiDiTripUserAndOrgTask.class.getName(),
                "src/test/resources/trip/outside/didi-orgs.json"));
        assertEquals(List.of("100", "101"), JSONPath.eval(out, "$.outside.held.didi.budgetCenters.out_budget_id"));
        assertNotEquals("2026-11-30 00:00:00", JSONPath.eval(out, "$.store.er_biz_info[0].lastsyncorgtamp"));
    }
}
