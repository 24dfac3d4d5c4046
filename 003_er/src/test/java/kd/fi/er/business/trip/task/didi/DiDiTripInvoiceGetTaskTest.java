package kd.fi.er.business.trip.task.didi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The didi invoice task against the supplier's replacement (the outside server): the charged invoices of the
 * applications' period are fetched page by page (with the token the server handed out) and matched to the applications.
 */
class DiDiTripInvoiceGetTaskTest {

    @Test
    void invoicedApplicationsTakeTheirInvoicesAndRejectedOnesFail() throws Throwable {
        Launcher.run(DiDiTripInvoiceGetTask.class.getName(), "src/test/resources/trip/outside/didi-invoices.json");

        // 71 has two invoices, 72 was rejected by the supplier, and 73 is unknown to it.
        DynamicObject invoiced = MemoryStore.get().find("er_invoiceorderbill", 71L);
        // two invoices of one application: 58.50 + 20.00
        assertEquals(0, new BigDecimal("78.5").compareTo(invoiced.getBigDecimal("invoiceamount")));
        // Numbers of several invoices are joined with a comma, in the supplier's order.
        assertEquals("11223301,11223302", invoiced.getString("invoicenum"));
        // Status 5 is what a rejected application ends in.
        assertEquals("5", MemoryStore.get().find("er_invoiceorderbill", 72L).getString("invoicestatus"));
        // an application the supplier doesn't hold
        assertEquals("2", MemoryStore.get().find("er_invoiceorderbill", 73L).getString("invoicestatus"));
    }
}
