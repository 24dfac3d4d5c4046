/*
 * Links expense bills to a target system through the platform's integration service, reached by
 * DispatchServiceHelper calls to ISCDataCopyService. Settings come from the cached er_isc_setting
 * record, whose key/value entries hold integration scheme numbers and the connection number, and
 * getISCSettingValue is the shared lookup behind most methods. A bill is sent by flattening it
 * with DynamicObjConverToMapUtil, translating it under a scheme number, filling default budget
 * values and serializing it to JSON, then calling the sync facade via doEASFacade. Other methods
 * fetch a bill's mapped id, approval data and connection details.
 */
package kd.fi.er.business.isc;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 此类为EAS集成云的工具类
 */
public class IscHelper {

    private static final Log logger = LogFactory.getLog(IscHelper.class);

    private static final String TRIPREQBILL = "er_tripreqbill";
    private static final String TRIPREQLOANBILL = "er_triploanbill";
    /**
     * 集成云设置中,连接配置编码对应的key
     */
    private static final String ISC_DB_LINK_NUMBER = "isc_database_link_number";

    /**
     * 是否同步查询当前EAS预算的配置key
     */
    public static final String IS_QUERY_EAS_BUDGET_NOW = "is_query_eas_budget_now";

    /**
     * EAS 集成云,推送数据至EAS系统
     */
    private static final String SYNC_EAS_COMMON_FACADE = "facade://com.kingdee.eas.cp.bc.app.FetchDataFacade:syncData4ng";

    /**
     * EAS 根据单据id获取审批信息
     */
    private static final String SYNC_EAS_GETAPPROVE = "facade://com.kingdee.eas.cp.bc.app.FetchDataFacade:getApprove";

    /** EAS 集成云,推送数据至EAS系统FACADE方法入参 - method */
    private static final String SYNC_EAS_COMMON_FACADE_METHOD = "method";
    /** EAS 集成云,推送数据至EAS系统FACADE方法入参 - 实体对象 dataJson*/
    private static final String SYNC_EAS_COMMON_FACADE_DATA = "dataJson";

    /** EAS方法 - 校验预算 */
    public static final String EAS_METHOD_CHECKBUDGET = "checkEASBillBudget";

    /** EAS方法 - 校验预算,并返回EAS预算信息 */
    public static final String EAS_METHOD_CHECKBUDGETWITHRETURN = "checkEASBillBudgetReturn";

    /** EAS方法 - 查询预算 */
    public static final String EAS_METHOD_QUERYBUDGET = "queryEASBillBudget";

    /** EAS方法 - [查询预算]按钮 */
    public static final String EAS_METHOD_QUERYBUDGET_BTN = "btnQueryEASBillBudget";

