/*
 * Sets a new applier on the applier page and clicks save. It then checks that the page closes and
 * that the parent reimbursement received the applier, cost department and position text.
 */
package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The mobile page that changes the applier of the reimbursement that opened it. */
class ApplierInfoMobPluginTest {

    @Test
    void theNewApplierAndDepartmentGoBackToTheReimbursement() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.mobile.ApplierInfoMobPlugin", "er_daily_applier_mb",
                "src/test/resources/mobile/applier-info.json", "set:applier=100002", "click:btn_save");
        assertEquals(true, at(out, "$.view.closed"));
        // The parent's department and position text must change along with the new applier, not
        // only the applier field.
        assertEquals("李四", at(out, "$.parent.model.applier.name"));
        assertEquals("销售部", at(out, "$.parent.model.costdept.name"));
        assertEquals("销售经理", at(out, "$.parent.model.applierpositionstr"));
    }
}
