package kd.fi.er.business.trip.task.didi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/**
 * The didi organisation sync against the supplier's replacement: the organisations changed since the stored time (kept
 * as text) are added as budget centres, and one already mapped is edited under its mapped id.
 */
class DiDiTripUserAndOrgTaskTest {

    @Test
    void changedOrganisationsAreAddedAndTheMappedOneIsEdited() throws Throwable {
        // 101 is mapped to 1250000000009 and renamed; 105 is new; 106 changed before the stored time (in view 1)
        Object out = JSON.parse(Launcher.run(DiDiTripUserAndOrgTask.class.getName(),
                "src/test/resources/trip/outside/didi-orgs.json"));
        // The request the supplier side received, read back from the run's output.
        Object centres = JSONPath.eval(out, "$.outside.held.didi.budgetCenters");
        // The mapped organisation 101 keeps the id it is mapped to and takes its new name.
        assertEquals(List.of("总公司_销售一部"), JSONPath.eval(centres, "$[id='1250000000009'].name"));
        // Only one other centre is sent, so 106 (changed before the stored time) is left out.
        assertEquals(List.of("总公司_研发部"), JSONPath.eval(centres, "$[out_budget_id!='101'].name"));
    }
}
