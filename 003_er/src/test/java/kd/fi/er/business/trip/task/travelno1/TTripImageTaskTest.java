package kd.fi.er.business.trip.task.travelno1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The travelno1 tasks against the supplier's replacement (the outside server): the itinerary images printed since
 * the last sync come with their addresses encrypted by the company's public key; the plane orders take the decrypted
 * address and the file downloaded from it.
 */
class TTripImageTaskTest {

    @Test
    void planeOrdersTakeTheDecryptedImageAddressAndTheDownloadedFile() throws Throwable {
        // The images are read since the last sync, then decrypted with the company's key and
        // downloaded.
        Launcher.run(TTripImageTask.class.getName(), "src/test/resources/trip/outside/ttrip-images.json");

        DynamicObject order = MemoryStore.get().find("er_planebill", 501L);
        // The decrypted address is stored as it came, not the encrypted text.
        assertEquals("https://img.travelno1.example/ttrip-image/T300.pdf", order.getString("downloadlink"));
        assertEquals("T300", order.getString("itinerarynum"));
        // Only the end of the stored file's address is checked, with the itinerary number in the
        // file name.
        assertTrue(order.getString("kddownloadlink").endsWith("CHAILVYIHAO_T300-E001.pdf"));
        // The second order takes its own decrypted address from the same run.
        assertEquals("https://img.travelno1.example/ttrip-image/T301.pdf",
                MemoryStore.get().find("er_planebill", 502L).getString("downloadlink"));
    }
}
