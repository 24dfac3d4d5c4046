/*
 * Connects expense bills to an invoice cloud service over HTTP: it queries invoice details by
 * serial number (singly with token-expiry retries, or in parallel through a fork-join pool),
 * updates or deletes the invoices bound to a bill, validates an invoice, and notifies the cloud
 * when vouchers are saved or deleted. Every remote call first obtains an access token through a
 * TokenAction keyed by an organisation id when one is given, otherwise by a tax number, then posts
 * JSON to a URL built from that token. Update and delete record each call through AsyncLogUtil
 * and, for asynchronous bill operations, report "0000" to the caller even on failure. No instance
 * state is kept, so calls are independent.
 */
package kd.fi.er.business.invoicecloud.provider.service.std;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.asynclog.AsyncLogUtil;
import kd.fi.er.business.invoicecloud.asynclog.InvoiceCloudOperEnum;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.concurrency.KdForkJoinWorkerThreadFactory;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.QueryInvoiceDetailBO;
import kd.fi.er.business.invoicecloud.kingdee.QueryInvoiceTask;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.kingdee.action.TokenAction;
import kd.fi.er.business.invoicecloud.model.BatchQueryInvoiceRespBO;
import kd.fi.er.business.invoicecloud.provider.param.req.BillOperationInfo;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteInvoiceReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.SaveVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.UpdateInvoiceStatusReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ValidateInvocieReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteInvoiceRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteVoucherResp;
import kd.fi.er.business.invoicecloud.provider.param.resp.SaveVoucherResp;
import kd.fi.er.business.invoicecloud.provider.param.resp.UpdateInvoiceStatusRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.ValidateInvocieRespParam;
import kd.fi.er.business.invoicecloud.provider.param.std.DeleteInvoiceStdReqParam;
import kd.fi.er.business.invoicecloud.provider.param.std.DeleteInvoiceStdRespParam;
import kd.fi.er.business.invoicecloud.provider.param.std.UpdateInvoiceStatusStdReqParam;
import kd.fi.er.business.invoicecloud.provider.param.std.UpdateInvoiceStatusStdResqParam;
import kd.fi.er.business.invoicecloud.provider.service.CommonInvoiceService;
import kd.fi.er.business.invoicecloud.request.bean.ValidateInvoiceReqParam;
import kd.fi.er.business.invoicecloud.request.bean.ValidateInvoiceRespParam;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceDetailRetrunVO;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.utils.Er;
import kd.fi.er.common.utils.ThrowableHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Each public method builds its own token action, request body and result, so one instance can
 * serve concurrent callers; only the logger and the worker thread factory are shared.
 */
public class CommonInvoiceServiceImpl implements CommonInvoiceService {

    private static Log logger = LogFactory.getLog(CommonInvoiceServiceImpl.class);
    /**
     * Shared by every pool that batchQueryInvoiceVosBySerialNos creates, so all its worker threads
     * come from this one factory.
     */
    public static final ForkJoinPool.ForkJoinWorkerThreadFactory kdForkJoinWorkerThreadFactory
            = new KdForkJoinWorkerThreadFactory();

    /**
     * Returns an access token or throws. The errcode is compared by its string form, so only a
     * value printing exactly as "0000" counts as success; a missing errcode, an unparsable
     * response or any other code ends in the generic interaction-failed exception.
     */
    private String getToken(TokenAction tokenAction){
        // When the intranet flag is set, the fixed literal is returned and the token action is
        // never executed.
        if (ErStdConfig.getBoolean("intranet")) {
            return "whatever";
        }
        String raw_response = tokenAction.execute();
        Map<String, Object> response = Er.jsonToObj(raw_response, Map.class);
        if (response != null) {
            Object errcode = response.get("errcode");
            if (errcode != null && errcode.toString().equals("0000")) {
                logger.info("【调用发票云】获取token成功");
                return response.get("access_token").toString();
            }
        }
        throw new KDBizException(ResManager.loadKDString("星瀚费用与发票云交互失败，请联系管理员。", "CommonInvoiceServiceImpl_7", "fi-er-business"));
    }

