/*
 * Runs the user task on the zte fixture and checks what the outside server ends up holding and the
 * sync log rows stored. The second test checks the last sync time kept on business info 34 when
 * the first of two batches is refused.
 */
package kd.fi.er.business.trip.task.zte;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The zte tasks against the supplier's replacement (the outside server, which checks each call's MD5 signature): the
 * users changed since the last sync are sent one per batch; the one with a malformed mobile number is refused.
 */
class ETripUserTaskTest {

    @Test
    void changedUsersAreSentAndTheRefusedBatchIsLoggedAsFailed() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ETripUserTask.class.getName(),
                "src/test/resources/trip/outside/zte-users.json"));

        // The accepted user E001 is the only employee the server holds, as the size check below
        // confirms.
        assertEquals("E001", out.getJSONObject("outside").getJSONObject("held").getJSONObject("zte")
                .getJSONArray("employees").getJSONObject(0).getString("employeeNumber"));
        assertEquals(1, out.getJSONObject("outside").getJSONObject("held").getJSONObject("zte")
                .getJSONArray("employees").size());
        // An empty filter array loads every log row, and sorting makes the check independent of
        // batch order, giving one row per batch.
        List<String> statuses = MemoryStore.get().load("er_tripsync_log", new QFilter[0]).stream()
                .map(log -> log.getString("status")).sorted().collect(Collectors.toList());
        assertEquals(List.of("A", "B"), statuses);
    }

    @Test
    void aRefusedBatchBeforeAnAcceptedOneKeepsTheLastSyncTime() throws Throwable {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("src/test/resources/trip/outside/zte-users.json")), StandardCharsets.UTF_8));
        JSONArray users = input.getJSONObject("data").getJSONArray("bos_user");
        // A seven-digit number makes the first user's batch the refused one, while the second user
        // gets a valid eleven-digit number.
        users.getJSONObject(0).put("phone", "1380000");
        users.getJSONObject(1).put("phone", "13800000001");
        Path file = Files.createTempFile("zte-users", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, input.toJSONString().getBytes(StandardCharsets.UTF_8));

        Launcher.run(ETripUserTask.class.getName(), file.toString());

        // The later accepted batch does not move the stored time forward.
        assertEquals("2026-12-01 00:00:00", MemoryStore.get().find("er_biz_info", 34L).getString("lastsyncpeopletamp"));
    }
}
