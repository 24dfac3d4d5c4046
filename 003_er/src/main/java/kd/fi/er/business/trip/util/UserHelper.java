/*
 * Supplies user data to the travel-platform user sync one page at a time. It reads from the
 * bos_user form and the bos_userchange change log. getSyncType picks the mode from the filter map.
 * getCount and getAllUserChangeInfos cover a full sync of a user id set; getCountByTime and
 * getUserChangeInfosByTime cover change records after a time. Every call re-runs its queries and
 * holds no state between calls. A count matches the pages only while the underlying data stays
 * unchanged between calls, because paging happens in memory over the full sorted result.
 */
package kd.fi.er.business.trip.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商旅集成人员同步工具类：按同步方式取人员及人员变更信息。
 * The filter map may hold "userList" (user ids: sync those users in full) or "orgList" (one
 * map of org id to its last sync time per org: sync the changes of those orgs' users); without
 * either, the changes since the last stamp are synced.
 * Each info row holds id (text), number, name, phone, email, gender, dpt (department name),
 * dptId (department id), type (1 add, 2 modify, 3 disable, 4 delete, 5 enable) and changetime.
 */
public class UserHelper {

    private static final Log logger = LogFactory.getLog(UserHelper.class);

    private static final String USER = "bos_user";

    private static final String USER_CHANGE = "bos_userchange";

    /**
     * These are the two keys read from the caller's filter map.
     */
    private static final String USER_LIST = "userList";

    private static final String ORG_LIST = "orgList";

    /**
     * 同步方式：按人员、按组织，否则按时间戳增量同步
     */
    public static SyncUserTypeEnum getSyncType(Map<String, Object> map) {
        // If both keys are present, "userList" wins and "orgList" is ignored.
        if (map != null && map.get(USER_LIST) != null) {
            return SyncUserTypeEnum.SYNC_BY_USER;
        }
        if (map != null && map.get(ORG_LIST) != null) {
            return SyncUserTypeEnum.SYNC_BY_ORG;
        }
        return SyncUserTypeEnum.SYNC_BY_INCREMENT;
    }

    /**
     * 需要全量同步的人员数
     */
    public static Integer getCount(Map<String, Object> map) {
        // Runs the whole id query, the same one each page re-runs, and counts the result without
        // paging.
        return getUserIds(map).size();
    }

    /**
     * 变更时间晚于 changeTime 的人员变更记录数
     */
    public static Integer getCountByTime(Date changeTime, Map<String, Object> map) {
        return queryChanges(changeTime, map).size();
    }

    /**
     * 一页人员变更信息（页码从1开始），按变更时间排序
     */
    public static List<Map<String, Object>> getUserChangeInfosByTime(Integer pageIndex, Integer pageSize,
            Date changeTime, Map<String, Object> map) {
        // All matching change records are loaded, and the page is cut from them in memory.
        List<DynamicObject> changes = page(queryChanges(changeTime, map), pageIndex, pageSize);
        Set<Long> userIds = new HashSet<>();
        for (DynamicObject change : changes) {
            userIds.add(change.getLong("userid"));
        }
        // A single query fetches the user details for every change on this page.
        Map<Long, Map<String, Object>> users = getUserInfos(userIds);
        List<Map<String, Object>> infos = new ArrayList<>(changes.size());
        for (DynamicObject change : changes) {
            Map<String, Object> user = users.get(change.getLong("userid"));
            // A change of a user that no longer exists still tells its id, type and time.
            Map<String, Object> info = user == null ? new HashMap<>() : new HashMap<>(user);
            info.put("id", String.valueOf(change.getLong("userid")));
            info.put("type", change.getString("type"));
            info.put("changetime", change.getDate("changetime"));
            infos.add(info);
        }
        logger.info(String.format("商旅集成,人员变更信息,页码:%s,条数:%s", pageIndex, infos.size()));
        return infos;
    }

    /**
     * 一页全量人员信息（页码从1开始）；启用的人员记为新增，禁用的记为禁用，变更时间取最后修改时间
     */
    public static List<Map<String, Object>> getAllUserChangeInfos(Integer pageIndex, Integer pageSize,
            Map<String, Object> map) {
        // The set keeps the query's id order, so each page cuts from the same sequence.
        List<Long> userIds = page(new ArrayList<>(getUserIds(map)), pageIndex, pageSize);
        Map<Long, Map<String, Object>> users = getUserInfos(new HashSet<>(userIds));
        List<Map<String, Object>> infos = new ArrayList<>(userIds.size());
        for (Long userId : userIds) {
            Map<String, Object> user = users.get(userId);
            // A user deleted between the two queries is skipped, so a page can hold fewer than
            // pageSize rows.
            if (user != null) {
                infos.add(user);
            }
        }
        logger.info(String.format("商旅集成,全量人员信息,页码:%s,条数:%s", pageIndex, infos.size()));
        return infos;
    }

    /**
     * Ids of the users a full sync covers: the listed users, the users of the listed orgs, or
     * every user.
     */
    private static Set<Long> getUserIds(Map<String, Object> map) {
        QFilter filter = null;
        SyncUserTypeEnum syncType = getSyncType(map);
        if (syncType == SyncUserTypeEnum.SYNC_BY_USER) {
            // toIds accepts user objects or plain ids, given as numbers or text.
            filter = new QFilter("id", "in", toIds((List<?>) map.get(USER_LIST)));
        } else if (syncType == SyncUserTypeEnum.SYNC_BY_ORG) {
            // Matches users with a post in any listed org, whether that post is full-time or
            // part-time.
            filter = new QFilter("entryentity.dpt", "in", getOrgLastSyncTimes(map).keySet());
        }
        // With no filter (increment mode), every user is returned, sorted by id.
        QFilter[] filters = filter == null ? null : new QFilter[] {filter};
        DynamicObjectCollection rows = QueryServiceHelper.query(USER, "id", filters, "id");
        // A LinkedHashSet drops an id returned more than once and keeps the first position of
        // each.
        Set<Long> ids = new LinkedHashSet<>(rows.size());
        for (DynamicObject row : rows) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * Change records after changeTime, ordered by time. When syncing by org, each org's own last
     * sync time replaces changeTime for the users of that org.
     */
    private static List<DynamicObject> queryChanges(Date changeTime, Map<String, Object> map) {
        SyncUserTypeEnum syncType = getSyncType(map);
        List<DynamicObject> changes = new ArrayList<>();
        if (syncType == SyncUserTypeEnum.SYNC_BY_ORG) {
            Map<Long, Date> orgTimes = getOrgLastSyncTimes(map);
            Set<Long> seen = new HashSet<>();
            for (Map.Entry<Long, Date> orgTime : orgTimes.entrySet()) {
                // An org that was never synced falls back to changeTime. If both are null, all of
                // that org's changes are taken.
                Date orgChangeTime = orgTime.getValue() == null ? changeTime : orgTime.getValue();
                QFilter filter = new QFilter("user.entryentity.dpt", "=", orgTime.getKey());
                for (DynamicObject change : queryChanges(orgChangeTime, filter)) {
                    // A user serving in two listed orgs is counted once.
                    if (seen.add(change.getLong("id"))) {
                        changes.add(change);
                    }
                }
            }
            // Each org's results are sorted only within that org, so the merged list is sorted
            // again. changetime cannot be null here because the query excludes null times.
            changes.sort((a, b) -> a.getDate("changetime").compareTo(b.getDate("changetime")));
            return changes;
        }
        QFilter filter = null;
        if (syncType == SyncUserTypeEnum.SYNC_BY_USER) {
            filter = new QFilter("user", "in", toIds((List<?>) map.get(USER_LIST)));
        }
        return queryChanges(changeTime, filter);
    }

    private static List<DynamicObject> queryChanges(Date changeTime, QFilter filter) {
        // The comparison is strictly greater, so a change stamped exactly at changeTime is not
        // returned again.
        QFilter timeFilter = QFilter.isNotNull("changetime");
        if (changeTime != null) {
            timeFilter.and(new QFilter("changetime", ">", changeTime));
        }
        if (filter != null) {
            timeFilter.and(filter);
        }
        // The "user" field is aliased as userid, and the rows come back sorted by change time.
        DynamicObjectCollection rows = QueryServiceHelper.query(USER_CHANGE, "id, user userid, type, changetime",
                new QFilter[] {timeFilter}, "changetime");
        // The rows are copied into a plain list so callers can sort and page it.
        return new ArrayList<>(rows);
    }

    /**
     * One info row per user, department from the first full-time post (the last post when all
     * are part-time).
     */
    private static Map<Long, Map<String, Object>> getUserInfos(Set<Long> userIds) {
        Map<Long, Map<String, Object>> users = new HashMap<>(userIds.size());
        // An empty id set returns at once, without running an "in" query on an empty set.
        if (userIds.isEmpty()) {
            return users;
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(USER,
                "id, number, name, phone, email, gender, enable, modifytime, entryentity.dpt dptid, "
                        + "entryentity.dpt.name dptname, entryentity.ispartjob ispartjob",
                new QFilter[] {new QFilter("id", "in", userIds)});
        Set<Long> fullTime = new HashSet<>();
        for (DynamicObject row : rows) {
            Long userId = row.getLong("id");
            // Once a full-time post has been seen, that user's later rows are ignored. Until then,
            // each row overwrites the department. For example, posts part-time A, full-time B,
            // part-time C give department B; all part-time gives the last one.
            if (fullTime.contains(userId)) {
                continue;
            }
            Map<String, Object> user = users.get(userId);
            if (user == null) {
                user = new HashMap<>();
                user.put("id", String.valueOf(userId));
                user.put("number", row.getString("number"));
                user.put("name", row.getString("name"));
                user.put("phone", row.getString("phone"));
                user.put("email", row.getString("email"));
                user.put("gender", row.getString("gender"));
                // Enabled users are reported as type "1" (add) and disabled users as "3"
                // (disable).
                user.put("type", row.getBoolean("enable") ? "1" : "3");
                Date modifyTime = row.getDate("modifytime");
                // A user with no modify time gets the current time as its change time.
                user.put("changetime", modifyTime == null ? new Date() : modifyTime);
                users.put(userId, user);
            }
            Object dptId = row.get("dptid");
            if (dptId != null) {
                // The department id is normalized to Long whatever numeric type the query returns.
                user.put("dptId", dptId instanceof Long ? dptId : Long.valueOf(dptId.toString()));
                user.put("dpt", row.getString("dptname"));
            }
            if (!row.getBoolean("ispartjob")) {
                fullTime.add(userId);
            }
        }
        return users;
    }

    /**
     * The "orgList" entries merged into one map of org id to last sync time (null: never synced).
     */
    @SuppressWarnings("unchecked")
    private static Map<Long, Date> getOrgLastSyncTimes(Map<String, Object> map) {
        Map<Long, Date> orgTimes = new HashMap<>();
        // Each entry is either a map of org id to Date or a bare org id. A later entry for the
        // same org overwrites an earlier one, and a value that is not a Date throws
        // ClassCastException.
        for (Object org : (List<Object>) map.get(ORG_LIST)) {
            if (org instanceof Map) {
                ((Map<Object, Object>) org).forEach((k, v) -> orgTimes.put(Long.valueOf(k.toString()), (Date) v));
            } else if (org != null) {
                orgTimes.put(Long.valueOf(org.toString()), null);
            }
        }
        return orgTimes;
    }

    private static List<Long> toIds(List<?> values) {
        List<Long> ids = new ArrayList<>(values.size());
        for (Object value : values) {
            if (value instanceof DynamicObject) {
                // A user object contributes its primary key, converted through its text form to
                // Long.
                ids.add(Long.valueOf(((DynamicObject) value).getPkValue().toString()));
            } else if (value != null) {
                ids.add(Long.valueOf(value.toString()));
            }
        }
        return ids;
    }

    private static <T> List<T> page(List<T> rows, Integer pageIndex, Integer pageSize) {
        // Missing page arguments, or a size of zero or less, return every row.
        if (pageIndex == null || pageSize == null || pageSize <= 0) {
            return rows;
        }
        // A page index of 0 or below is treated as page 1. For example, page 3 of size 50 starts
        // at row 100; with 120 rows, it returns rows 100 to 119.
        int from = Math.max(pageIndex - 1, 0) * pageSize;
        if (from >= rows.size()) {
            return Collections.emptyList();
        }
        // subList returns a view backed by the list passed in, not a copy.
        return rows.subList(from, Math.min(from + pageSize, rows.size()));
    }
}
