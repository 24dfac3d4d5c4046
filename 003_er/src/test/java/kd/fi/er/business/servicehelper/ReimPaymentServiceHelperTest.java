package kd.fi.er.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.FilterInfo;
import kd.bos.launcher.Launcher;

/** The user's reimbursement unpaid balance over a period: opening, reimbursed, written off and closing. */
class ReimPaymentServiceHelperTest {

    @Test
    void closingBalanceAddsTheReimbursedAndTakesOffTheWriteOffs() throws Throwable {
        Launcher.load("src/test/resources/servicehelper/reim-payment.json");
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("begindate", Timestamp.valueOf("2026-03-01 00:00:00"));
        filter.addFilterItem("enddate", Timestamp.valueOf("2026-03-31 00:00:00"));
        DataSet set = ReimPaymentServiceHelper.getInstance().getAmountSet(filter);
        Row row = set.next();
        // 300 unpaid before March; 500 + 400 reimbursed in March, 200 of it written off against a loan
        assertEquals(0, new BigDecimal("300").compareTo(row.getBigDecimal("beginnotpayamount")));
        assertEquals(0, new BigDecimal("900").compareTo(row.getBigDecimal("reimamount")));
        assertEquals(0, new BigDecimal("200").compareTo(row.getBigDecimal("checkloanamount")));
        assertEquals(0, new BigDecimal("1000").compareTo(row.getBigDecimal("endnotpayamount")));
    }
}
