/*
 * Audits a public reimbursement through the write-back plugin and checks the paid amounts that end
 * up on each of its three source contracts.
 */
package kd.fi.er.formplugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** A paid public reimbursement bill writes its paid amounts back to the framework contracts it came from. */
class PublicReimWriteBackTest {

    @Test
    void frameworkContractsAddThePaidAmountsTheOriginalOnlyInTheSameCurrency() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.formplugin.publicbiz.botp.wb.PublicReimWriteBackPlugin",
                "er_publicreimbursebill", "src/test/resources/botp/pubreim-writeback.json", "op:audit"));
        // $.sources.field collects that field from every source contract in order. JSON.parse
        // yields numbers, so the three totals after the write-back are compared as numbers and not
        // as text.
        assertEquals(JSON.parse("[1450.25,100,10]"), JSONPath.eval(out, "$.sources.oripayedamount"));
        assertEquals(JSON.parse("[1400,1100,10]"), JSONPath.eval(out, "$.sources.payedamount"));
    }
}
