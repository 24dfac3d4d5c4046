/*
 * Runs the open API on two pushed invoice inputs and checks the status, amount and tax the pushed
 * lines leave on the stored invoice orders 71 and 72. The inputs differ in project type, so the
 * same orders end with different numbers: amount 1000 and tax 12 from one, amount 800 and tax 6
 * from the other.
 */
package kd.fi.er.business.trip.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/** An invoice travelno1 pushes through the web API: the invoice orders of its business code take its lines. */
class TripSyncOpenApiTest {

    @Test
    void pushedInvoiceLinesGoToTheInvoiceOrdersOfTheirServiceItem() throws Throwable {
        Launcher.run(TripSyncOpenApi.class.getName(), "src/test/resources/trip/openapi/invoice-push.json");

        DynamicObject ticket = MemoryStore.get().find("er_invoiceorderbill", 71L);
        assertEquals("7", ticket.getString("invoicestatus"));
        // compareTo is used instead of equals so a difference of scale, such as 1000 against
        // 1000.00, does not fail the check.
        assertEquals(0, ticket.getBigDecimal("invoiceamount").compareTo(new java.math.BigDecimal("1000")));
        assertEquals(0, MemoryStore.get().find("er_invoiceorderbill", 72L).getBigDecimal("invoicetax")
                .compareTo(new java.math.BigDecimal("12")));
    }

    @Test
    void pushedLinesOfProjectTypesFourAndEightGoToTheInvoiceOrdersOfTheirBusinessCode() throws Throwable {
        Launcher.run(TripSyncOpenApi.class.getName(), "src/test/resources/trip/openapi/invoice-push-type4.json");

        DynamicObject ticket = MemoryStore.get().find("er_invoiceorderbill", 71L);
        assertEquals("7", ticket.getString("invoicestatus"));
        assertEquals(0, ticket.getBigDecimal("invoiceamount").compareTo(new java.math.BigDecimal("800")));
        assertEquals(0, MemoryStore.get().find("er_invoiceorderbill", 72L).getBigDecimal("invoicetax")
                .compareTo(new java.math.BigDecimal("6")));
    }
}
