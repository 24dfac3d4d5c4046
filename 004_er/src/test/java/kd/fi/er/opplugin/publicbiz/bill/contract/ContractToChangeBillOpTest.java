package kd.fi.er.opplugin.publicbiz.bill.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;
import kd.fi.er.validator.publicbiz.bill.contract.ErContractCodeValidator;

/**
 * Submitting contract change bills: an added plan row needs its payment terms and change amount, and a contract code
 * of the standard bill type may be used by one contract only.
 */
class ContractToChangeBillOpTest {

    @Test
    void anAddedRowNeedsItsAmountAndTheContractCodeMustBeFree() throws Throwable {
        // The key ending in "$1" is the first anonymous class inside ContractToChangeBillOp, so
        // adding or reordering anonymous classes there changes the key.
        JSONObject validators = JSON.parseObject(Launcher.run(ContractToChangeBillOp.class.getName(), "er_contractbill",
                "src/test/resources/contract/change.json", "op:submit")).getJSONArray("results").getJSONObject(0)
                .getJSONObject("result").getJSONObject("validators");
        // HTBG-8103's added row names no payment terms
        assertEquals(List.of("8102 请填写\"付款计划\"第1行：\"变更金额\"。", "8103 请填写\"付款计划\"第2行:\"付款条件\"。"),
                messages(validators.getJSONArray(ContractToChangeBillOp.class.getName() + "$1")));
        // HTBG-8101 takes the code of contract HT-8000
        assertEquals(List.of("8101 合同号已存在，请修改后提交。"),
                messages(validators.getJSONArray(ErContractCodeValidator.class.getName())));
    }

    @Test
    void aBillWithoutAPlanLeavesTheNextBillChecked() throws Throwable {
        JSONObject validators = JSON.parseObject(Launcher.run(ContractToChangeBillOp.class.getName(), "er_contractbill",
                "src/test/resources/contract/change-batch.json", "op:submit")).getJSONArray("results").getJSONObject(0)
                .getJSONObject("result").getJSONObject("validators");
        // 8104 has no plan at all, yet 8105 is still checked row by row, so an empty plan must not
        // end the loop over the bills.
        assertEquals(List.of("8104 请填写\"付款计划\"。", "8105 请填写\"付款计划\"第1行:\"付款条件\"。"),
                messages(validators.getJSONArray(ContractToChangeBillOp.class.getName() + "$1")));
    }

    /**
     * Puts each bill's pk before its message, so one list asserts which bill failed, why, and in
     * what order.
     */
    private static List<String> messages(JSONArray errors) {
        return errors.stream().map(e -> ((JSONObject) e).getString("pk") + " " + ((JSONObject) e).getString("message"))
                .collect(Collectors.toList());
    }
}