    /**
     * Queries invoice details for the serial number string in one request, refreshing the token
     * before each of at most five attempts.
     */
    public List<InvoiceVO> queryInvoiceVos(QueryInvoiceDetailBO queryBO) throws InvoiceCloudException {
        String serialNos = queryBO.getSerialNo();
        // A null or empty serial number gives an immutable empty list and makes no remote call; a
        // blank but non-empty string is still sent.
        if (serialNos == null || serialNos.isEmpty()) {
            logger.info("查询发票详细, 传递进来的序列号为空");
            return Collections.emptyList();
        }
        Long orgId = null;
        // The cost company, when present, must be a numeric string, because Long.valueOf throws on
        // anything else; it both selects the token action and is passed to the query.
        if (StringUtils.isNotBlank(queryBO.getCostCompany())) {
            orgId = Long.valueOf(queryBO.getCostCompany());
        }
        //传递参数
        QueryBySerialNoAction queryAction = new QueryBySerialNoAction(serialNos);
        queryAction.setTaxNo(queryBO.getTaxNo());
        queryAction.setCompanyName(queryBO.getCompanyName());
        queryAction.setBxdKey(queryBO.getBxdKey());
        queryAction.setInvoiceOrgId(orgId);

        //获取token
        TokenAction tokenAction = (orgId != null) ? new TokenAction(orgId) : new TokenAction(queryBO.getTaxNo());
        // The token is fetched again on every pass, so an expired token is replaced before the
        // retry. Example: if the first two attempts return "1300" and the third returns "0000",
        // three tokens are requested and the third response's data is returned; five "1300"
        // replies in a row fall out of the loop to the generic exception below.
        for (int i = 0; i < 5; i++) {
            queryAction.setToken(getToken(tokenAction));
            String apiReturnJson = queryAction.execute();
            InvoiceDetailRetrunVO invoiceDetailReturnVO = InvoiceJsonParseUtils.parseInvoiceDetailReturnVO(apiReturnJson);
            String errcode = invoiceDetailReturnVO.getErrcode();
            if (StringUtils.equals(errcode, "0000")) {
                logger.info("调用发票云查询详细信息成功");
                return invoiceDetailReturnVO.getData();
            }
            // 1300: token过期
            if (StringUtils.equals(errcode, "1300")) {
                logger.info("token过期, 重新获取tocken发送请求");
                continue;
            }

            logger.info("查询发票详情返回数据异常:" + apiReturnJson);
            // Any error code other than "0000" or "1300" stops at once without retrying, and the
            // code is turned into a readable message.
            throw new InvoiceCloudException(getQueryInvoiceVosMsg(errcode));
        }
        throw new InvoiceCloudException(ResManager.loadKDString("星瀚费用与发票云交互失败，请联系管理员。", "CommonInvoiceServiceImpl_7", "fi-er-business"));
    }

    /**
     * Maps a cloud error code to a localized message. Example: "0401" gives the
     * configuration-incorrect message, while "9999" gives the unknown-code prefix, then "9999",
     * then the contact-administrator suffix.
     */
    private String getQueryInvoiceVosMsg(String errcode) {
        String msg = null;
        switch (errcode) {
            case "1300":
            case "1301":
                msg = ResManager.loadKDString("星瀚费用与发票云交互失败，请联系管理员。", "CommonInvoiceServiceImpl_7", "fi-er-business");
                break;
            case "0401":
                msg = ResManager.loadKDString("发票云配置信息不正确，请联系管理员。", "CommonInvoiceServiceImpl_8", "fi-er-business");
                break;
            default:
                msg = String.format("%1$s%2$s%3$s"
                        , ResManager.loadKDString("未知的发票云错误码：", "CommonInvoiceServiceImpl_9", "fi-er-business")
                        , errcode
                        , ResManager.loadKDString("，请联系管理员。", "CommonInvoiceServiceImpl_10", "fi-er-business"));

                break;
        }
        return msg;
    }

