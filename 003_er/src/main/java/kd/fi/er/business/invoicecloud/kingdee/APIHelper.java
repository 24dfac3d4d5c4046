/*
 * Static helpers that connect expense bills to the invoice cloud service. They pull serial numbers
 * out of front-end or mini-program replies, obtain access tokens and user keys, set invoice status
 * against a bill, delete a bill's invoices, request event codes, and fetch a bill's temporary
 * attachments. One group of calls builds an action object, attaches a token from getToken,
 * executes it, and passes the raw JSON to handleRawResponse, which may retry once with a new
 * token. The other group fills a request parameter object and hands it to the singleton
 * CommonInvoiceService. Overloads keyed by tax registration number are deprecated twins of those
 * keyed by org id or a config object, and several paths skip the remote call when ErStdConfig
 * reports intranet or dev mode.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.concurrency.KdForkJoinWorkerThreadFactory;
import kd.fi.er.business.invoicecloud.kingdee.action.AbstractAction;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.kingdee.action.SelectInvoiceAction;
import kd.fi.er.business.invoicecloud.kingdee.action.TokenAction;
import kd.fi.er.business.invoicecloud.kingdee.action.UpdateInvoiceStatusAction;
import kd.fi.er.business.invoicecloud.model.AWSInvoiceData;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteInvoiceReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.UpdateInvoiceStatusReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ValidateInvocieReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteInvoiceRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.UpdateInvoiceStatusRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.ValidateInvocieRespParam;
import kd.fi.er.business.invoicecloud.provider.service.CommonInvoiceService;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.request.bean.CommonUserKeyRequestParam;
import kd.fi.er.business.invoicecloud.request.bean.CommonUserKeyRespParam;
import kd.fi.er.business.invoicecloud.request.bean.EventCodeReqBean;
import kd.fi.er.business.invoicecloud.request.bean.EventCodeRespBean;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceAttachmentVo;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.utils.Er;
import kd.fi.er.common.utils.MD5;

import org.apache.commons.lang3.StringUtils;

public class APIHelper {

    private static Log logger = LogFactory.getLog(APIHelper.class);

    /**
     * Prefix for log lines written by the attachment-fetching methods at the end of the class.
     */
    private static final String LOGSTRING = "APIHelper>>> ";

    /**
     * ForkJoinPool的工作线程工厂
     */
    public static final ForkJoinPool.ForkJoinWorkerThreadFactory kdForkJoinWorkerThreadFactory = new KdForkJoinWorkerThreadFactory();


    // 从发票选择的前端msg取出serialNo，逗号拼接
    // msg中data下的发票列表为invoicesData或invoiceData，每项含serialNo
    public static String fetchSerialNo(String msg) {

        // The front-end message is parsed into a plain Map, and the Map overload then reads its
        // data entry, so both overloads give the same result for the same content.
        Map originData = Er.jsonToObj(msg, Map.class);

        return fetchSerialNo(originData);
    }

    /**
     * Requires originData to contain a data map. The serial-number list is read from it under one
     * of two possible keys.
     */
    public static String fetchSerialNo(Map originData) {

        Map data = (Map) originData.get("data");
        List<Map> rawInvoiceData;
        // invoicesData is checked first, so when a message carries both keys, invoiceData is
        // ignored.
        if (data.get("invoicesData") != null) {
            rawInvoiceData = (List<Map>) data.get("invoicesData");
        } else if (data.get("invoiceData") != null) {
            rawInvoiceData = (List<Map>) data.get("invoiceData");
        } else {
            // With neither key present, the whole message is logged as JSON for diagnosis, and the
            // user sees only a localized business error.
            logger.error(String.format("选择发票前端返回的msg中，没有invoiceData和invoicesData: %s", Er.objToJson(originData)));
            throw new KDBizException(ResManager.loadKDString("发票云返回数据有误，请联系管理员", "APIHelper_0", "fi-er-business", new Object[0]));
        }

        // Each entry must carry a non-null serialNo, and entries are joined in list order with
        // commas. For example, [{serialNo:A},{serialNo:B}] gives "A,B", and an empty list gives an
        // empty string.
        return rawInvoiceData.stream().map(v -> v.get("serialNo").toString()).collect(Collectors.joining(","));
    }

    // 通过SerialNos在发票云查询发票的原始数据
    @Deprecated
    public static List<Map> queryRawBySerialNo(String taxRegNum, String serialNo) {

        // Goes through the tax-number invokeAction path, so token fetching, the expired-token
        // retry and error raising all happen before the data entry is cast to a list of raw maps.
        QueryBySerialNoAction action = new QueryBySerialNoAction(serialNo);
        Map response = invokeAction(taxRegNum, action);
        return (List<Map>) response.get("data");
    }

    // 通过SerialNo查询发票中心最新的发票详情信息
    public static List<InvoiceVO> queryInvoiceDetailBySerialNo(QueryInvoiceDetailBO queryBO) throws Exception {
        // The lookup itself is delegated to the shared CommonInvoiceService singleton, which
        // queries by the serial numbers held in queryBO and returns the merged invoice views.
        CommonInvoiceService commonInvoiceService = InvoiceServiceFactory.getSingletonService(CommonInvoiceService.class);
        List<InvoiceVO> result = commonInvoiceService.batchQueryInvoiceVosBySerialNos(queryBO);
        // The full merged result is logged as a JSON array, which can be large when many serial
        // numbers are queried.
        logger.info("合并后查询到的发票信息为: " + JSONArray.toJSONString(result));
        return result;
    }

    @Deprecated
    private static Map invokeAction(String taxRegNum, AbstractAction action) {

        // A token is requested before every execution, so each action costs one token call plus
        // the action call itself, except in intranet mode where getToken returns at once.
        action.setToken(getToken(taxRegNum));
        String raw_response = action.execute();
        // reInvoke is false on the first pass, which lets handleRawResponse re-execute the action
        // once if the reply reports an expired token.
        Map response = handleRawResponse(raw_response, taxRegNum, action, false);
        return response;
    }

    /**
     * Org-id counterpart of the invoke path above: the token is fetched and any expired-token
     * retry is done with the org id instead of a tax number.
     */
    private static Map invokeAction(Long orgId, AbstractAction action) {
        action.setToken(getToken(orgId));
        String raw_response = action.execute();
        Map response = handleRawResponse(raw_response, orgId, action, false);
        return response;
    }

    @Deprecated
    public static String getToken(String taxRegNum) {

        // In intranet mode no token request is sent, and a fixed string is returned so that
        // callers can continue without a connection.
        if (ErStdConfig.getBoolean("intranet")) {
            return "whatever";
        }
        TokenAction tokenAction = new TokenAction(taxRegNum);
        String raw_response = tokenAction.execute();
        Map response = Er.jsonToObj(raw_response, Map.class);
        // Only an errcode equal to the string "0000" counts as success. A null parse result, a
        // missing errcode or any other code falls through to the exception below.
        if (response != null && response.get("errcode") != null) {
            String errcode = response.get("errcode").toString();
            if (errcode.equals("0000")) {
                logger.info("【调用发票云】获取token成功");
                String access_token = (String) response.get("access_token");
                return access_token;
            }
        }
        // description stays null when the reply could not be parsed. When the reply has no
        // description key, String.valueOf turns the missing value into the text "null".
        String description = null;
        if (response != null) {
            description = String.valueOf(response.get("description"));
        }
        // The thrown message names the tax number and the service's description, so the user can
        // tell which company's credentials failed.
        throw new KDBizException(String.format(ResManager.loadKDString("获取token失败，企业税号: %1$s，失败原因: %2$s", "APIHelper_28", "fi-er-business", new Object[0]), taxRegNum, description));
    }

    public static String getToken(Long orgId) {
        // Same intranet shortcut and success rule as the tax-number variant; the token request
        // here is keyed by the org id.
        if (ErStdConfig.getBoolean("intranet")) {
            return "whatever";
        }
        TokenAction tokenAction = new TokenAction(orgId);
        String raw_response = tokenAction.execute();
        Map response = Er.jsonToObj(raw_response, Map.class);
        if (response != null && response.get("errcode") != null) {
            String errcode = response.get("errcode").toString();
            if (errcode.equals("0000")) {
                logger.info("【调用发票云】获取token成功");
                String access_token = (String) response.get("access_token");
                return access_token;
            }
        }
        String description = null;
        if (response != null) {
            description = String.valueOf(response.get("description"));
        }
        // orgId is converted with toString for the message, so this path expects a non-null org
        // id, just as the token request built above does.
        throw new KDBizException(String.format(ResManager.loadKDString("获取token失败，公司id: %1$s，失败原因: %2$s", "APIHelper_29", "fi-er-business", new Object[0]), orgId.toString(), description));
    }

    @Deprecated
    public static String getUserKey(String taxRegNum, String userId, String bxdKey) {
        // Intranet mode returns a fixed key without contacting the service.
        if (ErStdConfig.getBoolean("intranet")) {
            return "whatever";
        }
        // The call goes through invokeAction, so errors surface as KDBizException from
        // handleRawResponse. On success the reply must hold a data map with a userKey entry.
        UserKeyAction userKeyAction = new UserKeyAction(taxRegNum, userId, bxdKey);
        Map response = invokeAction(taxRegNum, userKeyAction);
        Map data = (Map) response.get("data");
        return data.get("userKey").toString();
    }

    public static String getUserKey(Long orgId, String userId, String bxdKey) {
        // Same as the tax-number variant, but the token and any retry are keyed by org id.
        if (ErStdConfig.getBoolean("intranet")) {
            return "whatever";
        }
        UserKeyAction userKeyAction = new UserKeyAction(orgId, userId, bxdKey);
        Map response = invokeAction(orgId, userKeyAction);
        Map data = (Map) response.get("data");
        return data.get("userKey").toString();
    }

    @Deprecated
    public static void updateInvoiceStatus(String taxRegNum,
                                           InvoiceStatusEnum invoiceStatus,
                                           String billTypeAndId,
                                           String serialNo) {

        // Intranet mode logs and returns without sending the status change.
        if (ErStdConfig.getBoolean("intranet")) {
            logger.info("【单据操作】内网模式");
            return;
        }
        // A blank serial-number string means there is nothing to update, so nothing is sent.
        if (StringUtils.isBlank(serialNo)) {

            return;
        }
        // Collecting into a Set drops blank pieces and duplicates, so "A,,B,A" becomes {A,B}. The
        // rejoined order may differ from the input order.
        Set<String> serialNoSet = Arrays.stream(serialNo.split(",")).filter(s -> {
            return StringUtils.isNotBlank(s);
        }).collect(Collectors.toSet());
        // Input made only of commas and blanks, such as ", ,", passes the blank check above but
        // ends here with nothing to send.
        if (serialNoSet == null || serialNoSet.isEmpty()) {
            logger.info("无有效的发票序列号");
            return;
        }
        String afterDelEmptySerialNo = StringUtils.join(serialNoSet, ",");
        // The ticket parameter is looked up from configuration by tax number, and the action sends
        // it along with the status, bill key and serial numbers.
        String ticketParam = KingdeeInvoiceCloudConfig.getTicketParam(taxRegNum);
        UpdateInvoiceStatusAction action = new UpdateInvoiceStatusAction(invoiceStatus,
                billTypeAndId,
                afterDelEmptySerialNo,
                ticketParam);
        // The reply map is discarded. Failures reach the caller only as the KDBizException raised
        // by handleRawResponse.
        invokeAction(taxRegNum, action);
    }

    @Deprecated
    public static UpdateInvoiceStatusRespParam updateInvoiceStatus(String taxRegNum,
                                                                   InvoiceStatusEnum invoiceStatus,
                                                                   String billTypeAndId,
                                                                   String serialNo,
                                                                   String billNumber) throws InvoiceCloudException {

        // This prefilled success reply is what intranet mode returns; otherwise the reply comes
        // from the delegated service call.
        UpdateInvoiceStatusRespParam updateInvoiceStatusRespParam = new UpdateInvoiceStatusRespParam();
        updateInvoiceStatusRespParam.setErrcode("0000");
        if (ErStdConfig.getBoolean("intranet")) {
            logger.info("【单据操作】内网模式");
            return updateInvoiceStatusRespParam;
        }
        // A blank input becomes an empty string, so the split gives one empty piece that the
        // filter removes. That leaves an empty list, and unlike the void overload, the request is
        // still sent.
        if (StringUtils.isBlank(serialNo)) {
            serialNo = "";

        }
        // Collected as a list, so duplicates and input order are kept. For example, "A,B,A" sends
        // three entries.
        List<String> serialNoSet = Arrays.stream(serialNo.split(",")).filter(s -> {
            return StringUtils.isNotBlank(s);
        }).collect(Collectors.toList());
        UpdateInvoiceStatusReqParam request = new UpdateInvoiceStatusReqParam();
        request.setBillId(billTypeAndId);
        request.setBillNumber(billNumber);
        request.setInvoiceStatus(invoiceStatus);
        request.setSerialNos(serialNoSet);
        // One AWSInvoiceData is created per serial number, carrying only that number. The list is
        // presized from the serial numbers just set on the request.
        List<AWSInvoiceData> awsInvoiceDatas = Lists.newArrayListWithExpectedSize(request.getSerialNos().size());
        for (String sNo : serialNoSet) {
            AWSInvoiceData awsInvoiceData = new AWSInvoiceData();
            awsInvoiceData.setSerialNo(sNo);
            awsInvoiceDatas.add(awsInvoiceData);
        }

        request.setInvoiceData(awsInvoiceDatas);
        request.setTaxRegNum(taxRegNum);
        // The ticket parameter is resolved from configuration by tax number, since this overload
        // has no config object.
        request.setTicketParam(KingdeeInvoiceCloudConfig.getTicketParam(taxRegNum));
        return updateInvoiceStatus(request);

    }

    public static UpdateInvoiceStatusRespParam updateInvoiceStatus(InvoiceCloudCfgBO invoiceCloudCfgBO,
                                                                   InvoiceStatusEnum invoiceStatus,
                                                                   String billTypeAndId,
                                                                   String serialNo,
                                                                   String billNumber) throws InvoiceCloudException {

        UpdateInvoiceStatusRespParam updateInvoiceStatusRespParam = new UpdateInvoiceStatusRespParam();
        // Unlike the tax-number overload, there is no intranet shortcut here: the request always
        // goes to the service once the config check passes.
        updateInvoiceStatusRespParam.setErrcode("0000");

        if (StringUtils.isBlank(serialNo)) {
            serialNo = "";
        }

        // A null config means the current org has no invoice cloud set up. The check runs before
        // any parsing, so no request is built.
        if (invoiceCloudCfgBO == null) {
            throw new KDBizException(ResManager.loadKDString("当前组织未启用发票云，请先配置发票云。", "APIHelper_22", "fi-er-business", new Object[0]));
        }

        // Same blank filtering as the tax-number overload; duplicates and order are kept.
        List<String> serialNoSet = Arrays.stream(serialNo.split(",")).filter(s -> {
            return StringUtils.isNotBlank(s);
        }).collect(Collectors.toList());
        UpdateInvoiceStatusReqParam request = new UpdateInvoiceStatusReqParam();
        request.setBillId(billTypeAndId);
        request.setBillNumber(billNumber);
        request.setInvoiceStatus(invoiceStatus);
        request.setSerialNos(serialNoSet);
        List<AWSInvoiceData> awsInvoiceDatas = Lists.newArrayListWithExpectedSize(request.getSerialNos().size());
        for (String sNo : serialNoSet) {
            AWSInvoiceData awsInvoiceData = new AWSInvoiceData();
            awsInvoiceData.setSerialNo(sNo);
            awsInvoiceDatas.add(awsInvoiceData);
        }

        request.setInvoiceData(awsInvoiceDatas);
        // Tax number, ticket parameter and invoice org id all come from the config object, so no
        // configuration lookup by tax number is needed.
        request.setTaxRegNum(invoiceCloudCfgBO.getTaxRegnum());
        request.setTicketParam(invoiceCloudCfgBO.genTicketParam());
        request.setOrgId(invoiceCloudCfgBO.getInvoiceOrgId());
        return updateInvoiceStatus(request);

    }

    /**
     * Every status overload that returns a reply ends here. The service's reply is returned
     * unchanged, and an InvoiceCloudException from the service propagates to the caller.
     */
    public static UpdateInvoiceStatusRespParam updateInvoiceStatus(UpdateInvoiceStatusReqParam request) throws InvoiceCloudException {
        UpdateInvoiceStatusRespParam updateInvoiceStatusRespParam = new UpdateInvoiceStatusRespParam();
        updateInvoiceStatusRespParam.setErrcode("0000");
        CommonInvoiceService commonInvoiceService = InvoiceServiceFactory.getSingletonService(CommonInvoiceService.class);
        updateInvoiceStatusRespParam = commonInvoiceService.updateInvoiceStatus(request);
        return updateInvoiceStatusRespParam;
    }

    @Deprecated
    public static DeleteInvoiceRespParam del(String taxRegNum, String billId) throws InvoiceCloudException {
        // In dev environments deletion is skipped, and a reply with errcode "0000" is returned as
        // if it had succeeded.
        if (ErStdConfig.isDev()) {
            DeleteInvoiceRespParam deleteInvoiceRespParam = new DeleteInvoiceRespParam();
            deleteInvoiceRespParam.setErrcode("0000");
            return deleteInvoiceRespParam;
        }
        CommonInvoiceService commonInvoiceService = InvoiceServiceFactory.getSingletonService(CommonInvoiceService.class);
        DeleteInvoiceReqParam request = new DeleteInvoiceReqParam();
        request.setBillId(billId);
        request.setTaxRegNum(taxRegNum);
        // Deletion is by bill id and covers whatever invoices the service holds against that bill.
        return commonInvoiceService.deleteInvoicesByBillId(request);
    }

    @Deprecated
    public static DeleteInvoiceRespParam del(Long invoiceOrgId, String billId) throws InvoiceCloudException {
        // Passes a fresh request object, so no caller-set fields reach the service.
        return del(new DeleteInvoiceReqParam(), invoiceOrgId, billId);
    }

    /**
     * Callers may prefill other request fields. This method overwrites bill id and org id, and
     * sets the tax number by looking it up from the org id.
     */
    public static DeleteInvoiceRespParam del(DeleteInvoiceReqParam request, Long invoiceOrgId, String billId) throws InvoiceCloudException {
        if (ErStdConfig.isDev()) {
            DeleteInvoiceRespParam deleteInvoiceRespParam = new DeleteInvoiceRespParam();
            deleteInvoiceRespParam.setErrcode("0000");
            return deleteInvoiceRespParam;
        }
        CommonInvoiceService commonInvoiceService = InvoiceServiceFactory.getSingletonService(CommonInvoiceService.class);
        request.setBillId(billId);
        request.setTaxRegNum(KingdeeInvoiceCloudConfig.getTaxRegNum(invoiceOrgId));
        request.setOrgId(invoiceOrgId);
        return commonInvoiceService.deleteInvoicesByBillId(request);
    }


    @Deprecated
    public static Map selectInvoice(String taxRegNum, String batchNumber, String eid, String ticketParam) {

        try {
            // Any KDBizException is swallowed and null is returned; this covers a failed token
            // fetch as well as a non-success reply. Other runtime exceptions still propagate.
            SelectInvoiceAction action = new SelectInvoiceAction(batchNumber, eid, ticketParam);
            return invokeAction(taxRegNum, action);
            // 调用失败时返回null
        } catch (KDBizException e) {
            return null;
        }

    }

    @Deprecated
    private static Map handleRawResponse(String raw_response, String taxRegNum, AbstractAction action, boolean reInvoke) {
        // Default message used when the reply has no errcode or when a 1300 reply repeats after
        // the retry.
        String errMsg = ResManager.loadKDString("原因不明", "APIHelper_4", "fi-er-business", new Object[0]);
        Map response = null;

        try {
            // A parse failure leaves response null and switches to the parse-error message.
            // Control then falls through to the log-and-throw tail at the end of the method.
            response = Er.jsonToObj(raw_response, Map.class);
        } catch (Exception e) {
            errMsg = ResManager.loadKDString("响应信息解析出错", "APIHelper_5", "fi-er-business", new Object[0]);
            logger.error("响应信息解析出错", e);
        }
        if (response != null && response.get("errcode") != null) {
            String errcode = response.get("errcode").toString();
            // A "0000" reply is returned as the whole map, so callers read their payload from its
            // data entry.
            if (errcode.equals("0000")) {
                logger.info("【调用发票云】成功");
                return response;
            } else if (errcode.equals("1300")) {

                // Code 1300 is treated as an expired token. A new token is fetched first, and if
                // that fetch fails its own KDBizException propagates from here.
                String token = getToken(taxRegNum);
                String logfmt = ResManager.loadKDString("【获取token】token过期，调用了发票云重新获取，token: %s", "APIHelper_6", "fi-er-business", new Object[0]);
                // The new token is masked as *** in the log line.
                logger.info(String.format(logfmt, "***"));
                if (!reInvoke) {
                    action.setToken(token);
                    // The action is run again with the new token and checked with reInvoke true,
                    // so there is at most one retry and the recursion is at most two levels deep.
                    return handleRawResponse(action.execute(), taxRegNum, action, true);
                } else {
                    // 重新获取的token仍然过期
                    errMsg = ResManager.loadKDString("token失效太快, 请检查发票云连接是否正常.", "APIHelper_17", "fi-er-business", new Object[0]);
                    // Reaching this branch means the token fetched for the retry was also reported
                    // as expired, so the method stops instead of retrying again.
                    logger.info("token失效太快, 请检查发票云连接是否正常.");
                }
            } else {
                // For any other code, the service's description replaces the default message when
                // present.
                if (response.get("description") != null) {
                    errMsg = response.get("description").toString();
                }
            }
        }
        // The three format pieces use positional markers %1$s, %2$s and %3$s. They are filled with
        // the error message, the action's desc and the raw reply, so the full detail reaches only
        // the log.
        StringBuilder sb = new StringBuilder(ResManager.loadKDString("【调用发票云】失败，错误描述: %1$s", "APIHelper_30", "fi-er-business", new Object[0])).append(System.lineSeparator())
                .append(ResManager.loadKDString("调用信息: %2$s", "APIHelper_31", "fi-er-business", new Object[0]))
                .append(System.lineSeparator()).append(ResManager.loadKDString("响应信息: %3$s", "APIHelper_32", "fi-er-business", new Object[0]));
        String logfmt = sb.toString();
        logger.info(String.format(logfmt, errMsg, action.desc(), raw_response));
        String msgfmt = ResManager.loadKDString("调用发票云失败，%s", "APIHelper_11", "fi-er-business", new Object[0]);
        // The user-facing exception carries only the short error message, without the request or
        // response bodies.
        throw new KDBizException(String.format(msgfmt, errMsg));
    }

    /**
     * @param raw_response 发票云调用结果
     * @param orgId        公司id
     * @param action
     * @param reInvoke     是否重新调用
     * @return
     */
    private static Map handleRawResponse(String raw_response, Long orgId, AbstractAction action, boolean reInvoke) {
        // Same flow as the tax-number variant, except that a 1300 reply fetches the replacement
        // token by org id.
        String errMsg = ResManager.loadKDString("原因不明", "APIHelper_4", "fi-er-business", new Object[0]);
        Map response = null;

        try {
            response = Er.jsonToObj(raw_response, Map.class);
        } catch (Exception e) {
            errMsg = ResManager.loadKDString("响应信息解析出错", "APIHelper_5", "fi-er-business", new Object[0]);
            logger.error("响应信息解析出错", e);
        }
        if (response != null && response.get("errcode") != null) {
            String errcode = response.get("errcode").toString();
            if (errcode.equals("0000")) {
                logger.info("【调用发票云】成功");
                return response;
            } else if (errcode.equals("1300")) {

                // A failed token fetch here propagates its own exception and never reaches the
                // retry below.
                String token = getToken(orgId);
                String logfmt = ResManager.loadKDString("【获取token】token过期，调用了发票云重新获取，token: %s", "APIHelper_6", "fi-er-business", new Object[0]);
                logger.info(String.format(logfmt, "***"));
                if (!reInvoke) {
                    action.setToken(token);
                    // Second and final attempt, with reInvoke true so that another 1300 ends in
                    // the exception below.
                    return handleRawResponse(action.execute(), orgId, action, true);
                } else {
                    // 重新获取的token仍然过期
                    errMsg = ResManager.loadKDString("token失效太快, 请检查发票云连接是否正常.", "APIHelper_17", "fi-er-business", new Object[0]);
                    logger.info("token失效太快, 请检查发票云连接是否正常.");
                }
            } else {
                if (response.get("description") != null) {
                    // The service's description becomes the error message shown to the user.
                    errMsg = response.get("description").toString();
                }
            }
        }
        StringBuilder sb = new StringBuilder(ResManager.loadKDString("【调用发票云】失败，错误描述: %1$s", "APIHelper_30", "fi-er-business", new Object[0])).append(System.lineSeparator())
                .append(ResManager.loadKDString("调用信息: %2$s", "APIHelper_31", "fi-er-business", new Object[0]))
                .append(System.lineSeparator()).append(ResManager.loadKDString("响应信息: %3$s", "APIHelper_32", "fi-er-business", new Object[0]));
        String logfmt = sb.toString();
        logger.info(String.format(logfmt, errMsg, action.desc(), raw_response));
        String msgfmt = ResManager.loadKDString("调用发票云失败，%s", "APIHelper_11", "fi-er-business", new Object[0]);
        // Raised for parse failures, missing errcode, unknown codes and a repeated expiry alike.
        // Callers cannot tell these apart except by the message text.
        throw new KDBizException(String.format(msgfmt, errMsg));
    }


    /**
     * Read-only after the static block below fills it. It is looked up with getOrDefault, so
     * entity names not listed pass through unchanged.
     */
    private static final Map<String, String> sscBillToNormalBill = new HashMap<>();

    static {
        // 共享服务中心的三个单据（日常费用报销，对公费用报销，差旅费用报销）在发票云侧统一使用非共享类型的单据标识
        sscBillToNormalBill.put("er_dailyreimbursebil_ssc", "er_dailyreimbursebill");
        sscBillToNormalBill.put("er_publicreimburse_ssc", "er_publicreimbursebill");
        sscBillToNormalBill.put("er_tripreimbursebill_ssc", "er_tripreimbursebill");
    }

    // 单据无id时新生成id并回写, 无id属性时以uuid代替
    public static String getBillNoCachedInCloud(DynamicObject dataEntity) {
        // The key prefix is the runtime entity type name of the bill.
        String entityName = dataEntity.getDynamicObjectType().getName();
        // For example, er_publicreimburse_ssc becomes er_publicreimbursebill, while
        // er_tripreimbursebill stays as it is.
        entityName = sscBillToNormalBill.getOrDefault(entityName, entityName);

        // 判断单据是否包含id属性
        if (dataEntity.getDataEntityType().getProperties().get("id") != null) {
            // A bill not yet saved has id null or 0. A new long id is generated by the ORM for
            // that entity type and written onto the bill, so later calls on the same object return
            // the same key.
            Long id = dataEntity.getLong("id");

            if (id == null || Objects.equal(id, 0L)) {
                id = ORM.create().genLongId(dataEntity.getDataEntityType());
                dataEntity.set("id", id);
            }

            // For a trip bill with id 123 the key is er_tripreimbursebill_123.
            return entityName + "_" + id;
        } else {
            // Without an id property, each call produces a new 32-character hexadecimal suffix, so
            // two calls for the same bill yield different keys.
            String uid = UUID.randomUUID().toString().replace("-", "");
            logger.warn("entityName: " + entityName + ", 不存在id属性, 以uuid代替: " + uid);
            return entityName + "_" + uid;
        }
    }


    public static String fetchSerialNosFromResOfMiniProgram(String msg) {
        // The raw mini-program reply is logged before any parsing.
        logger.info("解析云之家调用小程序的返回: " + msg);
        // Intranet mode returns a fixed string without parsing the message.
        if (ErStdConfig.getBoolean("intranet")) {
            return "ssssss";
        }

        JSONObject yzj = JSON.parseObject(msg);
        String errMsg = ResManager.loadKDString("请联系管理员查看！", "APIHelper_12", "fi-er-business", new Object[0]);
        StringBuilder errStrBuilder = new StringBuilder(errMsg);

        // Only a reply with a success field is examined. Without one, the method goes straight to
        // the final exception carrying just the generic message.
        if (yzj.get("success") != null) {
            // On success, the serial numbers are read from data.extraData.data.serialNos. A
            // missing extraData or missing serialNos returns null rather than raising an error.
            if (Boolean.parseBoolean(yzj.get("success").toString())) {
                JSONObject yzjData = yzj.getJSONObject("data");
                Object invoiceCloudRawRes = yzjData.get("extraData");
                if (null == invoiceCloudRawRes) {
                    return null;
                }
                JSONObject data = null;
                // extraData may arrive either as a JSON string or as an already parsed object, and
                // both shapes are read the same way.
                if (invoiceCloudRawRes instanceof String) {
                    data = JSON.parseObject(invoiceCloudRawRes.toString()).getJSONObject("data");
                } else {
                    data = ((JSONObject) invoiceCloudRawRes).getJSONObject("data");
                }

                if (data != null && data.getString("serialNos") != null) {
                    return data.getString("serialNos");
                }

                return null;
            }

            // An errorCode of 404 is reported as a client version that cannot launch the mini
            // program, with its own message.
            if (yzj.get("errorCode") != null) {
                if (yzj.get("errorCode").toString().equals("404")) {
                    throw new KDBizException(ResManager.loadKDString("该版本不支持小程序调用，请升级云之家！", "APIHelper_13", "fi-er-business", new Object[0]));
                }
            }

            // The service's error text is appended after the generic message and a localized
            // reason label. For example, an error of E gives the generic text followed by the
            // reason label and E.
            if (yzj.get("error") != null) {
                errMsg = ResManager.loadKDString("原因：", "APIHelper_14", "fi-er-business", new Object[0]);
                errStrBuilder.append(errMsg).append(yzj.get("error"));
            }
        }

        // The builder is formatted through %s, which uses its toString, so the message holds
        // everything appended above.
        throw new KDBizException(String.format(ResManager.loadKDString("解析云之家调发票云小程序的返回结果时出错，%s", "APIHelper_33", "fi-er-business", new Object[0]), errStrBuilder));
    }


    //收集单据的serialNoList到发票云缓存
    @Deprecated
    public static void putSerialNosToInvoiceCloudCache(String taxRegNum, String key, Collection<String> serialNos) throws InvoiceCloudException {

        // An empty or null collection is only logged and the update still goes out.
        // StringUtils.join on null gives null, which the status overload turns into an empty list.
        if (serialNos == null || serialNos.isEmpty()) {
            logger.info("需要将发票状态修改为缓存中的发票序列号为空.");
        }
        logger.info("将如下数据存储到发票云的缓存中>>>" + "key:" + key + ", serialNos:" + serialNos);
        // The same key serves as both bill id and bill number, and the save status records these
        // invoices against that key.
        updateInvoiceStatus(taxRegNum, InvoiceStatusEnum.save, key, StringUtils.join(serialNos, ","), key);
    }

    public static void putSerialNosToInvoiceCloudCache(InvoiceCloudCfgBO config, String key, Collection<String> serialNos) throws InvoiceCloudException {

        if (serialNos == null || serialNos.isEmpty()) {
            logger.info("需要将发票状态修改为缓存中的发票序列号为空.");
        }
        logger.info("将如下数据存储到发票云的缓存中>>>" + "key:" + key + ", serialNos:" + serialNos);
        // Config-based counterpart; it fails with a business error if config is null.
        updateInvoiceStatus(config, InvoiceStatusEnum.save, key, StringUtils.join(serialNos, ","), key);
    }

    public static String post(String url, String jsonReq, String desc) {
        String response;
        // When certificate checking is enabled the standard post is used. Otherwise the
        // non-verifying post is used, and only that variant receives desc.
        if (KingdeeInvoiceCloudConfig.checkHttpsCertificate()) {
            response = HttpServiceHelper.doPost_returnOriginResponse(url, jsonReq);
        } else {
            response = HttpServiceHelper.doPost_noVerify(desc, url, null, jsonReq);
        }
        return response;
    }

    @Deprecated
    public static String getEventCode(String taxRegNum,
                                      Collection<String> invoiceSerialNos,
                                      Collection<String> certifacateSerialNos)
            throws InvoiceCloudException {

        EventCodeReqBean eventCodeReqBean = new EventCodeReqBean();
        String clientId = KingdeeInvoiceCloudConfig.getClientId(taxRegNum);
        String clientSecret = KingdeeInvoiceCloudConfig.getClientSecret(taxRegNum);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 of clientId, clientSecret and the millisecond timestamp
        // concatenated in that order. The timestamp sent must be the same string that was hashed.
        String sign = MD5.md5crypt(clientId + clientSecret + timestamp);
        eventCodeReqBean.setClient_id(clientId);
        eventCodeReqBean.setSign(sign);
        eventCodeReqBean.setTimestamp(timestamp);
        eventCodeReqBean.setType("EXPENSE_SERIALNO_QUERY");
        EventCodeReqBean.Data data = new EventCodeReqBean.Data();
        // Null collections become empty lists, and non-null ones are copied into new lists before
        // serialization.
        data.setInvoiceSerialNos(invoiceSerialNos != null ? invoiceSerialNos.stream().collect(Collectors.toList()) : Lists.newArrayList());
        data.setCertifacateSerialNos(certifacateSerialNos != null ? certifacateSerialNos.stream().collect(Collectors.toList()) : Lists.newArrayList());
        eventCodeReqBean.setData(data);
        eventCodeReqBean.setTicketParam(KingdeeInvoiceCloudConfig.getTicketParam(taxRegNum));
        // Up to three attempts one second apart. Only exceptions thrown by post are retried; once
        // a reply arrives, the method returns or throws on that attempt.
        int repeat = 3;
        long sleepMilliseconds = 1000;
        String resp;
        EventCodeRespBean eventCodeRespBean;
        for (int i = 1; i <= repeat; i++) {
            resp = null;
            try {
                resp = APIHelper.post(AllInvoiceUrl.eventCodeUrl(), JSON.toJSONString(eventCodeReqBean), new StringBuilder(ResManager.loadKDString("第", "APIHelper_18", "fi-er-business", new Object[0])).append(i).append(ResManager.loadKDString("次获取发票流水号和附件流水号对应的event_code", "APIHelper_19", "fi-er-business", new Object[0])).toString());
            } catch (Exception e) {
                // On the third failed post, the last exception is logged and wrapped in an
                // InvoiceCloudException.
                if (i == repeat) {
                    logger.error(e);
                    throw new InvoiceCloudException(ResManager.loadKDString("访问发票云接口异常", "APIHelper_20", "fi-er-business", new Object[0]), e);
                }
                try {
                    // An interrupted sleep is only logged, and the next attempt still proceeds.
                    Thread.sleep(sleepMilliseconds);
                } catch (InterruptedException e1) {
                    logger.error(e1);
                }
                continue;
            }
            eventCodeRespBean = JSON.parseObject(resp, EventCodeRespBean.class);
            int errcode = 1000;
            // Any numeric errcode up to 1000 counts as success. For example, "0000" parses to 0
            // and returns the event code, while "1300" throws with the reply's description. A
            // non-numeric errcode throws NumberFormatException.
            if (Integer.parseInt(eventCodeRespBean.getErrcode()) <= errcode) {
                return eventCodeRespBean.getEvent_code();
            } else {
                logger.info(resp);
                throw new InvoiceCloudException(eventCodeRespBean.getDescription());
            }
        }

        return null;
    }

    public static String getEventCode(Long orgId,
                                      Collection<String> invoiceSerialNos,
                                      Collection<String> certifacateSerialNos)
            throws InvoiceCloudException {

        EventCodeReqBean eventCodeReqBean = new EventCodeReqBean();
        // Client id, secret and ticket parameter all come from the org's config object, so the org
        // must have invoice cloud configured.
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
        String clientId = config.getClientId();

        String clientSecret = config.getClientSecret();
        String ticketParam = config.genTicketParam();

        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = MD5.md5crypt(clientId + clientSecret + timestamp);
        eventCodeReqBean.setClient_id(clientId);
        eventCodeReqBean.setSign(sign);
        eventCodeReqBean.setTimestamp(timestamp);
        eventCodeReqBean.setType("EXPENSE_SERIALNO_QUERY");
        EventCodeReqBean.Data data = new EventCodeReqBean.Data();
        data.setInvoiceSerialNos(invoiceSerialNos != null ? invoiceSerialNos.stream().collect(Collectors.toList()) : Lists.newArrayList());
        data.setCertifacateSerialNos(certifacateSerialNos != null ? certifacateSerialNos.stream().collect(Collectors.toList()) : Lists.newArrayList());
        eventCodeReqBean.setData(data);
        eventCodeReqBean.setTicketParam(ticketParam);
        // Retry count, pause and success threshold are the same as in the tax-number variant.
        int repeat = 3;
        long sleepMilliseconds = 1000;
        String resp;
        EventCodeRespBean eventCodeRespBean;
        for (int i = 1; i <= repeat; i++) {
            resp = null;
            try {
                resp = APIHelper.post(AllInvoiceUrl.eventCodeUrl(), JSON.toJSONString(eventCodeReqBean), new StringBuffer(ResManager.loadKDString("第", "APIHelper_18", "fi-er-business", new Object[0])).append(i).append(ResManager.loadKDString("次获取发票流水号和附件流水号对应的event_code", "APIHelper_19", "fi-er-business", new Object[0])).toString());
            } catch (Exception e) {
                if (i == repeat) {
                    logger.error(e);
                    throw new InvoiceCloudException(ResManager.loadKDString("访问发票云接口异常", "APIHelper_20", "fi-er-business", new Object[0]), e);
                }
                try {
                    Thread.sleep(sleepMilliseconds);
                } catch (InterruptedException e1) {
                    logger.error(e1);
                }
                continue;
            }
            eventCodeRespBean = JSON.parseObject(resp, EventCodeRespBean.class);
            int errcode = 1000;
            if (Integer.parseInt(eventCodeRespBean.getErrcode()) <= errcode) {
                return eventCodeRespBean.getEvent_code();
            } else {
                logger.info(resp);
                throw new InvoiceCloudException(eventCodeRespBean.getDescription());
            }
        }

        return null;
    }


    /***
     * 获取userKey
     * @param userKeyRequestParamParam
     * @return
     */
    public static String getCommonUserKey(CommonUserKeyRequestParam userKeyRequestParamParam) throws InvoiceCloudException {
        String url = AllInvoiceUrl.getCommonUserKey();
        String userKeyResp = post(url, JSON.toJSONString(userKeyRequestParamParam), ResManager.loadKDString("获取userKey", "APIHelper_21", "fi-er-business", new Object[0]));
        logger.info("commonUserKey resp" + userKeyResp);
        CommonUserKeyRespParam respParam = JSON.parseObject(userKeyResp, CommonUserKeyRespParam.class);
        // errcode is trimmed before comparison, so padding around "0000" is tolerated. A reply
        // without errcode cannot pass this check.
        if (StringUtils.equals(respParam.getErrcode().trim(), "0000")) {
            return respParam.getData().getUserKey();
        } else {
            // The failure message carries both the description and the code returned by the
            // service.
            throw new InvoiceCloudException(String.format(ResManager.loadKDString("获取userKey失败, 失败原因:%s", "APIHelper_34", "fi-er-business", new Object[0]), respParam.getDescription() + ", code:" + respParam.getErrcode()));
        }
    }

    /***
     * 影像地址上传至采集接口
     * @param uploadUrl 影像地址
     * @param userKey
     * @return
     */
    public static String uploadImage(String uploadUrl, String userKey) throws InvoiceCloudException {
        String url = AllInvoiceUrl.upload();
        JSONObject param = new JSONObject();
        param.put("uploadUrl", uploadUrl);
        param.put("userKey", userKey);

        String responseStr = post(url, JSON.toJSONString(param), ResManager.loadKDString("将影像地址上传至采集接口。", "APIHelper_35", "fi-er-business", new Object[0]));
        logger.info("uploadImage resp" + responseStr);
        JSONObject respParam = JSON.parseObject(responseStr, JSONObject.class);
        // On success the raw response string is returned, not the parsed object, so callers parse
        // it themselves.
        if (StringUtils.equals(respParam.getString("errcode"), "0000")) {
            return responseStr;
        } else {
            throw new InvoiceCloudException(String.format(ResManager.loadKDString("将影像地址上传至采集接口失败, 失败原因:%s", "APIHelper_36", "fi-er-business", new Object[0]), respParam.getString("description") + ", code:" + respParam.getString("errcode")));
        }
    }

    /***
     * 验证发票
     * @param validateInvoiceReqParam
     * @return
     */
    public static ValidateInvocieRespParam validateInvoice(ValidateInvocieReqParam validateInvoiceReqParam) throws Exception {
        // Delegates to the invoice service instance, passing null as the second argument.
        return InvoiceService.getInstanceService().validateInvoice(validateInvoiceReqParam, null);
    }

    public static JSONObject getTempInoviceFiles(DynamicObject dataEntity, long orgId) {
        // A null bill is logged and returns null, which getTempInoviceAttachments turns into an
        // empty list.
        if (dataEntity == null) {
            logger.info("APIHelper_getInoviceFiles>>> [dataEntity: " + dataEntity);
            return null;
        }
        // This may assign and write a new id onto the bill when it has none, because
        // getBillNoCachedInCloud does so.
        String expenseId = getBillNoCachedInCloud(dataEntity);
        if (StringUtils.isEmpty(expenseId)) {
            logger.info(LOGSTRING + "expenseId 获取失败");
            return null;
        }

        // Without an applier, eid is sent as 0.
        DynamicObject applier = dataEntity.getDynamicObject("applier");
        Long applierId = 0L;
        if (applier != null) {
            applierId = ErCommonUtils.getPk(applier);
        }


        String url = KingdeeInvoiceCloudConfig.getInvoiceAttachmentAPIURL();
        // A missing attachment API address is a configuration error and is raised before any token
        // request.
        if (StringUtils.isEmpty(url)) {
            logger.info(LOGSTRING + "同步发票附件：er_stdconfig 未配置发票云附件api地址");
            throw new KDBizException(ResManager.loadKDString("同步发票附件：er_stdconfig 未配置发票云附件api地址。", "APIHelper_23", "fi-er-business", new Object[0]));
        }
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
        // The org must have a config object with a tax number, otherwise the user is told which
        // org lacks it.
        if (config == null || StringUtils.isEmpty(config.getTaxRegnum())) {
            logger.info(LOGSTRING + "同步发票附件：组织: " + orgId + "未取到企业税号");
            String format = ResManager.loadKDString("同步发票附件：组织: %s未取到企业税号。", "APIHelper_24", "fi-er-business", new Object[0]);
            throw new KDBizException(String.format(format, orgId));
        }
        String accessToken = null;

        // Any token failure, including the business error from getToken, is replaced by one
        // generic message, and the original detail is kept only in the log.
        try {
            accessToken = APIHelper.getToken(orgId);
        } catch (Exception e) {
            logger.info(LOGSTRING + "同步发票附件报错：" + e);
            throw new KDBizException(ResManager.loadKDString("发票云附件同步苍穹单据异常：token获取失败，请联系管理员检查配置和网络或联系发票云服务商。", "APIHelper_25", "fi-er-business", new Object[0]));
        }
        // The token travels as a query parameter. For that reason the logging line below replaces
        // it with *** in the URL.
        url += "?access_token=" + accessToken;
        JSONObject body = new JSONObject();
        body.put("expenseId", expenseId);
        body.put("eid", applierId);
        try {
            logger.info("发票集成,执行同步附件post请求：url: {}, param: {}", StringUtils.replace(url, accessToken, "***"), body.toJSONString());
            JSONObject result = HttpServiceHelper.doPost(url, null, body.toJSONString(), JSONObject.class);
            logger.info(LOGSTRING + result);
            String errorCode = result.getString("errcode");
            // The KDBizException thrown in this branch is caught by the catch below. The caller
            // therefore sees the generic address message, while the specific result appears only
            // in the log.
            if (!StringUtils.equals("0000", errorCode)) {
                logger.info(LOGSTRING + "返回结果异常" + result);
                String format = ResManager.loadKDString("发票云附件同步苍穹单据异常：调用查询附件接口返回结果异常：%s。", "APIHelper_26", "fi-er-business", new Object[0]);
                throw new KDBizException(String.format(format, result));
            } else {
                return result;
            }
        } catch (Exception e) {
            // Network, parsing and result errors all end in the same user message about the
            // attachment environment address.
            logger.error(LOGSTRING + ": " + e);
            throw new KDBizException(ResManager.loadKDString("发票云附件同步苍穹单据异常，请检查获取发票附件信息环境地址是否准确。", "APIHelper_27", "fi-er-business", new Object[0]));
        }
    }

    public static List<InvoiceAttachmentVo> getTempInoviceAttachments(DynamicObject dataEntity, long orgId) {
        // The empty list with capacity 2 is returned when there is no bill, no result or no data
        // array.
        List<InvoiceAttachmentVo> attachments = new ArrayList<>(2);
        JSONObject returnData = getTempInoviceFiles(dataEntity, orgId);
        // getTempInoviceFiles already throws on any code other than "0000", so this check mainly
        // handles its null return.
        if (returnData != null && StringUtils.equals("0000", returnData.getString("errcode"))) {
            JSONArray attachmentJSonArray = returnData.getJSONArray("data");
            if (attachmentJSonArray == null) {
                return attachments;
            }
            // The data array is re-serialized and parsed into typed attachment objects, replacing
            // the empty list.
            attachments = JSON.parseArray(attachmentJSonArray.toJSONString(), InvoiceAttachmentVo.class);
        }
        return attachments;
    }

}
