/*
 * Runs the save operation of the tax code mapping form on its input and reads the mapfactor of
 * every entry row that remains.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Saving the tax code mapping drops the repeated and blank rows. */
class TaxCodeReflectItemFormPluginTest {

    @Test
    void saveDropsRepeatedAndBlankRows() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.invoicecloud.v2.TaxCodeReflectItemFormPlugin", "er_taxcodereflectitem",
                "src/test/resources/invoicecloud/taxcode.json", "op:save");
        // A List comparison also checks order, so the two kept values must stay in their original
        // row order.
        assertEquals(List.of("办公用品", "会议服务"), at(out, "$.model.entryentity[*].mapfactor"));
    }
}
