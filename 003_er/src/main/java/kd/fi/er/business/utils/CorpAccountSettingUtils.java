/*
 * Assigns sub-account names to users in bulk and returns a localized message counting how many
 * users succeeded and failed. generateCorpAccount turns each form sub-account row into a
 * ChooseEntry with its name and related org. It fills the entry's users through getPerson and
 * getFromOrgs. Then, in one transaction per entry, it updates T_SEC_USER_E and rewrites the
 * T_SEC_USERCHANGE rows for those users, and it appends a result line built by operationInfo.
 * innerusere is called before the update so that users lacking a t_sec_user_e row get one. In
 * scheduled runs only users whose FSUBACCOUNTNAME is a single space are kept.
 */
package kd.fi.er.business.utils;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.apache.curator.shaded.com.google.common.collect.Lists;

public class CorpAccountSettingUtils {
    private static Log logger = LogFactory.getLog(CorpAccountSettingUtils.class);


    /**
     * Builds one entry per subAccountList item, updates each entry's users and returns "success N,
     * failed M", where N is the count of distinct users in committed entries and M is the distinct
     * users of all entries minus N. For example, entry A with users {1,2} succeeding and entry B
     * with {2,3} failing gives N = 2, total 3, M = 1. selectRows are indexes into subAccountEntry,
     * whose matching rows get generatetimestr stamped.
     */
    public static String generateCorpAccount(List<DynamicObject> subAccountList, List<Integer> selectRows, DynamicObjectCollection subAccountEntry, Boolean isTask) {
        Set<Long> userIds = new HashSet<>();
        Set<Long> updateUserIds = new HashSet<>();
        int sucessCount = 0;
        StringBuilder operationInfos = new StringBuilder();
        SimpleDateFormat longformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With no selected rows it returns before any database work, and both counts are zero
        // because userIds is still empty.
        if (selectRows.size() == 0) {
            return String.format("%1$s%2$s%3$s%4$s%5$s%6$s",
                    ResManager.loadKDString("总共批量成功生成", "CorpAccountSettingEdit_1", "fi-er-formplugin"),
                    sucessCount,
                    ResManager.loadKDString("条，", "CorpAccountSettingEdit_2", "fi-er-formplugin"),
                    ResManager.loadKDString("生成失败", "CorpAccountSettingEdit_3", "fi-er-formplugin"),
                    userIds.size() - sucessCount,
                    ResManager.loadKDString("条", "CorpAccountSettingEdit_4", "fi-er-formplugin"));

        }

        // 一、查询表单中所有的子账户，封装成对象
        List<ChooseEntry> accountUserids = new ArrayList<>(subAccountList.size());
        // Each form row becomes its own entry, so two rows with the same name are processed
        // separately.
        for (DynamicObject subAccount : subAccountList) {
            ChooseEntry entry = new ChooseEntry();
            entry.setSubName( subAccount.getString("subaccountname"));
            entry.setOrgId(subAccount.getLong("accountrelorg.id"));
            accountUserids.add(entry);
        }
        // 初始化公司用户e关联表中数据
        innerusere();
        // Holds ids of users whose sub-account name is a single space; it is filled only when
        // isTask is true, and otherwise stays empty and unread.
        List<Long> adminOrgUsersnull = Lists.newArrayList();
        if (isTask) {
            // 如果是定时任务那么查询尚未分配子账户的人员
            String selSql ="select fid from T_SEC_USER_E  WHERE  FSUBACCOUNTNAME = ' '";

            // Try-with-resources closes the DataSet after the ids are copied out.
            try (DataSet ds =  DB.queryDataSet(CorpAccountSettingUtils.class.getName(), DBRoute.base, selSql, null)) {
                Iterator<Row> rowIterator = ds.iterator();
                // 循环读取数据
                while (rowIterator != null && rowIterator.hasNext()) {
                    Row data = rowIterator.next();
                    Long userId = data.getLong("fid");
                    adminOrgUsersnull.add(userId);
                }
            }
        }
        // Each entry's user list is the enabled, type-1, primary-post users of its org and its
        // subordinates, plus users directly in the org's source orgs; a user found both ways
        // appears twice.
        accountUserids.forEach(chooseEntry -> {
            List<Long> orgsList = Collections.singletonList(chooseEntry.getOrgId());
            //1.查询对应组织及其下级组织的人员
            List<Long> adminOrgUsers = getPerson(orgsList, false, true);
            //2.查询对应组织的来源组织下的人员
            List<Long> fromOrgs = CorpAccountSettingUtils.getFromOrgs("01", orgsList, "01");
            if (Utils.isListNotEmpty(fromOrgs)) {
                List<Long> fromOrgUsers = CorpAccountSettingUtils.getPerson(fromOrgs, false, false);
                adminOrgUsers.addAll(fromOrgUsers);
            }
            //如果是定时任务那么只保留尚未分配子账户的人员
            if(isTask) {
                List<Long> adminOrgUserList = Lists.newArrayList();
                for(Long id:adminOrgUsersnull) {
                    if(adminOrgUsers.contains(id)) {
                        adminOrgUserList.add(id);
                    }
                }
                adminOrgUsers = adminOrgUserList;
            }
            chooseEntry.setUserIds(adminOrgUsers);
        });
        logger.info("人员关联子账户map" + JSONObject.toJSONString(accountUserids));
        // 二、为人员设置子账户并记录变更
        if (!accountUserids.isEmpty()) {
            // Collects the names of entries whose update went through; only rows with these names
            // get a generation time stamped.
            Set<String> subAccountNameSet = new HashSet<>(16);
            accountUserids.forEach(entry -> {
                // Entries with no users are skipped entirely, so they add nothing to the counts or
                // to the message.
                if(Utils.isListNotEmpty(entry.getUserIds())){
                    List<Long> accountRelOrgids = Collections.singletonList(entry.getOrgId());
                    List<Object[]> insertParamsList = new ArrayList<>();

                    // The user list is non-empty here, so toStringArray returns an array rather
                    // than null.
                    String[] idsArray = toStringArray(entry.getUserIds().toArray());

                    // Ids are joined into a quoted IN list; users 5 and 7 give IN ('5','7').
                    String updateSql = "UPDATE T_SEC_USER_E SET FSUBACCOUNTNAME = ? WHERE FID IN ('" + String.join("','", idsArray) + "')";
                    String querySql = "SELECT FID, FNUMBER, FPHONE FROM T_SEC_USER WHERE FID  IN ('" + String.join("','", idsArray) + "')";
                    String deleteSql = "DELETE FROM T_SEC_USERCHANGE WHERE FID IN ('" + String.join("','", idsArray) + "')";
                    String insertSql = "INSERT INTO T_SEC_USERCHANGE (FID, FUSERID, FNUMBER, FPHONE, FCHANGETIME, FTYPE) VALUES(?, ?, ?, ?, ?, '2')";
                    // Each entry gets its own transaction, so the name update, the change-log
                    // delete and the insert commit or roll back together, and a failing entry
                    // leaves the other entries untouched.
                    try(TXHandle h = TX.required()){
                        try {
                            // If the update reports false, the exception thrown below sends
                            // control to the rollback branch.
                            boolean execute = DB.execute(DBRoute.base, updateSql , new Object[]{entry.getSubName()});
                            if(execute){
                                try (DataSet ds =  DB.queryDataSet(CorpAccountSettingUtils.class.getName(), DBRoute.base, querySql, null)) {
                                    Iterator<Row> rowIterator = ds.iterator();
                                    // 循环读取数据
                                    while (rowIterator != null && rowIterator.hasNext()) {
                                        Row data = rowIterator.next();
                                        Long userId = data.getLong("fid");
                                        String number = data.getString("fnumber");
                                        String phone = data.getString("fphone");
                                        // FID and FUSERID both take the user id, and each row is
                                        // stamped with the current time; the type is fixed at '2'
                                        // by the insert statement.
                                        insertParamsList.add(new Object[]{userId, userId,number,phone, new Date()});
                                    }
                                }
                                // Old change rows for these ids are deleted before the insert, so
                                // the new rows keyed by user id do not collide with earlier ones.
                                if (idsArray.length > 0) {
                                    DB.execute(DBRoute.base, deleteSql, null);
                                }
                                if(insertParamsList.size() > 0) {
                                    DB.executeBatch(DBRoute.base, insertSql, insertParamsList);
                                }

                                // Successful users go into a set, so a user in several successful
                                // entries counts once.
                                updateUserIds.addAll(entry.getUserIds());
                                if (Utils.isListNotEmpty(accountRelOrgids)) {
                                    operationInfos.append(operationInfo("sucess", entry.getSubName(), accountRelOrgids, entry.getUserIds().size()));
                                }
                                subAccountNameSet.add(entry.getSubName());
                            }else {
                                throw new Exception();
                            }
                        } catch (Exception ex) {
                            // Rolls back this entry only. The failure line is still appended, and
                            // the name is not added to subAccountNameSet, so its rows get no
                            // timestamp.
                            h.markRollback();
                            logger.error("异常：" + ex);
                            if (Utils.isListNotEmpty(accountRelOrgids)) {
                                operationInfos.append(operationInfo("fail", entry.getSubName(), accountRelOrgids, entry.getUserIds().size()));
                            }
                        }
                    }

                    // Every processed user is counted here whether the entry succeeded or failed;
                    // this set gives the total that the failure count is taken from.
                    userIds.addAll(entry.getUserIds());
                }
            });
            // Rows are matched by name, so a selected row is stamped whenever any entry with the
            // same name succeeded.
            for (int index : selectRows) {
                DynamicObject dynamicObject = subAccountEntry.get(index);
                if (subAccountNameSet.contains(dynamicObject.getString("subaccountname"))) {
                    Date date = new Date();
                    dynamicObject.set("generatetimestr", longformat.format(date));
                }
            }
        }

        sucessCount = updateUserIds.size();
        // 五、页面显示提示信息
        return String.format("%1$s%2$s%3$s%4$s%5$s%6$s",
                ResManager.loadKDString("总共批量成功生成", "CorpAccountSettingEdit_1", "fi-er-formplugin"),
                sucessCount,
                ResManager.loadKDString("条，", "CorpAccountSettingEdit_2", "fi-er-formplugin"),
                ResManager.loadKDString("生成失败", "CorpAccountSettingEdit_3", "fi-er-formplugin"),
                userIds.size() - sucessCount,
                ResManager.loadKDString("条", "CorpAccountSettingEdit_4", "fi-er-formplugin"));

    }

