package kd.fi.er.formplugin.daily.mobile.loan;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The mobile page of a loan in its workflow: the loan in one tab, its approval records in the other. */
class ERDailyloanMobileBillTabapPluginTest {

    @Test
    void theLoanAndItsApprovalRecordsShowAndTheApprovalTabHidesTheParentsToolbar() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.loan.ERDailyloanMobileBillTabapPlugin", "er_dlbill_tabap",
                "src/test/resources/mobile/loan-approval-tab.json", "tab:tabap=tabapprove");
        assertEquals("er_dailyloanbill_mob", at(out, "$.view.forms[0].formId"));
        assertEquals("7501", at(out, "$.view.forms[0].pkId"));
        assertEquals("tabbill", at(out, "$.view.forms[0].openStyle.targetKey"));
        assertEquals("7501", at(out, "$.view.controls.approvalrecordap.businesskey"));
        assertEquals(false, at(out, "$.parent.view.controls.mtoolbarap.visible"));
    }
}
