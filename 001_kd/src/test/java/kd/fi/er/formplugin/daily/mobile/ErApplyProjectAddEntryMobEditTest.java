package kd.fi.er.formplugin.daily.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * A project application's row opened on its own mobile page, the units kept on the rows: the page takes the unit of
 * the parent's row it edits.
 */
class ErApplyProjectAddEntryMobEditTest {

    @Test
    void theRowPageTakesTheUnitOfItsParentRow() throws Throwable {
        // The page must copy the contact type and unit from the parent's row; the unit is checked
        // by name, not just by id.
        JSONObject out = run(ErApplyProjectAddEntryMobEdit.class.getName(), "er_applyprojectbill",
                "src/test/resources/mobile/applyproj-entry.json");
        assertEquals("bd_customer", at(out, "$.model.wltype"));
        assertEquals("客户乙", at(out, "$.model.wlunit.name"));
    }
}