    /**
     * 根据集成方案编码,通过集成云查询单据在EAS中的映射值
     * @return 查询成功时返回结果,否则返回null
     **/
    public static Map<String, Object> getEasId(String entityName, Object businessKey) {

        // When no scheme number is configured for the entity, null is returned without calling the
        // service.
        String rulenumber = getRuleNumber(entityName, businessKey);

        if (StringUtils.isNotEmpty(rulenumber)) {
            // Passed as the extension type argument of findMappingValue.
            int extendType = 2;//EAS
            try {
                Map<String, Object> result = (Map)DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "findMappingValue", new Object[]{rulenumber, businessKey.toString(), extendType});
                // Only a Boolean TRUE under success counts; a string "true" or a missing flag
                // gives null, and a null reply map throws inside the try and is caught as null.
                if (!Boolean.TRUE.equals(result.get("success"))) {
                    return null;
                } else {
                    return result;
                }
            } catch (Exception e) {
                logger.error("EAS集成,报错", e);
                return null;
            }
        }
        return null;
    }

    /**
     * 商旅申请单/商旅借款单数据方案编码取值,商旅申请单/商旅借款单区分
     * @param entityName
     * @param businessKey
     * @return
     */
    private static String getRuleNumber(String entityName, Object businessKey) {
        // A trip request bill whose isloan flag is set is looked up under the trip loan bill's
        // entity name instead; only isloan is loaded, and a missing bill keeps the original name.
        if (TRIPREQBILL.equals(entityName)) {
            DynamicObject reqbill = BusinessDataServiceHelper.loadSingle(businessKey, TRIPREQBILL, "isloan");
            if (reqbill != null) {
                boolean isTripReqLoan = reqbill.getBoolean("isloan");
                if (isTripReqLoan) {
                    entityName = TRIPREQLOANBILL;
                }
            }
        }
        return getISCSettingValue(entityName);
    }

    /**
     * 查询申请单/借款单是否集成给EAS查询预算
     * @param billDo
     * @return
     */
    public static String getEasBgIscNumber(DynamicObject billDo){
        // Same switch as getRuleNumber, but read from the given bill instead of reloading it;
        // example: er_tripreqbill with isloan true looks up the key
        // er_triploanbill_isc_eas_budget.
        String entityname = billDo.getDynamicObjectType().getName();
        if (TRIPREQBILL.equals(entityname)) {
            boolean isTripReqLoan = billDo.getBoolean("isloan");
            if (isTripReqLoan) {
                entityname = TRIPREQLOANBILL;
            }
        }
        return getISCSettingValue(entityname + "_isc_eas_budget");
    }

    /**
     * 商旅-集成云配置,根据key取配置值
     * @param key
     * @return
     */
    public static String getISCSettingValue(String key){

        // Loaded through the cache by the fixed number "setting"; entries are scanned in order and
        // the first whose key equals the argument wins, with null when the record or the key is
        // absent.
        DynamicObject setting = BusinessDataServiceHelper.loadSingleFromCache("er_isc_setting", "id,entryentity.key,entryentity.value", new QFilter[]{new QFilter("number", "=", "setting")});
        if(setting != null){
            DynamicObjectCollection collection = setting.getDynamicObjectCollection("entryentity");
            for (int i= 0; i<collection.size(); i++){
                if(collection.get(i).get("key").equals(key)){
                    return collection.get(i).getString("value");
                }
            }
        }

        return null;
    }

    /**
     * 返回商旅集成云连接配置map
     * @return Map<String, Object>对象封装了配置的key/val
     */
    public static Map<String, Object> getErLinkMap() {
        // 获取云服务连接信息
        Map<String, Object> map = Maps.newHashMap();
        QFilter qFilter = new QFilter("slnName", "=", "eas");
        QFilter[] filters = { qFilter };
        // Reads the key/val rows of the web-service config whose slnName is eas; a repeated key
        // keeps the last row's value, and no record or no rows gives an empty map.
        DynamicObject dbConfig = BusinessDataServiceHelper.loadSingleFromCache("er_config_webservice",
                "id, f7propery.key, f7propery.val", filters);
        if (dbConfig != null) {
            DynamicObjectCollection coll = dbConfig.getDynamicObjectCollection("f7propery");
            if (coll != null && coll.size() > 0) {
                for (DynamicObject obj : coll) {
                    map.put(obj.getString("key"), obj.getString("val"));
                }
            }
        }
        return map;
    }

    /**
     * EAS 集成云: 获取连接配置,封装成Map
     * Map中内容详见:{@link IscHelper#buildIscLinkMap}
     * @return Map<String, Object>
     */
    public static Map<String, Object> getIscLinkMap(String iscNumber) {
        DynamicObject linkInfo;
        // 获取目标系统连接信息
        try {
            // Any exception from the service is logged and turned into null, as is a null
            // connection record below.
            linkInfo = (DynamicObject)DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "getConnInfoByTriggerNumber", new Object[]{iscNumber, false});
        }catch (Exception e) {
            logger.error(String.format("EAS集成,根据方案编码%s,调用集成云未获取到目标系统连接信息,异常信息:", iscNumber), e);
            return null;
        }
        if (linkInfo == null) {
            logger.info("EAS集成,根据方案编码未获取到目标系统连接信息");
            return null;
        }
        return buildIscLinkMap(linkInfo);
    }

    /**
     * 封装ISC链接信息
     * @param linkInfo
     * @return
     */
    public static Map<String, Object> buildIscLinkMap(DynamicObject linkInfo){
        // Returns null in three cases: no link info, a failure while reading the fields, or no
        // database type in the settings; callers must check for null.
        if (linkInfo == null) {
            return null;
        }
        Map<String, Object> map = Maps.newHashMap();

        try {
            // Example: server_ip "srv" and server_port "6888" give "srv:6888"; a null ip makes
            // concat throw, which the catch turns into null.
            Object ip_port = linkInfo.getString("server_ip").concat(":").concat(linkInfo.getString("server_port"));
            map.put("ip_port", ip_port);
            map.put("userName", linkInfo.get("user"));
            map.put("password", linkInfo.get("password"));
            // slnName and language are fixed values, while the other fields are copied from the
            // connection record.
            map.put("slnName", "eas");
            map.put("dcName", linkInfo.get("data_center"));
            map.put("language", "l2");
            map.put("http_protocal", linkInfo.get("http_protocal"));
        } catch (Exception e) {
            logger.error("EAS集成,集成云连接配置不正确,请检查连接配置。异常信息:", e);
            return null;
        }

        // 获取isc设置,取数据库类型
        DynamicObject setting = BusinessDataServiceHelper.loadSingleFromCache("er_isc_setting", "dbtype",
                new QFilter[] { new QFilter("number", "=", "setting") });
        // dbType is required: without it the whole map is dropped even though the connection
        // fields were read.
        if (setting != null && setting.get("dbtype") != null) {
            map.put("dbType", setting.get("dbtype"));
        } else {
            logger.info("EAS集成,集成云设置[er_isc_setting]功能未设置数据库类型");
            return null;
        }
        return map;
    }

    /**
     * 苍穹根据集成方案编码转换EAS单据实体
     * @param srcBill 苍穹单据实体
     * @param number  集成方案编码
     * @return Map<String, Object> 转换后的EAS单据实体
     */
    private static Map<String, Object> buildTargetBillMap(DynamicObject srcBill, String number){
        logger.info("EAS集成,苍穹根据集成方案编码转换EAS单据实体,集成方案编码:" + number);
        DynamicObject newSrcBill = srcBill;
        logger.info("EAS集成,苍穹单据实体为:" + SerializationUtils.toJsonString(newSrcBill));
        // 转换为Map
        Map<String, Object> srcBillMap = DynamicObjConverToMapUtil.convertDynamicObjToMap(newSrcBill);
        logger.info("EAS集成,苍穹单据简要实体为:" + SerializationUtils.toJsonString(srcBillMap));
        // The translate service takes a list of source bills, so the single map is wrapped in a
        // one-element list, and only the first element of the returned data list is used.
        List<Map<String, Object>> srcBillList = new ArrayList<>();
        srcBillList.add(srcBillMap);
        Map<String, Object> convertBillMap = (Map<String, Object>)DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "translate", new Object[]{number, srcBillList});
        // A null or empty reply throws. Otherwise success is read through String.valueOf, so
        // Boolean true and the string "true" both pass, and anything else throws with msg
        // appended, or the text "null" when msg is absent.
        if (convertBillMap == null || convertBillMap.size() < 1){
            throw new KDBizException(ResManager.loadKDString("苍穹根据集成方案编码转换EAS单据实体失败,转换后实体为空", "IscHelper_0", "fi-er-business"));
        }else{
            if(!Boolean.parseBoolean(String.valueOf(convertBillMap.get("success")))){
                Object msg = convertBillMap.get("msg");
                String errorMsg = null;
                if (msg != null) {
                    errorMsg = String.valueOf(msg);
                }
                throw new KDBizException(String.format("%1$s%2$s", ResManager.loadKDString("苍穹根据集成方案编码转换EAS单据实体失败,异常信息:", "IscHelper_1", "fi-er-business"), errorMsg));
            }else{
                // Expects data to be a non-empty list whose first element is a map.
                Map<String, Object> targetBillMap = (Map)((List)convertBillMap.get("data")).get(0);
                logger.info("EAS集成,转换后的EAS单据实体为:" + SerializationUtils.toJsonString(targetBillMap));
                return targetBillMap;
            }
        }
    }

    /**
     * 苍穹根据集成方案编码转换EAS单据实体 Json
     * @param srcBill 苍穹单据实体
     * @param number  集成方案编码
     * @return String 转换后的EAS单据实体json
     */
    public static String buildTargetBillJson(DynamicObject srcBill, String number){
        // buildTargetBillMap throws on any translation failure, so the defaults below always work
        // on a translated map.
        Map<String, Object> targetBillMap = buildTargetBillMap(srcBill, number);
        // 数据默认值处理
        // 合计预算金额为空,默认为0
        if (targetBillMap.get("budgetDo") == null){
            targetBillMap.put("budgetDo", BigDecimal.valueOf(0.0));
        }
        // entries is cast to a list of maps; besides the zero defaults, each entry loses its id
        // key before serialization, and BigDecimal.valueOf(0.0) gives 0.0 with scale one.
        if (targetBillMap.get("entries") != null){
            List<Map<String, Object>> entrys = (List<Map<String, Object>>) targetBillMap.get("entries");
            for (Map entry : entrys) {
                if (entry.get("id") != null) {
                    entry.remove("id");
                }
                // 预算金额为空,默认为0
                if (entry.get("budgetDo") == null){
                    entry.put("budgetDo", BigDecimal.valueOf(0.0));
                }
                // 预算金额原币为空,默认为0
                if (entry.get("budgetDoOri") == null){
                    entry.put("budgetDoOri", BigDecimal.valueOf(0.0));
                }
            }
        }
        // 转换为Json
        return SerializationUtils.toJsonString(targetBillMap);
    }

    /**
     * 调用EAS的Facade:syncData4ng方法,推送通用数据至EAS
     * @param method  route路由方法
     * @param dataJson EAS入参会变动的对象数据
     * @return 返回自行接收处理
     */
    public static Object doEASFacade(String method, Object dataJson){
        // Wraps the route method and payload under the keys method and dataJson, the two inputs
        // the sync facade takes.
        Map<String, Object> paramsMap = new HashMap<>(2);
        paramsMap.put(SYNC_EAS_COMMON_FACADE_METHOD, method);
        paramsMap.put(SYNC_EAS_COMMON_FACADE_DATA, dataJson);

        // paramsMap is declared as a Map, so overload resolution picks the more specific private
        // doEASFacade(String, Map), and this line does not recurse.
        return doEASFacade(SYNC_EAS_COMMON_FACADE, paramsMap);
    }

    /**
     * 调用EAS的Facade,连接配置编码取自ISC_DB_LINK_NUMBER对应的设置值
     * Facade详情{@link IscHelper#SYNC_EAS_COMMON_FACADE},{@link IscHelper#SYNC_EAS_GETAPPROVE}
     * @param facade     目标系统应用点
     * @param paramsMap  map集合入参
     * @return 返回自行接收处理
     */
    private static Object doEASFacade(String facade, Map<String, Object> paramsMap){
        // Every facade call uses the connection number stored under isc_database_link_number; the
        // attempt is logged first, then a blank value throws before the service is invoked.
        String cn_number = getISCSettingValue(ISC_DB_LINK_NUMBER);
        logger.info(String.format("EAS集成,根据集成云-连接配置编码:%s,执行目标系统facade,执行的方法method:%s,入参dataJson:%s", cn_number, facade, paramsMap));
        if (StringUtils.isBlank(cn_number)) {
            throw new KDBizException(ResManager.loadKDString("集成云设置-连接配置编码不存在,请联系管理员!", "IscHelper_2", "fi-er-business"));
        }
        // The reply is logged as JSON and returned unchanged; the caller interprets it.
        Object responseData = DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "callFacadeService", new Object[]{cn_number, facade, paramsMap});
        logger.info("EAS集成,执行目标系统facade,返回信息为:" + SerializationUtils.toJsonString(responseData));
        return responseData;
    }

    /**
     * EAS集成,根据EAS单据id调用EAS[getApprove]Facade方法获取审批信息
     * @return 审批信息
     */
    public static String getEasApproves(String easId){
        Map<String, Object> paramsMap = new HashMap<>(1);
        paramsMap.put("billId", easId);
        // The bill id goes under billId to the approval facade; a null reply gives null, and
        // anything else gives its toString.
        Object approves = doEASFacade(SYNC_EAS_GETAPPROVE, paramsMap);
        return approves == null ? null : approves.toString();
    }

    /**
     * EAS 异常信息只取最后的第一个异常,去掉后面的堆栈信息
     * @param error 异常信息
     * @return String
     */
    public static String getExceptionDescription(String error) {

        if (StringUtils.isBlank(error)) {
            return "";
        }

        // "Exception:" is ten characters long, so start points just past the last such marker, or
        // at 0 when there is none.
        int markerIndex = error.lastIndexOf("Exception:");
        int start = markerIndex == -1 ? 0 : markerIndex + 10;
        String substring = error.substring(start);
        // indexOf finds the first "at" anywhere, inside words too, and the text is cut there; with
        // no match or a match past 200 characters, the cut falls at 200 or at the end. Example:
        // "x.BizException: no budget\n\tat y" gives " no budget\n\t", leading space included.
        int end = substring.indexOf("at");
        if (end == -1 || end > 200) {
            end = substring.length() > 200 ? 200 : substring.length();
        }
        return error.substring(start, start + end);
    }
}
