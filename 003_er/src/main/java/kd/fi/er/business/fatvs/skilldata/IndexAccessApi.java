/*
 * Computes usage metrics for voice-created travel bills during a skill data pull. pullData picks
 * the trip reimbursement or the trip request path by skill number. preExecuteSql then gathers
 * three counts of bills whose origin is "3": those created inside the context's start and end
 * window, those from last calendar month and those from the current month. The matching deal
 * method turns these counts into a list of number/name/value/valueType maps and adds a percentage
 * against all bills created this month, which getTotal supplies. Every raw SQL count goes through
 * countDataSet, which closes the data set it iterates.
 */
package kd.fi.er.business.fatvs.skilldata;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The skill framework runs this through pullData; the two keys below are the only skill numbers it
 * produces data for.
 */
public class IndexAccessApi implements ISkillRunnable {
    //差旅报销单 fatvs技能单据标识
    private static final String TRIP_REIMBURSEBILL_KEY = "znyyclbx";
    //差旅申请单 fatvs技能单据标识
    private static final String TRIP_REQBILL_KEY = "znyyccsq";


    /**
     * Immutable holder for the counts from preExecuteSql: first is the count inside the context
     * window, second is last month's count and third is this month's count.
     */
    static class ThreeTuple<A, B, C> {
        public final A first;
        public final B second;
        public final C third;

        public ThreeTuple(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    @Override
    public SkillRunResult pullData(SkillRunContext skillRunContext) {
        String skillNum=skillRunContext.getSkillNum();
        SkillRunResult skillResult = skillRunContext.getSkillResult();
        Date startTime = skillRunContext.getStartTime();
        Date endTime = skillRunContext.getEndTime();
        // The result is dated by the window start, not the end.
        skillResult.setDate(skillRunContext.getStartTime());
        skillResult.setSkillNum(skillNum);
        // Any other skill number matches no case, so the result comes back with its date and skill
        // number set but with no data.
        switch(skillNum){
            case TRIP_REIMBURSEBILL_KEY:
                skillResult.setData(this.dealTripReimburseBill(preExecuteSql(startTime, endTime, "er_tripreimbursebill",
                        "t_er_reimbursebill"), skillResult));
                break;
            case TRIP_REQBILL_KEY:
                skillResult.setData(this.dealTripReqBill(preExecuteSql(startTime, endTime, "er_tripreqbill",
                        "t_er_reqBill"), skillResult));
                break;
        }
        return skillResult;
    }

    /**
     * Only the first count respects startTime and endTime. The two SQL counts use date_trunc on
     * the database's now(), so they always describe calendar months relative to when the query
     * runs.
     */
    private ThreeTuple<Integer, Integer, Integer> preExecuteSql(Date startTime, Date endTime, String entityName, String tableName) {
        int preRowCount = 0;
        int currentRowCount = 0;
        QFilter startTimeFilter = new QFilter("createtime", ">=", startTime);
        QFilter endTimeFilter = new QFilter("createtime", "<=", endTime);
        QFilter originFilter = new QFilter("origin", "=", "3");
        // Only ids are fetched, because the caller needs just the size of the collection.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(entityName,
                "id", new QFilter[] { startTimeFilter, endTimeFilter, originFilter });
        //上月语音单据
        String querySql = String.format(
                "/*dialect*/select fid from %s where " + "fcreatetime >= date_trunc('month',now() - interval '1' month) and fcreatetime < date_trunc('month',now()) and forigin='3'", tableName);
        // Covers the first day of the previous month inclusive up to the first day of this month
        // exclusive. A null data set leaves the count at 0.
        DataSet preRows = DB.queryDataSet(getClass().getName(), DBRoute.of("er"), querySql);
        if (preRows != null) {
            preRowCount = this.countDataSet(preRows);
        }
        //当月语音单据
        querySql = String.format("/*dialect*/select fid from %s where fcreatetime >= date_trunc( 'month', now() ) and fcreatetime < date_trunc('month',now() + interval '1' month) and forigin='3'", tableName);
        // Covers the first day of this month inclusive up to the first day of next month
        // exclusive, with the same origin filter.
        DataSet currentRows = DB.queryDataSet(getClass().getName(), DBRoute.of("er"), querySql);
        if (currentRows != null) {
            currentRowCount = this.countDataSet(currentRows);
        }
        return new ThreeTuple<Integer, Integer, Integer>(dynamicObjects.size(), preRowCount, currentRowCount);
    }

    /**
     * Counts rows by walking the whole data set. The finally block closes the set even if the walk
     * throws, so callers must not reuse it afterwards.
     */
    private int countDataSet(DataSet dataSet) {
        int index = 0;
        try {
            for (Row row : dataSet) {
                index++;
            }
        } finally {
            dataSet.close();
        }
        return index;
    }

