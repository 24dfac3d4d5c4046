/*
 * Builds a list of people on a business trip today for display, one row per person with photo,
 * city, trip reason and whether the current user has praised them today. Audited trip requests
 * whose trip period covers today are read newest start first, and only each person's first bill is
 * kept. Praise counts for all listed users are then fetched in one call, and the rows are sorted
 * by city and then name.
 */
package kd.fi.er.formplugin.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.IntegralServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 出差报告：今天正在出差的人（已审核的出差申请单，行程覆盖今天），每人一行，按出差城市、姓名排序
 */
public class TripReportUtil {

    /**
     * 出差申请单中已审核（及之后）的单据状态
     */
    private static final String[] AUDITED_STATUS = new String[]{"E", "F", "G", "I"};

    /**
     * 今天正在出差的人。每行的键：userID、textfield_name、textfield_city、picturefield、description（出差事由）、
     * useropenid（云之家账号）、isPraise（当前用户今天是否已点赞，"1"/"0"）
     *
     * @param includeCurrentUser 是否包含当前用户自己的出差
     */
    public List<Map<String, String>> getOrderedList(Boolean includeCurrentUser) {
        // The flag is unboxed when tested, so it must not be null.
        Long curUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        QFilter filter = new QFilter("billstatus", "in", AUDITED_STATUS)
                .and(new QFilter("rstartdate", "<=", now))
                .and(new QFilter("renddate", ">=", startOfToday()));
        if (!includeCurrentUser) {
            filter.and(new QFilter("applier", "!=", curUserId));
        }
        // Linked map keyed by applicant: with the query ordered by start date descending, each
        // person's most recently started trip supplies the row.
        Map<Long, Map<String, String>> rows = new LinkedHashMap<>();
        for (DynamicObject bill : QueryServiceHelper.query("er_tripreqbill",
                "applier, applier.name applier_name, applier.useropenid useropenid, rto, description",
                new QFilter[]{filter}, "rstartdate desc")) {
            long userId = bill.getLong("applier");
            if (rows.containsKey(userId)) {
                continue;
            }
            Map<String, String> row = new HashMap<>();
            row.put("userID", String.valueOf(userId));
            row.put("textfield_name", bill.getString("applier_name"));
            row.put("textfield_city", bill.getString("rto"));
            row.put("picturefield", ErCommonUtils.getUserImageFullPath(userId));
            row.put("description", bill.getString("description") == null ? "" : bill.getString("description"));
            row.put("useropenid", bill.getString("useropenid"));
            // Defaults to not praised; the praise lookup below sets the real value.
            row.put("isPraise", "0");
            rows.put(userId, row);
        }
        if (!rows.isEmpty()) {
            // The id list starts with the current user and adds each listed user, with one "?"
            // placeholder per id; two listed users give ids "cur,a,b" and placeholders "?,?,?".
            StringBuilder userIds = new StringBuilder(String.valueOf(curUserId));
            StringBuilder notes = new StringBuilder("?");
            for (Long userId : rows.keySet()) {
                userIds.append(',').append(userId);
                notes.append(",?");
            }
            Map<Long, Integer> praiseCount = IntegralServiceHelper.getUserCurrentDayPraiseCountMap(userIds.toString(), notes);
            for (Map.Entry<Long, Map<String, String>> row : rows.entrySet()) {
                Integer count = praiseCount.get(row.getKey());
                // Users missing from the count map, or with a count of 0, stay at "0".
                row.getValue().put("isPraise", count != null && count > 0 ? "1" : "0");
            }
        }
        List<Map<String, String>> orderedList = new ArrayList<>(rows.values());
        // String.valueOf turns a missing city or name into "null", so the sort never meets a null.
        orderedList.sort(Comparator.comparing((Map<String, String> row) -> String.valueOf(row.get("textfield_city")))
                .thenComparing(row -> String.valueOf(row.get("textfield_name"))));
        return orderedList;
    }

    private static Date startOfToday() {
        // Midnight of the current day in the JVM's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
