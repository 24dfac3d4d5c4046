/*
 * Scheduled job that rebuilds the personal trip year-end report records, one per applier found on
 * trip request bills in status E. yearEndReportDataUtils first queries four shared DataSets:
 * type-4 integral records, praise records, status-E trip requests and status-E trip
 * reimbursements. For each applier it then filters copies of these to compute a sign-in rank and
 * first sign-in date, the first request date, city, trip and day counts, expense totals split by
 * expense item, praise counts, and the first and last praiser names. After all appliers are
 * processed and the DataSets are closed, clearOldYearEndReportData deletes every existing report
 * record and the new list is saved. A failure during the computation aborts the run before
 * anything is deleted or saved.
 */
package kd.fi.er.business.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

/**
 * @Description 差旅年终报告
 */
public class TripYearEndReportTask extends AbstractTask {

    private Log logger = LogFactory.getLog(TripYearEndReportTask.class);
    // 积分分类标识
    private static final String INTEGRAL = "integral";
    // 接收日期标识
    private static final String HAPPENDATE = "happendate";

    @Override
    public void execute(RequestContext context, Map<String, Object> params) throws KDException {
        // 整理年终报告所需的数据
        yearEndReportDataUtils();
    }

    /**
     * @Description 整理年终报告所需的数据
     */
    public void yearEndReportDataUtils() {
        // These running values are declared once but reset at the start of each applier's loop
        // pass, so one user's totals never leak into the next report.
        Date firstTripbillDate = null;
        Date firstlogindate = null;
        Double totalExpense = 0.0d;
        Double planeExpense = 0.0d;
        Double trainExpense = 0.0d;
        Double taxiExpense = 0.0d;
        Double busExpense = 0.0d;
        Double otherExpense = 0.0d;
        Double subsidiesExpense = 0.0d;
        Double lodgeExpense = 0.0d;
        // 结构化一条记录用的字段
        DynamicObject onePersonReport;
        List<DynamicObject> personalReports = new ArrayList<>();
        // Only integral records of type 4 are read; they are ordered by happendate ascending, so
        // the first record of a user is that user's earliest.
        QFilter[] integralDateFilters = {new QFilter("integraltype", "=", 4)};

        // Every DataSet starts as null so the finally block can close whichever ones were opened
        // before a failure. Per-user steps read copy() of the shared sets, which leaves the
        // originals available for the next applier. personIdDataSet groups trip request rows by
        // applier and counts billno, giving one row per applier.
        DataSet personalIntegralDates = null, praiseRecordDataSet = null, tripBillsDataSet = null, tripReimburseDataSet = null,
            personIdDataSet = null, onePersonTripBurse = null, onePersonTripReq = null,
            personalIntegralDatesTemp = null, firstTripReqDataSet = null, tripDayDataSet = null, totalExpenseDataSet = null,
            expenseDataSet = null, thisPersonPraiseDaSet = null;
        // 进行累计计算 ...
        try {
            // 获得个人积分表的数据
            personalIntegralDates = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".getIntegralDates", "er_integralrecord", "integral,happendate",
                integralDateFilters, "happendate ASC");
            // 实际获取获赞数的数据集
            praiseRecordDataSet =
                QueryServiceHelper.queryDataSet(this.getClass().getName() + ".getPraiseRecord", "er_praiserecord", "id,user,praiseuse,nowdate", new QFilter[] {},
                    "nowdate asc");
            // 获得差旅申请的数据集
            tripBillsDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".getTripBills", "er_tripreqbill",
                "billno,billstatus,applier,bizdate,tripentry.startdate as startDate,tripentry.to as tocity,tripentry.tripday as tripday",
                new QFilter[] {new QFilter("billstatus", "=", "E")}, "bizdate ASC");
            // 获得实际报销的数据集
            tripReimburseDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".getreiBurseBills", "er_tripreimbursebill",
                "billno,billstatus,applier,tripentry.entryentity.expenseitem as expenseitem,tripentry.entryentity.orientryamount as orientryamount",
                new QFilter[] {new QFilter("billstatus", "=", "E")}, "bizdate ASC");
            // 先聚合出申请人
            personIdDataSet = tripBillsDataSet.copy().groupBy(new String[] {"applier"}).count("billno").finish();
            // The billno column of each grouped row holds the number of request rows counted for
            // that applier, which becomes tripbillsum.
            for (Row row : personIdDataSet) {
                onePersonReport = BusinessDataServiceHelper.newDynamicObject("er_personalyearendreport");
                // 每个用户重新统计，避免沿用上一个用户的值
                firstTripbillDate = null;
                firstlogindate = null;
                totalExpense = 0.0d;
                planeExpense = 0.0d;
                trainExpense = 0.0d;
                taxiExpense = 0.0d;
                busExpense = 0.0d;
                otherExpense = 0.0d;
                subsidiesExpense = 0.0d;
                lodgeExpense = 0.0d;
                // 第一页参数的计算开始
                // 用户id
                Long curUserId = row.getLong("applier");
                // 差旅申请单总数
                int tripBillSum = row.getInteger("billno");
                // 当前用户的差旅报销数据
                onePersonTripBurse = tripReimburseDataSet.copy().filter("applier=" + curUserId);
                // 当前用户的差旅申请数据
                onePersonTripReq = tripBillsDataSet.copy().filter("applier=" + curUserId);
                // personIndex counts distinct users met in happendate order up to and including
                // the current one; for records of users A, B, A, C, user C gets rank 3. A user
                // with no such record ends with the count of all distinct users and a null
                // firstlogindate.
                int personIndex = 0;
                int tripburseSum = 0;
                // 循环判断当前用户注册时间排第几
                personalIntegralDatesTemp = personalIntegralDates.copy();
                // Every sign-in day has its own record, so each user is counted once, at the first.
                Set<Long> loginUsers = new HashSet<>();
                for (Row row1 : personalIntegralDatesTemp) {
                    // The integral column holds a user id here, compared against the applier id
                    // below.
                    if (loginUsers.add(row1.getLong(INTEGRAL))) {
                        personIndex++;
                    }
                    if (row1.getLong(INTEGRAL).equals(curUserId)) {
                        firstlogindate = row1.getDate(HAPPENDATE);
                        break;
                    }
                }
                // 找到日期最小的一天,最早的差旅申请单的日期
                firstTripReqDataSet = onePersonTripReq.top(1);
                // The request rows keep the bizdate ascending order of the query, so the single
                // top row is the applier's earliest request.
                for (Row tripReqRow : firstTripReqDataSet) {
                    if (tripReqRow.getLong("applier").equals(curUserId)) {
                        firstTripbillDate = tripReqRow.getDate("bizdate");
                        break;
                    }
                }
                // 去过的城市数量
                int cityNum = onePersonTripReq.count("tocity", true);
                // 差旅申请单总数
                int tripTimes = onePersonTripReq.count("billno", true);
                // 出差天数
                int tripDays = 0;
                // The reimbursement count written to the report takes the request count, not a
                // count of reimbursement rows.
                tripburseSum = tripTimes;
                // 出差天数
                tripDayDataSet = onePersonTripReq.groupBy(new String[] {"applier"}).sum("tripday").finish();
                // Trip days are summed across the applier's request rows; with no rows the value
                // stays 0.
                for (Row tripDayRow : tripDayDataSet) {
                    if (tripDayRow.getLong("applier").equals(curUserId)) {
                        tripDays = tripDayRow.getInteger("tripday");
                    }
                }
                // 总费用
                totalExpenseDataSet = onePersonTripBurse.copy().groupBy(new String[] {"applier"}).sum("orientryamount").finish();
                // The total sums orientryamount over all the applier's reimbursement rows and
                // stays 0.0 when there are none.
                for (Row totalExpenseRow : totalExpenseDataSet) {
                    if (totalExpenseRow.getLong("applier").equals(curUserId)) {
                        totalExpense = totalExpenseRow.getDouble("orientryamount");
                    }
                }
                // 找到对应费用类型的费用值，并赋值，报不同的费用
                expenseDataSet = onePersonTripBurse.groupBy(new String[] {"applier", "expenseitem"}).sum("orientryamount").finish();
                // Grouping by applier and expense item gives at most one row per item, so the
                // listed items are assigned directly, while every other item adds to otherExpense;
                // two unlisted items of 50 and 30 give an otherExpense of 80.
                for (Row expenseRow : expenseDataSet) {
                    // The expense item is read as a string and matched against fixed id strings.
                    String expenseItem = expenseRow.getString("expenseitem");
                    Double oriRntryAmount = expenseRow.getDouble("orientryamount");
                    // 补贴费用
                    if ("100008".equals(expenseItem)) {
                        subsidiesExpense = oriRntryAmount;
                        continue;
                    }
                    // 飞机费用
                    if ("100009".equals(expenseItem)) {
                        planeExpense = oriRntryAmount;
                        continue;
                    }
                    // 火车费用
                    if ("100010".equals(expenseItem)) {
                        trainExpense = oriRntryAmount;
                        continue;
                    }
                    // 汽车费用
                    if ("100011".equals(expenseItem)) {
                        busExpense = oriRntryAmount;
                        continue;
                    }
                    // 住宿费用
                    if ("100012".equals(expenseItem)) {
                        lodgeExpense = oriRntryAmount;
                        continue;
                    }
                    // 出租车费用
                    if ("100014".equals(expenseItem)) {
                        taxiExpense = oriRntryAmount;
                        continue;
                    }
                    // 除了以上几种费用之外的其他费用
                    otherExpense += oriRntryAmount;
                }
                // 第一页参数计算结束
                // 第二页参数计算开始
                    // 收获赞个数，不考虑取消的问题
                    int getPraiseTimes = praiseRecordDataSet.copy().filter("user=" + curUserId).count("id", true);
                    // 送出赞个数
                    int givePraiseTimes = praiseRecordDataSet.copy().filter("praiseuse=" + curUserId).count("id", true);
                    // 个人获赞记录
                    thisPersonPraiseDaSet = praiseRecordDataSet.copy().filter("user=" + curUserId);
                    // Praise rows are ordered by nowdate ascending, so the first row gives the
                    // earliest praiser and the last row the latest; index only marks the first
                    // row.
                    Long lastPraiseUserId = null;
                    Long firstPraiseUserId = null;
                    int index = 0;
                    for (Row presonalPraiseRow : thisPersonPraiseDaSet) {
                        if (index == 0) {
                            // 第一个赞人的userID
                            firstPraiseUserId = presonalPraiseRow.getLong("praiseuse");
                        }
                        index++;
                        // 倒数第一个赞人的userID
                        lastPraiseUserId = presonalPraiseRow.getLong("praiseuse");
                    }
                    // 第一个点赞的人名
                    String firstPersonName;
                    // A localized fallback name is used both when the user received no praise and
                    // when the user map has no name for the praiser.
                    if (firstPraiseUserId != null) {
                        Object oName = CommonServiceHelper.getUserMap(firstPraiseUserId).get("name");
                        if (oName != null) {
                            firstPersonName = oName.toString();
                        } else {
                            firstPersonName = ResManager.loadKDString("上帝", "TripYearEndReportTask_0", "fi-er-business", new Object[0]);
                        }
                    } else {
                        firstPersonName = ResManager.loadKDString("上帝", "TripYearEndReportTask_0", "fi-er-business", new Object[0]);
                    }
                    // 最后一个点赞的人名
                    String lastPersonName;
                    // Same fallback rule as above, with a different localized default name for the
                    // latest praiser.
                    if (lastPraiseUserId != null) {
                        Object oName = CommonServiceHelper.getUserMap(lastPraiseUserId).get("name");
                        if (oName != null) {
                            lastPersonName = oName.toString();
                        } else {
                            lastPersonName = ResManager.loadKDString("丘比特", "TripYearEndReportTask_1", "fi-er-business", new Object[0]);
                        }
                    } else {
                        lastPersonName = ResManager.loadKDString("丘比特", "TripYearEndReportTask_1", "fi-er-business", new Object[0]);
                    }
                // 第二页参数计算结束
                // 组装个人年终报告
                onePersonReport.set("firstlogindate", firstlogindate);
                onePersonReport.set("firsttripbilldate", firstTripbillDate);
                onePersonReport.set("personIndex", personIndex);
                onePersonReport.set("tripbillsum", tripBillSum);
                onePersonReport.set("tripbursesum", tripburseSum);
                onePersonReport.set("tripTimes", tripTimes);
                onePersonReport.set("citynum", cityNum);
                onePersonReport.set("tripdays", tripDays);
                onePersonReport.set("totalexpense", totalExpense);
                onePersonReport.set("planeexpense", planeExpense);
                onePersonReport.set("trainexpense", trainExpense);
                onePersonReport.set("busexpense", busExpense);
                onePersonReport.set("taxiexpense", taxiExpense);
                onePersonReport.set("subsidiesexpense", subsidiesExpense);
                onePersonReport.set("otherexpense", otherExpense);
                onePersonReport.set("lodgeexpense", lodgeExpense);
                onePersonReport.set("getpraisetimes", getPraiseTimes);
                onePersonReport.set("givepraisetimes", givePraiseTimes);
                onePersonReport.set("firstpersonname", firstPersonName);
                onePersonReport.set("lastpersonname", lastPersonName);
                // The applier id is stored so each report record can be matched to its user.
                onePersonReport.set("userid", curUserId);
                personalReports.add(onePersonReport);
            }
        } catch (Exception e) {
            // Any exception in the loop, including one from the queries, ends the method here, so
            // the old reports are neither deleted nor replaced; the message is the localized
            // prefix followed by the exception's own message.
            throw new KDBizException(
                String.format("%1$s%2$s", ResManager.loadKDString("年终报告计算异常", "TripYearEndReportTask_2", "fi-er-business", new Object[0]), e.getMessage()));
        } finally {
            // 关闭数据库流
            closeDataSet(personalIntegralDates);
            // Closing happens whether or not an exception occurred; closeDataSet skips sets that
            // were never assigned.
            closeDataSet(praiseRecordDataSet);
            closeDataSet(tripBillsDataSet);
            closeDataSet(tripReimburseDataSet);
            closeDataSet(personIdDataSet);
            closeDataSet(onePersonTripBurse);
            closeDataSet(onePersonTripReq);
            closeDataSet(personalIntegralDatesTemp);
            closeDataSet(firstTripReqDataSet);
            closeDataSet(tripDayDataSet);
            closeDataSet(totalExpenseDataSet);
            closeDataSet(expenseDataSet);
            closeDataSet(thisPersonPraiseDaSet);
        }
        // Old reports are removed only when at least one new report was built, so a run that finds
        // no appliers leaves the previous data in place.
        if (personalReports.size() > 0) {
            // 清空旧的年终报告统计数据
            clearOldYearEndReportData();
            // All new reports are saved in one call after the old ones are deleted.
            SaveServiceHelper.save(EntityMetadataCache.getDataEntityType("er_personalyearendreport"), personalReports.toArray());
            logger.info("个人差旅年终报告数据更新" + personalReports);
        }
    }

    /**
     * 清空旧的每年年终报告数据
     */
    public void clearOldYearEndReportData() {
        // An empty filter array loads the id of every existing report record.
        DynamicObject[] primaryKeys = BusinessDataServiceHelper.load("er_personalyearendreport", "id", new QFilter[] {});
        if (primaryKeys.length > 0) {
            String[] keys = new String[primaryKeys.length];
            for (int i = 0; i < primaryKeys.length; i++) {
                keys[i] = primaryKeys[i].getString("id");
            }
            // Deletion is by primary key strings collected from the loaded records; with no
            // records the delete call is skipped.
            BusinessDataServiceHelper.delete(EntityMetadataCache.getDataEntityType("er_personalyearendreport"), keys);
        }
    }

    /**
     * @Description 关闭流
     * @params dataSet 流名称 <br>
     * @return void <br>
     */
    private void closeDataSet(DataSet dataSet) {
        // The null check covers DataSets that were never opened because an earlier step failed.
        if (dataSet != null) {
            dataSet.close();
        }
    }
}
