// Stand-in for the platform's PermissionServiceHelper: a user's rights. The stand-in answers as for the one signed-in
// user with full rights: every right, in all organisations; asking for the organisations themselves gives every
// organisation of the store. Cache clearing is recorded.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    private static int cacheClears;

    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
                                                  String permItemId, boolean includeSub) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }

    /** The organisations the user holds the right in: all of them. */
    public static List<Long> getAllPermissionOrgs(Long userId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject org : MemoryStore.get().load("bos_org", new QFilter[0])) {
            orgs.add(((Number) org.getPkValue()).longValue());
        }
        return orgs;
    }

    /** 1 when the user holds the right. */
    public static int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum,
                                      String permItemId) {
        // The arguments are ignored and the answer is always 1 here; the platform answers from the
        // rights granted to the user.
        return 1;
    }

    public static boolean isAdminUser(long userId) {
        return true;
    }

    public static boolean isAdminUser(long userId, String adminType) {
        return true;
    }

    public static void clearAllCache() {
        cacheClears++;
    }

    /** How often the rights cache was cleared. */
    public static int getCacheClears() {
        return cacheClears;
    }
}
