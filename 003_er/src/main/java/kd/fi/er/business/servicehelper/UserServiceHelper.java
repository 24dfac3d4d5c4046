/*
 * Looks up users in bos_user by name, and maps user ids to the department of their main post. The
 * name lookups load records through the cache and keep only users with status "C" and enable "1".
 * Blank or empty input returns an empty list without querying.
 */
package kd.fi.er.business.servicehelper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 人员基础数据操作辅助类
 */
public class UserServiceHelper {

    /**
     * 根据人员名称查找人员
     *
     * @param userName 人员名称
     */
    public static List<DynamicObject> getUserByName(String userName) {
        if (StringUtils.isBlank(userName)) {
            return Collections.emptyList();
        }

        // Delegates to the list version with a single-element list.
        return getUserByNames(Lists.newArrayList(userName));
    }

    /**
     * 根据人员名称集合查找人员
     *
     * @param userNames 人员名称集合
     */
    public static List<DynamicObject> getUserByNames(List<String> userNames) {
        if (userNames == null || userNames.isEmpty()) {
            return Collections.emptyList();
        }

        final QFilter nameQFilter = new QFilter("name", "in", userNames);
        final QFilter qFilterStatus = QFilter.of("status = ? and enable = ?", "C", "1");
        // The cache call returns records keyed by primary key, so each user appears at most once;
        // the values are copied into a new list.
        final Map<Object, DynamicObject> usersMap = BusinessDataServiceHelper.loadFromCache("bos_user",
                new QFilter[]{nameQFilter, qFilterStatus});

        return new ArrayList<>(usersMap.values());
    }

    /**
     * 根据人员名称集合及附加条件查找人员
     *
     * @param userNames 人员名称集合
     * @param otherQFilter 附加过滤条件
     */
    public static List<DynamicObject> getUserByNames(List<String> userNames, QFilter otherQFilter) {
        if (userNames == null || userNames.isEmpty()) {
            return Collections.emptyList();
        }

        final QFilter nameQFilter = new QFilter("name", "in", userNames);
        final QFilter qFilterStatus = QFilter.of("status = ? and enable = ?", "C", "1");
        // The caller's filter is added as a third condition alongside the name and status filters.
        final Map<Object, DynamicObject> usersMap = BusinessDataServiceHelper.loadFromCache("bos_user",
                new QFilter[]{nameQFilter, qFilterStatus, otherQFilter});

        return new ArrayList<>(usersMap.values());
    }

    /**
     * 根据人员集合查找人员的主岗部门
     *
     * @param userIds 人员主键集合
     */
    public static Map<Long, Long> getUserMainOrgId(List<Long> userIds) {
        ORM orgORM = ORM.create();
        QFilter f1 = new QFilter("id", "in", userIds);
        // Entries flagged "0" for part-time job are the user's main post.
        QFilter f2 = new QFilter("entryentity.ispartjob", "=", "0");
        Map<Long, Long> usreOrgMap = new HashMap<>(userIds.size());
        // try-with-resources closes the DataSet even if parsing a row throws.
        try (
                DataSet ds = orgORM.queryDataSet(UserServiceHelper.class.getName(), "bos_user",
                        "id,entryentity.dpt.id", new QFilter[]{f1, f2})
        ) {
            for (Iterator<Row> iter = ds.iterator(); iter.hasNext();) {
                Row row = iter.next();
                // Rows without a user id are skipped.
                if (row.get(0) == null) {
                    continue;
                }
                long iUserId = Long.parseLong(row.get(0).toString());
                // A user whose main-post entry has no department maps to 0.
                long iOrgID = 0L;
                if (row.get(1) != null) {
                    iOrgID = Long.parseLong(row.get(1).toString());
                }
                // If a user has several main-post rows, the last row read overwrites earlier ones.
                usreOrgMap.put(iUserId, iOrgID);
            }
        }

        return usreOrgMap;
    }
}