    /**
     * Finds users in t_sec_user with no t_sec_user_e row and inserts one row for each with
     * fauditstatus 'A'; nothing is inserted when none are missing.
     */
    public static void innerusere() {
        List<Object[]> idList = DB.query(DBRoute.base, "select fid from t_sec_user where fid not in (select fid from t_sec_user_e)", new ResultSetHandler<List<Object[]>>() {
            @Override
            public List<Object[]> handle(ResultSet rs) throws Exception{
                List<Object[]> list = new ArrayList<>(2);
                while (rs.next()) {
                    list.add(new Object[]{rs.getLong("fid")});
                }
                return list;
            }
        });
        if(idList!=null && !idList.isEmpty()) {
            String insertSql = "insert into t_sec_user_e (fid, fauditstatus) values (?, 'A')";
            DB.executeBatch(DBRoute.basedata, insertSql, idList);
        }
    }


    /**
     * Holds one sub-account's name, related org and resolved user ids. userIds stays null until
     * the lookup loop sets it, and the getters also drive the JSON log output.
     */
    private static class ChooseEntry{
        private String subName;
        private Long orgId;
        private List<Long> userIds;

        public String getSubName() {
            return subName;
        }

        public void setSubName(String subName) {
            this.subName = subName;
        }

        public Long getOrgId() {
            return orgId;
        }

