/*
 * Shared helpers for the travel integration. They read supplier configuration and plugin records,
 * and they work out the current user's per-business switches and hide form tabs to match. They
 * build login parameter maps from trip and daily-vehicle request bills and route an open-page key
 * to the matching ITripService. They also publish bill-sync messages and convert dates and
 * timestamps. The static block fills two maps once: Supplier enum names to service names, and
 * service names to class names. Tab control runs controlBusinessTrealPanleHiding, then
 * setTirpFlexVisible, getTripBusinessServerTrialOrg, isEnbleServer and getServerMapValueSet, while
 * login runs openTripPage, then openURL, then TripServiceFactory.
 */
package kd.fi.er.business.trip.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.er.business.messagepublish.ErMessagePublisher;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.TrialOrgServiceHelper;
import kd.fi.er.business.servicehelper.invoice.GenerateInvoicerAssistant;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang.StringUtils;

/**
* <p>商旅集成公共工具类</p>
*  
*/
public class TripCommonUtil {

    /**
     * Used for info and error logs; the conversion helpers log parse failures here and then return
     * null or an empty string instead of throwing.
     */
    private static final Log logger = LogFactory.getLog(TripCommonUtil.class);

    /*
     * 商旅服务调用标识
     */
    public static final String disableInvoke = "disableInvoke";
    /**
     * Invocation identifiers; userInvoke is joined to a supplier name in checkUserSync to form an
     * er_tripsync_setting number of the shape <supplier>_userInvoke.
     */
    public static final String orgInvoke = "orgInvoke";
    public static final String userInvoke = "userInvoke";
    public static final String tripReqBillInvoke = "tripReqBillInvoke";
    public static final String dailyVehicleBillInvoke = "dailyVehicleBillInvoke";

    public static final String loginInvoke = "loginInvoke";
    public static final String orderInvoke = "orderInvoke";
    public static final String imageInvoke = "imageInvoke";
    public static final String checkingInvoke = "checkingInvoke";
    public static final String invoiceSendInvoke = "invoiceSendInvoke";
    public static final String invoiceReceiveInvoke = "invoiceReceiveInvoke";

    /*
     * 商旅服务名与服务类名
     */
    public static final String CTripName = "CTripService";
    public static final String CTripClass = "kd.fi.er.business.trip.supplier.ctrip.CTripService";
    public static final String ETripName = "ETripService";
    public static final String ETripClass = "kd.fi.er.business.trip.supplier.zte.ETripService";
    public static final String TTripName = "TTripService";
    public static final String TTripClass = "kd.fi.er.business.trip.supplier.travelno1.TTripService";
    public static final String DiDiTripName = "DiDiTripService";
    public static final String DiDiTripClass = "kd.fi.er.business.trip.supplier.didi.DiDiTripService";
    
    
    // 服务名与服务类名
    private static final Map<String, String> standTripSrevice = new HashMap<>();
    // 供应商名称与服务名
    private static final Map<String, String> standTripName = new HashMap<>();

    /**
     * TABAP is the tab control that controlBusinessTrealPanleHiding activates; MOBILEFORM is
     * compared with the form's model type in setTirpFlexVisible to choose the mobile-only flight
     * and hotel rules.
     */
    public static final String TABAP = "tabap";
    public static final String MOBILEFORM = "mobileform";
    
    static {
        // 存入服务名与服务类名
        standTripSrevice.put(CTripName, CTripClass);
        standTripSrevice.put(ETripName, ETripClass);
        standTripSrevice.put(TTripName, TTripClass);
        standTripSrevice.put(DiDiTripName, DiDiTripClass);

        // 存入供应商名称与服务名
        standTripName.put(Supplier.XIECHENG.name(), CTripName);
        // Keys are Supplier enum names, so getStandtripname turns Supplier.XIECHENG.name() into
        // CTripName, and looking that up in getStandtripsrevice yields the class name.
        standTripName.put(Supplier.ZHONGXING.name(), ETripName);
        standTripName.put(Supplier.CHAILVYIHAO.name(), TTripName);
        standTripName.put(Supplier.DIDI.name(), DiDiTripName);

    }


    /**
     * <p>根据商旅供应商编号获取其商旅服务信息</p>
     * 
     * @param number  商旅服务供应商编号
     * @return Map<String,String>
     */
    public static Map<String, String> getTripServiceInfo(String number) {
        // 从缓存读取
        QFilter filter = new QFilter("number", "=", number);
        QFilter[] qFilters = new QFilter[] { filter };
        String selectProperties =
                "appkey,appsecurity,orationid,reservedfield1,reservedfield2,reservedfield3,reservedfield4,reservedfield5,setcostorg,syncreqbillsettleorg";


        // Loads only the listed configuration fields of the cached er_biz_info record with this
        // number; when no record exists the method returns null, which getTravelNoOneApiUrl and
        // validateBizInfo check for.
        DynamicObject cacheObject =
                BusinessDataServiceHelper.loadSingleFromCache("er_biz_info", selectProperties, qFilters);
        if (cacheObject != null) {
            Map<String, String> returnMap = new HashMap<String, String>();
            // Serialising the record to JSON and parsing it back gives a plain map keyed by the
            // selected property names, such as appkey or reservedfield2.
            String json = SerializationUtils.toJsonString(cacheObject);
            returnMap = SerializationUtils.fromJsonString(json, Map.class);
            return returnMap;
        }
        return null;
    }

    /**
     * 根据商旅供应商编号集合获取其商旅服务信息
     * 
     * @param numbers 商旅服务供应商编号集合
     * @return Map<Object,DynamicObject>
     */
    public static Map<Object, DynamicObject> getTripServiceInfoDOMap(Set<String> numbers) {
        // One query with an "in" filter loads every cached er_biz_info record whose number is in
        // the set; numbers with no record simply have no entry.
        QFilter filter = new QFilter("number", "in", numbers);
        QFilter[] qFilters = new QFilter[] { filter };
        Map<Object, DynamicObject> serviceInfoMap = BusinessDataServiceHelper.loadFromCache("er_biz_info", qFilters);
        return serviceInfoMap;
    }