    @Override
    public List<InvoiceVO> batchQueryInvoiceVosBySerialNos(QueryInvoiceDetailBO queryBO) throws InvoiceCloudException {
        // 查询参数的serialNo中间是逗号分割
        String serialNoStr = queryBO.getSerialNo();
        logger.info("queryInvoiceDetailBySerialNo: " + serialNoStr);
        // Unlike queryInvoiceVos, an empty input here returns a new mutable list.
        if (StringUtils.isBlank(serialNoStr)) {
            return Lists.newArrayList();
        }
        // Only the ends of the whole string are trimmed, so spaces around inner commas stay in the
        // pieces, and String.split drops trailing empty pieces but keeps inner ones. Example: "
        // 001,002, 003 " gives "001", "002" and " 003".
        String[] serialNoArr = serialNoStr.trim().split(",");

        // The caller's request context is copied and handed to the task so that work running on
        // pool threads can carry the same context.
        RequestContext copyRequestContext = RequestContext.copy(RequestContext.get());

        // 提交到线程池查询
        QueryInvoiceTask queryInvoiceTask = new QueryInvoiceTask(queryBO, serialNoArr, 0, serialNoArr.length, copyRequestContext);
        // A new pool is built for each call with four times the processor count as parallelism,
        // e.g. 32 on an 8-core machine, and invoke blocks until the whole task tree has finished.
        ForkJoinPool forkJoinPool = new ForkJoinPool(Runtime.getRuntime().availableProcessors() * 4,
                kdForkJoinWorkerThreadFactory, null, false);

        List<BatchQueryInvoiceRespBO> batchQueryInvoiceRespBOs = forkJoinPool.invoke(queryInvoiceTask);
        // 获取返回结果
        // 如果有查询失败的分支直接抛出异常
        Optional<BatchQueryInvoiceRespBO> anyRespBOWithException = batchQueryInvoiceRespBOs.stream()
                .filter(q -> q.getException() != null)
                .findAny();
        // findAny picks whichever failed branch the stream meets first, so with several failures
        // only one message reaches the caller.
        if (anyRespBOWithException.isPresent()) {
            throw new InvoiceCloudException(anyRespBOWithException.get().getException().getMessage());
        }
        // 合并查询结果
        List<InvoiceVO> invoiceVOs = batchQueryInvoiceRespBOs.stream()
                .flatMap(q -> q.getInvoiceVOs().stream())
                .collect(Collectors.toList());
        logger.info("合并后查询到的发票信息为: " + JSONArray.toJSONString(invoiceVOs));
        return invoiceVOs;
    }

