/*
 * Builds UserModel sets for the travel integration, either from personnel change records or from
 * current user lookups. Each model also gets the person's travel reimbursement level and corporate
 * sub-account name. The change-based methods pass UserHelper results through buildUserChange,
 * which keeps only the latest dated change for each user id. getPeopleInfoByID converts current
 * user info from UserServiceHelper instead. The class holds no per-call state, and its single
 * instance is reached through getInstance.
 */
package kd.fi.er.business.trip.dao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.er.business.trip.model.UserModel;
import kd.fi.er.business.trip.util.UserHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang.StringUtils;

public class UserDao {
    private static final Log logger = LogFactory.getLog(UserDao.class);

    /**
     * Together with the private constructor, this is the only instance of the class.
     */
    public static final UserDao userDao = new UserDao();

    private UserDao() {
    }

    public static UserDao getInstance() {
        return userDao;
    }

    /**
     * 获取全量人员数据
     *
     * @return
     */
    public Set<UserModel> getAllPeople() {
        // Calendar.set fixes only the year, the month (0 is January) and the day, so the time of
        // day comes from the current clock.
        Calendar calendar = Calendar.getInstance();
        calendar.set(1900, 0, 1);
        return getChargePeople(calendar.getTimeInMillis() + "");
    }

    /**
     * 按时间戳获取人员变更数据
     *
     * @param timestamp
     * @return
     */
    public Set<UserModel> getChargePeople(String timestamp) {
        // Page 1 with a size of one million serves as a single page covering the changes since the
        // timestamp, with no extra filter.
        return getChargePeople(1, 1000000, timestamp, null);
    }

    /**
     * 按时间戳获取人员变更数据
     *
     * @param pageIndex
     * @param pageSize
     * @param timestamp
     * @param filterMap
     * @return
     */

