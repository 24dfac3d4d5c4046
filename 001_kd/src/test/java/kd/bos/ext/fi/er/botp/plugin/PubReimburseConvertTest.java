/*
 * Runs both conversion plugins through Launcher on one shared input and checks which bill each
 * accepts. The payment conversion produces only DGBX-4002, and its first report names 4001 because
 * the applying company has the generate-payables parameter on. The payables conversion produces
 * only DGBX-4001, reports 4002 for lacking that parameter, and copies core bill number HT-01 onto
 * both detail rows of its target.
 */
package kd.bos.ext.fi.er.botp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** Public reimbursement bills pushed to payments or to payables, by the company's payable parameter. */
class PubReimburseConvertTest {

    private static final String INPUT = "src/test/resources/botp/pubreim-push.json";

    @Test
    void aCompanyThatMakesPayablesCannotPayDirectly() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run("kd.bos.ext.fi.er.botp.plugin.PubReimburseToCasPayConvertPlugin",
                "cas_paybill", INPUT));
        assertEquals(JSON.parse("[\"DGBX-4002\"]"), JSONPath.eval(out, "$.targets.billno"));
        assertEquals(JSON.parse("[4001,null,\"申请公司已启用生成应付单参数，不能直接付款\"]"), JSONPath.eval(out, "$.reports[0]"));
    }

    @Test
    void onlySuchACompanyMakesPayablesAndEveryRowCarriesTheFirstRowsCoreBill() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run("kd.bos.ext.fi.er.botp.plugin.PubReimburseToFinApConvertPlugin",
                "ap_finapbill", INPUT));
        assertEquals(JSON.parse("[\"DGBX-4001\"]"), JSONPath.eval(out, "$.targets.billno"));
        assertEquals(JSON.parse("[4002,null,\"申请公司未启用生成应付单参数，不能下推生成应付单\"]"), JSONPath.eval(out, "$.reports[0]"));
        assertEquals(JSON.parse("[\"HT-01\",\"HT-01\"]"), JSONPath.eval(out, "$.targets[0].detailentry.corebillno"));
    }
}