    @Override
    public UpdateInvoiceStatusRespParam updateInvoiceStatus(UpdateInvoiceStatusReqParam request) throws InvoiceCloudException {
        // 请求数据
        UpdateInvoiceStatusStdReqParam stdReqParam = new UpdateInvoiceStatusStdReqParam();
        stdReqParam.setBillNumber(request.getBillNumber());
        stdReqParam.setBxd_key(request.getBillId());
        // The status enum is sent as its numeric value in string form.
        stdReqParam.setInvoiceStatus(String.valueOf(request.getInvoiceStatus().getValue()));
        stdReqParam.setTicketParam(request.getTicketParam());
        stdReqParam.setInvoiceData(request.getInvoiceData());
        stdReqParam.setCoverNumber(request.getCoverNumber());
        stdReqParam.setCoverFileType(request.getCoverFileType());
        stdReqParam.setCoverBase64(request.getCoverBase64());
        stdReqParam.setCreatorId(request.getCreatorId());
        stdReqParam.setCreatorName(request.getCreatorName());
        stdReqParam.setCreatorEmail(request.getCreatorEmail());
        stdReqParam.setCreatorPhone(request.getCreatorPhone());
        stdReqParam.setReimbursingId(request.getReimbursingId());
        stdReqParam.setResource("4");   // 固定值
        // 获取token
        TokenAction tokenAction = (request.getOrgId() != null) ? new TokenAction(request.getOrgId()) : new TokenAction(request.getTaxRegNum());

        // 异步异常处理
        Date reqTime = new Date();
        InvoiceCloudOperEnum invoiceCloudOperEnum = InvoiceCloudOperEnum.update;
        String stdReqParamStr = JSON.toJSONString(stdReqParam);
        BillOperationInfo billOperationInfo = request.getBillOperationInfo();

        UpdateInvoiceStatusRespParam result = new UpdateInvoiceStatusRespParam();
        // Asynchronous mode needs both a non-null operation info and its async flag; in that mode
        // failures are logged but not raised.
        boolean isAsync = billOperationInfo != null && billOperationInfo.isAsync();
        // Set just before the token failure is thrown, so the catch block can log the raw token
        // response instead of a stack trace.
        boolean isTokenFail = false;
        String token_response = "";
        try {
            //获取token
            String token = null;
            token_response = tokenAction.execute();
            Map<String, Object> response = Er.jsonToObj(token_response, Map.class);
            if (response != null) {
                Object errcode = response.get("errcode");
                if (errcode != null && errcode.toString().equals("0000")) {
                    logger.info("【调用发票云】获取token成功");
                    token = response.get("access_token").toString();
                }
            }
            if (token == null) {
                isTokenFail = true;
                throw new KDBizException(ResManager.loadKDString("星瀚费用与发票云交互失败，请联系管理员。", "CommonInvoiceServiceImpl_7", "fi-er-business"));
            }

            //传给发票云的url
            String url = AllInvoiceUrl.updateInvoiceStatus(token);
            String respStr = APIHelper.post(url, stdReqParamStr, ResManager.loadKDString("修改发票状态", "CommonInvoiceServiceImpl_2", "fi-er-business"));
            UpdateInvoiceStatusStdResqParam stdResp = JSON.parseObject(respStr, UpdateInvoiceStatusStdResqParam.class);
            String errcode = stdResp.getErrcode();
            // Success is whatever the result reports for the returned errcode, and it is recorded
            // in the async log together with the raw response before any overwrite.
            result.setErrcode(errcode);
            boolean success = result.isSuccess();
            AsyncLogUtil.writeAsyncLog(billOperationInfo, reqTime, invoiceCloudOperEnum, stdReqParamStr, respStr, success);
            // In async mode a failed call is reported as "0000", so the caller sees success and
            // the real outcome exists only in the async log.
            if (isAsync && !success) {
                result.setErrcode("0000");
            }
            return result;
        } catch (Exception e) {
            // Every exception, including the token failure thrown above, is logged as a failure;
            // it is rethrown only for synchronous calls.
            String errMsg = null;
            if (isTokenFail) {
                errMsg = String.format(ResManager.loadKDString("获取token失败：%1$s", "CommonInvoiceServiceImpl_11", "fi-er-business"), token_response);
            } else {
                errMsg = ThrowableHelper.toString(e);
            }
            AsyncLogUtil.writeAsyncLog(billOperationInfo, reqTime, invoiceCloudOperEnum, stdReqParamStr, errMsg, false);
            if (isAsync) {
                result.setErrcode("0000");
                return result;
            }
            throw e;
        }
    }

