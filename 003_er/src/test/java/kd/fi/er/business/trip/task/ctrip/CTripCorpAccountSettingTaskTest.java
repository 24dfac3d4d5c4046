package kd.fi.er.business.trip.task.ctrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** The scheduled task that gives the users of each organisation the travel supplier's sub-account of its row. */
class CTripCorpAccountSettingTaskTest {

    @Test
    void theUsersOfEachRowGetItsSubAccountAndTheRowItsTime() throws Throwable {
        // The output holds both the rows written to the tables and the store after the run.
        JSONObject out = JSON.parseObject(Launcher.run(CTripCorpAccountSettingTask.class.getName(),
                "src/test/resources/trip/corp-account.json"));
        // The sub-account names are in the order of the users.
        assertEquals(JSON.parse("[\"总部子账户\",\"销售子账户\"]"), JSONPath.eval(out, "$.tables.t_sec_user_e.fsubaccountname"));
        // Each user given a sub-account also gets a change row.
        assertEquals(JSON.parse("[11,12]"), JSONPath.eval(out, "$.tables.t_sec_userchange.fuserid"));
        // the market row has no users: no time
        assertNotNull(JSONPath.eval(out, "$.store.er_corpaccountsetting[0].entryentity[1].generatetimestr"));
        assertNull(JSONPath.eval(out, "$.store.er_corpaccountsetting[0].entryentity[2].generatetimestr"));
    }
}
