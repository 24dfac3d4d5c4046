/*
 * Reads trip-integration settings stored as rows of er_tripsync_setting, each found by its number
 * and holding a string value, and offers typed readers for integers and booleans. The public
 * constants are the setting numbers callers pass in. It also resolves the configured message
 * receivers to user ids and splits a JSON array into batches whose size is itself a setting.
 */
package kd.fi.er.business.trip.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 配置工具,如大循环小循环,处理大小,推送人员
 *
 */
public class TripSyncConfigUtil {

    private static Log logger = LogFactory.getLog(TripSyncConfigUtil.class);

    /**
     * 商旅同步配置
     */
    private static final String ER_TRIPSYNC_SETTING = "er_tripsync_setting";

    /**
     * 记所有日志
     */
    public static final String KEEP_ALL_LOG_SIGN = "keep_all_log";

    /**
     * Ctrip/StdTrip日志保存天数
     */
    public static final String KEEP_LOG_DAYS_SIGN = "keep_log_days";

    /**
     * Ctrip/StdTrip集成,订单金额非强
     */
    public static final String IS_MUST_SIGN = "trip_sync_orderbill_isverify_mustinput";

    /**
     * 携程取火车单天数
     */
    public static final String CTRIP_GETTRAIN_SIGN = "ctrip_getTrainOrderT2_daycount";

    /**
     * 携程取飞机单天数
     */
    public static final String CTRIP_GETPLANE_SIGN = "ctrip_getPlaneOrderT2_daycount";

        /**
        * 携程取用车单天数
        */
        public static final String CTRIP_GETCAR_SIGN = "ctrip_getCarOrderT2_daycount";
    /**
        * 携程取酒店单天数
        */
        public static final String CTRIP_GETHOTEL_SIGN = "ctrip_getHotelOrderT2_daycount";

    /**
     * ERP集成每次同步用户数据大小
     */
    public static final String TRIP_USERSIZE_SIGN = "trip_sync_org_user_size";

    /**
     * Ctrip集成订单大小
     */
    public static final String TTRIP_ORDERSIZE_SIGN = "ttrip_sync_orderbill_size";

    /**
     * 申请单集成提醒
     */
    public static final String REQBILLMSG_RECEIVER_SIGN = "reqbillsyncmsg_receiver";

    /**
     * 企业账号
     */
    public static final String ZTRIP_SYNC_ORG_USER_SIGN = "ztrip_sync_org_user" ;

    /**
     * 取出组织错误时的循环次数
     */
    public static final String TTRIP_ISSYNCORG_NUM = "ttrip_issyncorg_num" ;

    /**
     * 取出ttrip订单周期
     */
    public static final String TTRIP_PERIOD_VALUE = "ttrip_period_value" ;

    /**
     * 取图片周期时间
     */
    public static final String TTRIP_IMAGE_INFO_TIME = "ctrip_image_info_time" ;

    /**
     * 是否对接ttrip确认
     */
    public static final String TTRIP_ORDERBILL_CONFIRM = "ttrip_orderbill_confirm" ;

    /**
     * 对接dtrip订单时间(startdate)
     */
    public static final String DTRIP_ORDERBILL_STARTDATE ="dtrip_orderbill_startdate" ;

    /**
     * 对接dtrip订单时间(enddate)
     */
    public static final String DTRIP_ORDERBILL_ENDDATE = "dtrip_orderbill_enddate" ;

    /**
     * 订单确认日期
     */
    public static final String TTRIP_ORDER_CONFIRM_DATE = "order_confirm_date";

    /**
     * 价税两者分离
     */
    public static final String TTRIP_PRICE_TAX_SEPARATED = "ttrip_Price&Tax_Separated";

    /**
     * 申请单制单人
     */
    public  static  final String CTRIP_REQBILL_DOCUMENTMAKER = "ctrip_reqbill_DocumentMaker";

    /**
     * 携程通行证推送
     */
    public static final String CTRIP_PASSWAY_PUSH ="ctrip_PassWay_Push";

    /**
     * 商旅同步登录模式
     */
    public static final String CTRIP_LOGIN_MODE ="ctrip_login_mode";

    /**
     * 商旅组织单据回写
     */
    public static final String TRIP_ORG_WRITEBACK_ORDER ="trip_org_writeback_order";

    /**
     * 核销单据列表周期
     */
    public static final String CHECKING_EXP_LIST_PERIOD = "checking_exp_list_period";


    /**
     * A blank or missing setting gives the default; any other text goes straight to
     * Integer.parseInt, so "ten" or " 10" throws NumberFormatException instead of falling back.
     */
    public static int getIntValue(String key, int defaultValue) {

        String intValue = getTripsyncSettingByKey(key);
        if (StringUtils.isBlank(intValue))
            return defaultValue;
        return Integer.parseInt(intValue);
    }

    public static boolean getBoolean(String key) {

        String value = getTripsyncSettingByKey(key);
        // A missing row gives false; otherwise only "true", in any letter case, gives true, so
        // "yes" or "1" read as false.
        if (value == null)
            return false;
        else
            return Boolean.parseBoolean(value);
    }

    /**
     * 申请单集成错误消息接收人
     */
    public static List<Long> getReqSyncMsgReceiverIds() {

        List<Long> userIds = new ArrayList<>();
        String value = getTripsyncSettingByKey(REQBILLMSG_RECEIVER_SIGN);
        if (StringUtils.isBlank(value))
            return userIds;
        // The setting is a comma-separated list of user numbers; parts are not trimmed, so in
        // "u01, u02" the second number is searched with its leading space.
        String[] userNos = value.split(",");
        // Numbers with no matching user are dropped without notice, and the ids come from the map
        // keys, cast to Long.
        Map<Object, DynamicObject> userMap = BusinessDataServiceHelper.loadFromCache("bos_user", "id", new QFilter[]{new QFilter("number", "in", userNos)});

        userMap.forEach((k, v) -> userIds.add((Long) k));
        logger.info("商旅集成,申请单集成失败时消息接收用户:" + userIds);
        return userIds;
    }

    /**
     * 获取配置
     */
    public static String getTripsyncSettingByKey(String key) {

        String value = null;
        QFilter filter = new QFilter("number", "=", key);
        QFilter[] qFilters = {filter};
        // One row is read through the cache; null is returned when no setting has this number or
        // its value is null.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(ER_TRIPSYNC_SETTING, "value",
                qFilters);
        if (dynamicObject != null) {
            value = dynamicObject.getString("value");
        }

        return value;
    }

    public static Map groupPostDataMap(JSONArray value) {
        /** 按固定大小，拆分成多条数据*/
        int eachLen = getIntValue(TRIP_USERSIZE_SIGN, 10);

        // Ceiling division: 25 items in batches of 10 give 2 full batches plus 1 for the
        // remainder, 3 in total; an empty array gives an empty map.
        int size = value.size() / eachLen + ((value.size() % eachLen) > 0 ? 1 : 0);
        Map<Integer, List<JSONObject>> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            map.put(i, new ArrayList<>(eachLen));
        }

        for (int i = 0; i < value.size(); i++) {

            // Item i goes to batch i / eachLen, so 25 items of size 10 fill keys 0 (items 0–9), 1
            // (10–19) and 2 (20–24), keeping array order inside each batch.
            int index = i / eachLen;
            map.get(index).add(value.getJSONObject(i));
        }
        return map;
    }
}
