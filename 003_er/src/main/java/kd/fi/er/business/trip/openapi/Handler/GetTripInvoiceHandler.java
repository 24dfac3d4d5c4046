/*
 * Handles an invoice push from a travel service provider and returns an ApiResult for the caller.
 * doHandleInvoice first copies the request's service, method and data entries into fields, then
 * checks that an er_invoiceorderbill exists whose batchno matches data's businessCode, and only
 * then runs the operation. When the method name ends with invoiceReceiveInvoke, the supplier name
 * picks an ITripService from TripServiceFactory, which receives the payload. The fields carry one
 * request's state between these steps, so the steps must run in this order.
 */
package kd.fi.er.business.trip.openapi.Handler;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.ErExceptionServiceHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;

/**
 * 功能描述：处理服务商推送的开票信息
 */
public class GetTripInvoiceHandler {
    private Log logger = LogFactory.getLog(GetTripInvoiceHandler.class);
    private String service;//供应商
    private String method;//请求方法
    private Map data;//前端请求报文data

    private static final String SYNC_METHOD = "invoiceReceiveInvoke";

    /**
     * Returns early with the "no invoice request bill" failure; otherwise it returns the success
     * or failure result of doOperation.
     */
    public ApiResult doHandleInvoice(Map<String,Object> invoiceData) {
        getInvoiceMustInputData(invoiceData);
        ApiResult result = verifyIsHaveInvoiceBill(invoiceData);
        if(result != null){
            return result;
        }
        result = doOperation();
        return result;
    }

    /**
     * 从请求中获取必录参数
     */
    private void getInvoiceMustInputData(Map<String,Object> invoiceData){

        // The casts below throw ClassCastException if service or method is not a String, or if
        // data is not a Map.
        Object service = invoiceData.get("service");
        Object method = invoiceData.get("method");
        Object data = invoiceData.get("data");

        this.service = (String) service;
        this.method = (String) method;
        this.data = (Map) data;
    }

    /**
     * 验证是否存在开票申请单
     */
    private ApiResult verifyIsHaveInvoiceBill(Map<String,Object> invoiceData){
        ApiResult result = new ApiResult();
        //通过开票申请单业务编码查看是否存在开票申请单
        String businessCode = (String) data.get("businessCode");
        // Only the id is loaded, because the query just checks whether any matching bill exists.
        DynamicObject[] invoiceorderbill = BusinessDataServiceHelper.load("er_invoiceorderbill", "id",
                new QFilter[]{new QFilter("batchno", "ftlike", businessCode)});
        // Null here means "continue", so the caller goes on to doOperation; any other return value
        // is the failure sent back to the provider.
        if(invoiceorderbill != null && invoiceorderbill.length !=0){
            return null;
        }
        result.setSuccess(false);
        result.setMessage(String.format("%1$s%2$s",
                ResManager.loadKDString("商旅集成,不存在对应的开票申请单,请确认数据正确性。当前业务编号:","GetTripInvoiceHandler_0","fi-er-business", new Object[0]),
                businessCode));
        return result;
    }

    private ApiResult doOperation() {
        ApiResult result = new ApiResult();
        // The check is a suffix match that ignores case, so a method name carrying a prefix before
        // invoiceReceiveInvoke still takes this branch. Any other method skips the push and falls
        // straight to the success check below.
        if(StringUtils.endsWithIgnoreCase(method,SYNC_METHOD)){

            // The service receives a batch shape: the single data map is wrapped in a one-element
            // list under the key "data".
            Map<String, List<Object>> paraMap = new HashMap();
            ArrayList list = new ArrayList();
            list.add(data);
            paraMap.put("data",list);

            //选择service类型
            String tripServiceClazz = "";
            // The supplier name is compared with the enum name, ignoring case, so "xiecheng"
            // matches the same supplier as the enum constant. If no supplier matches, the class
            // name passed to the factory stays empty.
            if (Supplier.XIECHENG.name().equalsIgnoreCase(service))
                tripServiceClazz = "CTripService";
            else if (Supplier.ZHONGXING.name().equalsIgnoreCase(service))
                tripServiceClazz = "ETripService";
            else if (Supplier.CHAILVYIHAO.name().equalsIgnoreCase(service))
                tripServiceClazz = "TTripService";
            ITripService tripService = TripServiceFactory.getTripService(tripServiceClazz);

            // Any exception from the service is caught so that the provider gets an ApiResult
            // instead of an error. The full stack trace is logged and stored as the message.
            try{
                tripService.getInvoiceDetail(paraMap);
            }catch (Exception e){
                //打印异常堆栈
                String detail = ErExceptionServiceHelper.getStackTrace(e);
                logger.info("商旅集成，商旅服务商推送开票信息失败,异常信息:"+detail);
                result.setSuccess(false);
                result.setMessage(detail);
            }
        }
        // On failure, the stored message is replaced by a fixed localized text, so the stack trace
        // reaches only the log.
        if(!result.getSuccess()){
            return buildFaileResult(result);
        }
        return buildSuccessResult();
    }

    /**
     * Marks the result failed with error code 300 and a fixed localized message, overwriting
     * whatever message was set before.
     */
    private ApiResult buildFaileResult(ApiResult result) {

        result.setSuccess(false);
        result.setMessage(ResManager.loadKDString("商旅服务商推送开票信息失败","GetTripInvoiceHandler_1","fi-er-business", new Object[0]));
        result.setErrorCode("300");
        logger.info("商旅集成," + service + ":商旅服务商推送开票信息失败。" + " errorMessage:" + result.getMessage() + ", errorCode:" + result.getErrorCode());
        return result;
    }

    /**
     * Echoes service, method and businessCode back in the data map along with resultCode 200, so
     * the provider can match the reply to its push.
     */
    private ApiResult buildSuccessResult() {
        Map ret = Maps.newHashMap();
        ret.put("resultCode", "200");

        ret.put("service" , service);
        ret.put("method", method);
        ret.put("businessCode", data.get("businessCode"));
        ApiResult apiResult = new ApiResult();
        apiResult.setSuccess(true);
        apiResult.setMessage(ResManager.loadKDString("商旅服务商推送开票信息成功","GetTripInvoiceHandler_2","fi-er-business", new Object[0]));
        apiResult.setErrorCode("200");
        apiResult.setData(ret);

        logger.info("商旅集成," + service + ":商旅服务商推送开票信息成功。");
        return apiResult;
    }
}
