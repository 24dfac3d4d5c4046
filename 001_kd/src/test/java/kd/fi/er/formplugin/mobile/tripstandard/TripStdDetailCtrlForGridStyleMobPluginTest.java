/*
 * Runs the subsidy row page on three inputs. Two tests check that saving with bar_save reports a
 * date conflict naming the conflicting row. The other two check that the high-season day count
 * comes from the trip area's season and cannot exceed the standard days.
 */
package kd.fi.er.formplugin.mobile.tripstandard;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * The subsidy row page of a grid trip reimbursement: with the trip date control on, saving a row whose dates overlap
 * an earlier row of the same item is refused; the high-season days follow the trip area's season.
 */
class TripStdDetailCtrlForGridStyleMobPluginTest {

    @Test
    void aSubsidyRowOverlappingAnEarlierOneIsNotSaved() throws Throwable {
        JSONObject out = run(TripStdDetailCtrlForGridStyleMobPlugin.class.getName(), "er_tripstddetail_mb",
                "src/test/resources/mobile/tripstd-overlap.json", "click:bar_save");
        // The message names row 1, the earlier row of the same item whose dates overlap.
        assertEquals("华东公司已开启“单出差人行程期间控制”系统参数。当前明细行与第 1 明细行程日期有冲突， 请重新调整行程的行程日期。",
                at(out, "$.view.messages[0].text"));
    }

    @Test
    void aNewSubsidyRowOverlappingTheLastRowIsNotSaved() throws Throwable {
        JSONObject out = run(TripStdDetailCtrlForGridStyleMobPlugin.class.getName(), "er_tripstddetail_mb",
                "src/test/resources/mobile/tripstd-overlap-last.json", "click:bar_save");
        // Here the conflict is with row 2, the last row, so the check must reach the last existing
        // row too.
        assertEquals("华东公司已开启“单出差人行程期间控制”系统参数。当前明细行与第 2 明细行程日期有冲突， 请重新调整行程的行程日期。",
                at(out, "$.view.messages[0].text"));
    }

    @Test
    void aSeasonEndingOnFebruary29CountsUpToFebruary28InACommonYear() throws Throwable {
        // With no step, the count is computed when the page loads; a season ending February 29 is
        // cut at February 28 in a common year, which gives 9.
        JSONObject out = run(TripStdDetailCtrlForGridStyleMobPlugin.class.getName(), "er_tripstddetail_mb",
                "src/test/resources/mobile/tripstd-highseason.json");
        assertEquals("9", at(out, "$.model.entryentity[0].highseasondaycount"));
    }

    @Test
    void tooManyHighSeasonDaysAreRefusedEachTime() throws Throwable {
        // Two values above the standard are set in turn. Each is refused, the field goes back to
        // 9, and the second refusal appears as messages[1].
        JSONObject out = run(TripStdDetailCtrlForGridStyleMobPlugin.class.getName(), "er_tripstddetail_mb",
                "src/test/resources/mobile/tripstd-highseason.json", "set:entryentity.highseasondaycount[0]=20",
                "set:entryentity.highseasondaycount[0]=25");
        assertEquals("9", at(out, "$.model.entryentity[0].highseasondaycount"));
        assertEquals("旺季天数不允许大于标准天数。", at(out, "$.view.messages[1].text"));
    }
}