    @Override
    public DeleteInvoiceRespParam deleteInvoicesByBillId(DeleteInvoiceReqParam request) throws InvoiceCloudException {
        // 请求数据
        DeleteInvoiceStdReqParam stdReqParam = new DeleteInvoiceStdReqParam();
        // The bill id, not a bill number, is what is sent as the bill number field.
        stdReqParam.setBillNumber(request.getBillId());
        // 获取token
        TokenAction tokenAction = (request.getOrgId() != null) ? new TokenAction(request.getOrgId()) : new TokenAction(request.getTaxRegNum());

        // 异步异常处理
        Date reqTime = new Date();
        InvoiceCloudOperEnum invoiceCloudOperEnum = InvoiceCloudOperEnum.delete;
        String stdReqParamStr = JSON.toJSONString(stdReqParam);
        BillOperationInfo billOperationInfo = request.getBillOperationInfo();

        DeleteInvoiceRespParam result = new DeleteInvoiceRespParam();
        boolean isAsync = billOperationInfo != null && billOperationInfo.isAsync();
        boolean isTokenFail = false;
        String token_response = "";
        try{
            //获取token
            String token = null;
            token_response = tokenAction.execute();
            Map<String, Object> response = Er.jsonToObj(token_response, Map.class);
            if (response != null) {
                Object errcode = response.get("errcode");
                if (errcode != null && errcode.toString().equals("0000")) {
                    logger.info("【调用发票云】获取token成功");
                    token = response.get("access_token").toString();
                }
            }
            if (token == null) {
                isTokenFail = true;
                throw new KDBizException(ResManager.loadKDString("星瀚费用与发票云交互失败，请联系管理员。", "CommonInvoiceServiceImpl_7", "fi-er-business"));
            }

            //传给发票云的url
            String url = AllInvoiceUrl.delAction(token);
            String respStr = APIHelper.post(url, stdReqParamStr, ResManager.loadKDString("删除单据绑定的发票", "CommonInvoiceServiceImpl_3", "fi-er-business"));
            DeleteInvoiceStdRespParam stdResp = JSON.parseObject(respStr, DeleteInvoiceStdRespParam.class);
            String errcode = stdResp.getErrcode();
            result.setErrcode(errcode);
            boolean success = result.isSuccess();
            AsyncLogUtil.writeAsyncLog(billOperationInfo, reqTime, invoiceCloudOperEnum, stdReqParamStr, respStr, success);
            // As with the status update, an async caller gets "0000" even when the cloud reported
            // an error; only the async log keeps the real errcode.
            if (isAsync && !success) {
                result.setErrcode("0000");
            }
            return result;
        } catch (Exception e) {
            String errMsg = null;
            if (isTokenFail) {
                errMsg = String.format(ResManager.loadKDString("获取token失败：%1$s", "CommonInvoiceServiceImpl_11", "fi-er-business"), token_response);
            } else {
                errMsg = ThrowableHelper.toString(e);
            }
            AsyncLogUtil.writeAsyncLog(billOperationInfo, reqTime, invoiceCloudOperEnum, stdReqParamStr, errMsg, false);
            if (isAsync) {
                result.setErrcode("0000");
                return result;
            }
            throw e;
        }
    }

    @Override
    public ValidateInvocieRespParam validateInvocieBySerialNo(ValidateInvocieReqParam request) throws InvoiceCloudException {
        ValidateInvocieRespParam result = new ValidateInvocieRespParam();

        // In dev mode no remote call is made; a passing result carrying serial number "abc" is
        // returned.
        if (ErStdConfig.isDev()) {
            result.setPass(true);
            InvoiceVO invoiceVO = new InvoiceVO();
            invoiceVO.setSerialNo("abc");
            result.setInvoiceVO(invoiceVO);
            return result;
        }

        ValidateInvoiceReqParam validateInvoiceReqParam = new ValidateInvoiceReqParam();
        // The invoice company id takes priority over the tax registration number, both for the
        // configuration and for the token action below.
        InvoiceCloudCfgBO config = request.getInvoiceCompanyId() != null ? KingdeeInvoiceCloudConfig.getConfig(request.getInvoiceCompanyId())
                : KingdeeInvoiceCloudConfig.getConfig(request.getTaxRegNum());
        validateInvoiceReqParam.setClientId(config.getClientId());
        validateInvoiceReqParam.setCheckBuyerName(config.getFirmname());
        validateInvoiceReqParam.setCheckBuyerTaxNo(config.getTaxRegnum());
        validateInvoiceReqParam.setExpenseId(request.getBillId());
        validateInvoiceReqParam.setSerialNo(request.getSerialNo());
        validateInvoiceReqParam.setTicketParam(config.genTicketParam());

        TokenAction tokenAction = (request.getInvoiceCompanyId() != null) ? new TokenAction(request.getInvoiceCompanyId()) : new TokenAction(request.getTaxRegNum());
        String token = getToken(tokenAction);
        //传给发票云的url
        String url = AllInvoiceUrl.validate(token);
        String respStr = APIHelper.post(url, JSON.toJSONString(validateInvoiceReqParam), ResManager.loadKDString("查验发票", "CommonInvoiceServiceImpl_4", "fi-er-business"));
        ValidateInvoiceRespParam validateResult = JSON.parseObject(respStr, ValidateInvoiceRespParam.class);

        // Pass means exactly errcode "0000"; the cloud's description is copied as the message
        // whether or not it passed.
        result.setPass(StringUtils.equals(validateResult.getErrcode(), "0000"));
        result.setMsg(validateResult.getDescription());
        if (result.isPass()) {
            // Only the serial number from the response data is copied into the returned invoice.
            InvoiceVO invoiceVO = new InvoiceVO();
            invoiceVO.setSerialNo(validateResult.getData().getSerialNo());
            result.setInvoiceVO(invoiceVO);
        }
        return result;
    }

