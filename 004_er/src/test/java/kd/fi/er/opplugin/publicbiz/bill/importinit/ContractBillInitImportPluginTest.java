package kd.fi.er.opplugin.publicbiz.bill.importinit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Importing contracts of earlier systems: the applier must exist and be enabled, the project type exist, a row's
 * balance not exceed its amount; a contract without a cost company
 * is borne by the accounting organisation of its cost department, in that organisation's base currency.
 */
class ContractBillInitImportPluginTest {

    @Test
    void aContractIsBorneByItsCostDepartmentsCompanyInItsCurrency() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ContractBillInitImportPlugin.class.getName(), "er_contractbill",
                "src/test/resources/import/contract.json"));
        // Logs come out in the order the rows are checked. A balance above its amount is refused
        // like a missing or disabled person.
        assertEquals(List.of("编码为u99的经办人不存在。", "编码为u12的申请人被禁用。", "编码为PT99的业务分类不存在。",
                "可报销金额不能大于含税金额。"), out.getJSONArray("logs").stream()
                .map(l -> ((JSONObject) l).getString("message")).collect(Collectors.toList()));
        // Only one contract passes every rule.
        assertEquals(1, out.getIntValue("succeeded"));
        // An empty filter array loads every stored contract.
        DynamicObject contract = MemoryStore.get().load("er_contractbill", new QFilter[0]).get(0);
        // An imported contract is stored with status F, not as a draft.
        assertEquals("F", contract.getString("billstatus"));
        assertEquals(91L, contract.getDynamicObject("projecttype").getPkValue());
        // the applier's department is in company A (CNY), the cost department B-1 in company B (USD)
        assertEquals("A", contract.getDynamicObject("company").getString("number"));
        // No cost company was given, so it comes from the accounting organisation of cost
        // department B-1, not from the applier's company A.
        assertEquals("B", contract.getDynamicObject("costcompany").getString("number"));
        // The currency follows the cost company's base currency, so it is USD and not A's CNY.
        assertEquals("USD", contract.getDynamicObject("currency").getString("number"));
        // so the USD contract is in the bill's own currency
        assertEquals(false, contract.getBoolean("iscurrency"));
    }
}
