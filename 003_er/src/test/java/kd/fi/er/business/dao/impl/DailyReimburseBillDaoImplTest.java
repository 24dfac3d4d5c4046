package kd.fi.er.business.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/**
 * The daily reimbursements found by the loan bills they write off.
 */
class DailyReimburseBillDaoImplTest {

    @Test
    void reimbursementsAreFoundByTheLoanTheyWriteOff() throws Throwable {
        // FY-2001 writes off two rows of loan 501, FY-2002 loan 502
        String out = Launcher.run(DailyReimburseBillDaoImpl.class.getName(),
                "src/test/resources/dao/reimburse-by-loan.json", "call:queryByLoanBillPk");
        assertEquals(JSON.parse("[2001]"), JSONPath.eval(out, "$.returned.id"));
    }
}
