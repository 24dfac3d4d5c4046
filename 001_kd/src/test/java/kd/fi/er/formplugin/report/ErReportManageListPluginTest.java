/*
 * Checks that the report manager opens a report list inside each tab only once: clicking the same
 * tab again reuses the list already shown.
 */
package kd.fi.er.formplugin.report;

import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The report manager form: one report list per tab, each shown once and reused. */
class ErReportManageListPluginTest {

    @Test
    void eachTabShowsItsReportListOnceAndReusesIt() throws Throwable {
        // The reimbursement tab is clicked twice, so three clicks give only two opened forms.
        JSONObject out = run("kd.fi.er.formplugin.report.ErReportManageListPlugin", "er_report_mgl",
                "src/test/resources/report/empty.json", "tab:tabap=reimtab", "tab:tabap=loantab", "tab:tabap=reimtab");
        // Two forms are recorded, one for each report list.
        assertEquals(JSON.parse("[\"er_loanbill_ds\",\"er_reimbursebill_ds\"]"), JSONPath.eval(out, "$.view.forms.billFormId"));
        assertEquals(JSON.parse("[\"loantab\",\"reimtab\"]"), JSONPath.eval(out, "$.view.forms.openStyle.targetKey"));
        // Both lists open inside their tab containers rather than as separate pages.
        assertEquals(JSON.parse("[\"InContainer\",\"InContainer\"]"), JSONPath.eval(out, "$.view.forms.openStyle.showType"));
    }
}
