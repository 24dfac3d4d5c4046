/*
 * Drives two cost owner plugins. The reimbursement's plugin opens the selection lists for an
 * expense row's item and cost department, and the trip request's plugin fills a newly added trip
 * row.
 */
package kd.fi.er.formplugin.mob.costcompany;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The mobile page of an expense row's cost owners, opened from the reimbursement. */
class SecondPageCostCompanyMobPluginTest {

    @Test
    void theSelectionListsOfferLeafItemsAndTheDepartmentsOfTheApplierCompany() throws Throwable {
        // The two f7 steps each open a selection form, and view.forms lists them in step order:
        // index 0 is the expense item list and index 1 the department list.
        JSONObject out = run("kd.fi.er.formplugin.mob.costcompany.SecondPageCostCompanyMobPlugin",
                "er_dailyreimbursebill", "src/test/resources/mobile/cost-second-page.json",
                "f7:expenseentryentity.expenseitem[0]", "f7:expenseentryentity.entrycostdept[0]");
        assertEquals("er_expenseitemedit", at(out, "$.view.forms[0].billFormId"));
        assertTrue(at(out, "$.view.forms[0].filters").toString().contains("isleaf = 1"));
        assertEquals("bos_org", at(out, "$.view.forms[1].billFormId"));
        // rootId and the three-entry range together limit the department list to the organisations
        // of the applier's company.
        assertEquals("100000", at(out, "$.view.forms[1].customParams.rootId"));
        assertEquals("3", at(out, "$.view.forms[1].customParams.range.size()"));
    }

    @Test
    void aTripRowAddedTakesTheCostOwnersOfTheTripRequest() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.mob.costcompany.SecondPageCostCompanyForTripMobPlugin",
                "er_tripreqbill", "src/test/resources/mobile/cost-second-page-trip.json", "addrow:tripentry");
        // The added row is expected to take both its cost department and its cost company from the
        // trip request.
        assertEquals("100020", at(out, "$.model.tripentry[0].entrycostdept.id"));
        assertEquals("100000", at(out, "$.model.tripentry[0].entrycostcompany.id"));
    }
}
