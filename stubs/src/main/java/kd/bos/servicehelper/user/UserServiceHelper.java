// Stand-in for the platform's UserServiceHelper: the users ("bos_user") and their departments. A user's departments
// are the rows of its entry "entryentity" (dpt, ispartjob, isincharge); the row that is not a part-time job is its
// main one.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {

    /** The user's own fields by name (references by their id); empty where there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        Map<String, Object> info = new LinkedHashMap<>();
        DynamicObject user = MemoryStore.get().find("bos_user", userId);
        if (user != null) {
            for (Map.Entry<String, Object> value : user.values().entrySet()) {
                Object v = value.getValue();
                if (!(v instanceof Iterable)) {
                    info.put(value.getKey(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
            }
        }
        return info;
    }

    /** The fields of each user found, as above, its "id" as text; users not found are left out. */
    public static List<Map<String, Object>> getUserInfoByID(List<Long> userIds) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Long userId : userIds) {
            Map<String, Object> info = getUserInfoByID(userId.longValue());
            if (!info.isEmpty()) {
                info.put("id", String.valueOf(userId));
                infos.add(info);
            }
        }
        return infos;
    }

    /** The department of the user's main (not part-time) job; 0 where it has none. */
    public static long getUserMainOrgId(long userId) {
        for (DynamicObject row : QueryServiceHelper.query("bos_user", "entryentity.dpt dpt, entryentity.ispartjob ispartjob",
                new QFilter[]{new QFilter("id", "=", userId)})) {
            if (!row.getBoolean("ispartjob") && row.get("dpt") != null) {
                return row.getLong("dpt");
            }
        }
        return 0L;
    }

    /** The users with a job in one of the departments (part-time jobs counted where includePartJob). */
    public static List<Long> getAllUsersOfOrg(List<Long> orgIds, boolean includePartJob) {
        List<Long> users = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_user", "id, entryentity.ispartjob ispartjob",
                new QFilter[]{new QFilter("entryentity.dpt", "in", orgIds)})) {
            if ((includePartJob || !row.getBoolean("ispartjob")) && !users.contains(row.getLong("id"))) {
                users.add(row.getLong("id"));
            }
        }
        return users;
    }

    /** The departments the user is in charge of. */
    public static List<Long> getMangedOrgsOfUser(long userId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_user", "entryentity.dpt dpt, entryentity.isincharge isincharge",
                new QFilter[]{new QFilter("id", "=", userId)})) {
            if (row.getBoolean("isincharge") && row.get("dpt") != null) {
                orgs.add(row.getLong("dpt"));
            }
        }
        return orgs;
    }

    /**
     * The jobs of each user, in the order given: a map with "id" and "entryentity", the list of the user's job rows
     * (each with its values by name: dpt (the department record), position, ispartjob, isincharge…); a user not in the
     * store has an empty list.
     */
    public static List<Map<String, Object>> getPosition(List<Long> userIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Long userId : userIds) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", userId);
            List<Map<String, Object>> jobs = new ArrayList<>();
            DynamicObject user = userId == null ? null : MemoryStore.get().find("bos_user", userId);
            if (user != null && user.get("entryentity") instanceof Iterable) {
                for (Object rowObj : (Iterable<?>) user.get("entryentity")) {
                    DynamicObject row = (DynamicObject) rowObj;
                    jobs.add(new LinkedHashMap<>(row.values()));
                }
            }
            info.put("entryentity", jobs);
            result.add(info);
        }
        return result;
    }
}
