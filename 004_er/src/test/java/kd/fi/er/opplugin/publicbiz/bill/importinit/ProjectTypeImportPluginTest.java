/*
 * Runs the business classification import through Launcher, then checks the counts and log it
 * reports and what MemoryStore holds afterwards.
 */
package kd.fi.er.opplugin.publicbiz.bill.importinit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Importing business classifications: their expense items must be leaves. */
class ProjectTypeImportPluginTest {

    @Test
    void aClassificationWithAGroupOfItemsIsRefused() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ProjectTypeImportPlugin.class.getName(), "er_projecttype",
                "src/test/resources/import/projecttype.json"));
        // Exactly one row fails, and the first log entry carries its message.
        assertEquals(1, out.getIntValue("failed"));
        assertEquals("编码为CL的费用项目不是叶子节点。", out.getJSONArray("logs").getJSONObject(0).getString("message"));
        // Two classifications still reach the store, so the refused row does not block the others;
        // the first one's first entry keeps expense item 31.
        List<DynamicObject> types = MemoryStore.get().load("er_projecttype", new QFilter[0]);
        assertEquals(2, types.size());
        assertEquals(31L, types.get(0).getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObject("expenseitem").getPkValue());
    }
}
