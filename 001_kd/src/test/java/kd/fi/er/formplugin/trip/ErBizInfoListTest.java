package kd.fi.er.formplugin.trip;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.er.formplugin.trip.base.ErBizInfoList;

/**
 * The supplier list's sync button: the departments changed since the last sync are added at travelno1's replacement
 * (the outside server), each under its superior.
 */
class ErBizInfoListTest {

    @Test
    void changedDepartmentsReachTheSupplierUnderTheirSuperiors() throws Throwable {
        // "item:" presses the toolbar button diffsyncorg.
        JSONObject out = run(ErBizInfoList.class.getName(), "er_biz_info", "src/test/resources/trip/bizinfo-list.json",
                "item:diffsyncorg");

        assertEquals("同步完成。", at(out, "$.view.messages[0].text"));
        // The second department sent names its superior by number, 100.
        assertEquals("100", at(out, "$.outside.held.travelno1.depts[1].record.superDeptNO"));
        assertEquals("销售部", at(out, "$.outside.held.travelno1.depts[1].record.deptName"));
    }
}
