package kd.fi.er.formplugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** Loan bills pushed to repayment bills (LoanToRepayMentConvertPlugin). */
class LoanToRepaymentConvertTest {

    @Test
    void theApplierDefaultPayeeAccountFillsARepaymentWithoutPayer() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.formplugin.botp.LoanToRepayMentConvertPlugin",
                "er_repaymentbill", "src/test/resources/botp/loan-repayment-push.json"));
        assertEquals(901, JSONPath.eval(out, "$.targets[0].payer.id"));
        assertEquals(JSON.parse("[\"招商银行\",\"6225-01\",\"张三\",\"张三\"]"), JSONPath.eval(out,
                "$.targets[0]['payerbank','payeraccount','payername','payeraccountname']"));
        assertEquals("代付人", JSONPath.eval(out, "$.targets[1].payername"));
        assertNull(JSONPath.eval(out, "$.targets[1].payeraccount"));
    }
}
