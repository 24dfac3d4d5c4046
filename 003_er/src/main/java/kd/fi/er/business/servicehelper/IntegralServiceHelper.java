/*
 * Keeps the low-carbon points data: one yearly row per user in er_integral, plus point records and
 * praise records that are added and removed alongside it. A yearly row is found by user and the
 * current calendar year as text, so each new year starts a fresh row. The praise methods come in
 * insert/delete pairs. Each delete removes at most one matching record from today, so one cancel
 * undoes one praise. "Today" means on or after the Date built from LocalDate.now().
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.Year;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 低碳积分：积分记录（er_integralrecord）、点赞记录（er_praiserecord）和人员的年度积分（er_integral：
 * user、year、yearscore、praisecount）
 */
public class IntegralServiceHelper {

    private static final String INTEGRAL = "er_integral";

    private static final String INTEGRAL_RECORD = "er_integralrecord";

    private static final String PRAISE_RECORD = "er_praiserecord";

    /**
     * 积分类型：3 获赞，4 当天首次登录
     */
    private static final int INTEGRAL_TYPE_PRAISE = 3;
    private static final int INTEGRAL_TYPE_FIRST_LOGIN = 4;

    /**
     * 获赞一次的积分
     */
    private static final int PRAISE_SCORE = 1;

    private IntegralServiceHelper() {
    }

    /**
     * 人员的积分记录，最近的在前
     */
    public static DynamicObjectCollection queryHistoryIntegralRecord(Long userId) {
        // Point records are matched through their integral field, which insertIntegralRecord fills
        // with the user id, not an er_integral row id.
        return QueryServiceHelper.query(INTEGRAL_RECORD, "id,integral,integraltype,integralscore,happendate",
                new QFilter[]{new QFilter("integral", "=", userId)}, "happendate desc");
    }

    /**
     * 人员当年的积分（含头像、获赞数），没有时为空
     */
    public static DynamicObject getMyScoreList(Long userId) {
        return QueryServiceHelper.queryOne(INTEGRAL, "id,user,user.picturefield,year,yearscore,praisecount",
                new QFilter[]{currentYearFilter(userId)});
    }

    /**
     * 人员当年的积分，没有时为空
     */
    public static DynamicObject getNowScore(Long userId) {
        return QueryServiceHelper.queryOne(INTEGRAL, "id,user,year,yearscore,praisecount",
                new QFilter[]{currentYearFilter(userId)});
    }

    /**
     * 人员历年中最高的年度积分，没有时为 0
     */
    public static Long getHighestScore(Long userId) {
        // Reads every year's row for the user and takes the largest yearscore in memory; a user
        // with no rows gets 0L.
        return QueryServiceHelper.query(INTEGRAL, "yearscore", new QFilter[]{new QFilter("user", "=", userId)})
                .stream().map(row -> row.getLong("yearscore")).max(Long::compare).orElse(0L);
    }

    /**
     * 人员当年还没有积分时建立，并记一条当天首次登录的积分记录
     */
    public static void ishaveMyId(Long userId) throws SQLException {
        // A null id is reported as an SQLException before any query runs.
        if (userId == null) {
            throw new SQLException("user id is null");
        }
        // The yearly row starts at zero points and zero praises. The first-login record below is
        // written with score 0, so it adds nothing to yearscore.
        if (!QueryServiceHelper.exists(INTEGRAL, new QFilter[]{currentYearFilter(userId)})) {
            DynamicObject integral = BusinessDataServiceHelper.newDynamicObject(INTEGRAL);
            integral.set("user", userId);
            integral.set("year", String.valueOf(Year.now().getValue()));
            integral.set("yearscore", 0L);
            integral.set("praisecount", 0);
            SaveServiceHelper.save(new DynamicObject[]{integral});
        }
        // Checked apart from the yearly row, so a user who already has this year's row still gets
        // one first-login record per day, and repeated calls on the same day add nothing.
        QFilter todayLogin = new QFilter("integral", "=", userId)
                .and(new QFilter("integraltype", "=", INTEGRAL_TYPE_FIRST_LOGIN))
                .and(new QFilter("happendate", ">=", today()));
        if (!QueryServiceHelper.exists(INTEGRAL_RECORD, new QFilter[]{todayLogin})) {
            insertIntegralRecord(userId, INTEGRAL_TYPE_FIRST_LOGIN, 0);
        }
    }

    /**
     * 增加人员当年的积分，并按需增减获赞数
     *
     * @param score         增加的积分
     * @param addPraise     获赞数加 1
     * @param reducePraise  获赞数减 1（不小于 0）
     */
    public static void insertUserScore(Long userId, int score, boolean addPraise, boolean reducePraise) {
        // A missing yearly row is created here too, so points can be added even when ishaveMyId
        // has not created the row.
        DynamicObject integral = BusinessDataServiceHelper.loadSingle(INTEGRAL, "id,user,year,yearscore,praisecount",
                new QFilter[]{currentYearFilter(userId)});
        if (integral == null) {
            integral = BusinessDataServiceHelper.newDynamicObject(INTEGRAL);
            integral.set("user", userId);
            integral.set("year", String.valueOf(Year.now().getValue()));
            integral.set("yearscore", 0L);
            integral.set("praisecount", 0);
        }
        // Example: yearscore 10 with score 1 becomes 11.
        integral.set("yearscore", integral.getLong("yearscore") + score);
        int praiseCount = integral.getInt("praisecount");
        if (addPraise) {
            praiseCount++;
        }
        if (reducePraise) {
            // Floors the count at zero: with praisecount 0, reducePraise leaves 0. With both flags
            // set, 2 becomes 3 and then 2 again.
            praiseCount = Math.max(praiseCount - 1, 0);
        }
        integral.set("praisecount", praiseCount);
        SaveServiceHelper.save(new DynamicObject[]{integral});
    }

