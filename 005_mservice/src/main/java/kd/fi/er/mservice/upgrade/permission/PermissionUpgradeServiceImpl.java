/*
 * Copies function permissions from one permission item to others. For each new item, every
 * user-permission record, role and business role that holds the existing item on a given entity
 * type and app gets a detail row for the new item, unless it already has one.
 * addPermItemsByExistPermItem runs the user, role and business-role passes in that order, then
 * clears the permission cache. Each pass reads the parent FIDs that hold the existing item and
 * subtracts those that already hold the new item. It then generates entry IDs for the rest and
 * inserts rows in batches of up to 1000.
 */
package kd.fi.er.mservice.upgrade.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermissionUpgradeServiceImpl {

    private static Log logger = LogFactory.getLog(PermissionUpgradeServiceImpl.class);

    /**
     * 通过已有权限项id添加权限数据
     *
     * @param existPermItemID 已有权限项id
     * @param existEntityTypeID 已有权限项的实体类型标识
     * @param existAppID 已有权限项的AppID
     * @param newEntityTypeID 新权限项的实体类型标识
     * @param newAppID 新权限项的AppID
     * @param newPermItemIds 需要升级的新权限项（集合）
     */
    public void addPermItemsByExistPermItem(String existPermItemID, String existEntityTypeID, String existAppID, String newEntityTypeID, String newAppID, List<String> newPermItemIds) {


        processUserPerm(existPermItemID, existEntityTypeID, existAppID, newEntityTypeID, newAppID, newPermItemIds);

        processRolePerm(existPermItemID, existEntityTypeID, existAppID, newEntityTypeID, newAppID, newPermItemIds);

        // The three passes do not depend on each other. The cache is cleared only after all three,
        // so cached permission checks then see the newly inserted rows.
        processBizRolePerm(existPermItemID, existEntityTypeID, existAppID, newEntityTypeID, newAppID, newPermItemIds);

        // 清空权限缓存
        PermissionServiceHelper.clearAllCache();
    }

    /**
     * 新增业务角色关联的功能权限
     */
    private void processBizRolePerm(String existPermItemID, String existEntityTypeID, String existAppID, String newEntityTypeID, String newAppID, List<String> newPermItemIds) {
        //去重
        Set<String> parentIds = DB.query(DBRoute.permission,
                "select fid from t_perm_bizroleperm where fpermitemid=? and fentitytypeid=? and fbizappid=?;",
                new Object[]{existPermItemID, existEntityTypeID, existAppID}, r -> {
                    // A business role can have several rows for the same item and form. The set
                    // keeps each FID once, so each role receives at most one new row per new item.
                    Set<String> ids = new HashSet<>(4);
                    while (r.next()) {
                        String fid = r.getString("fid");
                        ids.add(fid);
                    }
                    return ids;
                });
        // The row is written with FSEQ 0, the new item ID, the new entity type and the new app ID.
        // FID ties the row to the business role it extends.
        String insertSql = "INSERT INTO t_perm_bizroleperm(FID,FENTRYID,FSEQ,FPERMITEMID,FENTITYTYPEID,FBIZAPPID) VALUES (?,?,?,?,?,?);";
        for (String newPermItemID : newPermItemIds) {
            //去重
            Set<String> hadPermIds = DB.query(DBRoute.permission,
                    "select fid from t_perm_bizroleperm where FPERMITEMID=? and fentitytypeid=? and fbizappid=?;",
                    new Object[]{newPermItemID, newEntityTypeID, newAppID}, r -> {
                        Set<String> ids = new HashSet<>(4);
                        while (r.next()) {
                            String fid = r.getString("fid");
                            ids.add(fid);
                        }
                        return ids;
                    });
            // A fresh copy is made for each new item. This way parentIds stays whole and every new
            // item is checked against the full set of holders.
            Set<String> realIds = new HashSet<>(parentIds);
            realIds.removeAll(hadPermIds);

            int pidSize = realIds.size();
            List<Object[]> paramCache = new ArrayList<>(4);
            int i = 0;
            // Exactly pidSize IDs are generated, one per remaining parent. The counter i walks
            // them in step with the loop.
            long[] entryIds = DB.genLongIds("t_perm_bizroleperm", pidSize);
            for (String pid : realIds) {
                // FID is bound as a Long here, while the role and user passes bind it as a string.
                // So business-role FIDs must parse as numbers.
                Object[] param = {Long.valueOf(pid), entryIds[i], 0, newPermItemID, newEntityTypeID, newAppID};
                paramCache.add(param);
                logger.info("processBizRolePerm升级权限日志pid:" + pid + "entryId: " + entryIds[i] + " newPermItemID:" + newPermItemID + " newEntityTypeID:" + newEntityTypeID + " newAppID:" + newAppID);
                i++;
                // Rows are flushed every 1000 and again on the last one. For example, 2500 parents
                // give batches of 1000, 1000 and 500. An empty set never enters the loop and
                // inserts nothing.
                if (i % 1000 == 0 || i == pidSize) {
                    DB.executeBatch(DBRoute.permission, insertSql, paramCache);
                    paramCache.clear();
                }
            }
        }
    }

    /**
     * 新增角色关联的功能权限
     */
    private void processRolePerm(String existPermItemID, String existEntityTypeID, String existAppID, String newEntityTypeID, String newAppID, List<String> newPermItemIds) {
        //去重
        Set<String> parentIds = DB.query(DBRoute.permission,
                "select fid from t_perm_rolepermdetial where fpermitemid=? and fentitytypeid=? and fbizappid=?;",
                new Object[]{existPermItemID, existEntityTypeID, existAppID}, r -> {
                    Set<String> ids = new HashSet<>(8);
                    while (r.next()) {
                        ids.add(r.getString("fid"));
                    }
                    return ids;
                });
        // Each role row also sets FCONTROLMODE and FINHERITMODE, both to a single space.
        String insertSql = "INSERT INTO T_PERM_ROLEPERMDETIAL(FID,FENTRYID,FSEQ,FCONTROLMODE,FPERMITEMID,FINHERITMODE,FENTITYTYPEID,FBIZAPPID) VALUES (?,?,?,?,?,?,?,?);";
        for (String newPermItemID : newPermItemIds) {
            Set<String> hadPermIds = DB.query(DBRoute.permission,
                    "select fid from T_PERM_ROLEPERMDETIAL where FPERMITEMID=? and fentitytypeid=? and fbizappid=?;",
                    new Object[]{newPermItemID, newEntityTypeID, newAppID}, r -> {
                        Set<String> ids = new HashSet<>(8);
                        while (r.next()) {
                            String fid = r.getString("fid");
                            ids.add(fid);
                        }
                        return ids;
                    });
            // Only roles that hold the existing item and lack this new item on the target form and
            // app remain.
            Set<String> realIds = new HashSet<>(parentIds);
            realIds.removeAll(hadPermIds);

            int pidSize = realIds.size();
            List<Object[]> paramCache = new ArrayList<>(8);
            int i = 0;
            // Role detail entry IDs are strings. FID is likewise bound as the string read from the
            // query.
            String[] entryIds = DB.genStringIds("T_PERM_ROLEPERMDETIAL", pidSize);
            for (String pid : realIds) {
                Object[] param = {pid, entryIds[i], 0, " ", newPermItemID, " ", newEntityTypeID, newAppID};
                paramCache.add(param);
                logger.info("processRolePerm升级权限日志pid:" + pid + "entryId: " + entryIds[i] + " newPermItemID:" + newPermItemID + " newEntityTypeID:" + newEntityTypeID + " newAppID:" + newAppID);
                i++;
                // Uses the same flush rule as the business-role pass: every 1000 rows, plus the
                // remainder at the end.
                if (i % 1000 == 0 || i == pidSize) {
                    DB.executeBatch(DBRoute.permission, insertSql, paramCache);
                    paramCache.clear();
                }
            }
        }
    }

    /**
     * 新增用户关联的功能权限
     */
    private void processUserPerm(String existPermItemID, String existEntityTypeID, String existAppID, String newEntityTypeID, String newAppID, List<String> newPermItemIds) {
        //查询人员不可操作的权限项
        Set<String> noPermParentIds = DB.query(DBRoute.permission,
                "select p.fid as fid from t_perm_userperm as p inner join t_perm_disfunperm as d " +
                        "on p.fuserid=d.fuserid and p.forgid=d.forgid " +
                        "where d.fpermitemid=? and d.fentitytypeid=? and d.fbizappid=?;",
                new Object[]{existPermItemID, existEntityTypeID, existAppID}, r -> {
                    // Collects the user-permission FIDs whose user and org have a row in
                    // t_perm_disfunperm for the existing item, form and app.
                    Set<String> ids = new HashSet<>(16);
                    while (r.next()) {
                        String fid = r.getString("fid");
                        ids.add(fid);
                    }
                    return ids;
                });
        //使用set集合去重
        Set<String> parentIds = DB.query(DBRoute.permission,
                "select fid from T_PERM_USERPERMDETAIL where fpermitemid=? and fentitytypeid=? and fbizappid=?;",
                new Object[]{existPermItemID, existEntityTypeID, existAppID}, r -> {
                    Set<String> ids = new HashSet<>(32);
                    while (r.next()) {
                        String fid = r.getString("fid");
                        ids.add(fid);
                    }
                    return ids;
                });
        // Users who have the existing item listed in t_perm_disfunperm are removed. This happens
        // before the per-item loop, so those users get none of the new items.
        parentIds.removeAll(noPermParentIds);
        String insertSql = "INSERT INTO T_PERM_USERPERMDETAIL(FID,FENTRYID,FSEQ,FCONTROLMODE,FPERMITEMID,FENTITYTYPEID,FBIZAPPID,FSOURCE,FBIZROLEID) VALUES (?,?,?,?,?,?,?,?,?);";
        for (String newPermItemID : newPermItemIds) {
            Set<String> hadPermIds = DB.query(DBRoute.permission,
                    "select fid from T_PERM_USERPERMDETAIL where FPERMITEMID=? and fentitytypeid=? and fbizappid=?;",
                    new Object[]{newPermItemID, newEntityTypeID, newAppID}, r -> {
                        Set<String> ids = new HashSet<>(32);
                        while (r.next()) {
                            String fid = r.getString("fid");
                            ids.add(fid);
                        }
                        return ids;
                    });
            // Starts from the filtered holders and drops those that already have this new item.
            // Repeated runs therefore insert nothing new for the same data.
            Set<String> realIds = new HashSet<>(parentIds);
            realIds.removeAll(hadPermIds);

            int pidSize = realIds.size();
            List<Object[]> paramCache = new ArrayList<>(32);
            int i = 0;
            String[] entryIds = DB.genStringIds("T_PERM_USERPERMDETAIL", pidSize);
            for (String pid : realIds) {
                // Each user row sets FSEQ to 0, FCONTROLMODE to 10, FSOURCE to 1 and FBIZROLEID to
                // 0.
                Object[] param = {pid, entryIds[i], 0, 10, newPermItemID, newEntityTypeID, newAppID, 1, 0};
                paramCache.add(param);
                logger.info("processUserPerm升级权限日志pid:" + pid + "entryId: " + entryIds[i] + " newPermItemID:" + newPermItemID + " newEntityTypeID:" + newEntityTypeID + " newAppID:" + newAppID);
                i++;
                // With 1500 remaining users, one batch of 1000 is written at i = 1000 and one of
                // 500 at i = 1500.
                if (i % 1000 == 0 || i == pidSize) {
                    DB.executeBatch(DBRoute.permission, insertSql, paramCache);
                    paramCache.clear();
                }
            }
        }
    }
}
