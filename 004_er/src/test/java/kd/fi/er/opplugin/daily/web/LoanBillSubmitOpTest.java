package kd.fi.er.opplugin.daily.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.launcher.Launcher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * Submitting a loan: its receiving rows must pay out the loan, and an applier with unpaid loans may be stopped.
 */
class LoanBillSubmitOpTest {

    /**
     * Runs through the operation service, so every plug-in and validator of the submit runs, not
     * only LoanBillSubmitOp. Only the errors are returned.
     */
    private static List<OperateErrorInfo> submitAgain(DynamicObject loan) {
        return OperationServiceHelper.executeOperate("submit", "er_dailyloanbill", new Object[]{loan},
                OperateOption.create()).getValidateResult().getAllErrorInfo();
    }

    @Test
    void aLoanPaidOutByItsReceivingRowsIsSubmitted() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(LoanBillSubmitOp.class.getName(), "er_dailyloanbill",
                "src/test/resources/loan/submit.json", "op:submit"));
        assertTrue(out.getJSONArray("results").getJSONObject(0).getJSONObject("result").getBooleanValue("success"));
        // The bill is reloaded from the store, so the changes below start from the submitted loan.
        DynamicObject loan = BusinessDataServiceHelper.loadSingle(7101L, "er_dailyloanbill");
        assertEquals("B", loan.getString("billstatus"));

        // the rows must add up to the loan
        loan.getDynamicObjectCollection("accountentry").get(1).set("receiveamount", new BigDecimal("90"));
        assertEquals("收款金额本位币之和必须等于付现金额。", submitAgain(loan).get(0).getMessage());
        // Restored to 100, so the next submit can fail only on the applier's unpaid loan.
        loan.getDynamicObjectCollection("accountentry").get(1).set("receiveamount", new BigDecimal("100"));

        // with loans controlled by applier, the unpaid loan JK-7001 of the applier stops a loan to him
        ErCommonUtils.saveEMParameter(100L, "controlloan", "1");
        // Once the parameter is saved, the same bill is refused, and the message names the unpaid
        // loan.
        String message = submitAgain(loan).get(0).getMessage();
        assertTrue(message.startsWith("当前申请人存在未还借款，不允许再次借款。"), message);
        assertTrue(message.contains("JK-7001"), message);
    }
}
