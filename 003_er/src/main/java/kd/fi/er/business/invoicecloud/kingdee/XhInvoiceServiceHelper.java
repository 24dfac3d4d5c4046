/*
 * Wraps each invoice-cloud operation (status update, whole-bill delete, invoice check, detail
 * query, voucher save and voucher delete) as one call to DispatchServiceHelper.invokeBizService on
 * the same "FpzsService". The calls differ only in the method name and the request map. Each
 * method turns its typed parameter into a map or JSON object, logs the request, calls the service,
 * logs request and reply together, then maps the reply onto a response object, where errcode
 * "0000" counts as success. No state is kept between calls; only the static logger is shared.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.er.business.invoicecloud.model.UpdateInvoiceStatusParam;
import kd.fi.er.business.invoicecloud.model.XHUpdateInvoiceStatusParam;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.SaveVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ValidateInvocieReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteInvoiceRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteVoucherResp;
import kd.fi.er.business.invoicecloud.provider.param.resp.SaveVoucherResp;
import kd.fi.er.business.invoicecloud.provider.param.resp.UpdateInvoiceStatusRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.ValidateInvocieRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.XhUpdateInvoiceStatusRespParam;
import kd.fi.er.common.model.invoice.InvoiceDetailRetrunVO;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.xh.QueryInvoiceDetailParam;
import kd.fi.er.common.model.invoice.xh.ValidateInvoiceRespParamXh;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Maps;

public class XhInvoiceServiceHelper {

    private static final Log log = LogFactory.getLog(XhInvoiceServiceHelper.class);


    /**
     * Sends the status update through the service's save method. The reply's errcode decides
     * success, and on any other code the reply's description is copied for the caller.
     */
    public static UpdateInvoiceStatusRespParam updateInvoiceStatus(UpdateInvoiceStatusParam param) {
        XhUpdateInvoiceStatusRespParam result = new XhUpdateInvoiceStatusRespParam();
        // JSON.toJSON turns the bean into a map-like JSON object, so the service receives plain
        // keys instead of the typed parameter.
        Map<String, Object> mapParam = (Map<String, Object>) JSON.toJSON(param);
        log.info("更新发票云状态，请求参数：{}", JSON.toJSONString(param));
        Map<String, Object> rawResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "save", new Object[]{mapParam});
        log.info("更新发票云状态，请求参数：{}, 返回结果：{}", JSON.toJSONString(param), JSON.toJSONString(rawResult));

        // StringUtils.equals tolerates a missing errcode: a null value compares unequal to "0000"
        // and falls to the failure branch.
        if (StringUtils.equals((String) rawResult.get("errcode"), "0000")) {
            result.setSuccess(true);
        } else {
            result.setSuccess(false);
            result.setDescription((String) rawResult.get("description"));
        }
        return result;
    }

    /**
     * Same flow as the overload above, but for XHUpdateInvoiceStatusParam. Both hit the same save
     * method, so a change to reply handling belongs in both.
     */
    public static UpdateInvoiceStatusRespParam updateInvoiceStatus(XHUpdateInvoiceStatusParam param) {
        XhUpdateInvoiceStatusRespParam result = new XhUpdateInvoiceStatusRespParam();
        Map<String, Object> mapParam = (Map<String, Object>) JSON.toJSON(param);
        log.info("更新发票云状态，请求参数：{}", JSON.toJSONString(param));
        Map<String, Object> rawResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "save", new Object[]{mapParam});
        log.info("更新发票云状态，请求参数：{}, 返回结果：{}", JSON.toJSONString(param), JSON.toJSONString(rawResult));

        if (StringUtils.equals((String) rawResult.get("errcode"), "0000")) {
            result.setSuccess(true);
        } else {
            result.setSuccess(false);
            result.setDescription((String) rawResult.get("description"));
        }
        return result;
    }

    /**
     * Asks the service to delete the invoices of one whole bill, identified by entity name and
     * bill id. Only the reply's errcode is copied into the response, and callers compare it
     * themselves.
     */
    public static DeleteInvoiceRespParam deleteInvoice(String entityName, Long billId, Map<String, Object> option) {
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(2);
        // The bill id is sent as text, so String.valueOf turns a null billId into the string
        // "null".
        param.put("billId", String.valueOf(billId));
        param.put("entityId", entityName);
        log.info("删除整单发票云，请求参数：{}", JSON.toJSONString(param));
        JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "delete", new Object[]{param});
        log.info("删除整单发票云，请求参数：{}，返回结果：{}", JSON.toJSONString(param), result.toJSONString());

        DeleteInvoiceRespParam resultResp = new DeleteInvoiceRespParam();
        resultResp.setErrcode(result.getString("errcode"));
        return resultResp;
    }

    /**
     * Checks one invoice, identified by serial number together with the entity name and bill id it
     * belongs to, via the service's check method.
     */
    public static ValidateInvocieRespParam validateInvoice(ValidateInvocieReqParam request, Map<String, Object> option) {
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(2);
        param.put("entityId", request.getEntityName());
        param.put("billId", String.valueOf(request.getRealBillId()));
        param.put("serialNo", request.getSerialNo());
        log.info("查验发票，请求参数：{}", JSON.toJSONString(param));
        JSONObject resultJson = (JSONObject) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "check", new Object[]{param});
        log.info("查验发票，请求参数：{}，返回结果：{}", JSON.toJSONString(param), resultJson.toJSONString());

        // Binding the reply to ValidateInvoiceRespParamXh lets errcode, description and the data
        // list be read as typed fields.
        ValidateInvoiceRespParamXh validateResult = resultJson.toJavaObject(ValidateInvoiceRespParamXh.class);
        ValidateInvocieRespParam result = new ValidateInvocieRespParam();
        // Pass is true only for errcode "0000". The message is copied in both cases, so a failure
        // reason reaches the caller.
        result.setPass(StringUtils.equals(validateResult.getErrcode(), "0000"));
        result.setMsg(validateResult.getDescription());
        // On success only the serial number of the first data entry is kept; the returned
        // InvoiceVO carries no other invoice field.
        if (result.isPass()) {
            InvoiceVO invoiceVO = new InvoiceVO();
            invoiceVO.setSerialNo(validateResult.getData().get(0).getSerialNo());
            result.setInvoiceVO(invoiceVO);
        }
        return result;
    }

    /**
     * Fetches invoice details for the given serial numbers through queryVerify. It returns the
     * data list, or an empty list when no serial number is given or the errcode is not "0000".
     */
    public static List<InvoiceVO> queryInvoiceDetail(QueryInvoiceDetailParam param, Map<String, Object> option) {
        // Skips the remote call entirely when there is nothing to query.
        if (param.getSerialNos() == null || param.getSerialNos().isEmpty()) {
            return Collections.emptyList();
        }

        log.info("查询发票，请求参数：{}", JSON.toJSONString(param));
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "queryVerify", new Object[]{JSON.toJSON(param)});
        // The reply map is serialised once and the string is reused both for logging and for
        // binding to InvoiceDetailRetrunVO. This round trip converts the raw map into typed
        // objects.
        String respJson = JSON.toJSONString(result);
        log.info("查询发票，请求参数：{}，返回的详细信息：{}", JSON.toJSONString(param), respJson);
        InvoiceDetailRetrunVO invoiceDetailReturnVO = JSON.parseObject(respJson, InvoiceDetailRetrunVO.class);
        String errcode = invoiceDetailReturnVO.getErrcode();
        if(StringUtils.equals(errcode, "0000")){
            log.info("调用发票云查询详细信息成功");
            return invoiceDetailReturnVO.getData();
        }else {
            log.error("查询发票详情返回数据异常,异常原因：{}", invoiceDetailReturnVO.getDescription());
            return Collections.emptyList();
        }
    }

    /**
     * Forwards a voucher save to the service, converting the request to a JSON string and back to
     * a JSONObject so that a plain JSON object is passed. The reply is only logged; the returned
     * SaveVoucherResp is built fresh with no field taken from it.
     */
    public static SaveVoucherResp saveVoucherToInvoiceCloud(SaveVoucherRequestParam request, Map<String, Object> option){
        final String requestStr = JSON.toJSONString(request);
        log.info("通知发票云保存凭证, 请求参数： {}", requestStr);
        JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "saveVoucher", new Object[]{JSON.parseObject(requestStr)});
        log.info("通知发票云保存凭证, 请求参数： {}, 返回值：{}", requestStr, result.toJSONString());

        return new SaveVoucherResp();
    }


    /**
     * Mirrors the save call for voucher deletion, with the same string-then-object conversion and
     * a fresh DeleteVoucherResp that takes nothing from the reply.
     */
    public static DeleteVoucherResp deleteVoucherInInvoiceCloud(DeleteVoucherRequestParam request, Map<String, Object> option){
        final String requestStr = JSON.toJSONString(request);
        log.info("通知发票云删除凭证, 请求参数： {}", requestStr);
        JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "deleteVoucher", new Object[]{JSON.parseObject(requestStr)});
        log.info("通知发票云删除凭证, 请求参数： {}, 返回值：{}", requestStr, result.toJSONString());

        return new DeleteVoucherResp();
    }

}
