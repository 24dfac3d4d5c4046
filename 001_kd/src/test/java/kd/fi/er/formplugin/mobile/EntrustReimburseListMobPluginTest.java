/*
 * Runs the entrustment list, clicks the add button and then closes the add form it opened. It
 * checks the listed rows, the toolbar, the button caption and what the close triggers.
 */
package kd.fi.er.formplugin.mobile;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The mobile list of reimbursement entrustments: the user's own, as consignor or as trustee. */
class EntrustReimburseListMobPluginTest {

    @Test
    void listsTheUsersEntrustmentsAndRefreshesAfterANewOneIsAdded() throws Throwable {
        // The close step reports er_entrustreimburse_mob closing with an empty value, and the list
        // answers it with the refresh operation checked as view.operations[0].
        JSONObject out = run("kd.fi.er.formplugin.mobile.EntrustReimburseListMobPlugin", "er_entrustreimburse",
                "src/test/resources/mobile/entrust-list.json", "click:btn_addbank", "close:er_entrustreimburse_mob=");
        // JSONPath on $.rows.id yields the ids in list order, so 7101 and 7102 must appear in that
        // order.
        assertEquals(JSON.parse("[7101,7102]"), JSONPath.eval(out, "$.rows.id"));
        assertEquals(Boolean.FALSE, at(out, "$.view.controls.bar_manage.visible"));
        assertEquals("新增委托", at(out, "$.view.controls.btn_addbank.text"));
        assertEquals("er_entrustreimburse_mob", at(out, "$.view.forms[0].formId"));
        assertEquals("refresh", at(out, "$.view.operations[0].key"));
    }
}
