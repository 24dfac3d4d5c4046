package kd.fi.er.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The scheduled task that gives the payees the names of their users changed since its last run (er_stdconfig
 * updateTime).
 */
class PayeerUpdateByUserTaskTest {

    private static String outpayer(long id) {
        return MemoryStore.get().find("er_payeer", id).getString("outpayer");
    }

    @Test
    void payeesOfUsersChangedSinceTheLastRunTakeTheirNames() throws Throwable {
        // The last run time is read from er_stdconfig updateTime in the input file.
        Launcher.run(PayeerUpdateByUserTask.class.getName(), "src/test/resources/task/payeer-update.json");
        // last run 06-01 12:00: lisi changed on 06-02, zhangsan before the run, wangwu not at all
        assertEquals("李四光", outpayer(9302));
        // This user changed before the last run, so the payee keeps the name it had.
        assertEquals("张三", outpayer(9301));
        assertEquals("王五旧名", outpayer(9303));
    }
}