    /**
     * 记录今天 praiser 给 praised 点赞
     */
    public static void insertPraiseRecord(Long praiserId, Long praisedId) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(PRAISE_RECORD);
        record.set("user", praiserId);
        record.set("praiseuse", praisedId);
        record.set("nowdate", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    /**
     * 删除今天 praiser 给 praised 的点赞
     */
    public static void deletePraiseRecord(Long praiserId, Long praisedId) {
        QFilter filter = new QFilter("user", "=", praiserId).and(new QFilter("praiseuse", "=", praisedId))
                .and(new QFilter("nowdate", ">=", today()));
        DynamicObject[] records = BusinessDataServiceHelper.load(PRAISE_RECORD, "id", new QFilter[]{filter});
        if (records.length > 0) {
            // Only the first matching record is deleted, so if the praiser praised the same person
            // twice today, one call removes one praise.
            DeleteServiceHelper.delete(PRAISE_RECORD, new QFilter[]{new QFilter("id", "=", records[0].getPkValue())});
        }
    }

    /**
     * 获赞人记一条获赞积分记录
     */
    public static void insertPraiseIntegralRercord(Long praisedId) {
        insertIntegralRecord(praisedId, INTEGRAL_TYPE_PRAISE, PRAISE_SCORE);
    }

    /**
     * 取消点赞时删除获赞人今天的一条获赞积分记录
     */
    public static void deletePraiseIntegralRercord(Long praisedId) {
        QFilter filter = new QFilter("integral", "=", praisedId)
                .and(new QFilter("integraltype", "=", INTEGRAL_TYPE_PRAISE))
                .and(new QFilter("happendate", ">=", today()));
        DynamicObject[] records = BusinessDataServiceHelper.load(INTEGRAL_RECORD, "id", new QFilter[]{filter});
        if (records.length > 0) {
            // As with praise records, one call removes at most one of today's praise point
            // records.
            DeleteServiceHelper.delete(INTEGRAL_RECORD, new QFilter[]{new QFilter("id", "=", records[0].getPkValue())});
        }
    }

    /**
     * 这些人员当年的积分排行（积分高的在前）：user、name、avatar、yearscore、praisecount
     */
    public static DynamicObjectCollection getPraiseUserDataSet(List<Long> userIds, Long curUserId) {
        // Rows are limited to the current year, so listed users who have no row this year are
        // absent from the result.
        QFilter filter = new QFilter("user", "in", userIds)
                .and(new QFilter("year", "=", String.valueOf(Year.now().getValue())));
        return QueryServiceHelper.query(INTEGRAL,
                "user,user.name as name,user.picturefield as avatar,yearscore,praisecount", new QFilter[]{filter},
                "yearscore desc");
    }

    /**
     * 当前用户今天给各人员的点赞数
     *
     * @param userIds 逗号分隔的人员，第一个为当前用户
     * @param notes   与人员一一对应的占位符（?,?,...）
     * @return 被点赞人 -> 点赞数
     */
    public static Map<Long, Integer> getUserCurrentDayPraiseCountMap(String userIds, StringBuilder notes) {
        // Example: "5, 7,,9" becomes [5, 7, 9], because blanks are trimmed and empty parts
        // dropped; a non-numeric part makes Long.valueOf throw.
        List<Long> ids = Arrays.stream(StringUtils.split(userIds, ',')).map(String::trim)
                .filter(StringUtils::isNotEmpty).map(Long::valueOf).collect(Collectors.toList());
        Map<Long, Integer> counts = new HashMap<>(ids.size());
        // An empty id list, or a notes string whose '?' count differs from the number of ids,
        // returns an empty map without querying.
        if (ids.isEmpty() || StringUtils.countMatches(notes, "?") != ids.size()) {
            return counts;
        }
        // The first id is the praiser, and it is also in the in list, so praise given to oneself
        // is counted as well.
        Long curUserId = ids.get(0);
        QFilter filter = new QFilter("user", "=", curUserId).and(new QFilter("praiseuse", "in", ids))
                .and(new QFilter("nowdate", ">=", today()));
        for (DynamicObject record : QueryServiceHelper.query(PRAISE_RECORD, "praiseuse", new QFilter[]{filter})) {
            // Each of today's records adds 1 for its praised user. Users with no record are absent
            // from the map rather than mapped to 0.
            counts.merge(record.getLong("praiseuse"), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * Stores the score as a BigDecimal and stamps the current time as happendate, which the today
     * filters above compare against.
     */
    private static void insertIntegralRecord(Long userId, int integralType, int score) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(INTEGRAL_RECORD);
        record.set("integral", userId);
        record.set("integraltype", integralType);
        record.set("integralscore", BigDecimal.valueOf(score));
        record.set("happendate", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    private static QFilter currentYearFilter(Long userId) {
        return new QFilter("user", "=", userId).and(new QFilter("year", "=", String.valueOf(Year.now().getValue())));
    }

    private static Date today() {
        return ErCommonUtils.getDateFromLocalDate(LocalDate.now());
    }
}
