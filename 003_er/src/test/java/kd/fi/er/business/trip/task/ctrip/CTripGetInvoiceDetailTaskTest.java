package kd.fi.er.business.trip.task.ctrip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The ctrip tasks against the supplier's replacement (the outside server): the applied invoices of each account are
 * fetched by their sequences and take the supplier's numbers and the sums of its invoice lines.
 */
class CTripGetInvoiceDetailTaskTest {

    @Test
    void appliedInvoicesTakeTheSuppliersNumbersAndLineSums() throws Throwable {
        Launcher.run(CTripGetInvoiceDetailTask.class.getName(), "src/test/resources/trip/outside/ctrip-invoices.json");

        DynamicObject first = MemoryStore.get().find("er_invoiceorderbill", 61L);
        assertEquals("04567801", first.getString("invoicenum"));
        // two lines: 1100 + 100, tax 66 + 6
        assertEquals(0, new BigDecimal("1200").compareTo(first.getBigDecimal("invoiceamount")));
        assertEquals(0, new BigDecimal("72").compareTo(first.getBigDecimal("taxamount")));
        assertEquals("7", first.getString("invoicestatus"));
        assertEquals(0, new BigDecimal("500").compareTo(
                MemoryStore.get().find("er_invoiceorderbill", 62L).getBigDecimal("invoiceamount")));
        // an account the supplier doesn't hold: still waiting
        assertEquals("2", MemoryStore.get().find("er_invoiceorderbill", 63L).getString("invoicestatus"));
    }
}
