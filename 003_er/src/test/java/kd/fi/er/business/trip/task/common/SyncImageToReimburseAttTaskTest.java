package kd.fi.er.business.trip.task.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The itinerary images of reimbursed orders (of the last 90 days) downloaded from the supplier's image server
 * (the outside server) and attached to the reimbursement; an address the server answers with an error attaches
 * nothing.
 */
class SyncImageToReimburseAttTaskTest {

    @Test
    void downloadedImagesAreAttachedAndAFailedDownloadIsNot() throws Throwable {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("src/test/resources/trip/outside/image-to-att.json")), StandardCharsets.UTF_8));
        // Ten days ago is inside the 90-day window. The date is set through the parsed JSON, so it
        // does not depend on how the fixture is spaced.
        input.getJSONObject("data").getJSONArray("er_planebill")
                .forEach(order -> ((JSONObject) order).put("orderdate", LocalDate.now().minusDays(10) + " 09:00:00"));
        Path file = Files.createTempFile("image-to-att", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, input.toJSONString().getBytes(StandardCharsets.UTF_8));

        Launcher.run(SyncImageToReimburseAttTask.class.getName(), file.toString());

        List<DynamicObject> attachments = MemoryStore.get().load("bos_attachment", new QFilter[0]);
        // Exactly one attachment: the failed download adds none.
        assertEquals(1, attachments.size());
        assertEquals("T300-E001.pdf", attachments.get(0).getString("fattachmentname"));
        // finterid holds the reimbursement's id as a string.
        assertEquals("7101", attachments.get(0).getString("finterid"));
        assertEquals("1", MemoryStore.get().find("er_planebill", 5301L).getString("isattachment"));
        // the image server answers T999 with an error
        assertEquals("0", MemoryStore.get().find("er_planebill", 5302L).getString("isattachment"));
    }
}
