/*
 * Helpers for batch-editing order bills: permission checks, app ID lookup, combo-field validation
 * and building the operation log entry for each edited row. checkIsPerm and checkSpecialPerm both
 * short-circuit on checkIsSuperUser, then count matching rows in the user permission detail table
 * through executeSql, and check turns the counted result into a boolean. getAppLogInfo works out
 * the before and after display texts for one changed field and hands the message to recordLogInfo,
 * which fills the remaining log fields from the current RequestContext and the form view.
 */
package kd.fi.er.formplugin.trip.order;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.er.formplugin.trip.checking.HotelAndPlaneCheckingBillList;

import org.apache.commons.lang.StringUtils;

/**
 * 批量修改预定单的工具类
 */
public class BatchEditUtil {

    /**
     * Per-user permission detail table that both permission checks query on the "sys" route.
     */
    private static final String T_PERM_USERPERMDETAIL = "t_perm_userpermdetail";

    /**
     * Grants access when the user is a super user, or when at least one detail row matches this
     * entity type, dimension, user and business app; appFid is the app's internal FId, as returned
     * by getAppFid.
     */
    public static boolean checkIsPerm(long userId, long dimId, String appFid, String billFormId) {
        if (checkIsSuperUser(userId)) {
            return true;
        }

        // The user ID is bound as a string because it is passed through String.valueOf before
        // being bound to fuserid.
        String querySql = String.format("SELECT count(1) num FROM %s  where fentitytypeid=? and fdimid=? and fuserid=? and fbizappid=?", T_PERM_USERPERMDETAIL);
        DataSet dataSet = executeSql(querySql, billFormId, dimId, String.valueOf(userId), appFid);
        return check(dataSet);
    }

    /**
     * Returns true or false from the "num" column of the last row read, so with several rows only
     * the last one counts; if the DataSet has no rows at all the result stays true.
     */
    private static boolean check(DataSet dataSet) {
        boolean res = true;
        for (Row row : dataSet) {
            Integer num = row.getInteger("num");
            if (num > 0) {
                res = Boolean.TRUE;
                continue;
            }
            res = Boolean.FALSE;
        }
        return res;
    }

    /**
     * Maps an app number to its FId from the metadata table, keeping the last matching row's value
     * and returning "" when nothing matches or the query returns null.
     */
    public static String getAppFid(String appId) {
        String querySql = String.format("SELECT FId , fnumber FROM %s  where fnumber=?", "t_meta_bizapp");
        // This lookup runs on the "sys.meta" route, while the permission tables are read through
        // executeSql on "sys".
        DataSet dataSet = DB.queryDataSet(HotelAndPlaneCheckingBillList.class.getName(), DBRoute.of("sys.meta"), querySql, new Object[]{appId});
        String appFid = "";
        if (dataSet != null) {
            for (Row row : dataSet) {
                appFid = row.getString("FID");
            }
        }
        return appFid;
    }

    /**
     * Same as checkIsPerm, but the match must also have the given permission item ID.
     */
    public static boolean checkSpecialPerm(String permitemid, long userId, long dimId,
                                           String appFid, String billFormId) {
        if (checkIsSuperUser(userId)) {
            return true;
        }
        String querySql = String.format("SELECT count(1) num FROM %s  where fentitytypeid=? and fdimid=? " +
                        "and fuserid=? and fbizappid=? and fpermitemid=?",
                T_PERM_USERPERMDETAIL);
        DataSet dataSet = executeSql(querySql, billFormId, dimId, String.valueOf(userId), appFid, permitemid);
        return check(dataSet);
    }

    /**
     * Runs a parameterised query on the "sys" route, using HotelAndPlaneCheckingBillList's class
     * name as the DataSet algo key.
     */
    private static DataSet executeSql(String querySql, Object... params) {
        return DB.queryDataSet(HotelAndPlaneCheckingBillList.class.getName(), DBRoute.of("sys"), querySql, params);
    }

    private static boolean checkIsSuperUser(long userId) {
        // The long user ID is written into the SQL text as a number instead of being bound as a
        // parameter.
        String querySql = String.format("select count(1) num from t_perm_superuser where fuserid=%s", userId);
        DataSet dataSet = executeSql(querySql);
        return check(dataSet);
    }

