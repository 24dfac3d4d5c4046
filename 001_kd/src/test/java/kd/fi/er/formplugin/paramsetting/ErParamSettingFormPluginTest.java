/*
 * Changes the quota control currency from 1 to 2 and answers the confirmation both ways, checking
 * which currency the model ends with.
 */
package kd.fi.er.formplugin.paramsetting;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Switching the quota control currency asks first; No puts the old currency back. */
class ErParamSettingFormPluginTest {

    private static final String[] RUN = {"kd.fi.er.formplugin.paramsetting.ErParamSettingFormPlugin", "er_paramsetting",
        "src/test/resources/web/paramsetting.json", "set:deptctlcurrency=2"};

    @Test
    void theAnswerDecidesTheCurrency() throws Throwable {
        assertEquals("2", at(run(append("confirm:CHANAGE_CTL_CURRENCY=Yes")), "$.model.deptctlcurrency"));
        assertEquals("1", at(run(append("confirm:CHANAGE_CTL_CURRENCY=No")), "$.model.deptctlcurrency"));
    }

    /**
     * Arrays.copyOf returns a new array one element longer, so RUN itself never changes and each
     * call adds its own final step.
     */
    private static String[] append(String step) {
        String[] all = java.util.Arrays.copyOf(RUN, RUN.length + 1);
        all[RUN.length] = step;
        return all;
    }
}
