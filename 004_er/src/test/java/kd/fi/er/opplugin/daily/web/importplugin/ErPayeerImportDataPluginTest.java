package kd.fi.er.opplugin.daily.web.importplugin;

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
 * Importing payees: one default account per employee, none for outsiders; the account name defaults to the payee's.
 */
class ErPayeerImportDataPluginTest {

    @Test
    void onlyOneDefaultAccountPerEmployeeAndNoneForOthers() throws Throwable {
        // One import of the whole file. failed counts the refused rows and logs lists them.
        JSONObject out = JSON.parseObject(Launcher.run(ErPayeerImportDataPlugin.class.getName(), "er_payeer",
                "src/test/resources/import/payee.json"));
        // the second default of 张三 in the same file, and the default of the outsider 王五, are refused
        assertEquals(2, out.getIntValue("failed"));
        // The refusals are logged in row order: the second default of 张三 first, then 王五's.
        assertEquals(List.of(1, 2), out.getJSONArray("logs").stream().map(l -> ((JSONObject) l).getIntValue("rowIndex"))
                .collect(Collectors.toList()));
        assertEquals("非职员的收款信息不能设置成默认。", out.getJSONArray("logs").getJSONObject(1).getString("message"));
        // Only the accepted payees are stored. The refused rows leave nothing behind.
        List<DynamicObject> payees = MemoryStore.get().load("er_payeer", new QFilter[0]);
        assertEquals(List.of("6222000011112222", "6222000077778888"),
                payees.stream().map(p -> p.getString("payeraccount")).collect(Collectors.toList()));
        // Neither file row gives an account name here, so each takes its payee's name.
        assertEquals(List.of("张三", "赵六"),
                payees.stream().map(p -> p.getString("payeraccountname")).collect(Collectors.toList()));
        // the payee imported by the employee's number refers to the stored employee
        assertEquals(11L, payees.get(0).getDynamicObject("payer").getPkValue());
    }
}