    /**
     * <p>根据商旅服务供应商名称获取其相应的扩展服务信息</p>
     * 
     * @param number  扩展的服务供应商名称
     * @return DynamicObject
     */
    public static DynamicObject getTripServicePluginInfo(String number) {

        QFilter filter = new QFilter("number", "=", number);
        QFilter[] qFilters = new QFilter[] {filter};

        // Returns the whole cached plugin record; getTripServicePluginDetailInfo reads the same
        // entity but flattens its entry rows into a map.
        return BusinessDataServiceHelper.loadSingleFromCache ("er_biz_info_plugin", qFilters);

    }
    
    
    /**
     * <p>初始化供应商扩展信息</p>
     * 
     * @param tripName  供应商编号
     * @return Map<String, String>
     */
    public static Map<String, String> initExtInvokeMap(String tripName) {
        // Pure delegate; the result is the function-to-classpath table built by
        // getTripServicePluginDetailInfo.
        return getTripServicePluginDetailInfo(tripName);
    }
    
    
    
    /**
     * @param number 商旅服务扩展供应商编号
     * @return Map<String, String>
     */
    public static Map<String, String> getTripServicePluginDetailInfo(String number) {
        QFilter filter = new QFilter("number", "=", number);
        QFilter[] qFilters = new QFilter[] {filter};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache ("er_biz_info_plugin", qFilters);

        // The map is never null: a missing plugin record or an empty entryentity both give an
        // empty map.
        Map<String, String> pluginMap = new HashMap<>();
        if (dynamicObject == null) {
            return pluginMap;
        }

        DynamicObjectCollection pluginDetails = dynamicObject.getDynamicObjectCollection("entryentity");
        if (pluginDetails == null || pluginDetails.size() < 1) {
            return pluginMap;
        }
        for (DynamicObject pluginDetail : pluginDetails) {
            String function = pluginDetail.getString("function");
            String classpath = pluginDetail.getString("classpath");
            boolean enable = pluginDetail.getBoolean("enable");
            // A row is kept only when function and classpath are both non-blank and the row is
            // enabled; the classpath is trimmed, and a later enabled row with the same function
            // overwrites an earlier one, e.g. rows (orderInvoke, " a.B ", true) then (orderInvoke,
            // "c.D", true) leave orderInvoke mapped to c.D.
            if (StringUtils.isNotBlank(function) && StringUtils.isNotBlank(classpath) && enable) {
                pluginMap.put(function, classpath.trim());
            }
        }
        return pluginMap;
    }

    /**
     * <p>获取启用的商旅服务</p>
     * 
     * @return Boolean
     */
    public static Boolean getEnbleServer() {
        // True when at least one er_biz_info record has enable = "1", whatever its supplier; the
        // primitive result is boxed into Boolean.
        QFilter qA = new QFilter("enable", "=", "1");
        QFilter[] qFilters = new QFilter[] { qA };
        boolean isExistsServer = QueryServiceHelper.exists("er_biz_info", qFilters);
        return isExistsServer;
    }

    /**
     * <p>获取启用的对应商旅服务</p>
     * 
     * @param number
     * @return Boolean
     */
    public static Boolean isEnbleServer(String number) {
        // Same existence check narrowed to one supplier number; getTripBusinessServerTrialOrg and
        // validateBizInfo use it as the gate before reading switches or configuration.
        QFilter qA = new QFilter("enable", "=", "1");
        QFilter qB = new QFilter("number", "=", number);
        QFilter[] qFilters = new QFilter[] { qA, qB };
        boolean isExistsServer = QueryServiceHelper.exists("er_biz_info", qFilters);
        return isExistsServer;
    }

    /**
     * <p>控制商旅页面显示隐藏</p>
     * 
     * @param view
     * @return void
     */
    public static void controlBusinessTrealPanleHiding(final IFormView view) {
        // LinkedHashMap keeps suppliers in the order they are processed below, so its first entry
        // is the first supplier whose panel stayed visible.
        Map<String, String> activeTabMap = new LinkedHashMap<>();

        // 设置中兴服务的tab页面
        Map<String, String> beeMap = new HashMap<>();
        // Each supplier map translates a business key (domair, intair, hotel, ...) to the form
        // control showing it, and "flexpanel" names the supplier's whole tab page; a key missing
        // from a map, such as intair for Supplier.CHAILVYIHAO, makes setTirpFlexVisible leave that
        // business alone.
        beeMap.put("domair", "flex_beedomair");
        beeMap.put("intair", "flex_beeintair");
        beeMap.put("hotel", "flex_beehotel");
        beeMap.put("train", "flex_beetrain");
        beeMap.put("car", "flex_beecar");
        beeMap.put("flexpanel", "beetabpageap");
        // Each call may hide controls and returns the same activeTabMap, with the supplier added
        // when its panel survives; the order of these four calls decides which tab gets activated.
        activeTabMap = setTirpFlexVisible(view, Supplier.ZHONGXING.name(), beeMap, activeTabMap);

        // 设置携程服务的tab页面
        Map<String, String> corpMap = new HashMap<>();
        corpMap.put("domair", "flex_corpdomair");
        corpMap.put("intair", "flex_corpintair");
        corpMap.put("hotel", "flex_corphotel");
        corpMap.put("inthotel", "flex_corpinthotel");
        corpMap.put("car", "flex_corpcar");
        corpMap.put("train", "flex_corptrain");
        corpMap.put("flexpanel", "corptabpageap");
        activeTabMap = setTirpFlexVisible(view, Supplier.XIECHENG.name(), corpMap, activeTabMap);

        // 设置差旅1号的tab页面
        Map<String, String> travelnooneMap = new HashMap<>();
        travelnooneMap.put("domair", "flex_travelnoonedomair");
        travelnooneMap.put("hotel", "flex_travelnoonehotel");
        travelnooneMap.put("car", "flex_travelnoonecar");
        travelnooneMap.put("train", "flex_travelnoonetrain");
        travelnooneMap.put("flexpanel", "travelnoonetabpageap");
        activeTabMap = setTirpFlexVisible(view, Supplier.CHAILVYIHAO.name(), travelnooneMap, activeTabMap);

        // 设置滴滴的tab页面
        Map<String, String> didiMap = new HashMap<>();
        didiMap.put("car", "flex_didicar");
        didiMap.put("flexpanel", "diditabpageap");
        activeTabMap = setTirpFlexVisible(view, Supplier.DIDI.name(), didiMap, activeTabMap);

        if (activeTabMap != null && activeTabMap.size() > 0) {
            // 激活第一个可见的商旅页签
            Tab tab = view.getControl(TABAP);
            // Activates the first surviving panel: if the ZHONGXING panel was hidden and the
            // XIECHENG one stayed, the first key is XIECHENG and corptabpageap becomes the active
            // tab.
            tab.activeTab(activeTabMap.get(activeTabMap.keySet().toArray()[0]));
        }

    }

