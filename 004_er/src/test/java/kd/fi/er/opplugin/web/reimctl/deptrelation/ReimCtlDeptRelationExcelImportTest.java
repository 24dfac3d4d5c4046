/*
 * Imports department relations through Launcher and checks the succeeded and failed counts, the
 * first log message and what MemoryStore then holds.
 */
package kd.fi.er.opplugin.web.reimctl.deptrelation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Importing the departments whose quota a department's expenses use: only items under department quota control.
 */
class ReimCtlDeptRelationExcelImportTest {

    @Test
    void onlyAnItemUnderDepartmentControlIsImported() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ReimCtlDeptRelationExcelImport.class.getName(),
                "er_reimctldept_relation", "src/test/resources/reimctl/deptrelation.json"));
        // One row passes, and one is refused because its expense item is not under department
        // quota control.
        assertEquals(1, out.getIntValue("succeeded"));
        assertEquals(1, out.getIntValue("failed"));
        assertEquals("该费用项目不是采用部门额度控制", out.getJSONArray("logs").getJSONObject(0).getString("message"));
        // Only the passing row's relation is stored, and its first deptrelation row points at
        // department 200.
        List<DynamicObject> relations = MemoryStore.get().load("er_reimctldept_relation", new QFilter[0]);
        assertEquals(1, relations.size());
        DynamicObject row = relations.get(0).getDynamicObjectCollection("deptrelation").get(0);
        assertEquals(200L, row.getDynamicObject("reimdept").getPkValue());
    }
}
