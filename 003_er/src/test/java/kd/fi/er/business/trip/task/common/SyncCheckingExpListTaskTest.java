package kd.fi.er.business.trip.task.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.YearMonth;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/** The scheduled task that tells the users of the departments' expense lists of a period that their list is there. */
class SyncCheckingExpListTaskTest {

    private static int sent(long id) {
        return MemoryStore.get().find("er_checking_exp_list", id).getInt("msgcount");
    }

    @Test
    void theListsOfLastMonthWithUsersAreSentOnceByThePresetPeriod() throws Throwable {
        // the preset period setting is last month, as the task reads it
        YearMonth lastMonth = YearMonth.now().minusMonths(1);
        // The task reads the period relative to today. The placeholders therefore become last
        // month and the month before, so the test does not depend on the day it runs.
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/trip/checking-exp-list.json")),
                StandardCharsets.UTF_8).replace("LASTMONTH", lastMonth.toString())
                .replace("EARLIER", lastMonth.minusMonths(1).toString());
        Path input = Files.createTempFile("checking-exp-list", ".json");
        Files.write(input, text.getBytes(StandardCharsets.UTF_8));
        Launcher.run(SyncCheckingExpListTask.class.getName(), input.toString());
        // The launcher has read the input by now, so the file can be removed at once.
        Files.delete(input);
        // msgcount counts the messages sent. 7705 was sent before the run and stays at 1, so the
        // task does not send a list twice.
        assertEquals(1, sent(7701));
        assertEquals(1, sent(7702));
        // no users, another month, sent before
        assertEquals(0, sent(7703));
        assertEquals(0, sent(7704));
        assertEquals(1, sent(7705));
    }
}