    /**
     * <p>获取各供应商试用组织的业务开通情况</p>
     * 
     * @return Set
     */
    public static Set<Boolean> getTrialTripBusniessOrgSet() {
        // Collects the distinct switch values over all suppliers, so the set has at most two
        // elements: {true} means every reported switch is on, {false} all off, {true, false}
        // mixed, and an empty set means no supplier reported any switch.
        Map<String, String> supplierKeyMap = Supplier.getSupplierKeyMap();
        Set<Boolean> trialTripBusniessOrgSet = new HashSet<>();
        for (Map.Entry<String, String> supplierEntry : supplierKeyMap.entrySet()) {
            // getTripBusinessServerTrialOrg never returns null, only an empty map for a supplier
            // that is not enabled, so values() can be read without a check.
            Map<String, Boolean> map = getTripBusinessServerTrialOrg(supplierEntry.getValue());
            Collection<Boolean> mapvalue = map.values();
            trialTripBusniessOrgSet.addAll(mapvalue);
        }
        return trialTripBusniessOrgSet;
    }

    /**
     * <p>商旅业务类动态设置tab页面的显示隐藏</p>
     * 
     * @param view
     * @param server
     * @param tmcMap
     * @param activeTabMap
     * @return Map<String, String>
     */
    public static Map<String, String> setTirpFlexVisible(IFormView view, String server, Map<String, String> tmcMap,
            Map<String, String> activeTabMap) {
        // Switches for the current user; an empty map means the supplier is not enabled and sends
        // control to the else branch, which hides the supplier's whole panel.
        Map<String, Boolean> map = TripCommonUtil.getTripBusinessServerTrialOrg(server);
        if (map != null && map.size() > 0) {
            // 酒店控制
            String modelType = view.getFormShowParameter().getFormConfig().getModelType();
            if (MOBILEFORM.equals(modelType) && Supplier.XIECHENG.name().equals(server)) {
                if (map.get("enabledomestic") != null && !map.get("enabledomestic") && null != tmcMap.get("domair")
                        && !map.get("enableinternational") && null != tmcMap.get("intair")) {
                    // 手机端携程国内国际机票共用一个Tab，均不可用时隐藏
                    view.setVisible(false, new String[] {"flex_corpdomair"});
                }
                if (map.get("enabledomestic") != null && !map.get("enablehotel") && null != tmcMap.get("hotel")
                        && !map.get("enableinternationalhotel") && null != tmcMap.get("inthotel")) {
                    // 手机端携程国内国际酒店共用一个Tab，均不可用时隐藏
                    view.setVisible(false, new String[] {"flex_corphotel"});
                }
            } else {
                // Desktop, and every supplier but XIECHENG on mobile: each business control is
                // hidden on its own when its switch is present and false and the supplier map
                // names a control for it; a missing switch leaves the control as it was.
                if (map.get("enabledomestic") != null && !map.get("enabledomestic") && null != tmcMap.get("domair")) {
                    view.setVisible(false, new String[] {tmcMap.get("domair")});
                }
                if (map.get("enableinternational") != null && !map.get("enableinternational")
                        && null != tmcMap.get("intair")) {
                    view.setVisible(false, new String[] {tmcMap.get("intair")});
                }
                if (map.get("enablehotel") != null && !map.get("enablehotel") && null != tmcMap.get("hotel")) {
                    view.setVisible(false, new String[] {tmcMap.get("hotel")});
                }
                if (map.get("enableinternationalhotel") != null && !map.get("enableinternationalhotel")
                        && null != tmcMap.get("inthotel")) {
                    view.setVisible(false, new String[] {tmcMap.get("inthotel")});
                }
            }
            // 公共控制
            if (map.get("enablecar") != null && !map.get("enablecar") && null != tmcMap.get("car")) {
                view.setVisible(false, new String[] {tmcMap.get("car")});
            }
            if (map.get("enabletrain") != null && !map.get("enabletrain") && null != tmcMap.get("train")) {
                view.setVisible(false, new String[] {tmcMap.get("train")});
            }
            // 公共控制-商旅容器的显示隐藏
            boolean isActiveVisible = getServerMapValueSet(view, map, tmcMap.get("flexpanel"));
            if (isActiveVisible) {
                activeTabMap.put(server, tmcMap.get("flexpanel"));
            }
        } else {
            // No switches at all hides the whole panel without touching its inner controls, and
            // the supplier is not added to activeTabMap.
            view.setVisible(false, new String[] {tmcMap.get("flexpanel")});
        }
        return activeTabMap;
    }

    /**
     * <p>所有业务均不可用时隐藏商旅容器</p>
     * 
     * @param view
     * @param serverMap
     * @param flexpanel
     * @return boolean 容器是否可见
     */
    public static boolean getServerMapValueSet(IFormView view, Map<String, Boolean> serverMap, String flexpanel) {
        boolean isActiveVisible = true;
        // 可用的模块值存入set
        Set serverMapValueSet = new HashSet(serverMap.size());

        Iterator<Map.Entry<String, Boolean>> iterator = serverMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> key = iterator.next();
            Boolean serverMapValue = key.getValue();
            serverMapValueSet.add(serverMapValue);
        }

        // The switch values are reduced to their distinct set, and only a set of exactly {false}
        // hides the panel: {domair:false, car:false} hides it, while {domair:false, car:true}
        // gives {false, true} and keeps it. An empty map gives an empty set and leaves the panel
        // visible.
        if (serverMapValueSet.size() == 1 && serverMapValueSet.contains(false)) {
            view.setVisible(false, new String[] {flexpanel});
            isActiveVisible = false;
        }

