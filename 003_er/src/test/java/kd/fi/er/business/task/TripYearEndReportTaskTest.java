package kd.fi.er.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The scheduled task that builds each traveller's year-end report from the audited trip requests and reimbursements,
 * the registration points and the praise records, replacing the earlier reports.
 */
class TripYearEndReportTaskTest {

    @Test
    void oneReportPerApplierOfAuditedTripRequests() throws Throwable {
        Launcher.run(TripYearEndReportTask.class.getName(), "src/test/resources/task/year-end-report.json");
        List<DynamicObject> reports = MemoryStore.get().load("er_personalyearendreport", new QFilter[0]);
        assertEquals(1, reports.size());
        DynamicObject report = reports.get(0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(11L, report.getLong("userid"));
        // registered second, on 5 January 2023; first audited trip request on 1 February 2024
        assertEquals("2023-01-05", day.format(report.getDate("firstlogindate")));
        assertEquals("2024-02-01", day.format(report.getDate("firsttripbilldate")));
        assertEquals(2, report.getInt("personindex"));
        // two requests to two cities, 3 + 2 + 1 days
        assertEquals(2, report.getInt("triptimes"));
        assertEquals(2, report.getInt("citynum"));
        assertEquals(6, report.getInt("tripdays"));
        // the reimbursed amounts by expense item
        assertEquals(1250.0, report.get("totalexpense"));
        assertEquals(800.0, report.get("planeexpense"));
        assertEquals(400.0, report.get("lodgeexpense"));
        assertEquals(50.0, report.get("otherexpense"));
        // praise received from 李四 first and 王五 last, one given
        assertEquals(2, report.getInt("getpraisetimes"));
        assertEquals(1, report.getInt("givepraisetimes"));
        assertEquals("李四", report.getString("firstpersonname"));
        assertEquals("王五", report.getString("lastpersonname"));
    }

    @Test
    void otherExpensesOfSeveralItemsAreSummed() throws Throwable {
        Launcher.run(TripYearEndReportTask.class.getName(), "src/test/resources/task/year-end-report-others.json");
        DynamicObject report = MemoryStore.get().load("er_personalyearendreport", new QFilter[0]).get(0);
        assertEquals(80.0, report.get("totalexpense"));
        assertEquals(80.0, report.get("otherexpense"));
    }

    @Test
    void theRegistrationRankCountsEachUserOnce() throws Throwable {
        // 李四 signed in on 2 and 3 January, 张三 first on 5 January and again on the 6th
        Launcher.run(TripYearEndReportTask.class.getName(), "src/test/resources/task/year-end-report-logins.json");
        DynamicObject report = MemoryStore.get().load("er_personalyearendreport", new QFilter[0]).get(0);
        assertEquals(2, report.getInt("personindex"));
        assertEquals("2023-01-05", new SimpleDateFormat("yyyy-MM-dd").format(report.getDate("firstlogindate")));
    }
}
