/*
 * Checks that on a public reimbursement with its payee on the head, choosing payer 52 fills the
 * head's name, account and bank, while the receiving row keeps its own payee values.
 */
package kd.fi.er.formplugin.publicbiz;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The public reimbursement with its payee on the bill head (PublicRBSReceiveHeadPlugin). */
class PublicReimPayerOnHeadTest {

    @Test
    void aPayeeOnTheHeadFillsTheHeadsAccountAndLeavesTheReceivingRowsAlone() throws Throwable {
        // The plugin runs on the public reimbursement form with the head-payee fixture.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.PublicRBSReceiveHeadPlugin", "er_publicreimbursebill",
                "src/test/resources/publicbiz/publicreim-head.json", "set:payer=52");
        assertEquals("深圳市优行科技有限公司", at(out, "$.model.payername"));
        assertEquals("755900112233", at(out, "$.model.payeraccount"));
        // The bank is checked by id, 41.
        assertEquals("41", at(out, "$.model.payerbank.id"));
        // Row 0 keeps the values it had before the change.
        assertEquals("张三", at(out, "$.model.accountentry[0].payername"));
        assertEquals("6222000011112222", at(out, "$.model.accountentry[0].payeraccount"));
    }
}
