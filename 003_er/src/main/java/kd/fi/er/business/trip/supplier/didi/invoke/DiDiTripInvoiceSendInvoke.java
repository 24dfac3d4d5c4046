/*
 * Sends DiDi invoice requests for expense invoice bills and writes the outcome back to them.
 * convert builds one request per bill, each carrying the current user's email and a fixed content
 * text, and wraps them in a JSON object under REQUEST_DATA_ARR. batPushProcess takes that object
 * as text, posts each request separately with a log entry per call, and collects successes and
 * failures by trdinvoiceid. It then loads the matching er_invoiceorderbill rows. Successes get
 * invoicecode and status 2, failures other than the repeat code get status 5, then status times
 * are stamped, the rows are saved, and the joined error codes are returned.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.service.function.AbstractInvoiceSendInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>滴滴集成回调发票开具接口回调接口</p>
 *
 */
public class DiDiTripInvoiceSendInvoke extends AbstractInvoiceSendInvoke<JSONObject> {

    /**
     * DiDi errno saying the serial number was already invoiced; bills failing with it keep their
     * status and status time.
     */
    private static final String REPEAT_INVOICE_CODE = "50103";
    //批量原始调用参数key
    private static final String REQUEST_DATA_ARR = "requestDataArr";
    //发票内容
    private static final String INVOICE_BRIEF = "*运输服务*客运服务费";

    @Override
    protected String supplier() {
        return Supplier.DIDI.getValue();
    }

    @Override
    protected Object getInnerData() {
        return pk;
    }

    /**
     * <p>滴滴开票接口入参</p>
     * @param info 发票费用单据集合
     * @return JSONObject 请求参数
     */
    @Override
    protected JSONObject convert(Object info) {

        if (info == null) {
            return null;
        }
        DynamicObject[] invoices = (DynamicObject[]) info;
        JSONArray requestArray = new JSONArray();
        // Email stays null when there is no user id, and the same email goes into every request.
        String userId = RequestContext.getOrCreate().getUserId();
        String email = null;
        if (!StringUtils.isEmpty(userId)){
            DynamicObject user = CommonServiceHelper.getUser(Long.valueOf(userId));
            email = user.getString("email");
        }
        for (int i = 0; i < invoices.length; i++) {
            DynamicObject invoice = invoices[i];
            JSONObject request = new JSONObject();
            //发票类型
            request.put("invoice_type", 3);
            request.put("receiver_email", email);
            // Title and tax number are read through each bill's expcommitcomnum reference.
            request.put("invoice_title", invoice.getString("expcommitcomnum.ffirmname"));
            request.put("tax_registration_number", invoice.getString("expcommitcomnum.ftaxregnum"));
            request.put("invoice_content", INVOICE_BRIEF);
            // invoice_no carries the bill's trdinvoiceid, which batPushProcess later uses to find
            // the bill again.
            request.put("invoice_no", invoice.get("trdinvoiceid"));
            // The amount drops trailing zeros and is rebuilt from plain text, e.g. 100.00 becomes
            // 100 and 1.50 becomes 1.5, with no exponent form.
            request.put("invoice_amount", new BigDecimal(invoice.getBigDecimal("settleamountwithtax").stripTrailingZeros().toPlainString()));
            requestArray.add(request);
        }
        JSONObject result = new JSONObject();
        result.put(REQUEST_DATA_ARR, requestArray);
        return result;
    }

    /**
     * <p>逐个调用滴滴开票接口，并回写发票费用单据</p>
     */