    @Override
    public SaveVoucherResp saveVoucher(SaveVoucherRequestParam request) {
        List<String> expenseIdArray = request.getExpenseIdArray();
        // Each id in the request's own list is rewritten in place as entity name, underscore, id,
        // e.g. entity "E" and id "123" give "E_123". This happens before the configuration check,
        // so the caller's list is changed even when null is returned, and calling again with the
        // same request adds the prefix again.
        if (expenseIdArray != null && !expenseIdArray.isEmpty()) {
            for (int i = 0; i < expenseIdArray.size(); i++) {
                expenseIdArray.set(i, request.getEntityName() + "_" + expenseIdArray.get(i));
            }
        }
        String requestStr = JSON.toJSONString(request);
        logger.info("通知发票云保存凭证, 请求参数： {}", requestStr);

        Long invoiceOrgId = request.getInvoiceOrgId();
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
        if (config == null) {
            logger.debug("{}该费用承担公司未启用发票云", invoiceOrgId);
            return null;
        }
        // The token here comes from APIHelper by organisation id, so neither the intranet shortcut
        // nor the tax-number fallback used elsewhere applies.
        String token = APIHelper.getToken(invoiceOrgId);
        //传给发票云的url
        String url = AllInvoiceUrl.getSaveVoucherUrl(token);
        // The cloud's reply is not read, so an empty response object is returned whenever the post
        // returns normally.
        APIHelper.post(url, requestStr, ResManager.loadKDString("凭证保存时通知发票云", "CommonInvoiceServiceImpl_5", "fi-er-business"));

        return new SaveVoucherResp();
    }

    @Override
    public DeleteVoucherResp deleteVoucher(DeleteVoucherRequestParam request) {
        List<String> expenseIdArray = request.getExpenseIdArray();
        if (expenseIdArray != null && !expenseIdArray.isEmpty()) {
            for (int i = 0; i < expenseIdArray.size(); i++) {
                expenseIdArray.set(i, request.getEntityName() + "_" + expenseIdArray.get(i));
            }
        }
        String requestStr = JSON.toJSONString(request);
        logger.info("通知发票云删除凭证, 请求参数： {}", requestStr);
        Long invoiceOrgId = request.getInvoiceOrgId();
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);

        if (config == null) {
            logger.debug("{}-该费用承担公司未启用发票云", invoiceOrgId);
            return null;
        }
        String token = APIHelper.getToken(invoiceOrgId);
        //传给发票云的url
        String url = AllInvoiceUrl.getDeleteVoucherUrl(token);
        APIHelper.post(url, requestStr, ResManager.loadKDString("凭证删除时通知发票云", "CommonInvoiceServiceImpl_6", "fi-er-business"));

        return new DeleteVoucherResp();
    }
}
