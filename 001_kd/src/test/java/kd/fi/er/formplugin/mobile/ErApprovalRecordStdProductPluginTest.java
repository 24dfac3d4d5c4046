/*
 * Opens the approval record form and checks its approval record control: the business key is the
 * bill's id, and the share parameters point at the bill's mobile form and carry a discussion
 * title.
 */
package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The mobile approval record of a bill: the bill's records, shared with the bill's mobile form. */
class ErApprovalRecordStdProductPluginTest {

    @Test
    void theRecordShowsTheBillAndSharesItsMobileForm() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.mobile.ErApprovalRecordStdProductPlugin", "er_approvalrecord",
                "src/test/resources/mobile/approval-record.json");
        assertEquals("7202", at(out, "$.view.controls.approvalrecordap.businesskey"));
        // formid must be the mobile form of the bill's kind, here the trip request's mobile form.
        assertEquals("er_tripreqbill_mob", at(out, "$.view.controls.approvalrecordap.shareparams.formid"));
        assertEquals("出差申请审批沟通", at(out, "$.view.controls.approvalrecordap.shareparams.title"));
    }
}
