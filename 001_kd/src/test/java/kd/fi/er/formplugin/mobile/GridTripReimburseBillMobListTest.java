/*
 * Runs the grid trip reimbursement list on one input. The default tab shows bills still in
 * reimbursement, switching tabap to didtab shows the finished ones, and the view operation opens a
 * bill's approval record.
 */
package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The mobile list of trip reimbursement bills: the user's bills, in progress or done. */
class GridTripReimburseBillMobListTest {

    /**
     * LIST and INPUT are shared so that every run starts from the same plugin and data.
     */
    private static final String LIST = "kd.fi.er.formplugin.mobile.tripreim.list.GridTripReimburseBillMobList";
    private static final String INPUT = "src/test/resources/mobile/tripreim-list.json";

    @Test
    void anAuditedBillIsInProgressWhileItHasAnAmountToPayAndDoneAfter() throws Throwable {
        JSONObject todo = run(LIST, "er_tripreimbursebill", INPUT);
        assertEquals(JSON.parse("[7001,7002]"), JSONPath.eval(todo, "$.rows.id"));
        assertEquals("报销中", JSONPath.eval(todo, "$.view.controls.todotab.metadata.text"));
        assertEquals(Boolean.FALSE, JSONPath.eval(todo, "$.view.controls.doingtab.visible"));
        JSONObject done = run(LIST, "er_tripreimbursebill", INPUT, "tab:tabap=didtab");
        assertEquals(JSON.parse("[7003,7004]"), JSONPath.eval(done, "$.rows.id"));
    }

    @Test
    void aBillOpensInTheApprovalRecordWithTheMobileFormOfItsKind() throws Throwable {
        // The view operation opens er_approvalrecord floating and passes the mobile form id of the
        // bill's kind and the bill id as custom parameters.
        JSONObject out = run(LIST, "er_tripreimbursebill", INPUT, "op:view");
        assertEquals("er_approvalrecord", at(out, "$.view.forms[0].formId"));
        assertEquals("Floating", at(out, "$.view.forms[0].openStyle.showType"));
        assertEquals("er_tripreimbursebill_mob", at(out, "$.view.forms[0].customParams.MobileFormId"));
        assertEquals("7002", at(out, "$.view.forms[0].customParams.billId"));
    }
}
