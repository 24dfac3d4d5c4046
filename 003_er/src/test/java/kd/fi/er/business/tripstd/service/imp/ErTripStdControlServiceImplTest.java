package kd.fi.er.business.tripstd.service.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * The trip standard control service's standard day count, as the reimbursement's order rows and the high season
 * standard take it: the nights of the trip, plus what the company's subsidy day parameter adds for the last day
 * (company 100: half a day, 101: a day, 102: not set, nothing).
 */
class ErTripStdControlServiceImplTest {

    /**
     * Days 4 give 3 nights, to which company 100 adds 0.5, 101 adds 1 and 102 adds nothing. March
     * 4 to 6 is 2 nights + 0.5 = 2.5. A single day with 101 gives 0 nights + 1.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "calDaycount|[4,100]|3.5",
        "calDaycount|[4,101]|4",
        "calDaycount|[4,102]|3",
        "calDaycount|[0,101]|1",
        "getSubsidyDaysBetween|['2024-03-04','2024-03-06',100]|2.5",
        "getSubsidyDaysBetween|['2024-03-04','2024-03-04',101]|1"})
    void standardDays(String method, String args, String expected) throws Throwable {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("src/test/resources/trip/std-control.json")), StandardCharsets.UTF_8));
        // The arguments of each case replace those in the shared fixture.
        input.put("args", JSONArray.parseArray(args));
        Path file = Files.createTempFile("std-control", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, input.toJSONString().getBytes(StandardCharsets.UTF_8));

        // "call:" with the method name picks which service method gets the arguments.
        JSONObject out = JSON.parseObject(Launcher.run(ErTripStdControlServiceImpl.class.getName(), file.toString(),
                "call:" + method));
        // compareTo, so "4" matches a returned 4.0. The output is shown when the check fails.
        assertEquals(0, out.getBigDecimal("returned").compareTo(new java.math.BigDecimal(expected)), out.toString());
    }
}
