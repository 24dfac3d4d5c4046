/*
 * Checks two travel settings forms. The trial organisation form's function list drops the
 * functions of suppliers without an enabled service. On the vehicle standard form, checking a seat
 * also checks the lower ones, and saving lists all checked seats by code and by name.
 */
package kd.fi.er.formplugin.trip;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The travel settings: trial organisations (TrialOrgEditPlugin) and vehicle standards (TripStandardVehicleEdit). */
class TripSettingsTest {

    /**
     * The fixture directory is relative to the module root.
     */
    private static final String DIR = "src/test/resources/trip/";

    @Test
    void theFunctionsOfSuppliersWithoutAnEnabledServiceAreDropped() throws Throwable {
        // No actions are given, so the list is already filtered when the form loads.
        JSONObject out = run("kd.fi.er.formplugin.trial.TrialOrgEditPlugin", "er_trialorg", DIR + "trialorg.json");
        List<?> values = (List<?>) JSONPath.eval(out, "$.view.controls.function.comboitems.value");
        // Functions whose supplier has an enabled service stay in the list.
        assertTrue(values.contains("corp_hotel") && values.contains("er_tripreqbill"));
        // Two functions of suppliers without an enabled service are absent.
        assertFalse(values.contains("didi_car") || values.contains("bee_hotel"));
    }

    @Test
    void aCheckedSeatChecksTheLowerOnesAndSavingListsThemAll() throws Throwable {
        // The standard type is set to train before seat 18 is checked, and the save comes last.
        JSONObject out = run("kd.fi.er.formplugin.web.tripstandard.TripStandardVehicleEdit", "er_tripstandard_vehicle",
                DIR + "vehicle-standard.json", "set:standardtype=\"train\"", "set:train-18=true", "op:save");
        // Checking seat 18 also checks the lower seats 19 and 20.
        assertEquals("18,19,20", at(out, "$.model.cabin"));
        // The seat names are listed in the same order as the codes.
        assertEquals("软座,硬座,无座", at(out, "$.model.cabinstr"));
        // The save succeeds with the expanded seat set.
        assertEquals(JSON.parse("true"), JSONPath.eval(out, "$.view.operations[0].result.success"));
    }
}
