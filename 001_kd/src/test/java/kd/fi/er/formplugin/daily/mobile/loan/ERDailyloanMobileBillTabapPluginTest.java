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
        // The approval tab is chosen here, so the loan is expected to be loaded as well as the
        // records.
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.loan.ERDailyloanMobileBillTabapPlugin", "er_dlbill_tabap",
                "src/test/resources/mobile/loan-approval-tab.json", "tab:tabap=tabapprove");
        assertEquals("er_dailyloanbill_mob", at(out, "$.view.forms[0].formId"));
        assertEquals("7501", at(out, "$.view.forms[0].pkId"));
        // The loan opens inside the tabbill panel, and the approval records are keyed by the same
        // loan id, 7501.
        assertEquals("tabbill", at(out, "$.view.forms[0].openStyle.targetKey"));
        assertEquals("7501", at(out, "$.view.controls.approvalrecordap.businesskey"));
        // Choosing the approval tab changes the toolbar of the page that opened this one, not this
        // page's own toolbar.
        assertEquals(false, at(out, "$.parent.view.controls.mtoolbarap.visible"));
    }

    @Test
    void aLoanOutsideTheWorkflowShowsTheOutsideSystemsApprovalRecords() throws Throwable {
        // No tab action is taken here: this fixture's loan has no workflow, so its records come
        // from the outside system.
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.loan.ERDailyloanMobileBillTabapPlugin", "er_dlbill_tabap",
                "src/test/resources/mobile/loan-approval-tab-eas.json");
        // 7501 is EAS-JK-0001 there: applied by 张三, passed by 李四, refused by 王五 (no user here), waiting for 王五
        assertEquals("张三", at(out, "$.view.controls.approvalrecordap.data[0].children[0].userName"));
        assertEquals("已通过审批", at(out, "$.view.controls.approvalrecordap.data[1].children[0].resultName"));
        assertEquals("李四", at(out, "$.view.controls.approvalrecordap.data[1].children[0].userName"));
        // The refusal still gets its own row even though its approver has no user here; only its
        // result text is checked.
        assertEquals("审批不通过", at(out, "$.view.controls.approvalrecordap.data[2].children[0].resultName"));
        assertEquals("等待王五审批", at(out, "$.view.controls.approvalrecordap.data[3].children[0].resultName"));
    }
}