    public Set<UserModel> getChargePeople(Integer pageIndex, Integer pageSize, String timestamp,
                                          Map<String, Object> filterMap) {
        Set<UserModel> userModelSet = new HashSet<>();

        logger.info("商旅集成，开始获取变更人员数据");
        // The timestamp must match yyyy-MM-dd HH:mm:ss. On a parse failure the exception is logged
        // and a null date is still passed on to UserHelper.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(timestamp);
        } catch (Exception exception) {
            logger.info("商旅集成，获取变更人员数据", exception);
        }
        List<Map<String, Object>> userChangeInfos = UserHelper.getUserChangeInfosByTime(pageIndex, pageSize, date, filterMap);
        // 转换数据
        buildUserChange(userModelSet, userChangeInfos);
        return userModelSet;
    }

    /**
     * Same conversion as getChargePeople, but the change rows come from
     * UserHelper.getAllUserChangeInfos with no time bound.
     */
    public Set<UserModel> getChargePeopleTotal(Integer pageIndex, Integer pageSize, Map<String, Object> filterMap) {
        Set<UserModel> userModelSet = new HashSet<>();
        List<Map<String, Object>> userChangeInfos = UserHelper.getAllUserChangeInfos(pageIndex, pageSize, filterMap);
        // 转换数据
        buildUserChange(userModelSet, userChangeInfos);
        return userModelSet;
    }

    /**
     * Fills userModelSet in place from the change rows. It first collects all user ids for the two
     * lookups, then keeps one row per user, then maps each kept row to a UserModel.
     */
    private void buildUserChange(Set<UserModel> userModelSet, List<Map<String, Object>> userChangeInfos) {
        Set<Long> userIDSet = new HashSet<>();
        if (userChangeInfos != null) {
            userIDSet = new HashSet<>(userChangeInfos.size());
            for (int i = 0; i < userChangeInfos.size(); i++) {
                Map<String, Object> map = userChangeInfos.get(i);
                // Every change row must carry an id whose text parses as a long.
                userIDSet.add(Long.valueOf(map.get("id").toString()));
            }
        }
        // Both lookups cover every id in the input, including ids whose rows are all dropped below
        // for lacking a change time.
        Map<Long, String> paraMap = getReimburseLevel(userIDSet);
        Map<Long, String> accountMap = getSubAccountName(userIDSet);
        logger.info("商旅集成,获取人员差量表数据:" + userChangeInfos);
        // 多次变更只同步最后一次数据，过滤时间为null的数据
        List<Map<String, Object>> maxTimeUserChangeInfos = new ArrayList<>();
        if (userChangeInfos != null) {
            //根据人员ID分组后，将最大时间的数据过滤出来
            userChangeInfos.stream().collect(Collectors.groupingBy(v -> v.get("id").toString()))
                    .forEach((key, valueList) -> {
                        Map<String, Object> maxTimeMap = valueList.stream().filter(v -> v.get("changetime") != null)
                                .max(Comparator.comparing(v -> (Date) v.get("changetime"))).orElse(null);
                        if (maxTimeMap != null) {
                            maxTimeUserChangeInfos.add(maxTimeMap);
                        }
                    });
        }

        maxTimeUserChangeInfos.forEach(v -> {
            // Missing text fields become empty strings here, unlike in getPeopleInfoByID.
            UserModel user = new UserModel(ErCommonUtils.getPk(v.get("id")));
            //工号数值
            user.setEmployeeID(String.valueOf(null == v.get("number") ? "" : v.get("number")));
            //姓名 name
            user.setName(String.valueOf(null == v.get("name") ? "" : v.get("name")));
            //联系电话 phone
            user.setMobilePhone(String.valueOf(null == v.get("phone") ? "" : v.get("phone")));
            //邮箱 email
            user.setEmail(String.valueOf(null == v.get("email") ? "" : v.get("email")));
            //部门名称
            user.setDept1(String.valueOf(null == v.get("dpt") ? "" : v.get("dpt")));
            //部门ID
            user.setDeptId(String.valueOf(null == v.get("dptId") ? "" : v.get("dptId")));
            String type = String.valueOf(v.get("type"));
            user.setType(type);
            // Type 3 or 4 marks the user disabled. Any other value, including an absent type
            // (which becomes the text "null"), leaves the user enabled.
            if ("4".equals(type) || "3".equals(type)) {
                user.setEnableFlag("N");
            } else {
                user.setEnableFlag("Y");
            }
            //差旅报销标准
            String reimburseleveName = paraMap.get(Long.valueOf(String.valueOf(v.get("id"))));
            user.setReimburseleveName(reimburseleveName);
            //单位管理分账户名称
            String subaccountName = accountMap.get(Long.valueOf(String.valueOf(v.get("id"))));
            user.setSubaccountName(subaccountName);

            userModelSet.add(user);
        });
    }

    /**
     * 根据用户ID获取人员数据
     *
     * @param userID
     * @return
     */
    public Set<UserModel> getPeopleInfoByID(List<Long> userID) {
        Set<UserModel> userModelSet = new HashSet<>();
        Set<Long> userIDSet = new HashSet<>();
        // 实时获取下人员信息.
        List<Map<String, Object>> userInfos = UserServiceHelper.getUserInfoByID(userID);
        if (userInfos != null) {
            userIDSet = new HashSet<>(userInfos.size());
            for (int i = 0; i < userInfos.size(); i++) {
                Map<String, Object> map = userInfos.get(i);
                // The id is cast to String, so this source must return ids as strings.
                userIDSet.add(Long.valueOf((String) map.get("id")));
            }
            Map<Long, String> paraMap = getReimburseLevel(userIDSet);
            //通过单位工号分账户名称查询工号属性字段值（通过用户id）
            Map<Long, String> accountMap = getSubAccountName(userIDSet);
            userInfos.forEach(v -> {
                UserModel user = new UserModel(null);
                // 人员ID
                user.setEmployeeID(String.valueOf(v.get("number")));
                // 名称
                user.setName(String.valueOf(v.get("name")));
                // 联系电话
                user.setMobilePhone(String.valueOf(v.get("phone")));
                // 邮箱
                user.setEmail(String.valueOf(v.get("email")));
                String type = String.valueOf(v.get("type"));
                if ("3".equals(type)) {
                    user.setEnableFlag("N");
                } else {
                    user.setEnableFlag("Y");
                }
                //差旅报销标准
                String reimburseleveName = paraMap.get(Long.valueOf(String.valueOf(v.get("id"))));
                user.setReimburseleveName(reimburseleveName);
                //单位管理分账户名称
                String subaccountName = accountMap.get(Long.valueOf(String.valueOf(v.get("id"))));
                user.setSubaccountName(subaccountName);

                userModelSet.add(user);
            });
        }
        return userModelSet;
    }

    /**
     * 查询工号属性集合
     *
     * @param userIDSet
     * @return
     */
    private Map<Long, String> getSubAccountName(Set<Long> userIDSet) {
        Map<Long, String> paraMap = new HashMap<>();
        QFilter filter = null;
        if (userIDSet != null && userIDSet.size() > 0) {
            filter = new QFilter("id", "in", userIDSet);
        }
        QFilter[] qFilters = {filter};
        DynamicObject[] Objets = BusinessDataServiceHelper.load("er_corpusersubaccount",
                "id, subaccountname", qFilters);
        for (int i = 0, lenth = Objets.length; i < lenth; i++) {
            DynamicObject object = Objets[i];
            // The record's own id is the map key, and callers look it up by user id, so these
            // records are expected to share their ids with users.
            Long userId = (Long) object.get("id");
            String subaccountname = object.getString("subaccountname");
            if (StringUtils.isNotEmpty(subaccountname)) {
                paraMap.put(userId, subaccountname);
            }
        }
        return paraMap;
    }

    private static Long getPk(Object entity) {
        if (entity instanceof DynamicObject) {
            return (Long) ((DynamicObject) entity).getPkValue();
        } else if (entity instanceof Long) {
            return (Long) entity;
        } else if (entity instanceof Integer) {
            return Long.valueOf(entity.toString());
        }
        return null;
    }

    /**
     * 根据用户ID查询用户的差旅标准
     *
     * @param userIDSet 用户ID
     * @return
     */

    public static Map<Long, String> getReimburseLevel(Set<Long> userIDSet) {
        Map<Long, String> paraMap = new HashMap<>();
        for (Long user : userIDSet) {
            Map<String, Object> userMap = getUserMap(user);
            DynamicObject dept = (DynamicObject) userMap.get("org");
            if (dept != null) {
                Long deptId = (Long) dept.getPkValue();
                Map<String, Object> companyByOrg = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
                Long companyId = (Long) companyByOrg.get("id");
                if (companyId != null) {
                    QFilter filter = new QFilter("user", "=", user);
                    filter.and(new QFilter("company", "=", companyId));
                    DynamicObject relOb = BusinessDataServiceHelper.loadSingle("er_reimbursesetting_rel",
                            "reimburselevel", new QFilter[]{filter});
                    if (relOb != null) {
                        paraMap.put(user, relOb.getString("reimburselevel.name"));
                    }
                }
            }
        }
        return paraMap;
    }

    /**
     * The loop stops at the first entry that is not part-time, so its position and department win.
     * With entries [part-time A, main B, C] the result is B, and with only part-time entries the
     * last one read remains.
     */
    private static Map<String, Object> getUserMap(Long userId) {
        Map<String, Object> resultMap = new HashMap<>();
        DynamicObject user = getUser(userId);
        if (user != null) {
            resultMap.put("tel", user.get("phone"));
            resultMap.put("name", user.get("name"));// 人员名称
            resultMap.put("number", user.get("number"));// 人员工号
            DynamicObjectCollection userEntrys = user.getDynamicObjectCollection("entryentity");
            for (DynamicObject userEntry : userEntrys) {
                boolean isPartjob = userEntry.getBoolean("ispartjob");// 是否兼职
                resultMap.put("applierpositionstr", userEntry.getString("position"));// 职位
                DynamicObject dept = userEntry.getDynamicObject("dpt");
                resultMap.put("org", dept);
                if (!isPartjob) {// 不兼职的时候，用主任职的部门
                    break;
                }
            }
        }
        return resultMap;
    }

    private static DynamicObject getUser(Long userId) {
        QFilter qFilter = new QFilter("id", "=", userId);
        QFilter[] qFilters = {qFilter};
        String selectFields = "id,name,email,number,phone,entryentity.id,entryentity.position,entryentity.dpt,entryentity.ispartjob";
        return BusinessDataServiceHelper.loadSingleFromCache("bos_user", selectFields, qFilters);
    }

    /**
     * 获取人员变更时间
     *
     * @param timestamp
     * @return
     */
    protected Date getChangeTime(String timestamp) {
        Date changetime = null;
        try {
            if (timestamp.length() == 10) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                changetime = sdf.parse(timestamp);
            } else if (timestamp.length() == 19) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                changetime = sdf.parse(timestamp);
            } else {
                changetime = new Date();
            }
        } catch (ParseException e) {
            logger.info("日期时间字符串" + timestamp + "解释异常 " + changetime);
        }
        return changetime;
    }
}
