package kd.fi.er.formplugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** A repayment writing back to the loan it repays (RepaymentWriteBackPlugin). */
class RepaymentWriteBackTest {

    @Test
    void aRepaymentPastTheLoanRowsOriginalBalanceIsAnExcessWhenTheCompanyChecksInOriginalCurrency() throws Throwable {
        // Save runs the check. excess holds one message per offending row, so a single entry means
        // the second row passed even though it is over in local currency.
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.formplugin.botp.wb.repayment.RepaymentWriteBackPlugin",
                "er_repaymentbill", "src/test/resources/botp/repayment-writeback.json", "op:save"));
        // only the first row is over its original balance; the second is over in local currency only
        assertEquals(JSON.parse("[\"分录还款金额不能超出借款单分录的未还余额。\"]"), JSONPath.eval(out, "$.excess"));
    }
}
