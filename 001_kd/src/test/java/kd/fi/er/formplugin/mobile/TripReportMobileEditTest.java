/*
 * Selects the first trip report row, clicks off, and checks the praise counts stored in the
 * in-memory er_integral records.
 */
package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** The trip report page: a colleague on a trip can be praised. */
class TripReportMobileEditTest {

    @Test
    void aPraiseCountsForThePraisedColleague() throws Throwable {
        // YEAR becomes the current year before the run so the report's dates stay in this year.
        // The text goes to a temporary file that is deleted after the run.
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/mobile/tripreport.json")),
                StandardCharsets.UTF_8).replace("YEAR", String.valueOf(LocalDate.now().getYear()));
        Path input = Files.createTempFile("tripreport", ".json");
        Files.write(input, text.getBytes(StandardCharsets.UTF_8));
        run(TripReportMobileEdit.class.getName(), "er_trip_report", input.toString(), "select:entryentity=0",
                "click:off");
        Files.delete(input);
        // Both integral records are checked, record 22 at 6 and record 21 at 3, so a praise
        // counted for the wrong colleague would show up.
        assertEquals(6, MemoryStore.get().load("er_integral", new QFilter[] {new QFilter("id", "=", 22L)}).get(0)
                .getInt("praisecount"));
        assertEquals(3, MemoryStore.get().load("er_integral", new QFilter[] {new QFilter("id", "=", 21L)}).get(0)
                .getInt("praisecount"));
    }
}
