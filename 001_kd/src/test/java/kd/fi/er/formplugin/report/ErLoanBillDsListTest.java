/*
 * Checks the loan report list: only loan bills past draft are listed, and the track-down operation
 * opens the lookup tracker on the row's actual bill.
 */
package kd.fi.er.formplugin.report;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The loan report's list of loan bills (ErLoanBillDsList). */
class ErLoanBillDsListTest {

    @Test
    void listsTheLoansPastDraftAndTracesDownTheRealBillOfARow() throws Throwable {
        // The track-down runs after the list is loaded, on the current row.
        JSONObject out = run("kd.fi.er.formplugin.report.ErLoanBillDsList", "er_loanbill_ds",
                "src/test/resources/report/loanbill-ds.json", "op:Ertrackdown");
        // Bill 5002 is left out of the list.
        assertEquals(JSON.parse("[5001,5003]"), JSONPath.eval(out, "$.rows.id"));
        assertEquals("botp_lookuptracker", at(out, "$.view.forms[0].formId"));
        // The caption joins the bill's form id and number.
        assertEquals("er_dailyloanbill(JK-5001)", at(out, "$.view.forms[0].caption"));
        // The tracker is asked to look downstream.
        assertEquals("lookdown", at(out, "$.view.forms[0].customParams.lookuptype"));
    }
}
