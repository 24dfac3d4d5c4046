package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The mobile bill list's workflow column: each bill's next auditor and node, or its process state once archived. */
class ErBillAddWorkflowInfoMobPluginTest {

    @Test
    void eachBillShowsItsNextAuditorOrItsArchivedState() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.mobile.ErBillAddWorkflowInfoMobPlugin", "er_tripreqbill",
                "src/test/resources/mobile/tripreq-workflow.json");
        // A bill in process shows "auditor | node", while an archived bill shows only its state.
        assertEquals("王经理 | 部门经理审批", JSONPath.eval(out, "$.shown[1].nextauditor"));
        assertEquals("归档", JSONPath.eval(out, "$.shown[2].nextauditor"));
        // the saved bill is in no process
        assertNull(JSONPath.eval(out, "$.shown[0].nextauditor"));
    }
}