        public void setOrgId(Long orgId) {
            this.orgId = orgId;
        }

        public List<Long> getUserIds() {
            return userIds;
        }

        public void setUserIds(List<Long> userIds) {
            this.userIds = userIds;
        }
    }

    /**
     * Looks up the names of the orgs in bos_org and returns subaccount name, full-width colon, the
     * org names, the localized generate and result texts, the count and the localized ending. It
     * returns "" when orglist is empty or no org is found.
     */
    private static String operationInfo(String opResult, String subAccountName, List<Long> orglist, int i) {
        String operationInfo = "";

        if (Utils.isListNotEmpty(orglist)) {
            // 根据ID 获取组织名
            QFilter idFilter = new QFilter("id", "in", orglist);
            QFilter[] filters = {idFilter};
            String selectProperties = "id,name";
            DynamicObjectCollection orgList = QueryServiceHelper.query("bos_org", selectProperties, filters);

            if (orgList == null || orgList.size() == 0) {
                return operationInfo;
            }

            String orgnames = "";
            Iterator iter = orgList.iterator();
            while (iter.hasNext()) {
                DynamicObject orgObj = (DynamicObject) iter.next();
                String orgname = orgObj.getString("name");
                if (StringUtils.isEmpty(orgname)) {
                    continue;
                }
                // Prepending reverses the order and leaves a trailing comma; orgs A then B give
                // "B，A，". Blank names are skipped.
                orgnames = orgname + "，" + orgnames;
            }

            String result = "";
            // Any opResult other than "fail" is reported as success.
            if (opResult.equals("fail")) {
                result = ResManager.loadKDString("失败", "CorpAccountSettingEdit_5", "fi-er-formplugin");
            } else {
                result = ResManager.loadKDString("成功", "CorpAccountSettingEdit_6", "fi-er-formplugin");
            }
            operationInfo = String.format("%1$s%2$s%3$s%4$s%5$s%6$s%7$s",
                    subAccountName,
                    "：",
                    orgnames,
                    ResManager.loadKDString("生成", "CorpAccountSettingEdit_7", "fi-er-formplugin"),
                    result,
                    i,
                    ResManager.loadKDString("条。\n", "CorpAccountSettingEdit_11", "fi-er-formplugin"));

        }

        return operationInfo;

    }

