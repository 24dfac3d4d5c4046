package kd.fi.er.formplugin.mob.costcompany;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The first mobile page of a bill's cost owners: the header's owners go down to the expense rows. */
class FirstPageCostCompanyMobPluginTest {

    @Test
    void aClearedCostDepartmentComesBackOnTheHeaderAndTheRows() throws Throwable {
        // Clearing the header's cost department puts 100010 back, and both expense rows follow the
        // header.
        JSONObject out = run("kd.fi.er.formplugin.mob.costcompany.FirstPageCostCompanyMobPlugin",
                "er_dailyreimbursebill", "src/test/resources/mobile/cost-first-page.json", "set:costdept=");
        assertEquals("100010", at(out, "$.model.costdept.id"));
        assertEquals("100010", at(out, "$.model.expenseentryentity[0].entrycostdept.id"));
        assertEquals("100010", at(out, "$.model.expenseentryentity[1].entrycostdept.id"));
    }
}
