/*
 * Pushes users to a travel supplier under a per-supplier distributed lock. execute loads the
 * supplier's er_biz_info record and keeps its people stamp. For sync type "2" it adds per-org
 * last-sync dates to the parameters as "orgList". It then pushes either one batch from
 * getInnerData(), or, when syncUserByPage() is true, one batch per page, saving the error logs
 * gathered in a thread-local list after each page. Stamps are written back only if every page
 * succeeds.
 */
package kd.fi.er.business.trip.service.function;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.trip.dao.UserDao;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.exception.TripSyncLogUtils;
import kd.fi.er.business.trip.model.UserModel;
import kd.fi.er.business.trip.service.DataServiceHelper;
import kd.fi.er.business.trip.service.function.template.OutPutFunctionTemp;
import kd.fi.er.business.trip.util.SyncUserTypeEnum;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.UserHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractUserInvoke<T> extends OutPutFunctionTemp {
    private static Log logger = LogFactory.getLog(AbstractUserInvoke.class);
    protected DynamicObject bizInfoObject = null;
    protected String lastSyncPeopleTamp;
    /**
     * Used both to turn the user count into a page count and as the size of each fetched page.
     */
    private Integer pageSize = 1000;
    /**
     * Set once the lock is held, and later saved as the new stamp.
     */
    private Date syncStartTime;

    /**
     * Per-thread list that collects page errors and the entries passed to addTripSyncLogParam. It
     * is cleared after each page and removed when execute ends.
     */
    private static ThreadLocal<List<TripSyncLogParam>> logListThreadLocal = new ThreadLocal<List<TripSyncLogParam>>() {
        @Override
        protected List<TripSyncLogParam> initialValue() {
            return new ArrayList<>(10);
        }
    };

    public String execute(Object...objects) {
        boolean success = true;
        Map<String, Object> map = null;
        if (objects != null && objects.length > 0) {
            // Only the first argument is read, and it must be a Map of sync parameters such as
            // "orgList".
            map = (Map)objects[0];
        }
        boolean beforeSaveLog = false;
        String lockKey = TripCommonUtil.getUserSyncLockKey(supplier());
        try (DLock dLock = DLock.create(lockKey);) {
            // Does not wait. If another sync for the same supplier holds the lock, "300" is
            // returned at once.
            if (!dLock.tryLock()) {
                logger.error("商旅集成，获取商旅用户同步锁失败");
                return "300";
            }
            this.syncStartTime = new Date();
            DynamicObject bizInfo = BusinessDataServiceHelper.loadSingle("er_biz_info", "lastsyncpeopletamp,syncusertype, entryentity.org, entryentity.lastsyncstamp", new QFilter[]{new QFilter("number", "=", supplier())});
            bizInfoObject = bizInfo;
            String stamp = bizInfo.getString("lastsyncpeopletamp");
            String syncusertype = bizInfo.getString("syncusertype");
            // putIfAbsent keeps any orgList the caller already passed.
            if ("2".equals(syncusertype)) {
                List<Map<Long, Date>> orgList = this.getOrgLastSyncDateList(bizInfo);
                if (map == null) {
                    map = new HashMap<>(2);
                }
                map.putIfAbsent("orgList", orgList);
            }
            this.lastSyncPeopleTamp = stamp;
            tripSyncLogParam = new TripSyncLogParam(RequestContext.get().getTraceId(), supplier(), function());
            tripSyncLogParamList = new LinkedList<>();
            if (syncUserByPage()) {
                Date date = bizInfo.getDate("lastsyncpeopletamp");
                Integer total = getUserTotal(date, map);
                // getUserTotal returns a page count. With zero pages, "200" is returned early and
                // no stamp is updated.
                if (total == 0) {
                    return "200";
                }
                // Pages are 1-based. For 2500 users and a page size of 1000, there are 3 pages,
                // fetched with indexes 1, 2 and 3.
                for (int i = 0; i < total; i++) {
                    try {
                        logger.info("商旅集成，人员同步，入参 : {}", i);
                        Object data = getInnerData(stamp, i + 1, this.pageSize, map);
                        logger.info("商旅集成，人员同步，入返回 : {}", JSON.toJSONString(data));
                        // A null or empty Set page is skipped and does not count as a failure.
                        if (data == null || (data instanceof Set && ((Set)data).size() == 0)) {
                            continue;
                        }
                        data = convert(data);
                        String code = batPushProcess((T)data);
                        if (!"200".equals(code)) {
                            success = false;
                        }
                    } catch (Exception exception) {
                        // A failing page becomes a "B" log entry and the loop moves on to the next
                        // page, but success stays false.
                        success = false;
                        logger.error("商旅集成，人员同步", exception);
                        TripSyncLogParam param = new TripSyncLogParam(RequestContext.get().getTraceId(), supplier(), function());
                        param.setStatus("B");
                        param.setMessage(exception);
                        logListThreadLocal.get().add(param);
                    }
                    // 保存错误日志

                    if (!beforeSaveLog && CollectionUtils.isNotEmpty(logListThreadLocal.get())) {
                        // Records that page logs were written, so the finally block does not also
                        // save tripSyncLogParam on its own.
                        beforeSaveLog = true;
                    }
                    TripSyncLogUtils.saveErrorLog(logListThreadLocal.get());
                    logListThreadLocal.get().clear();
                }
            } else {
                // On this path handleErrorLog writes the log, so the fallback save in the outer
                // finally is suppressed.
                beforeSaveLog = true;

                String code = null;
                try {
                    Object innerData = getInnerData();
                    Object t = convert(innerData);
                    code = batPushProcess((T)t);
                } catch (Exception e) {
                    setErrorMsg(e);
                    logger.error("商旅集成,失败:", e);
                    // Rethrown after logging, so no stamp is updated.
                    throw e;
                } finally {
                    handleErrorLog(code);
                }
            }
            // 全部成功才能更新时间戳
            if (success) {
                updateLastsyncPeopleTamp(bizInfo, map);
            }
        } finally {
            // Removing the list stops entries from carrying over to later work on the same pooled
            // thread.
            logListThreadLocal.remove();
            // Fallback that saves tripSyncLogParam alone when no other log was written and it
            // carries a message.
            if (!beforeSaveLog && this.tripSyncLogParam.getRealMessage() != null) {
                List<TripSyncLogParam> list = new ArrayList<>(1);
                list.add(this.tripSyncLogParam);
                TripSyncLogUtils.saveErrorLog(list);
            }
        }
        return success ? "200" : "300";
    }

    /**
     * With no parameter map, writes the global stamp and every org row's stamp. With an orgList,
     * only the listed orgs' stamps are written. A map without orgList saves nothing.
     */
    private void updateLastsyncPeopleTamp(DynamicObject obj, Map<String, Object> map) {
        Date date = this.syncStartTime;
        if (map == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = sdf.format(date);
            obj.set("lastsyncpeopletamp", currentTime);
            updateLastsyncPeopleTampByOrg(obj, date, null);
            SaveServiceHelper.save(new DynamicObject[]{obj});
        } else if(map.get("orgList") != null) {
            updateLastsyncPeopleTampByOrg(obj, date, (List<Map<Long, Date>>)map.get("orgList"));
            SaveServiceHelper.save(new DynamicObject[]{obj});
        }
    }


    /**
     * Non-paged source that reloads the stamp and fetches users changed since then. Users with a
     * blank employee ID are dropped, and the result may be null.
     */
    @Override
    protected Object getInnerData() {
        bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info", "lastsyncpeopletamp", new QFilter[]{new QFilter("number", "=", this.supplier())});
        this.lastSyncPeopleTamp = bizInfoObject.getString("lastsyncpeopletamp");
        Set<UserModel> userModelSet = DataServiceHelper.getUsers(this.lastSyncPeopleTamp);
        if (userModelSet != null)  {
            userModelSet = userModelSet.stream().filter(e -> StringUtils.isNotBlank(e.getEmployeeID())).collect(Collectors.toSet());
        }
        return userModelSet;
    }

    @Override
    protected String function() {
        return "userInvoke";
    }

    /**
     * Counting depends on the sync type. By-user counts all users, by-org counts by change time,
     * and otherwise all users are counted while the stamp is still the initial time, else by
     * change time. Returns total divided by pageSize, rounded up: 2000 users give 2 pages and 2001
     * give 3.
     */
    protected Integer getUserTotal(Date changeTime, Map<String, Object> map) {
        Integer total = 0;
        SyncUserTypeEnum userTypeEnum = UserHelper.getSyncType(map);
        if (userTypeEnum == SyncUserTypeEnum.SYNC_BY_USER) {
            total = UserHelper.getCount(map);
        } else if (userTypeEnum == SyncUserTypeEnum.SYNC_BY_ORG) {
            total = UserHelper.getCountByTime(changeTime, map);
        } else {
            if (TripCommonUtil.isInitTime(changeTime)) {
                total = UserHelper.getCount(map);
            } else {
                total = UserHelper.getCountByTime(changeTime, map);
            }
        }
        logger.info("商旅集成，同步人员，total: {}", total);
        return  (total % pageSize == 0 ) ? total / pageSize : (total / pageSize + 1);
    }

    /**
     * Picks its source the same way as getUserTotal, so the page count matches the pages fetched.
     * The stamp string is converted to a date only for the initial-time check.
     */
    protected Object getInnerData(String changeTime, Integer pageIndex, Integer pageSize, Map<String, Object> map) {
        SyncUserTypeEnum userTypeEnum = UserHelper.getSyncType(map);
        if (userTypeEnum == SyncUserTypeEnum.SYNC_BY_USER) {
            return UserDao.getInstance().getChargePeopleTotal(pageIndex, pageSize, map);
        } else if (userTypeEnum == SyncUserTypeEnum.SYNC_BY_ORG) {
            return UserDao.getInstance().getChargePeople(pageIndex, pageSize, changeTime, map);
        } else {
            Date date = TripCommonUtil.convertToDate(changeTime);
            if (TripCommonUtil.isInitTime(date)) {
                return UserDao.getInstance().getChargePeopleTotal(pageIndex, pageSize, map);
            } else {
                return UserDao.getInstance().getChargePeople(pageIndex, pageSize, changeTime, map);
            }
        }
    }

    protected boolean syncUserByPage() {
        return false;
    }

    /**
     * Null is ignored. Other entries get the current trace id and are saved with the current
     * page's logs.
     */
    protected void addTripSyncLogParam(TripSyncLogParam logParam) {
        if (logParam != null) {
            logParam.setTraceid(RequestContext.get().getTraceId());
            logListThreadLocal.get().add(logParam);
        }
    }

    private boolean isDelete(Map<String, Object> map) {
        return UserHelper.getSyncType(map) == SyncUserTypeEnum.SYNC_BY_INCREMENT;
    }

    /**
     * Org ids are collected from the keys of every map, and each row whose org pk is among them
     * gets the date.
     */
    private void updateLastsyncPeopleTampByOrg(DynamicObject bizInfo, Date date, List<Map<Long, Date>> orgList) {
        DynamicObjectCollection collection = bizInfo.getDynamicObjectCollection("entryentity");
        if (orgList == null && collection != null) {
            collection.stream().forEach(e ->  e.set("lastsyncstamp", date));
        } else if (collection != null && orgList != null)  {
            List<Long> orgIds = new ArrayList<>(1);
            for (Map<Long, Date> map : orgList) {
                orgIds.addAll(map.keySet());
            }
            collection.stream().filter(e -> orgIds.contains(ErCommonUtils.getPk(e.get("org")))).forEach(e ->  e.set("lastsyncstamp", date));
        }
    }

    /**
     * Builds one single-entry map per row, mapping the org pk to its last sync stamp, in row
     * order.
     */
    private List<Map<Long, Date>> getOrgLastSyncDateList(DynamicObject bizInfo) {
        DynamicObjectCollection collection = bizInfo.getDynamicObjectCollection("entryentity");
        List<Map<Long, Date>> list = new ArrayList<>();
        for (DynamicObject d : collection) {
            Map<Long, Date> orgMap = new HashMap<>(2);
            orgMap.put(ErCommonUtils.getPk(d.get("org")), d.getDate("lastsyncstamp"));
            list.add(orgMap);
        }
        return list;
    }
}
