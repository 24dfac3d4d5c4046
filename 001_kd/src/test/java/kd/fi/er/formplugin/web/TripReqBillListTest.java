/*
 * Drives the trip request list plugin through a toolbar item, a dialog close callback and list
 * operations, and checks the forms it opens and the messages it shows. The first test covers the
 * new-bill flow and a view of a stored bill. The second covers a refused push. The third covers
 * the reimbursement built by conversion and held in the conversion cache.
 */
package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.servicehelper.botp.ConvertServiceHelper;

/** The trip request bill list (TripReqBillList). */
class TripReqBillListTest {

    private static final String LIST = "kd.fi.er.formplugin.web.TripReqBillList";
    /**
     * Input for the new-bill and refused-push tests; the conversion test reads its own file.
     */
    private static final String INPUT = "src/test/resources/web/tripreq-list.json";

    @Test
    void newAsksLoanOrNotAndOpensALoanBillAsSuch() throws Throwable {
        // Clicking baritemap opens er_tripreqadd, closing it with isloan true opens the new bill,
        // and op:view then opens bill 3002. This gives three forms in that order.
        JSONObject out = run(LIST, "er_tripreqbill", INPUT, "item:baritemap", "close:er_tripreqadd={\"isloan\":true}",
                "op:view");
        assertEquals("er_tripreqadd", at(out, "$.view.forms[0].formId"));
        assertEquals("er_tripreqbill", at(out, "$.view.forms[1].formId"));
        // The loan answer changes the new bill's caption and is passed on as a custom parameter.
        assertEquals("出差申请单(借)", at(out, "$.view.forms[1].caption"));
        assertEquals(Boolean.TRUE, at(out, "$.view.forms[1].customParams.isloan"));
        // an existing bill is a loan bill only when it is stored as one
        assertEquals("3002", at(out, "$.view.forms[2].pkId"));
        assertNull(at(out, "$.view.forms[2].customParams.isloan"));
    }

    @Test
    void aRequestThatAlreadyHasAReimbursementInProgressCannotBePushedAgain() throws Throwable {
        // CCSQ-3002 in the input already has a downstream bill, so pushing it to a reimbursement
        // is refused with one error.
        JSONObject out = run(LIST, "er_tripreqbill", INPUT, "item:bar_pushpay=pushreimburse");
        assertEquals(JSON.parse("[{\"type\":\"error\",\"text\":\"单据编号为：CCSQ-3002出差申请单已经生成了下游单据，不能再次生成。\"}]"),
                JSONPath.eval(out, "$.view.messages"));
        // No operation is recorded, so the refusal comes before any push runs.
        assertNull(JSONPath.eval(out, "$.view.operations"));
    }

    @Test
    void pushedRequestsBecomeReimbursementsWhoseTripsHaveTheDefaultDetailRows() throws Throwable {
        JSONObject out = run(LIST, "er_tripreqbill", "src/test/resources/web/tripreq-list-push.json", "op:pushreimburse");
        // The opened form gets one cache key per converted bill; the first key yields the bill
        // built from CCSQ-7501. Each of its rows is reduced to its expense item id and default
        // flag, so the expected list also fixes the row order.
        List<?> pages = (List<?>) JSONPath.eval(out, "$.view.forms[0].customParams.cachePageIds");
        // the second trip of CCSQ-7501 goes by train: its item is the default row, the subsidy follows
        assertEquals(List.of(List.of(83L, true), List.of(81L, false)), ConvertServiceHelper.getCachedTarget(
                (String) pages.get(0)).getDynamicObjectCollection("tripentry").get(1)
                .getDynamicObjectCollection("entryentity").stream()
                .map(row -> List.of(row.getDynamicObject("expenseitem").getPkValue(), row.getBoolean("isdefault"))).toList());
    }
}