    /**
     * Returns null for a null or empty array; otherwise each element goes through String.valueOf,
     * so a null element becomes the text "null".
     */
    private static String[] toStringArray(Object[] longArray) {
        if (longArray == null || longArray.length < 1) {
            return null;
        }
        String[] stringArray = new String[longArray.length];
        for (int i = 0; i < stringArray.length; ++i) {
            try {
                stringArray[i] = String.valueOf(longArray[i]);
            } catch (NumberFormatException e) {
                stringArray[i] = null;
            }
        }

        return stringArray;
    }

    /**
     * @param orgIds           组织id
     * @param isIncludeDisable 是否包括不可用用户
     * @param isIncludeSubOrg  是否包括子组织下用户
     * @return 用户id
     */
    private static List<Long> getPerson(List<Long> orgIds, boolean isIncludeDisable, boolean isIncludeSubOrg) {
        // 1.获取指定用户
        QFilter filter = new QFilter("usertype", "=", '1');
        // 2.是否过滤不可用状态用户
        if (!isIncludeDisable) {
            // By default only enabled users are kept; callers here always pass false for
            // isIncludeDisable.
            QFilter enableFilter = new QFilter("enable", "=", true);
            filter = filter.and(enableFilter);
        }
        // 3.是否指定所属部门
        if (Utils.isListNotEmpty(orgIds)) {
            // An empty orgIds adds no department condition, so the query covers every matching
            // user.
            QFilter orgFilter = null;
            if (isIncludeSubOrg) {
                // getAllSubordinateOrgs expands orgIds, so users posted under subordinate orgs
                // also match.
                orgFilter = new QFilter("entryentity.dpt", "in", OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf(1L), orgIds, true));
            } else {
                orgFilter = new QFilter("entryentity.dpt", "in", orgIds);
            }
            filter = filter.and(orgFilter);
        }
        // 4.指定主要任职主要岗位
        QFilter managerFilter = new QFilter("entryentity.ispartjob", "=", false);
        // Restricts to non-part-time entries, so users are matched only through their main post.
        filter = filter.and(managerFilter);
        return getPerson(filter);
    }

    /**
     * 根据查询条件获取人员
     */
    private static List<Long> getPerson(QFilter filter) {
        QFilter[] filters = new QFilter[]{filter};
        // Returns the ids of matching bos_user records; both the empty and the filled result are
        // mutable ArrayLists, which matters because generateCorpAccount calls addAll on them.
        DynamicObjectCollection userCol = QueryServiceHelper.query("bos_user", "id", filters);
        // 若人员为空，则直接返回空
        if (Utils.isListEmpty(userCol)) {
            return new ArrayList<Long>(0);
        }

        List<Long> userIds = new ArrayList<Long>(userCol.size());
        for (DynamicObject userObj : userCol) {
            userIds.add(userObj.getLong("id"));
        }
        return userIds;
    }

    /**
     * 获取受托组织对应的来源组织
     * NOTICE：若找不到，则返回空List
     *
     * @param toOrgType   受托组织类型
     * @param toOrgIds    受托管的组织列表
     * @param fromOrgType 来源组织类型
     * @return 来源组织列表
     */
    private static List<Long> getFromOrgs(String toOrgType, List<Long> toOrgIds, String fromOrgType) {
        // Throws KDBizException when the type is empty or no org is given; a null list fails with
        // a NullPointerException instead.
        if (StringUtils.isEmpty(toOrgType) || toOrgIds.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("未指定协作组织类型 或 受托组织，参数异常。", "CorpAccountSettingEdit_9", "fi-er-formplugin"));
        }

        // 1.获取组织关系id
        long relationOrgId = getOrgRelationId(fromOrgType, toOrgType);
        // A relation id of 0 means no relation type exists for the two types, so no source orgs
        // are looked up.
        if (relationOrgId == 0) {
            return new ArrayList<Long>(0);
        }

        // 2.获取来源组织
        List<Long> fromOrgs = getFromOrgs(relationOrgId, toOrgIds);
        return fromOrgs;
    }

    /**
     * 获取对应组织关系维度下的的组织
     * NOTICE：若找不到，则返回空List
     *
     * @param relationOrgId 组织关系id
     * @param toOrgIds      受托组织id
     * @return 组织列表
     */
    private static List<Long> getFromOrgs(long relationOrgId, List<Long> toOrgIds) {
        // Queries relations of the given type whose target is one of toOrgIds. Default source orgs
        // come first, rows without a fromorg are skipped, and a source org shared by several
        // targets appears more than once.
        List<Long> fromOrgs = new ArrayList<Long>();

        // 1.查询组织关系
        String selectProperties = "id,fromorg";
        QFilter relationTypeFilter = new QFilter("typerelation", "=", relationOrgId);
        QFilter toOrgIdFilter = new QFilter("toorg", "in", toOrgIds);
        QFilter[] filters = new QFilter[]{relationTypeFilter, toOrgIdFilter};
        DynamicObjectCollection orgRelationList = QueryServiceHelper.query("bos_org_orgrelation", selectProperties, filters, "isdefaultfromorg desc");

        if (orgRelationList == null || orgRelationList.size() == 0) {
            return fromOrgs;
        }
        // 2.获取来源组织
        Iterator iter = orgRelationList.iterator();
        while (iter.hasNext()) {
            DynamicObject relationObj = (DynamicObject) iter.next();
            DynamicObject fromOrgObj = relationObj.getDynamicObject("fromorg");
            if (fromOrgObj == null) {
                continue;
            }
            fromOrgs.add((Long) fromOrgObj.getPkValue());
        }
        return fromOrgs;
    }

    /**
     * 获取组织关系类型id
     *
     * @param fromOrgType 来源组织类型，即组织隶属维度，如行政组织
     * @param toOrgType   受托组织类型，即组织隶属维度，如行政组织
     * @return 组织关系类型id，找不到时为0
     */
    private static long getOrgRelationId(String fromOrgType, String toOrgType) {
        // Finds a bos_org_typerelation row by target and source type. An empty fromOrgType matches
        // a fromtype of a single space, and when several rows match, the first row in query order
        // is used.
        List<QFilter> filterList = new ArrayList<>();

        // 过滤条件1: 受托组织类型，即组织隶属维度，如行政组织
        QFilter toTypeFilter = new QFilter("totype", "=", toOrgType);
        filterList.add(toTypeFilter);

        // 过滤条件2: 组织隶属维度，如行政组织; 如果不传，过滤空隶属类型的组织关系类型
        if (StringUtils.isEmpty(fromOrgType)) {
            QFilter fromTypeFilter = new QFilter("fromtype", "=", " ");
            filterList.add(fromTypeFilter);
        } else {
            QFilter fromTypeFilter = new QFilter("fromtype", "=", fromOrgType);
            filterList.add(fromTypeFilter);
        }

        QFilter[] filters = new QFilter[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            filters[i] = filterList.get(i);
        }

        String selectProperties = "id";
        DynamicObjectCollection relationTypeList = QueryServiceHelper.query("bos_org_typerelation", selectProperties, filters);

        // Returns 0 when nothing matches, which callers treat as no relation.
        if (relationTypeList == null || relationTypeList.size() == 0) {
            return 0;
        }

        return relationTypeList.get(0).getLong("id");
    }

}
