/*
 * Creates and submits a trip request bill from an AI command. doAICommand validates the parameters
 * with ErAIService.preHandleData plus its own trip-type check, then turns them into bill data with
 * parseAIObjectByKey. It saves the bill through the OperationWebApi service of the form's own app
 * and reads the new primary key with parsePkId. It then submits that key through the "tra" app. On
 * success the event result carries a URL response that opens the mobile form and shows the bill
 * number; on failure the result message joins the response text, error code and message.
 */
package kd.fi.er.business.ai;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.UrlModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.ApiResultProcessor;

public class TripReqBillSubmitApiPlugin extends AbstractBillWebApiPlugin {

	private static final Log logger = LogFactory.getLog(TripReqBillSubmitApiPlugin.class);
	private static final String CUSTPARAM = "custParam";
	private static final String BIZ_APPID = "appId";

	@Override
	public void doAICommand(AICommandEvent e) {
		long startTime = System.currentTimeMillis();
		logger.info("进入TripReqBillSubmitApiPlugin doAICommand方法，开始执行时间："
				+ startTime);
		AICommand cmd = e.getCommand();
		Map params = cmd.getParameter();
		// 将参数打印在日志里
		logger.info(params.toString());
		// 对参数里的值数据进行预处理
		String error = ErAIService.preHandleData(params);

		// The trip-type check runs only when preprocessing reported no error, so an earlier
		// message is never overwritten.
		if (error == null && params.get("triptype") == null) {
			logger.info(ResManager.loadKDString("出差类型不允许为空",
					"ErAIService_2", "fi-er-business"));
			error = ResManager.loadKDString("出差类型不允许为空",
					"TripReqBillSubmitApiPlugin_7", "fi-er-business");
		}

		// 如果校验不通过，返回错误信息
		if (error != null) {
			ResponseModel responseData = ResponseModel
					.createTextResponse(error);
			// Validation failures return a result with only success=false and the message, before
			// anything is saved.
			ApiResult result = new ApiResult();
			result.setSuccess(false);
			result.setMessage(error);
			e.setResult(result);
			return;
		}

		Map bizData = parseAIObjectByKey(params);

		// The bill data is tagged with the fixed app "tra", and submit uses the same id. Save
		// instead dispatches to the app that FormService reports for the form.
		String bizAppId = "tra";
		String formId = getFormId();
		bizData.put("appid", bizAppId);

		String jsondata = SerializationUtils.toJsonString(bizData);
		logger.info(jsondata);
		ApiResult ret = executeSaveOperation(formId, jsondata);
		String pkId = null;
		ResponseModel responseData;
		if (!ret.getSuccess()) {
			// On save failure pkId holds the save error text as the reply, with a localized
			// fallback when that text is null or empty.
			pkId = ret.getMessage();
			if (pkId == null || pkId.isEmpty()) {
				pkId = ResManager.loadKDString("业务平台创建表单失败。",
						"TripReqBillSubmitApiPlugin_0", "fi-er-business");
			}
			responseData = ResponseModel.createTextResponse(pkId);
			logger.info("创建表单失败。formId=" + formId + " bizAppId=" + bizAppId
					+ params + ret.getErrorCode() + ret.getMessage());
		} else {
			pkId = parsePkId(ret);
			if (pkId == null) {
				ret.setSuccess(false);
				responseData = ResponseModel
						.createTextResponse(ResManager.loadKDString(
								"业务平台创建表单失败,pkId为空",
								"TripReqBillSubmitApiPlugin_4", "fi-er-business"));
				logger.info("创建表单失败,save得到pkId为空,formId=" + formId + " bizAppId="
						+ bizAppId + params + ret.getErrorCode()
						+ ret.getMessage());
			} else {
				ApiResult submitRet = executeSubmitOperation(bizAppId, formId,
						pkId);
				// ret takes the submit outcome, so the check after this block is true only when
				// both save and submit succeeded.
				ret.setSuccess(submitRet.getSuccess());
				if (!submitRet.getSuccess()) {
					String subErrorMsg = submitRet.getMessage();
					if (subErrorMsg == null || subErrorMsg.isEmpty()) {
						subErrorMsg = ResManager.loadKDString("业务平台提交表单失败。",
								"TripReqBillSubmitApiPlugin_2", "fi-er-business");
					}
					responseData = ResponseModel
							.createTextResponse(subErrorMsg);
					logger.info("提交表单失败。formId=" + formId + params
							+ submitRet.getMessage() + submitRet.getErrorCode());
				} else {
					// For formId X and pkId 123 this builds
					// "/mobile.html#/form/X_mob?billStatusValue=1&pkId=123&returnDefaultHome=true&isAI=true&app=tra".
					StringBuilder url = new StringBuilder(
							"/mobile.html#/form/");
					url.append(formId).append("_mob").append("?");
					url.append("billStatusValue=1&")
							.append("pkId=")
							.append(pkId);
					url.append("&returnDefaultHome=true&isAI=true&app=tra");
					UrlModel urlModel = new UrlModel();
					MainEntityType dataEntityType = EntityMetadataCache
							.getDataEntityType(formId);
					urlModel.setTitle(dataEntityType.getDisplayName()
							.getLocaleValue());
					urlModel.setUrl(url.toString());
					// The bill number shown after the localized prefix is read by loading the
					// saved bill again by its key.
					urlModel.setContent(String.format("%1$s%2$s", ResManager
							.loadKDString("出差申请单已经提交，单据编号为",
									"TripReqBillSubmitApiPlugin_3",
									"fi-er-business"), queryBillNoByPkId(pkId,
							formId)));
					urlModel.setIframe(true);
					responseData = ResponseModel.createUrlResponse(urlModel);
				}
			}
		}
		// A successful result exposes the response model as data; a failed one keeps only text,
		// built from the response content followed by the error code and the original message.
		if (ret.getSuccess()) {
			ret.setData(responseData);
		} else {
			ret.setMessage(responseData.getContent() + ret.getErrorCode()
					+ ret.getMessage());
		}
		e.setResult(ret);
		// processUrl is called after setResult, so it works on the final result stored in the
		// event.
		ApiResultProcessor.processUrl(e);

		long endTime = System.currentTimeMillis();
		logger.info("結束doAICommand方法，总共执行时间："
				+ (endTime - startTime));
	}

