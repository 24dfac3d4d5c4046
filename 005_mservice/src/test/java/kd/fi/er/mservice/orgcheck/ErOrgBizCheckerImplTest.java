package kd.fi.er.mservice.orgcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.launcher.Launcher;

/**
 * Before an organisation loses its accounting function, the expense application says whether a bill still refers to
 * it (in the fields that er_orgcheckconfig names).
 */
class ErOrgBizCheckerImplTest {

    @Test
    void anOrganisationReferencedByABillCannotLoseItsFunction() throws Throwable {
        String out = Launcher.run(ErOrgBizCheckerImpl.class.getName(), "src/test/resources/orgcheck/org.json",
                "call:checkBizClear");
        // The whole message is compared, so any change in its wording fails the test.
        assertEquals("该组织核算职能在 财务云-费用核算 中已被引用, 取消核算职能失败",
                JSON.parseObject(out).getString("returned"));
        // an organisation no bill refers to may
        assertNull(new ErOrgBizCheckerImpl().checkBizClear(200L));
    }
}