    /**
     * Builds entries in a fixed order: last month, this month, the ratio (only when a total
     * exists) and the processed total. It also sets the result's total count from the window
     * count.
     */
    private List<Map<String, String>> dealTripReqBill(ThreeTuple<Integer, Integer,Integer> resultTuple, SkillRunResult skillResult) {
        List<Map<String, String>> resList = Lists.newArrayListWithCapacity(4);
        Map<String, String> resMap = new HashMap<>(4);
        int totalCount = 0; //查询到的总的记录数
        int preMonthTotalCount = 0; //上月语音出差申请总数
        int currentMonthTotalCount = 0; //当月语音出差申请总数
        String currentRatio = ""; //申请比例
        //上月语音出差申请总数
        preMonthTotalCount = resultTuple.second;
        resMap.put("number", "syyyccsqzs");
        resMap.put("name", ResManager.loadKDString("上月语音出差申请总数", "IndexAccessApi_1", "fi-er-formplugin"));
        resMap.put("value", String.valueOf(preMonthTotalCount));
        // valueType "0" marks a plain count, and "1" below marks a percentage string.
        resMap.put("valueType", "0");
        resList.add(resMap);

        //当月语音出差申请总数
        resMap = new HashMap<>(4);
        currentMonthTotalCount = resultTuple.third;
        resMap.put("number", "dyyyccsqzs");
        resMap.put("name", ResManager.loadKDString("当月语音出差申请总数", "IndexAccessApi_2", "fi-er-formplugin"));
        resMap.put("value", String.valueOf(currentMonthTotalCount));
        resMap.put("valueType", "0");
        resList.add(resMap);

        //当月语音出差申请比例
        resMap = new HashMap<>(4);
        //差旅申请单总数
        Integer total=this.getTotal("t_er_reqBill");
        // Skipping a zero total avoids a divide-by-zero ArithmeticException, and in that case the
        // list holds only three entries.
        if(total!=0){
            // For example, 3 voice bills out of 8: 3/8 is 0.3750 at four decimals, times 100 is
            // 37.5000, and rescaled to 37.50 it gives "37.50%". Since the division is cut to four
            // places, 1 of 3 gives 33.33%.
            currentRatio = new BigDecimal(currentMonthTotalCount)
                    .divide(new BigDecimal(total), 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP) + "%";
            resMap.put("number", "dyyyccsqbl");
            resMap.put("name", ResManager.loadKDString("当月语音出差申请比例", "IndexAccessApi_3", "fi-er-formplugin"));
            resMap.put("value", currentRatio);
            resMap.put("valueType", "1");
            resList.add(resMap);
        }


        //查询到的总数
        resMap = new HashMap<>(4);
        totalCount = resultTuple.first;
        // The reported total is the window count, not either monthly count.
        skillResult.setTotalCount(totalCount);
        resMap.put("number", "clsjzl");
        resMap.put("name", ResManager.loadKDString("处理数据总量", "IndexAccessApi_0", "fi-er-formplugin"));
        resMap.put("value", String.valueOf(totalCount));
        resMap.put("valueType", "0");
        resList.add(resMap);
        return resList;
    }

    /**
     * Mirrors dealTripReqBill with reimbursement keys and the reimbursement table as the ratio
     * denominator.
     */
    private List<Map<String, String>> dealTripReimburseBill(ThreeTuple<Integer, Integer, Integer> resultTuple, SkillRunResult skillResult) {
        List<Map<String, String>> resList = Lists.newArrayListWithCapacity(4);
        Map<String, String> resMap = new HashMap<>(4);
        int totalCount = 0; //查询到的总的记录数
        int preMonthTotalCount = 0; //上月语音差旅报销总数
        int currentMonthTotalCount = 0; //当月语音差旅报销总数
        String currentRatio = ""; //报销比例
        //上月语音差旅报销总数
        preMonthTotalCount = resultTuple.second;
        resMap.put("number", "syyyclbxzs");
        resMap.put("name", ResManager.loadKDString("上月语音差旅报销总数", "IndexAccessApi_4", "fi-er-formplugin"));
        resMap.put("value", String.valueOf(preMonthTotalCount));
        resMap.put("valueType", "0");
        resList.add(resMap);

        //当月语音差旅报销总数
        resMap = new HashMap<>(4);
        currentMonthTotalCount = resultTuple.third;
        resMap.put("number", "dyyyclbxzs");
        resMap.put("name", ResManager.loadKDString("当月语音差旅报销总数", "IndexAccessApi_5", "fi-er-formplugin"));
        resMap.put("value", String.valueOf(currentMonthTotalCount));
        resMap.put("valueType", "0");
        resList.add(resMap);

        //当月语音差旅报销比例
        resMap = new HashMap<>(4);
        //差旅报销单总数
        Integer total=this.getTotal("t_er_reimbursebill");
        // Same zero guard and rounding as the request ratio.
        if(total!=0){
            currentRatio = new BigDecimal(currentMonthTotalCount)
                    .divide(new BigDecimal(total), 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP) + "%";
            resMap.put("number", "dyyyclbxbl");
            resMap.put("name", ResManager.loadKDString("当月语音差旅报销比例", "IndexAccessApi_6", "fi-er-formplugin"));
            resMap.put("value", currentRatio);
            resMap.put("valueType", "1");
            resList.add(resMap);
        }


        //查询到的总数
        resMap = new HashMap<>(4);
        totalCount = resultTuple.first;
        skillResult.setTotalCount(totalCount);
        resMap.put("number", "clsjzl");
        resMap.put("name", ResManager.loadKDString("处理数据总量", "IndexAccessApi_0", "fi-er-formplugin"));
        resMap.put("value", String.valueOf(totalCount));
        resMap.put("valueType", "0");
        resList.add(resMap);
        return resList;
    }

    /**
     * Counts every bill created this calendar month regardless of origin, so it forms the
     * denominator against the voice-only current-month count. The return is boxed, and callers
     * unbox it when they compare with 0.
     */
    private Integer getTotal(String tableName){
        int currentRowCount = 0;
        //当月单据总数
        String querySql = String.format(
                "/*dialect*/select fid from %s where "
                        + "fcreatetime >= date_trunc( 'month', now() ) and fcreatetime < date_trunc('month',now() + interval '1' month)", tableName);
        DataSet currentRows = DB.queryDataSet(getClass().getName(), DBRoute.of("er"), querySql);
        if (currentRows != null) {
            currentRowCount = this.countDataSet(currentRows);
        }
        return currentRowCount;
    }
}