    /**
     * Builds one log entry for one edited bill row: returnData must hold "entityId" and, under the
     * modified property's key, the text shown as the field in the message; modifyValue is used
     * only when neither "afterLocaleName" nor "dateStr" is present.
     */
    public static AppLogInfo getAppLogInfo(Map<String, Object> returnData, Object modifyProp, Object modifyValue,
                                           DynamicObject billRow, IFormView view) {
        String modifyBeforeName;
        Object prop = billRow.get(modifyProp.toString());
        modifyBeforeName = prop == null ? "" : prop.toString();
        if (returnData.containsKey("combofieldList")) {
            Object combofieldList = returnData.get("combofieldList");
            // For combo fields the stored raw value is replaced by its display name; e.g. stored
            // value "1" with map {"1":"A"} gives "A", and a value missing from the map gives null.
            Map<String, String> keyValueMap = (HashMap) combofieldList;
            modifyBeforeName = keyValueMap.get(prop);
        }
        // Precedence for the after text: "afterLocaleName", then "dateStr", then the raw
        // modifyValue.
        String modifyAfterName = returnData.containsKey("afterLocaleName")
                ? returnData.get("afterLocaleName").toString() : returnData.containsKey("dateStr")
                ? returnData.get("dateStr").toString() : modifyValue.toString();
        // For org edits the after text comes from "org", and when the old value is a referenced
        // object its localized "name" replaces the raw before text.
        if (returnData.containsKey("org")) {
            String org = returnData.get("org").toString();
            modifyAfterName = org;
            if (prop instanceof DynamicObject) {
                DynamicObject object = (DynamicObject) prop;
                modifyBeforeName = object.getLocaleString("name").getLocaleValue();
            }
        }
        // The message places the bill's "ordernum", the field text from returnData, and the before
        // and after texts into the localized template.
        String msg = String.format(ResManager.loadKDString("单据%1$s,修改字段:%2$s,修改前:%3$s,修改后:%4$s", "OrderBillListForEM_18", "fi-er-formplugin"),
                billRow.get("ordernum"), returnData.get(modifyProp.toString()),
                modifyBeforeName, modifyAfterName);
        AppLogInfo logInfo = recordLogInfo(msg, RequestContext.get().getOrgId(), returnData.get("entityId").toString(), view);
        return logInfo;
    }

    /**
     * Fills an AppLogInfo from the current request: user, business app, entity, org, server time,
     * client type and IP, the fixed operation name and msg as the description.
     */
    protected static AppLogInfo recordLogInfo(String msg, Long orgId, String entityId, IFormView view) {
        AppLogInfo logInfo = new AppLogInfo();

        // user id
        logInfo.setUserID(RequestContext.get().getCurrUserId());

        // bizapp id
        String appNumber = view.getFormShowParameter().getAppId();
        // A single space is left as the app ID when the view has no app number or the cache has no
        // entry for it.
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        logInfo.setBizAppID(appId);

        // 业务对象 id
        logInfo.setBizObjID(entityId);

        // org id
        if (orgId == null || Long.compare(0, orgId) == 0) {
            // A null or zero orgId falls back to the request's org; getAppLogInfo always passes
            // the request org anyway.
            logInfo.setOrgID(RequestContext.get().getOrgId());
        } else {
            logInfo.setOrgID(orgId);
        }

        // op time
        TimeService timeService = new TimeService();
        logInfo.setOpTime(timeService.getCurrentSystemTime());

        // client type
        logInfo.setClientType(RequestContext.get().getClient());
        // client ip
        logInfo.setClientIP(RequestContext.get().getLoginIP());

        // 操作名
        logInfo.setOpName(ResManager.loadKDString("批量修改", "OrderBillListForEM_21", "fi-er-formplugin"));

        // 操作明细
        logInfo.setOpDescription(msg);

        return logInfo;
    }

    /**
     * Returns combo value to localized name for a property of the view's entity; the property must
     * be a ComboProp, otherwise the cast throws ClassCastException.
     */
    public static Map<String, String> getCombofieldList(IFormView view, String prop) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(view.getEntityId());
        ComboProp comboProp = (ComboProp) type.findProperty(prop);
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        Map<String, String> keyValueMap = new HashMap<String, String>(comboItems.size());
        comboItems.forEach(k -> keyValueMap.put(k.getValue(), k.getName().getLocaleValue()));
        return keyValueMap;
    }

    /**
     * Validates a new value: non-combo properties always pass, and a combo property passes only
     * when modifyValue equals one of its item values exactly.
     */
    public static boolean checkIsModify(String entityId, String propName, String modifyValue) {
        DynamicProperty property = EntityMetadataCache.getDataEntityType(entityId).getProperty(propName);
        if (property instanceof ComboProp) {
            ComboProp comboProp = (ComboProp)property;
            List<ValueMapItem> comboItems = comboProp.getComboItems();
            // Collectors.toMap throws IllegalStateException if two combo items share the same
            // value.
            Map<String, String> collect = comboItems.stream().collect(Collectors.toMap(ValueMapItem::getValue, obj -> obj.getName().getLocaleValue()));
            if (collect.containsKey(modifyValue)) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

}
