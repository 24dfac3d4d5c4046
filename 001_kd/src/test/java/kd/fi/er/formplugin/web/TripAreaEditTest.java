package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** A trip area: the cities picked become its rows, its month and day range stays within one year. */
class TripAreaEditTest {

    @Test
    void pickedCitiesBecomeRowsAndTheirNamesAreSaved() throws Throwable {
        // Cities 41 and 42 become rows, and their names are joined with 、 in that order into
        // citystr.
        JSONObject out = run("kd.fi.er.formplugin.web.tripstandard.TripAreaEdit", "er_triparea",
                "src/test/resources/web/triparea.json", "item:addentry", "set:cityf7=[41,42]",
                "set:dateentry.endmonth[0]=4", "set:dateentry.endday[0]=31", "op:save");
        assertEquals("深圳市、北京市", at(out, "$.model.citystr"));
        // April has 30 days: the end day moves to 30 and a 31 is put back
        assertEquals("30", at(out, "$.model.dateentry[0].endday"));
    }

    @Test
    void anEndMonthBeforeTheEndDayTakesTheMonthsLastDay() throws Throwable {
        // 1/20 to 2/10, then the end month becomes 1: the end day moves to 31, so 1/20 to 1/31 stands
        JSONObject out = run("kd.fi.er.formplugin.web.tripstandard.TripAreaEdit", "er_triparea",
                "src/test/resources/web/triparea.json", "set:dateentry.startday[0]=20",
                "set:dateentry.endday[0]=10", "set:dateentry.endmonth[0]=1");
        // Only the day moves, never the month, so the range cannot end before it starts.
        assertEquals("1", at(out, "$.model.dateentry[0].endmonth"));
        assertEquals("31", at(out, "$.model.dateentry[0].endday"));
    }
}