	/**
	 * 执行提交操作
	 */
	private ApiResult executeSubmitOperation(String bizAppId, String formId,
			String pkId) {
		long startTime = System.currentTimeMillis();
		logger.info("进入executeSubmitOperation方法，开始执行时间："
				+ startTime);
		Map<String, Object> dataMap = Maps.newHashMap();
		List<String> ids = Lists.newArrayList(pkId);
		dataMap.put("ids", ids);

		// The submit request is the JSON {"ids":[pkId]}, sent with operation "submit" to
		// executeOperationForWeb in the given app. The JSON string reply is parsed into a Map and
		// converted to an ApiResult.
		String result = (String) DispatchServiceHelper.invokeBOSService(
				bizAppId, OperationWebApi.class.getSimpleName(),
				"executeOperationForWeb", new Object[] {formId, "submit",
						SerializationUtils.toJsonString(dataMap) });
		Map ret = SerializationUtils.fromJsonString(result, Map.class);

		long endTime = System.currentTimeMillis();
		logger.info("结束executeSubmitOperation方法，总共执行时间："
				+ (endTime - startTime));
		return ApiResult.fromMap(ret);
	}

	private String queryBillNoByPkId(String pkId, String formId) {
		DynamicObject object = BusinessDataServiceHelper.loadSingle(pkId,
				formId);
		// The field value is turned into text by string concatenation, so a null billNo becomes
		// "null".
		return object.get("billNo") + "";
	}

	private ApiResult executeSaveOperation(String formId, String data) {
		// The app id comes from the form's metadata, so the save runs in whichever app owns
		// formId.
		String invokeAppid = ServiceFactory
				.getService(FormService.class).getAppId(formId);
		long startTime = System.currentTimeMillis();
		logger.info("进入executeSaveOperation方法，开始执行时间："
				+ startTime);
		String result = (String) DispatchServiceHelper.invokeBOSService(
				invokeAppid, OperationWebApi.class.getSimpleName(), "save",
				new Object[] {formId, data});
		Map ret = SerializationUtils.fromJsonString(result, Map.class);

		long endTime = System.currentTimeMillis();
		logger.info("结束executeSaveOperation方法，总共执行时间："
				+ (endTime - startTime));
		return ApiResult.fromMap(ret);
	}

	/**
	 * Returns the first id from the "successPkIds" list inside a Map-typed data. It returns null
	 * when data is not a Map or the list is null or empty, and doAICommand then treats the save as
	 * failed.
	 */
	private String parsePkId(ApiResult ret) {
		Object data = ret.getData();
		if (data instanceof Map) {
			List pkIds = (List) ((Map) data).get("successPkIds");
			if ((pkIds != null) && (!pkIds.isEmpty())) {
				return pkIds.get(0).toString();
			}
		}
		return null;
	}

	/**
	 * For bd_admindivision only the first filter is used: its property and String value become a
	 * prefix match "value%". For example, "Shang" matches every name starting with "Shang", and
	 * any further filters are dropped. The method assumes at least one filter exists. Other
	 * entities are queried unchanged.
	 */
	protected DynamicObjectCollection query(String entityName,
			String selectFields, QFilter[] filters, String orderBys, int top) {
		// 行政区划按名称前缀模糊查询
		if ("bd_admindivision".equals(entityName)) {
			String property = filters[0].getProperty();
			String cityName = (String) filters[0].getValue();
			filters = new QFilter[] {
					new QFilter(property, " like ", cityName + "%") };
		}
		return QueryServiceHelper.query(entityName, selectFields, filters,
				orderBys, top);
	}
}
