package kd.fi.er.formplugin.daily.web;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The approval panel of a checking payment bill: shown for a bill in its workflow, hidden for one without records. */
class ErWorkflowForCheckingPayBillTest {

    private static final String PLUGIN = "kd.fi.er.formplugin.daily.web.ErWorkflowForCheckingPayBill";

    @Test
    void theApprovalPanelShowsOnlyForABillWithApprovalRecords() throws Throwable {
        // A bill in its workflow leaves the panel's visibility untouched, so null is expected, not
        // true. A bill without records sets it to false.
        assertNull(at(run(PLUGIN, "er_checkingpaybill", "src/test/resources/daily/checkingpay-inflow.json"),
                "$.view.controls.flex_approval.visible"));
        assertEquals(false, at(run(PLUGIN, "er_checkingpaybill", "src/test/resources/daily/checkingpay-noflow.json"),
                "$.view.controls.flex_approval.visible"));
    }
}
