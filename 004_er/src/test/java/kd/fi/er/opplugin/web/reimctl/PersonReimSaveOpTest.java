/*
 * Saves person quota records through Launcher and checks the department each was given. It then
 * saves a loaded record again with another company through OperationServiceHelper and collects the
 * validation messages.
 */
package kd.fi.er.opplugin.web.reimctl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.launcher.Launcher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Saving a person's quota: the person must hold a position in the company, and the record takes the person's
 * department there.
 */
class PersonReimSaveOpTest {

    @Test
    void aQuotaTakesThePersonsDepartmentInItsCompany() throws Throwable {
        JSONArray records = JSON.parseObject(Launcher.run(PersonReimSaveOp.class.getName(), "er_reimburseamount",
                "src/test/resources/reimctl/personsave.json", "op:save")).getJSONArray("bills");
        // The two saved records take departments 11 and 14 from the persons' positions in their
        // companies.
        assertEquals(11L, records.getJSONObject(0).getJSONObject("dept").getLongValue("id"));
        assertEquals(14L, records.getJSONObject(1).getJSONObject("dept").getLongValue("id"));

        // 李四 works in the branch company 13, not in the head company 10
        DynamicObject record = BusinessDataServiceHelper.loadSingle(302L, "er_reimburseamount");
        // Switching record 302 to company 10, where its person holds no position, makes the save
        // fail with a single message naming the company and the person.
        record.set("company", BusinessDataServiceHelper.loadSingle(10L, "bos_org"));
        assertEquals(List.of("总公司下李四没有职位, 不允许在该公司新增额度"), OperationServiceHelper.executeOperate("save",
                "er_reimburseamount", new Object[]{record}, OperateOption.create()).getValidateResult().getAllErrorInfo()
                .stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList()));
    }
}