        return isActiveVisible;
    }

    /**
     * <p>获取商旅服务试用组织</p>
     * 
     * @param server
     * @return Map<String, Boolean>
     */
    public static Map<String, Boolean> getTripBusinessServerTrialOrg(String server) {
        // The user id is read once and passed to every TrialOrgServiceHelper check below.
        Long userId = CommonServiceHelper.getCurrentUserID();
        // 参数设置
        Map<String, Boolean> parmsMap = new HashMap<>();
        // 服务配置控制
        Boolean isExistsServer = isEnbleServer(server);
        // A supplier without an enabled er_biz_info record gets an empty map, which callers treat
        // as not enabled. Otherwise only the branch whose Supplier name equals server adds keys,
        // and each supplier adds just the switches it supports; Supplier.DIDI, for example, yields
        // only enablecar.
        if (isExistsServer) {
            // The function codes checked here take the form <prefix>_<business>, as in bee_intair,
            // and are the same keys that openTripPage routes on.
            if (Supplier.ZHONGXING.name().equals(server)) {
                // 国际机票
                parmsMap.put("enableinternational",
                        TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "bee_intair"));
                // 国内机票
                parmsMap.put("enabledomestic", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "bee_domair"));
                // 国内酒店
                parmsMap.put("enablehotel", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "bee_hotel"));
                // 火车
                parmsMap.put("enabletrain", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "bee_train"));
                // 用车
                parmsMap.put("enablecar", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "bee_car"));
            }
            if (Supplier.CHAILVYIHAO.name().equals(server)) {
                // 国内机票
                parmsMap.put("enabledomestic", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "travelnoone_domair"));
                // 国内酒店
                parmsMap.put("enablehotel", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "travelnoone_hotel"));
                // 用车
                parmsMap.put("enablecar", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "travelnoone_car"));
                // 火车
                parmsMap.put("enabletrain", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "travelnoone_train"));
            }
            if (Supplier.XIECHENG.name().equals(server)) {
                // 国内机票
                parmsMap.put("enabledomestic", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "corp_domair"));
                // 国际机票
                parmsMap.put("enableinternational", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "corp_intair"));
                // 国内酒店
                parmsMap.put("enablehotel", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "corp_hotel"));
                // 国外酒店（也是国际行程）
                parmsMap.put("enableinternationalhotel", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "corp_inthotel"));
                // 用车
                parmsMap.put("enablecar", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "corp_car"));
                // 火车
                parmsMap.put("enabletrain", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "corp_train"));
            }
            if (Supplier.DIDI.name().equals(server)) {
                //滴滴打车
                parmsMap.put("enablecar", TrialOrgServiceHelper.isHaveTripBusinessFunction(userId, "didi_car"));
            }
        }
        return parmsMap;
    }

    /**
     * <p>获取行程控制设置部分字段</p>
     * @param orgId
     * @param server
     * @return DynamicObject
     */
    public static DynamicObject getTripControlSettings(Long orgId, String server) {
        // Only enabled settings for the given server are considered, further limited by the
        // base-data filter that getBaseDataFilter builds for orgId; one cached record with the
        // listed control fields is returned.
        QFilter qFilter1 = new QFilter("enable", "=", Boolean.TRUE).and(new QFilter("server", "=", server));
        String selectProperties =
                "id,server,domairdatectrl,domaircityctrl,domairroundtripctrl,domairdiscountctrl,domairbookcountctrl,intlairdatectrl,intlaircityctrl,intlairroundtripctrl,intlairdiscountctrl,intlairbookcountctrl,hoteldatectrl,hotelcityctrl,maxstarclass,mixstarclass,dayroomcount,hotelbookcountctrl,cardatectrl,carcityctrl,carbookcountctrl,domairtrippeoplectrl,hoteltrippeoplectrl,cartrippeoplectrl,endcityrule,startcityrule";
        QFilter qfilter2 = BaseDataServiceHelper.getBaseDataFilter("er_tripcontrolsettings", orgId);
        DynamicObject contrlObjects = BusinessDataServiceHelper.loadSingleFromCache("er_tripcontrolsettings",
                selectProperties, new QFilter[] {qFilter1, qfilter2});
        return contrlObjects;
    }
    
    /** 
     * <p>获取日常用车申请单的部分数据，跟行程分离，用于构造去商旅地址</p>
     * @param billId
     * @return Map<String,Object>
     */
    public static Map<String, Object>  getBusinessSectionInfoByDaily(Long billId) {
    	
    	// Reads one er_dailyvehiclebill row through a plain query, so related names come back as
    	// flat fields such as costcompany.name.
    	QFilter  qFilter = new QFilter("id", "=", billId);
    	// 根据billId查询单据
    	DynamicObject tripReqBillInfo = QueryServiceHelper.queryOne("er_dailyvehiclebill",
    			"id,costcompany.name,company.name,description,billno,startdate,enddate,createtime,from,to,vehiclecity.id,vehiclecity.name", new QFilter[] {qFilter});
    	Map<String, Object> urlDataMap = new HashMap<>();
    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	String billno = tripReqBillInfo.getString("billNo"); //申请单号
    	String fromCity = tripReqBillInfo.getString("from"); //出发城市
    	String toCity = tripReqBillInfo.getString("to");     //到达城市
    	Date fromDate = tripReqBillInfo.getDate("startdate"); //出发日期
    	Date toDate = tripReqBillInfo.getDate("enddate");     // 到达日期
    	// A missing bill number, city or date makes the method return null, so callers must handle
    	// a null map; the two company names below are optional and are left out when absent.
    	if (billno == null || fromCity == null || toCity == null || fromDate ==null || toDate == null) {
    	
    		return null;
    	
    	}
    	
    	if (tripReqBillInfo.getString("costcompany.name") != null) {
    		String costCompanyName = tripReqBillInfo.getString("costcompany.name");  // 费用承担公司
    		urlDataMap.put("costcompany", costCompanyName);
    	}
    	if (tripReqBillInfo.getString("company.name") != null) {
    		String companyName = tripReqBillInfo.getString("company.name"); // 出差人公司
    		urlDataMap.put("company", companyName);
    	}
    	
    	RequestContext requestContext = RequestContext.get();
    	// Employee number and name come from the bos_user row of the request's current user, not
    	// from the bill.
    	QFilter[] qFilters1 = new QFilter[] { new QFilter("id", "=", Long.valueOf(requestContext.getUserId())) };
    	DynamicObject userObject =  QueryServiceHelper.queryOne("bos_user","id,number,name", qFilters1);
    	// The keys written here (applyBillNumber, employeeNumber, employeeName, from, to,
    	// startDate, endDate) match those of getBusinessSectionInfo, so both builders produce maps
    	// of the same shape; dates use yyyy-MM-dd.
    	urlDataMap.put("applyBillNumber", billno); 					 //申请单号
    	urlDataMap.put("employeeNumber", userObject.get("number").toString());    //员工工号
    	urlDataMap.put("employeeName", userObject.get("name").toString());        //员工名称
    	urlDataMap.put("from", fromCity);     											//出发城市
    	urlDataMap.put("to", toCity); 													//到达城市
    	urlDataMap.put("startDate", df.format(fromDate));                 //出发日期
    	urlDataMap.put("endDate", df.format(toDate));									//到达日期
    	return urlDataMap;
    }

    /**
     * <p>获取申请单的部分数据，跟行程分离，用于构造去商旅地址</p>
     * 
     * @param billId
     * @return Map<String,Object>
     */
    public static Map<String, Object>  getBusinessSectionInfo(Long billId) {
        // 根据billId查询单据
        DynamicObject tripReqBillInfo =
                BusinessDataServiceHelper.loadSingle(billId, "er_tripreqbill", "billNo,rfrom,rfirstto,rstartdate,rfirstenddate,costcompany,company,tripentry.from,tripentry.to");
        
    	// Unlike the daily variant, the bill is loaded as an entity with only the listed fields,
    	// so costcompany and company are referenced objects and tripentry is a collection; the
    	// header fields rfrom, rfirstto, rstartdate and rfirstenddate supply from, to and the two
    	// dates.
    	Map<String, Object> urlDataMap = new HashMap<>();
    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	String billno = tripReqBillInfo.getString("billNo");       //申请单号
    	String fromCity = tripReqBillInfo.getString("rfrom");    //出发城市
    	String toCity = tripReqBillInfo.getString("rfirstto");    //到达城市
    	Date fromDate = tripReqBillInfo.getDate("rstartdate");    //出发日期
    	Date toDate = tripReqBillInfo.getDate("rfirstenddate");    //到达日期
    	
    	DynamicObjectCollection tripentry = tripReqBillInfo.getDynamicObjectCollection("tripentry");
    	
    	// Same null-return rule as the daily variant, checked before any entry is read.
    	if (billno == null || fromCity == null || toCity == null || fromDate ==null || toDate == null) {
    	
    		return null;
    	
    	}
    	// City ids come from the first trip entry only and are added as fromId and toId, keys the
    	// daily variant never sets.
    	if (tripentry != null && tripentry.get(0) != null) {
    		DynamicObject firstTripentry = tripentry.get(0);
        	Long fromId = firstTripentry.getDynamicObject("from").getLong("id"); //出发城市ID
        	Long toId = firstTripentry.getDynamicObject("to").getLong("id"); //到达城市ID
        	logger.info("商旅集成，获取商旅登录所需行程信息：获取商旅登录所需行程信息：{}，{}", fromId, toId);
        	urlDataMap.put("fromId", fromId);
        	urlDataMap.put("toId", toId);
    	}

    	// Company names are read through the referenced objects and left out when the reference is
    	// empty.
    	DynamicObject costCompany = tripReqBillInfo.getDynamicObject("costcompany");
    	if (costCompany != null) {
    	    String costCompanyName = costCompany.getString("name");
    	    urlDataMap.put("costcompany", costCompanyName);
    	}
    	DynamicObject company = tripReqBillInfo.getDynamicObject("company");
    	if (company != null) {
    	    String companyName = company.getString("name"); // 出差人公司
    	    urlDataMap.put("company", companyName);
    	}
    	RequestContext requestContext = RequestContext.get();
    	// 员工工号取员工的number
    	QFilter[] qFilters1 = new QFilter[] { new QFilter("id", "=", Long.valueOf(requestContext.getUserId())) };
    	// Unlike the daily variant, the current user is read through the cache.
    	DynamicObject userObject = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "id,number,name",
    	        qFilters1);
    	urlDataMap.put("applyBillNumber", billno); //申请单号
    	urlDataMap.put("employeeNumber", userObject.get("number").toString());//员工工号
    	urlDataMap.put("employeeName", userObject.get("name").toString());// 员工名称
    	urlDataMap.put("from", fromCity);// 出发城市
    	urlDataMap.put("to", toCity); // 到达城市
    	urlDataMap.put("startDate", df.format(fromDate));// 出发日期
    	urlDataMap.put("endDate", df.format(toDate));// 到达日期

    	
    	return urlDataMap;
    }

    /**
     * <p>打开商旅供应商页面(登录)</p>
     * 
     * @param view
     * @param paraMap
     * @return void
     */
    public static void openTripPage(final IFormView view, Map<String, Object> paraMap) {
        // The key comes from the form's custom parameter "key" first and falls back to paraMap's
        // "key" only when that is null.
        final FormShowParameter parameter = view.getFormShowParameter();
        String key = (String)parameter.getCustomParams().get("key");
        if (key == null) {
            key  = (String)paraMap.get("key");
        }
        // Fixed keys for the bee and corp prefixes map one-to-one to a business type, compared
        // ignoring case; for example corp_inthotel calls openURL("corp", "inthotel", ...).
        if ("bee_domair".equalsIgnoreCase(key)) {
        	openURL("bee", "domair", paraMap, view);
        } else if ("bee_intair".equalsIgnoreCase(key)) {
             openURL("bee", "intair", paraMap, view);
        } else if ("bee_hotel".equalsIgnoreCase(key)) {
        	openURL("bee", "hotel", paraMap, view);
        } else if ("bee_train".equalsIgnoreCase(key)) {
             openURL("bee", "train", paraMap, view);
        } else if ("bee_car".equalsIgnoreCase(key)) {
        	openURL("bee", "car", paraMap, view);
        } else if ("corp_domair".equalsIgnoreCase(key)) {
        	openURL("corp", "domair", paraMap, view);
        } else if ("corp_intair".equalsIgnoreCase(key)) {
        	openURL("corp", "intair", paraMap, view);
        } else if ("corp_inthotel".equalsIgnoreCase(key)) { // 国际酒店
        	openURL("corp", "inthotel", paraMap, view);
        } else if ("corp_hotel".equalsIgnoreCase(key)) {    // 国内酒店
        	openURL("corp", "hotel", paraMap, view);
        } else if ("corp_car".equalsIgnoreCase(key)) {
        	openURL("corp", "car", paraMap, view);
        } else if ("corp_train".equalsIgnoreCase(key)) {
        	openURL("corp", "train", paraMap, view);
        } else if (key != null && key.contains("travelnoone")) {
        	Map<String, String> travelnooneMap = new HashMap<>();
        	travelnooneMap.put("travelnoone_domair", "domair");
        	travelnooneMap.put("travelnoone_hotel", "hotel");
        	travelnooneMap.put("travelnoone_car", "car");
        	travelnooneMap.put("travelnoone_train", "train");
        	travelnooneMap.put("travelnoone_list", "orderlist"); // 我的订单
			String businessType = travelnooneMap.get(key);
			if (businessType != null) {
				openURL(Supplier.CHAILVYIHAO.name(), businessType, paraMap, view);
			}
        } else if (key != null && key.contains("didi")) {
			Map<String, String> huiTongMap = new HashMap<>();
			huiTongMap.put("didi_plane", "domair"); // 机票
			String businessType = huiTongMap.get(key);
			if (businessType != null) {
				
				openURL(Supplier.DIDI.name(), businessType, paraMap, view);
			}
        }
    }
    
    public static void openURL(String businessSys, String businessType, Map<String, Object> params, IFormView view) {
    	// params is changed in place: businessType and the view are added for the service's login,
    	// and the caller's map keeps them afterwards.
    	params.put("businessType", businessType);
    	params.put("view", view);
		String tripflag = "";
    	// Accepts both the short prefixes used by openTripPage (bee, corp) and Supplier enum
    	// names, and turns either into the service name that TripServiceFactory resolves.
    	if (businessSys.equals("bee") || businessSys.equals(Supplier.ZHONGXING.name())) {
    		tripflag = ETripName;
    	} else if (businessSys.equals("corp") || businessSys.equals(Supplier.XIECHENG.name())) {
    		tripflag = CTripName;
    	} else if (businessSys.equals(Supplier.CHAILVYIHAO.name())) {
    		// For Supplier.CHAILVYIHAO, when no employeeNumber was supplied, the current user's
    		// number is added under the key "number", not employeeNumber.
    		if (params.get("employeeNumber") == null) {
    			QFilter[] qFilters = new QFilter[] { new QFilter("id", "=", CommonServiceHelper.getCurrentUserID()) };
    			DynamicObject userObject = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "number",
    					qFilters);
    			params.put("number", userObject.getString("number"));
    		}
    		tripflag = TTripName;
    	} else if (businessSys.equals(Supplier.DIDI.name())) {
    	    tripflag = DiDiTripName;
        }
        // A businessSys matching none of the branches leaves tripflag as the empty string it
        // started as, and that is passed to the factory.
        final ITripService tripService = TripServiceFactory.getTripService(tripflag);
        tripService.login(params);
    }
    
    /**
     * <p>判断当前用户是否上级</p>
     * 
     * @param userID
     *            当前用户ID
     * @return boolean
     */
    public static boolean isCurrentUserLeader(Long userID) {
        boolean result = false;
        // The user counts as a leader when they manage at least one organisation; an empty list
        // gives false.
        List<Long> orgList = UserServiceHelper.getMangedOrgsOfUser(userID);
        if (orgList.size() > 0) {
            result = true;
        }
        return result;
    }
    
    /** 
     * <p>根据订单类型获取开票设置中的是否可抵扣</p>
     */
    public static Map<String, String> getInvoiceInfoByOperation(String server, String operationtype){
        logger.info("商旅集成,根据订单类型获取开票设置信息,getInvoiceInfoByOperation login!");
        // All invoice settings of the server are grouped by their operationtype value, and only
        // the group equal to operationtype is examined.
        List<Map<String,String>> invoiceSetting = GenerateInvoicerAssistant.getInvoiceSetting(server, null);
        // 根据订单类型分组
        Map<Object, List<Map<String,String>>> invoiceSetGroup = invoiceSetting.stream().collect(Collectors.groupingBy(v -> v.get("operationtype")));
        List<Map<String,String>> invoiceSetByOperation = invoiceSetGroup.get(operationtype);
        Map<String, String> invoiceSetMap = new HashMap<>();
        boolean isdeductible = false;
        if (invoiceSetByOperation != null) {
            for (Map<String, String> invoiceSet : invoiceSetByOperation) {
                // isdeductible becomes true once any setting in the group parses as true
                // (Boolean.parseBoolean accepts "true" in any case; anything else, null included,
                // is false), and later rows cannot reset it. A missing group leaves it false, and
                // the result is always a one-entry map holding "true" or "false".
                if (!isdeductible) {
                    isdeductible = Boolean.parseBoolean(invoiceSet.get("isdeductible"));
                    logger.info("商旅集成,根据订单类型获取开票设置信息,getInvoiceInfoByOperation isdeductible:" + isdeductible);
                }
            }
        }
        invoiceSetMap.put("isdeductible", String.valueOf(isdeductible));
        return invoiceSetMap;
    }
    
    /**
     * <p>查询差旅1号URL</p>
     * 
     * @param urlSign URL标记
     * @return String URL
     */
    public static String getTravelNoOneApiUrl(String urlSign){

        // reservedfield2 of the Supplier.CHAILVYIHAO configuration is the base URL; without a
        // configuration record or that field the method returns an empty string.
        Map<String, String> supplierMap = getTripServiceInfo(Supplier.CHAILVYIHAO.name());
        if (supplierMap == null || supplierMap.size() < 1 || supplierMap.get("reservedfield2") == null) {
            return "";
        }

        // The path for urlSign comes from ExternalConstants.TRAVELNOONEURLMAP and is appended
        // directly to the base URL.
        String url= supplierMap.get("reservedfield2") + ExternalConstants.TRAVELNOONEURLMAP.get(urlSign);

       logger.info(String.format("商旅集成,差旅壹号接口url,接口[%s],对应的url: %s", urlSign, url));
       
       return url;

    }
    
    /**
     * <p>验证商旅服务的配置</p>
     * 
     * @param key 
     * @param view
     * @return boolean
     */
    public static boolean validateBizInfo(String key, IFormView view) {
        // Returns true, meaning cancel, when a supplier matched by key is enabled but its
        // configuration has an empty appsecurity, appkey or reservedfield1; an error notification
        // is shown in that case.
        boolean isCancel = false;
        // 品类和业务类型
        Map<String, String> serevrMap = new HashMap<String, String>();
        // Prefixes map to Supplier values via getValue rather than name(), and key is matched by
        // substring, so bee_domair matches bee; a key containing none of the three prefixes, such
        // as a didi key, returns false.
        serevrMap.put("bee", Supplier.ZHONGXING.getValue());
        serevrMap.put("corp", Supplier.XIECHENG.getValue());
        serevrMap.put("travelnoone", Supplier.CHAILVYIHAO.getValue());
        // key=bee_domair,bee_intair,bee_hotel,bee_car,bee_train
        Iterator<Map.Entry<String, String>> it = serevrMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String serverKey = entry.getKey();
            if (key.contains(serverKey)) {
                String number = serevrMap.get(serverKey);
                Boolean isExistsServer = TripCommonUtil.isEnbleServer(number);
                if (isExistsServer) {
                    Map<String, String> paraMap = TripCommonUtil.getTripServiceInfo(number);
                    // A missing configuration record does not cancel; only a record with an empty
                    // required field does.
                    if (paraMap != null) {
                        if (paraMap.get("appsecurity").isEmpty() || paraMap.get("appkey").isEmpty()
                                || paraMap.get("reservedfield1").isEmpty()) {
                            view.showErrorNotification(ResManager.loadKDString("服务商配置错误,请联系管理员。", "TripCommonUtil_3", "fi-er-business", new Object[0]));
                            isCancel = true;
                        }
                    }
                }
            }
        }
        return isCancel;
    }

    /**
     * <p>推送申请单到MQ(供应商同步集成用)</p>
     * 
     * @param reqBill
     * @param approveType
     * @param syncStatus
     * @param operationType
     * @return void
     */
    @Deprecated
    public static void pushReqbillToMQ(Object reqBill, String approveType, String syncStatus, String operationType) {
    }
    
    /**
     * <p>推送申请单到MQ(供应商同步集成用)</p>
     * @param billtype
     * @param paramBillId
     * @param operationType
     * @param approveType
     * @param syncStatus
     * @return void
     */
    public static void pushReqbillToMQ(String billtype, Long paramBillId, String operationType, String approveType, String syncStatus) {
        // Publishes only the bill type, id and sync metadata, not the bill itself, to the
        // fi.er.tripsync.tripReqBill.push queue under "fi".
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("billType", billtype);
        msgMap.put("billId", paramBillId);
        msgMap.put("operationType", operationType);
        msgMap.put("approveType", approveType);
        msgMap.put("syncStatus", syncStatus);
        ErMessagePublisher.publishMessageToMq("fi", "fi.er.tripsync.tripReqBill.push", msgMap);
    }
    
    /**
     * <p>推送申请单到MQ(供应商同步集成用)，日常用车申请单使用</p>
     * @param billtype
     * @param paramBillId
     * @param operationType
     * @param syncStatus
     * @return void
     */
    public static void pushDailyVehicleBillToMQ(String billtype, Long paramBillId, String operationType, String syncStatus) {
        // Same message shape as pushReqbillToMQ minus approveType, sent to the daily-vehicle
        // queue.
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("billType", billtype);
        msgMap.put("billId", paramBillId);
        msgMap.put("operationType", operationType);
        msgMap.put("syncStatus", syncStatus);
        ErMessagePublisher.publishMessageToMq("fi", "fi.er.tripsync.dailyvehiclebill.push", msgMap);
    }
    
    /**
     * <p>String转为Date</p>
     * 
     * @param time
     * @return java.util.Date
     */
    public static Date convertToDate(String time) {
        Date date = null;
        // Null or empty input gives null. The pattern is chosen by length alone: 19 gives
        // yyyy-MM-dd HH:mm:ss, 16 gives yyyy-MM-dd HH:mm, 10 gives yyyy-MM-dd and 7 gives yyyy-MM;
        // any other length returns null without an error, and a parse failure is logged and also
        // returns null.
        if (time == null || time.isEmpty()) {
            return date;
        }
        try {
            if (time.length() == 19) {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            } else if (time.length() == 16) {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
            } else if (time.length() == 10) {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
            } else if (time.length() == 7) {
                date = new SimpleDateFormat("yyyy-MM").parse(time);
            }
        } catch (ParseException e) {
            logger.error("商旅集成,String转化成为Date失败:", e);
            return date;
        }
        return date;
    }
    
    /** 
    * <p>日期格式字符串转换成秒级时间戳字符串</p>
    * 
    * @param date_str
    * @param format
    * @return String
    */
    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // getTime is in milliseconds, so dividing by 1000 truncates to whole seconds; any
            // failure, including null text or a bad pattern, is logged and yields an empty string.
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            logger.error("商旅集成,日期格式字符串转换成时间戳失败:", e);
            return "";
        }
    }
    
    /**
     * <p>date日期加i天</p>
     * 
     * @param date
     * @param i
     * @return Date
     */
    public static Date addDayByDate(Date date, int i) {
        // Calendar.add rolls over month and year boundaries, so adding 1 to a month's last day
        // gives the next month's first day; a negative i moves backwards.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, i);
        return c.getTime();
    }

    /**
     * <p>日期按格式转化成字符串</p>
     * 
     * @param date
     * @param format
     * @return String
     */
    public static String date2TimeStamp(Date date, String format) {
        try {
            // Formats the Date as text with the given pattern, not as a numeric timestamp; a null
            // date or an invalid pattern is logged and gives an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String timeStamp = sdf.format(date);
            return timeStamp;
        } catch (Exception e) {
            logger.error("商旅集成,日期转字符串失败:", e);
            return "";
        }
    }

    /**
     * <p>字符串time转换为Date</p>
     * 
     * @param string
     * @param formatStr
     * @return Date
     */
    public static Date strToDate(String string, String formatStr) {
        Date date = null;
        // Null or empty text returns null without parsing; a parse failure is logged and also
        // gives null. SimpleDateFormat is lenient by default, so out-of-range fields roll over
        // instead of failing.
        if (StringUtils.isNotEmpty(string)) {
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
            try {
                date = sdf.parse(string);
            } catch (ParseException e) {
                logger.error("商旅集成,字符串转日期失败:", e);
            }
        }
        return date;
   }
    
    /**
     * <p>字符串time转换为Date</p>
     * 
     * @param str
     * @param pattern
     * @param locale
     * @return java.util.Date
     */
    public static Date strToDate(String str, String pattern, Locale locale) {
        // Null text or pattern returns null; parsing uses the given locale, which matters for
        // patterns with month or weekday names.
        if (str == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, locale).parse(str);
        } catch (ParseException e) {
            logger.error("商旅集成,字符串转日期失败:", e);
            return null;
        }
    }

    /**
     * <p>上个月</p>
     * 
     * @return java.lang.String
     */
    public static String getLastMonth() {
        // Steps one month back from now and formats as yyyy-MM; Calendar adjusts the year, so in
        // January this gives December of the previous year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String lastMonth = sdf.format(c.getTime());
        return lastMonth;
    }

    /** 
     * <p>获取当月第一天</p>
     * 
     * @return String
     */
    public static String getMonthFirstDay() {
        Calendar calendar = Calendar.getInstance();
        // The actual minimum of the day field is 1 in the Gregorian calendar, so this sets day one
        // of the current month; the time of day is kept but dropped by the yyyy-MM-dd format.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DATE));
        SimpleDateFormat firstDay = new SimpleDateFormat("yyyy-MM-dd");
        return firstDay.format(calendar.getTime());

    }
    
    
    /**
     * <p>获取上个月的第一天</p>
     * 
     * @return String
     */
    public static String getLastMonthFirstDay() {
        Calendar cal = Calendar.getInstance();
        // Stepping back a month before setting day 1 keeps the year right in January.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /**
     * <p>获取上个月最后一天</p>
     * 
     * @return java.lang.String
     */
    public static String getLastMonthLastDay() {
        Calendar cal = Calendar.getInstance();

        // The maximum is read after stepping back, so it is that month's own length: 28 or 29 for
        // February, 31 for March. Calendar.add also clamps the day, for example from the 31st into
        // a 30-day month, before the day is replaced.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }
    
    /**
     * <p>获取date昨日</p>
     * 
     * @param date
     * @return Date
     */
    public static Date getLastDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Subtracting one day crosses month and year boundaries.
        c.add(Calendar.DATE, -1);
        Date lastDay = c.getTime();
        return lastDay;
    }

    /**
     * <p>加上delayMonth个月</p>
     * 
     * @param date
     * @param delayMonth
     * @return Date
     */
    public static Date delayByMonth(Date date, int delayMonth) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        // Setting MONTH to month + delayMonth relies on the lenient Calendar to carry overflow
        // into years: index 10 plus 3 is 13, which becomes index 1 of the next year. Unlike add,
        // set does not clamp the day, so a day past the target month's length spills into the
        // following month.
        cal.set(Calendar.MONTH, month + delayMonth);
        return cal.getTime();
    }

    /**
     * <p>将传入的日期字符串原格式为dataFormat转换为dataFormat2的日期字符串</p>
     * 
     * @param str
     * @param dataFormat 转换前的旧日期格式
     * @param dataFormat2 转换后的新日期格式
     * @return String
     */
    public static String dateStr2DateStr(String str, String dataFormat, String dataFormat2) {
        // Empty input and a parse failure both give an empty string; for example, with yyyyMMdd in
        // and yyyy-MM-dd out, the text is parsed and re-emitted with dashes.
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataFormat);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(dataFormat2);
        try {
            Date parse = simpleDateFormat.parse(str);
            return simpleDateFormat2.format(parse);
        } catch (ParseException e) {
            logger.error("商旅集成,日期字符串转日期字符串失败:", e);
            return "";
        }
    }
    
    /**
     * <p>时间戳按格式转成日期字符串，10位秒级时间戳补齐为毫秒</p>
     * 
     * @param seconds
     * @param format
     * @return String
     */
    public static String timeStamp2DateStr(String seconds, String format) {
        // Null, empty or the literal text "null" gives an empty string. A 10-digit value is taken
        // as seconds and padded with three zeros to milliseconds; any other length is used as
        // milliseconds, so 13-digit values pass unchanged. A blank format falls back to yyyy-MM-dd
        // HH:mm:ss, and non-numeric text throws NumberFormatException from Long.parseLong.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (seconds.length() == 10) {
            seconds += "000";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.parseLong(seconds)));
    }
    
    /**
     * <p>时间戳转成时间</p>
     * @param seconds
     * @param format
     * @return Date
     */
    public static Date timeStamp2Date(String seconds, String format) {
        // Round trip through text: the result parses back only when format produces a length that
        // convertToDate recognises (19, 16, 10 or 7 characters). The default format gives 19; any
        // other length, or empty text, gives null.
        return convertToDate(timeStamp2DateStr(seconds, format));
    }
    
    /**
     * <p>获取日期字符串所在月的上个月第一天</p>
     * @param str
     * @return Date
     */
    public static Date getLastMonthFirstDayByStr(String str) {
        // Parses with convertToDate, so str must have one of its recognised lengths; it then steps
        // back a month and sets day 1, keeping the parsed time of day.
        Date date = convertToDate(str);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DATE, 1);
        return cal.getTime();
    }
    
    
	/**
	 * 
	 * @return Map<String,String>
	 */
	public static Map<String, String> getStandtripsrevice() {
		// Returns the static map itself, so a change made by a caller affects every later lookup.
		return standTripSrevice;
	}

	/**
	 * 
	 * @return Map<String,String>
	 */
	public static Map<String, String> getStandtripname() {
		// Same as above for the supplier-name map.
		return standTripName;
	}

	public static String DateToStr(Date date) {
		// Uses the fixed 19-character pattern yyyy-MM-dd HH:mm:ss, which convertToDate parses
		// back.
		String format="yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
	}

    /**
     * 检测同步用户时间和是否同步状态
     * @param supplierName
     * @return
     */
    public static DynamicObject checkUserSync(String supplierName) {
        // Looks up the sync setting numbered <supplierName>_userInvoke, for example
        // DIDI_userInvoke, and finds it only when its value field equals the text "true".
        QFilter qFilter = new QFilter("number", "=", supplierName + "_" + userInvoke);
        QFilter valueQFilter = new QFilter("value", "=", "true");
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("er_tripsync_setting", "number, value",
            new QFilter[] { qFilter, valueQFilter });
        return dynamicObject;
    }

    /**
     * 是否为初始化时间
     * @param date
     * @return
     */
    public static boolean isInitTime(Date date) {
        // Null, or any date earlier than the fixed cutoff built by LocalDate.of on this line,
        // counts as an unset initial time.
        if (date == null || date.before(ErCommonUtils.getDateFromLocalDate(LocalDate.of(2000, 1, 1)))) {
            return true;
        }
        return false;
    }

    /**
     * 获取用户同步缓存key
     * @param supplier
     * @return
     */
    public static String getUserSyncLockKey(String supplier) {
        // Key shape is <account id>_fi_er_usersync_<supplier>, so each account and supplier pair
        // gets its own lock key.
        return new StringBuilder(100).append(CacheKeyUtil.getAcctId())
            .append("_")
            .append("fi_er_usersync_")
            .append(supplier)
            .toString();
    }

    /**
     * 检查当前行程是否已经添加订单
     * @param id
     * @param entryId
     * @return
     */
    public static boolean checkTripExistOrder(Long id, Long entryId) {
        // Null or zero ids return false without querying, as does a request id with no bill.
        if (id == null || id.longValue() == 0L || entryId == null || entryId.longValue() == 0L) {
            return false;
        }
        // 根据申请单Id查询申请单号
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("er_tripreqbill", "billno", new QFilter[]{new QFilter("id", "=", id)});
        if(dynamicObject == null){
            return false;
        }
        String billno = dynamicObject.getString("billno");
        // 通过申请单号和行程id查询机票、酒店、用车、火车订单
        QFilter oabillnum = new QFilter("oabillnum", "=", billno);
        QFilter tripid = new QFilter("tripid", "=", String.valueOf(entryId));
        QFilter[] qFilters = new QFilter[] {oabillnum, tripid};
        for (String s : Arrays
          .asList("er_planebill", "er_hotelbill", "er_vehiclebill", "er_trainbill")) {
            if (QueryServiceHelper.queryOne(s, "id", qFilters) != null) {
                return true;
            }
        }
        return false;
    }

}
