/*
 * Serves a custom web API call for the trip integration. doCustomService first checks that the
 * request has non-empty service, method and data entries, and returns a failure result naming the
 * first missing one. That check also stores the method name in a field, so it must run before
 * dispatch. A method ending with invoiceReceiveInvoke, ignoring case, is handed to
 * GetTripInvoiceHandler.doHandleInvoice and its result is returned; any other method leaves the
 * result null. Exceptions are logged with their stack trace and rethrown.
 */
package kd.fi.er.business.trip.openapi;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.ErExceptionServiceHelper;
import kd.fi.er.business.trip.openapi.Handler.GetTripInvoiceHandler;

/**
 * 商旅集成，开放API服务
 *
 */
public class TripSyncOpenApi implements IBillWebApiPlugin {
    private static Log logger = LogFactory.getLog(TripSyncOpenApi.class);
    /**
     * 获取入参的方法
     */
    private String method;

    // 1. 获取商旅推送发票
    private String INVOICE_OPENAPI_METHOD = "invoiceReceiveInvoke";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        // 0. 验证必填字段
        // service (商旅ID),method(接口名称),data(发票数据信息)

        ApiResult result = verifyRequiredKey(params);
        if (result != null) {
            return result;
        }
        try {
            // 1. 接口1，获取商旅推送
            if (StringUtils.endsWithIgnoreCase(method, INVOICE_OPENAPI_METHOD)) {
                result = (new GetTripInvoiceHandler()).doHandleInvoice(params);
            }


        } catch (Exception e) {
            String detail = ErExceptionServiceHelper.getStackTrace(e);
            logger.info("商旅集成,商旅信息推送同步失败,异常信息:" + detail);
            // The exception is rethrown after logging so the caller sees the failure instead of a
            // result.
            throw e;
        }
        logger.info("商旅集成,商旅信息推送同步,返回结果:" + SerializationUtils.toJsonString(result));
        return result;
    }

    /**
     * 验证必填字段  service  method   data
     */
    private ApiResult verifyRequiredKey(Map<String, Object> invoiceData) {

        // 0. 验证商旅
        String serviceSign = "service";
        Object service = invoiceData.get(serviceSign);
        // String.valueOf turns the value into text first, so a non-string value counts as present
        // as long as its text is not empty.
        if (service == null || StringUtils.isEmpty(String.valueOf(service))) {
            return getVerifyResult(serviceSign);
        }
        String methodSign = "method";
        Object method = invoiceData.get(methodSign);
        if (method == null || StringUtils.isEmpty(String.valueOf(method))) {
            return getVerifyResult(methodSign);
        }
        String dataSign = "data";
        Object data = invoiceData.get(dataSign);
        if (data == null || StringUtils.isEmpty(String.valueOf(data))) {
            return getVerifyResult(dataSign);
        }
        // The method name is stored only once all three keys pass, and the value must be a String
        // for this cast.
        this.method = (String) method;
        return null;
    }

    private ApiResult getVerifyResult(String requiredKey) {
        ApiResult result = new ApiResult();
        result.setSuccess(false);
        // The message is the localized prefix followed directly by the key name; for example, a
        // missing data entry gives the prefix followed by "data".
        result.setMessage(String.format("%1$s%2$s", ResManager.loadKDString("商旅集成，缺少必填项:","TripSyncOpenApi_0", "fi-er-business"), requiredKey));
        return result;
    }
}
