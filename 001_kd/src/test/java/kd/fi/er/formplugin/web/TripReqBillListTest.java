package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The trip request bill list (TripReqBillList). */
class TripReqBillListTest {

    private static final String LIST = "kd.fi.er.formplugin.web.TripReqBillList";
    private static final String INPUT = "src/test/resources/web/tripreq-list.json";

    @Test
    void newAsksLoanOrNotAndOpensALoanBillAsSuch() throws Throwable {
        JSONObject out = run(LIST, "er_tripreqbill", INPUT, "item:baritemap", "close:er_tripreqadd={\"isloan\":true}",
                "op:view");
        assertEquals("er_tripreqadd", at(out, "$.view.forms[0].formId"));
        assertEquals("er_tripreqbill", at(out, "$.view.forms[1].formId"));
        assertEquals("出差申请单(借)", at(out, "$.view.forms[1].caption"));
        assertEquals(Boolean.TRUE, at(out, "$.view.forms[1].customParams.isloan"));
        // an existing bill is a loan bill only when it is stored as one
        assertEquals("3002", at(out, "$.view.forms[2].pkId"));
        assertNull(at(out, "$.view.forms[2].customParams.isloan"));
    }

    @Test
    void aRequestThatAlreadyHasAReimbursementInProgressCannotBePushedAgain() throws Throwable {
        JSONObject out = run(LIST, "er_tripreqbill", INPUT, "item:bar_pushpay=pushreimburse");
        assertEquals(JSON.parse("[{\"type\":\"error\",\"text\":\"单据编号为：CCSQ-3002出差申请单已经生成了下游单据，不能再次生成。\"}]"),
                JSONPath.eval(out, "$.view.messages"));
        assertNull(JSONPath.eval(out, "$.view.operations"));
    }
}