    @Override
    protected String batPushProcess(Object input) {

        if (input == null){
            return null;
        }
        // The input is parsed from its string form, so it must be the JSON text of the object
        // convert built.
        JSONObject param = JSONObject.parseObject(String.valueOf(input));
        JSONArray requestArray = param.getJSONArray(REQUEST_DATA_ARR);
        String invoiceChargeUrl = (String) ExternalConstants.DIDIURLMAP.get("invoiceChargeKey");
        Map<String, Object> invoiceSuccess = new HashMap<>();
        Map<String, Object> invoiceFail = new HashMap<>();
        //错误码
        StringBuilder code = new StringBuilder("0");

        for (int i = 0; i < requestArray.size(); i++){

            JSONObject request = requestArray.getJSONObject(i);
            // Each request logs on its own clone of the shared log parameter, which starts out
            // marked as success.
            TripSyncLogParam logParam = tripSyncLogParam.clone();
            //初始化状态为成功的日志参数，后续在执行出错时对该参数进行修改
            DiDiServiceUtil.buildRequestParams(request, logParam);
            //发起调用
            JSONObject result = null;
            try {
                result = JSONObject.parseObject(HttpServiceHelper.PostData(invoiceChargeUrl, request.toJSONString()));
            } catch (Exception e) {
                // a failed call or an unreadable reply fails this request only, as an empty reply does
            }
            // The entry is added to the list first; the setters below fill in that same object.
            tripSyncLogParamList.add(logParam);
            logParam.setRequestdata(request);
            logParam.setResponsedata(result == null ? null : result.toJSONString());
            logParam.setRequesturl(invoiceChargeUrl);

            String errno = result == null ? null : result.getString("errno");
            String trdInvoiceId = request.getString("invoice_no");
            if (result != null && "0".equals(errno)){
                //无错误码信息
                //滴滴流水号
                String invoiceId = result.getJSONObject("data").getString("invoice_id");
                invoiceSuccess.put(trdInvoiceId, invoiceId);
            }else {
                if (StringUtils.isEmpty(code)){
                    code.append(errno);
                }else {
                    code.append(",").append(errno);
                }
                String message;
                // The repeat code gets a fixed text, other codes use DiDi's errmsg, and a missing
                // reply or errno gets a fixed text; each failure marks the log status B.
                if (errno != null && errno.equals(REPEAT_INVOICE_CODE)){
                    message = ResManager.loadKDString("该流水号已经开过票了", "DiDiTripInvoiceSendInvoke_0", "fi-er-business");
                }else if (errno != null) {
                    message = result.getString("errmsg");
                }else {
                    message = ResManager.loadKDString("请求返回结果为null", "DiDiTripInvoiceSendInvoke_1", "fi-er-business");
                }
                logParam.setStatus("B");
                logParam.setMessage(message);
                invoiceFail.put(trdInvoiceId, errno);
            }
        }
        //发票费用单据主键集合
        Set<String> invoiceNos = new HashSet<>();
        if (invoiceSuccess.size() > 0){
            invoiceNos.addAll(invoiceSuccess.keySet());
        }
        if (invoiceFail.size() > 0){
            invoiceNos.addAll(invoiceFail.keySet());
        }
        // Bills are loaded by trdinvoiceid across both outcomes.
        DynamicObject[] invoiceBillArray = BusinessDataServiceHelper.load("er_invoiceorderbill",
                "billno,invoicenum,invoicecode,trdinvoiceid,invoicestatus,invoicestatustime",
                new QFilter[]{ new QFilter("trdinvoiceid", "in", invoiceNos)});
        for (DynamicObject invoiceBill : invoiceBillArray){
            String trdInvoiceId = invoiceBill.getString("trdinvoiceid");
            String invoiceId;
            // A non-empty DiDi id marks success and becomes the bill's invoicecode, the field the
            // receiving side matches against invoice_id.
            if (!StringUtils.isEmpty(invoiceId = (String) invoiceSuccess.get(trdInvoiceId))){
                invoiceBill.set("invoicecode", invoiceId);
                invoiceBill.set("invoicestatus", "2");
            }else if (invoiceFail.containsKey(trdInvoiceId)){
                // Repeat failures skip the status and time update, but the unchanged row is still
                // saved below.
                if (REPEAT_INVOICE_CODE.equals(invoiceId = (String) invoiceFail.get(trdInvoiceId))){
                    //重复开票
                    continue;
                }else {
                    //开票失败
                    invoiceBill.set("invoicestatus", "5");
                }
            }
            // Every other loaded bill gets the current time as its status time.
            invoiceBill.set("invoicestatustime", new Date());
        }
        SaveServiceHelper.save(invoiceBillArray);
        // Returns the joined codes; when every request succeeds this is just 0.
        return code.toString();
    }
}
