/*
 * Creates a travel request bill from an AI command and replies with a mobile link to it.
 * doAICommand first lets ErAIService.preHandleData reject the parameters. It then converts them
 * with parseAIObjectByKey, tags the data with app tra, serialises it to JSON and runs the save
 * operation through the form's own application service. On failure the reply is the save message
 * as text. On success it is a URL card built from the first saved primary key.
 */
package kd.fi.er.business.ai;

import java.util.List;
import java.util.Map;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.UrlModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.webapi.OperationWebApi;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.ApiResultProcessor;

public class TripReqBillSaveApiPlugin extends AbstractBillWebApiPlugin {

    private final static Log logger = LogFactory.getLog(TripReqBillSaveApiPlugin.class);

    private static final String CUSTPARAM = "custParam";

    private static final String BIZ_APPID = "appId";

    @Override
    public void doAICommand(AICommandEvent e) {
        long startTime = System.currentTimeMillis();
        logger.info("进入TripReqBillSaveApiPlugin doAICommand方法，开始执行时间：" + System.currentTimeMillis());
        AICommand cmd = e.getCommand();
        //获取入参
        Map params = cmd.getParameter();
        logger.info(params.toString());
        // A non-null string is the validation message, and the command stops there with a failed
        // result and no data.
        String error = ErAIService.preHandleData(params);
        if (error != null){
            ApiResult result = new ApiResult();
            result.setSuccess(false);
            result.setMessage(error);
            e.setResult(result);//放入结果集
            return;
        }
        //构建保存数据
        Map bizData = parseAIObjectByKey(params);
        //app标识
        String bizAppId = "tra";
        // 使用单据标识获取formId
        String formId = getFormId();

        // The app marker is written into the bill data itself and reused as the app parameter of
        // the link.
        bizData.put("appid", bizAppId);
        String jsondata = SerializationUtils.toJsonString(bizData);
        logger.info(jsondata);
        //保存单据数据
        ApiResult ret = executeSaveOperation(formId, jsondata);
        // 场景一：保存失败
        ResponseModel responseData;
        // The save failed, so its message becomes the reply, or a fixed text when the message is
        // blank.
        if (!ret.getSuccess()) {
            //获取提示内容,组装输出结果
            String pkId = ret.getMessage();
            if (pkId == null || pkId.isEmpty()) {
                pkId = ResManager.loadKDString("业务平台创建表单失败。", "TripReqBillSaveApiPlugin_0", "fi-er-business");
            }
            responseData = ResponseModel.createTextResponse(pkId);
            logger.info("创建表单失败。formId=" + formId + " bizAppId=" + bizAppId + params + ret.getErrorCode()
                + ret.getMessage());
        }
        // 场景二：保存成功
        else {
            // A successful save without any saved key is still treated as a failure. Success is
            // switched off so the block below builds the failure message.
            String pkId = parsePkId(ret);
            if (pkId == null) {
                responseData = ResponseModel
                    .createTextResponse(ResManager.loadKDString("业务平台创建表单失败,pkId为空", "TripReqBillSaveApiPlugin_4", "fi-er-business"));
                ret.setSuccess(false);
                logger.info("创建表单失败,save得到pkId为空,formId=" + formId + " bizAppId=" + bizAppId + params + ret.getErrorCode()
                    + ret.getMessage());
            } else {
                // 2. 根据save响应的pkId参数生成url链接：
                // 当前单据的单据状态为:创建
                StringBuilder url = new StringBuilder("/mobile.html#/form/").append(formId)
                    .append("_mob")
                    .append("?");
                // With form F and key 100 the link becomes
                // /mobile.html#/form/F_mob?billStatusValue=1&pkId=100&returnDefaultHome=true&isAI=true&app=tra.
                // It opens the mobile variant of the form in the created state.
                url.append("billStatusValue=1&").append("pkId=").append(pkId);
                // 增加其他参数
                url.append("&returnDefaultHome=true").append("&isAI=true").append("&app=").append(bizAppId);
                UrlModel urlModel = new UrlModel();
                // 出差申请
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
                // The card title is the bill entity's localised display name.
                urlModel.setTitle(dataEntityType.getDisplayName().getLocaleValue());
                urlModel.setUrl(url.toString());
                logger.info(url.toString());
                urlModel.setContent(
                    ResManager.loadKDString("单据已生成，您可以登录PC端修改或提交。", "TripReqBillSaveApiPlugin_2", "fi-er-business"));
                responseData = ResponseModel.createUrlResponse(urlModel);
            }
        }
        // Only a success carries the response model as data. A failure instead has its message
        // rebuilt from the reply text, the error code and the original message.
        if (ret.getSuccess()) {
            ret.setData(responseData);
        } else {
            ret.setMessage(responseData.getContent() + ret.getErrorCode() + ret.getMessage());
        }
        e.setResult(ret);// 放入结果集
        ApiResultProcessor.processUrl(e);
        long endTime = System.currentTimeMillis();
        logger.info("結束doAICommand方法，总共执行时间：" + (endTime - startTime));
    }

    /**
     * Resolves the application that owns formId and calls that application's OperationWebApi save
     * with the form id and the JSON data. The JSON reply is turned back into an ApiResult.
     */
    private ApiResult executeSaveOperation(String formId, String data) {
        // 1. 获取表单所属应用 appId
        FormService formService = ServiceFactory.getService(FormService.class);
        String invokeAppid = formService.getAppId(formId);
        // 2.保存单据数据
        String result = (String)DispatchServiceHelper.invokeBOSService(invokeAppid,
            OperationWebApi.class.getSimpleName(), "save", new Object[] {formId, data});
        Map ret = SerializationUtils.fromJsonString(result, Map.class);
        return ApiResult.fromMap(ret);
    }

    /**
     * Returns the first entry of successPkIds from a map-shaped result. Returns null when data
     * isn't a map or the list is missing or empty.
     */
    private String parsePkId(ApiResult ret) {
        String pkId = null;
        Object data = ret.getData();
        // 普通单据，pkId在data参数中，反序列化后的pkId采用的是List结构
        if (data instanceof Map) {
            Map result = (Map)data;
            List pkIds = (List)result.get("successPkIds");
            if (pkIds != null && !pkIds.isEmpty()) {
                pkId = pkIds.get(0).toString();
            }
        }
        return pkId;
    }

    /**
     * For bd_admindivision only, the first filter is replaced by a prefix like on the same
     * property, so a value X matches any name starting with X. Any other filters in the array are
     * dropped, and at least one filter must be present. Other entities are queried unchanged.
     */
    protected DynamicObjectCollection query(String entityNumber, String selectProperties, QFilter[] qFilters, String orderBy, int limit) {
        if ("bd_admindivision".equals(entityNumber)){
            String property = qFilters[0].getProperty();
            String cityName = (String)qFilters[0].getValue();
            qFilters = new QFilter[]{new QFilter(property, " like ", cityName + "%")};
        }
        return QueryServiceHelper.query(entityNumber, selectProperties, qFilters, orderBy, limit);
    }
}
