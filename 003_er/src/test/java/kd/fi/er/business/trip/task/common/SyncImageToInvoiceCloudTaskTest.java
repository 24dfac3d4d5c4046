package kd.fi.er.business.trip.task.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The scheduled task that sends the itinerary images of the used, reimbursed plane orders of the last 90 days to the
 * invoice service (its replacement on the outside server), which collects the invoices in them for the reimbursement.
 */
class SyncImageToInvoiceCloudTaskTest {

    @Test
    void theInvoiceCollectedFromAnImageGoesToTheReimbursementRowOfItsTicket() throws Throwable {
        // the orders were made yesterday, inside the task's window
        Path input = Files.createTempFile("image-to-invoicecloud", ".json");
        // Every order date becomes yesterday at 09:00, which keeps the orders inside the 90-day
        // window. The pattern expects exactly one space after the colon, as in the fixture. A
        // differently spaced date would keep its old value.
        Files.write(input, new String(Files.readAllBytes(Paths.get("src/test/resources/trip/outside/image-to-invoicecloud.json")),
                StandardCharsets.UTF_8).replaceAll("\"orderdate\": \"[^\"]*\"",
                "\"orderdate\": \"" + LocalDate.now().minusDays(1) + " 09:00:00\"").getBytes(StandardCharsets.UTF_8));
        Launcher.run(SyncImageToInvoiceCloudTask.class.getName(), input.toString());

        // The serial number lands in the first invoice row of reimbursement 7101.
        assertEquals("SN-T300", MemoryStore.get().find("er_tripreimbursebill", 7101L)
                .getDynamicObjectCollection("invoiceentry").get(0).getString("serialno"));
        // Only an order whose image produced an invoice is flagged "1".
        assertEquals("1", MemoryStore.get().find("er_planebill", 5301L).getString("ispushinvoicecloud"));
        // no invoice was collected from T301's image: the order is left to the next run
        assertEquals("0", MemoryStore.get().find("er_planebill", 5302L).getString("ispushinvoicecloud"));
    }
}
