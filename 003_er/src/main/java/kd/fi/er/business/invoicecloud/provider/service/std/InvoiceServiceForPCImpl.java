/*
 * Builds the parameters the PC client needs to embed invoice cloud pages in an iframe: selecting
 * invoices for import, viewing a bill's invoices, editing one invoice and the unbind page, plus
 * the text confirmed before the import page closes. Each builder resolves an InvoiceCloudCfgBO, by
 * org or company id when one is given and otherwise by tax registration number. It then fills a
 * page map from getInvoicePCPageCommonParams and, for pages tied to a socket, a second map from
 * getInvoicePCPageSocketParams, rendered as a query string on ws.html under the context path. Both
 * helpers read the current user from RequestContext and MD5-sign over the client id, the secret
 * and a timestamp the caller shares between them. No state is kept between calls except the logger
 * and one SecureRandom.
 */
package kd.fi.er.business.invoicecloud.provider.service.std;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.model.AWSInvoiceData;
import kd.fi.er.business.invoicecloud.provider.param.req.EditInvoiceIframeReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.InvoiceUnbindUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ShowInvoiceUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.UpdateInvoiceStatusReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.IframeParam;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceServiceForPC;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.request.bean.CommonUserKeyRequestParam;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.utils.Er;
import kd.fi.er.common.utils.MD5;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description : PC 端使用的发票接管的 服务实现
 */
public class InvoiceServiceForPCImpl implements InvoiceServiceForPC {

    private static final Log log = LogFactory.getLog(InvoiceServiceForPCImpl.class);

    /**
     * Shared by all calls, and used only for the random query value added to the common page
     * parameters.
     */
    private static final Random rand = new SecureRandom();

    /**
     * Returns the select page URL with its parameters as iframe content, not in the URL, plus a
     * socket URL with actionType selectInvoice. The same timestamp and linkKey go into both maps,
     * so the page and the socket carry matching values.
     */
    @Override
    public IframeParam getImportInvoiceIframeParam(ImportInvoiceIframeUrlReqParam request, IFormView formView) throws InvoiceCloudException {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String linkKey = UUID.randomUUID().toString().replace("-", "");
        // A non-null company id takes priority; only when it is null is the config looked up by
        // tax registration number.
        InvoiceCloudCfgBO config = request.getInvoiceCompanyId() != null ?
                KingdeeInvoiceCloudConfig.getConfig(request.getInvoiceCompanyId()) : KingdeeInvoiceCloudConfig.getConfig(request.getTaxRegNum());

        Map<String, String> urlParams = getInvoicePCPageCommonParams(config, timestamp);
        // Both are fixed at "0" here, whereas the show page passes the bill id as billNumber.
        urlParams.put("billNumber", "0"); // 单据编号
        urlParams.put("serialNo", "0"); // 发票编号
        urlParams.put("ticketParam", config.genTicketParam()); // 增值服务 基于用户在发票云管理云的配置（这里绑定组织、管理员）
        // A null or blank bill id becomes "0".
        urlParams.put("bxd_key", StringUtils.defaultIfBlank(request.getBillId(), "0")); // 对外输出业务单据主键字段
        urlParams.put("linkKey", linkKey); // socket会话id
        // A null or blank mode becomes "0"; any other value is passed through as given.
        String optMode = StringUtils.isBlank(request.getOptMode()) ? "0" : request.getOptMode();
        urlParams.put("optMode", optMode); // 调用打开此页面的时候默认进入的tab页签， 0：扫描识别 1：自由扫描 2：红冲作废 3：自由录入 4:从发票夹中获取
        String gridParam = ErStdConfig.gridParam();
        urlParams.put("gridParam", gridParam); // 移动端支持输入 imei|纬度|经度 标准地址|状态
        // The config's firm name is used only when the lookup was by company id; a lookup by tax
        // number keeps this placeholder.
        String companyName = "no company name";
        if (request.getInvoiceCompanyId() != null) {
            companyName = config.getFirmname();
        }
        urlParams.put("ghf_mc", companyName); // 购货方名称
        urlParams.put("resource", "4");
        String url = KingdeeInvoiceCloudConfig.getInvoiceSelectURL_PC();
        log.info("选择发票的url: " + url);
        // The calling form's page id is sent as pageid in the socket parameters.
        Map<String, String> params = getInvoicePCPageSocketParams(config, timestamp, linkKey, formView.getPageId());
        params.put("actionType", "selectInvoice"); // 必填

        // The socket URL is getCtxPath() plus /ws.html and the joined socket map, e.g.
        // ...invoicecloud/ws.html?timestamp=123&client_id=c&...
        String socketUrl = getCtxPath() + "/ws.html?" + this.transferMapToUrlParam(params);
        log.info("选择发票的socketurl: " + socketUrl);
        IframeParam iframeParam = new IframeParam();
        iframeParam.setUrl(url);
        iframeParam.setSocketUrl(socketUrl);
        // Copied into a Map<String, Object> for setContent. Keys come from a HashMap, so none are
        // duplicated.
        Map<String, Object> temp = urlParams.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue()));
        iframeParam.setContent(temp);
        return iframeParam;
    }


    /**
     * Variant that first gets a user key from the invoice cloud API, then opens the newer select
     * page. Only userKey, linkKey and gridParam go in that page's query string; the signed common
     * parameters go into the user-key request instead.
     */
    private IframeParam getImportInvoiceIframeParamEAS(ImportInvoiceIframeUrlReqParam request, IFormView formView) throws InvoiceCloudException {
        String linkKey = UUID.randomUUID().toString().replace("-", "");
        InvoiceCloudCfgBO config = request.getInvoiceCompanyId() != null ?
                KingdeeInvoiceCloudConfig.getConfig(request.getInvoiceCompanyId()) : KingdeeInvoiceCloudConfig.getConfig(request.getTaxRegNum());

        // 请求userkey的参数
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> userKeyRequestParams = getInvoicePCPageCommonParams(config, timestamp);
        userKeyRequestParams.put("billNumber", "0"); // 单据编号
        String client_id = config.getClientId();
        String client_secret = config.getClientSecret();
        // Replaces the sign made by getInvoicePCPageCommonParams with the shorter form client id +
        // secret + timestamp, e.g. "c", "s" and "123" hash the text "cs123".
        String rawSign = client_id + client_secret + timestamp;
        userKeyRequestParams.put("sign", MD5.md5crypt(rawSign));
        userKeyRequestParams.put("ticketParam", config.genTicketParam()); // 增值服务 基于用户在发票云管理云的配置（这里绑定组织、管理员）
        userKeyRequestParams.put("bxd_key", StringUtils.defaultIfBlank(request.getBillId(), "0")); // 对外输出业务单据主键字段
        String companyName = request.getInvoiceCompanyId() != null ? config.getFirmname() : "No company name";
        userKeyRequestParams.put("ghf_mc", companyName); // 购货方名称
        userKeyRequestParams.put("billType", "");

        CommonUserKeyRequestParam requestParam = new CommonUserKeyRequestParam();
        try {
            // BeanUtils.populate copies map entries onto bean properties with matching names; its
            // reflective exceptions are rethrown as unchecked.
            BeanUtils.populate(requestParam, userKeyRequestParams);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        // Serial numbers are set separately because they are not in the string map.
        requestParam.setInvoiceSerialNos(request.getSerialNo());
        // 获取userkey
        String userKey = APIHelper.getCommonUserKey(requestParam);
        Map<String, String> openPageURLParams = new HashMap<>();
        openPageURLParams.put("userKey", userKey);
        openPageURLParams.put("linkKey", linkKey);
        String gridParam = ErStdConfig.gridParam();
        openPageURLParams.put("gridParam", gridParam);
        // 跳转选择发票页面
        String selectInvoiceUrl = KingdeeInvoiceCloudConfig.getNewInvoiceSelectURL_PC();
        selectInvoiceUrl = selectInvoiceUrl + "?" + this.transferMapToUrlParam(openPageURLParams);
        log.info("选择发票的 url: " + selectInvoiceUrl);

        // 建立socket连接的参数
        Map<String, String> params = getInvoicePCPageSocketParams(config, timestamp, linkKey, formView.getPageId());
        params.put("actionType", "selectInvoice"); // 必填
        String socketUrl = getCtxPath() + "/ws.html?" + this.transferMapToUrlParam(params);
        log.info("选择发票的 socket url: " + socketUrl);

        // No content is set on this result: everything the page needs is in selectInvoiceUrl.
        IframeParam iframeParam = new IframeParam();
        iframeParam.setUrl(selectInvoiceUrl);
        iframeParam.setSocketUrl(socketUrl);
        return iframeParam;
    }

    /**
     * First marks every requested invoice as saved against the bill, then returns the invoice-list
     * URL with the page parameters as content. No socket URL is set on this result.
     */
    @Override
    public IframeParam getShowInvoiceIframeParam(ShowInvoiceUrlReqParam request, IFormView formView) throws InvoiceCloudException {
        // 批量修改发票的状态
        UpdateInvoiceStatusReqParam updateInvocieRequest = new UpdateInvoiceStatusReqParam();
        InvoiceCloudCfgBO config = request.getOrgId() != null ?
                KingdeeInvoiceCloudConfig.getConfig(request.getOrgId()) : KingdeeInvoiceCloudConfig.getConfig(request.getTaxRegNum());
        updateInvocieRequest.setBillId(request.getBillId());
        updateInvocieRequest.setBillNumber(request.getBillNumber());
        updateInvocieRequest.setInvoiceStatus(InvoiceStatusEnum.save); // 标记状态为已保存
        updateInvocieRequest.setSerialNos(request.getSerialNos());
        // One invoice data object per serial number, holding only that number; the list is
        // presized to the request's count.
        List<AWSInvoiceData> awsInvoiceDatas = Lists.newArrayListWithExpectedSize(request.getSerialNos().size());
        for (String serialNo: request.getSerialNos()) {
            AWSInvoiceData awsInvoiceData = new AWSInvoiceData();
            awsInvoiceData.setSerialNo(serialNo);
            awsInvoiceDatas.add(awsInvoiceData);
        }
        updateInvocieRequest.setInvoiceData(awsInvoiceDatas);
        updateInvocieRequest.setTaxRegNum(request.getTaxRegNum());
        updateInvocieRequest.setTicketParam(config.genTicketParam());
        updateInvocieRequest.setOrgId(request.getOrgId());

        // Any failure of the status update is only logged at info level and the page parameters
        // are still built, so the list opens even when the status was not changed.
        try {
            // 更新发票状态
            CommonInvoiceServiceImpl singletonService = InvoiceServiceFactory.getSingletonService(CommonInvoiceServiceImpl.class);
            singletonService.updateInvoiceStatus(updateInvocieRequest);
        } catch (Exception e) {
            log.info(e.getMessage());
            // 这里吞异常
        }


        // The timestamp is taken after the update call, so the sign covers the time the page
        // parameters were built.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> urlParams = getInvoicePCPageCommonParams(config, timestamp);
        // Unlike the import page, no "0" default is applied to the bill id here.
        urlParams.put("billNumber", request.getBillId()); // 单据编号 这里传的是单据id 用于联查单据
        urlParams.put("bxd_key", request.getBillId()); // 对外输出业务单据主键字段
        urlParams.put("ticketParam", config.genTicketParam()); // 增值服务 基于用户在发票云管理云的配置（这里绑定组织、管理员）
        String optMode = StringUtils.isBlank(request.getOptMode()) ? "0" : request.getOptMode();
        urlParams.put("optMode", optMode); // 调用打开此页面的时候默认进入的tab页签， 0：扫描识别 1：自由扫描 2：红冲作废 3：自由录入 4:从发票夹中获取
        String companyName = request.getOrgId() != null ? config.getFirmname() : "No company name";
        urlParams.put("ghf_mc", companyName); // 购货方名称
        // A linkKey goes into the content even though this method builds no socket URL.
        String linkKey = UUID.randomUUID().toString().replace("-", "");
        urlParams.put("linkKey", linkKey); // socket会话id
        String gridParam = ErStdConfig.gridParam();
        urlParams.put("gridParam", gridParam); // 移动端支持输入 imei|纬度|经度 标准地址|状态

        String url = KingdeeInvoiceCloudConfig.getInvoiceListURL_PC();
        log.info("查看发票列表url:" + url);
        IframeParam iframeParam = new IframeParam();
        iframeParam.setUrl(url);
        Map<String, Object> temp = urlParams.entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
        iframeParam.setContent(temp);
        return iframeParam;
    }

    private IframeParam getShowInvoiceIframeParamEAS(ShowInvoiceUrlReqParam request, IFormView formView) {
        return null;
    }

    /**
     * Resolves the config from the logged-in org, not from the request, fetches an auth code from
     * the unbind auth endpoint and returns the unbind page URL with that code appended. Every
     * failure path returns an IframeParam with no URL. Only the missing-config and missing-code
     * paths also show the user an error.
     */
    @Override
    public IframeParam getInvocieUnbindUrl(InvoiceUnbindUrlReqParam request, IFormView formView) throws InvoiceCloudException {
        IframeParam iframeParam = new IframeParam();

        String invoiceUnbindSrc = "";
        // 获取eid和 当前登录组织
        RequestContext reqCon = RequestContext.get();
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(Long.valueOf(reqCon.getOrgId()));
        if (config == null) {
            formView.showErrorNotification(ResManager.loadKDString("当前登录组织未启用发票云配置，请启用或者切换至已启用发票云配置的组织。", "InvoiceServiceForPCImpl_0", "fi-er-business"));
            return iframeParam;
        }
        String clientId = config.getClientId();
        String clientSecret = config.getClientSecret();
        Long timestamp = System.currentTimeMillis();
        // The id and secret are trimmed before signing, and the same trimmed id is sent as
        // client_id, so both use identical text, e.g. " c " and "s" with 123 sign "cs123".
        String sign = MD5.md5crypt((clientId.trim() + clientSecret.trim() + timestamp));
        // 用户相关信息，手机号、邮箱
        Long userID = Long.valueOf(reqCon.getUserId());
        // Reads the current user's phone and email; null fields become empty strings, so the
        // posted map holds "" rather than null.
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "id, email, phone", new QFilter[]{new QFilter("id", "=", userID)});
        String userPhone = user.getString("phone");
        userPhone = userPhone == null ? "" : userPhone;
        String userEmail = user.getString("email");
        userEmail = userEmail == null ? "" : userEmail;

        Map<String, Object> params = Maps.newHashMap();
        params.put("client_id", clientId.trim());
        params.put("sign", sign);
        params.put("timestamp", timestamp);
        // The user id is sent under the key eid, the same key the page and socket helpers use.
        params.put("eid", userID);
        params.put("phone", userPhone);
        params.put("email", userEmail);
        log.info("client_id : " + clientId + ", timestamp : " + timestamp);
        log.info("eid : " + userID + ", phone : " + userPhone + ", email : " + userEmail);

        Map<String, String> returnMap = null;
        String gainCodeUrl = ErStdConfig.getInvoiceUnbindAuthCode();
        try {

            // Posts the params and parses the JSON reply into a map. An exception from the post or
            // the parse is logged and returns the empty IframeParam without notifying the user.
            returnMap = Er.jsonToObj(HttpServiceHelper.doPost(gainCodeUrl, params), Map.class);
        } catch (Exception e) {
            // 打印报错
            log.info("invoiceCloud intel error , info : " + e.getMessage());
            return iframeParam;
        }
        String authCode = returnMap.get("auth_code");
        // A reply without auth_code shows a notification and returns the IframeParam with no URL.
        if (authCode == null) {
            // 打印报错
            log.info(String.format("authCode is null , info : %s ", authCode));
            formView.showErrorNotification(ResManager.loadKDString("获取发票云请求数据失败，请检查发票云配置或联系管理员。", "InvoiceServiceForPCImpl_1", "fi-er-business"));
            return iframeParam;
        }

        String src = ErStdConfig.getInvoiceUnbind();
        // The code is trimmed and appended with no separator, e.g. base X plus " abc " gives Xabc.
        invoiceUnbindSrc = src + authCode.trim();
        log.info("invoiceUnbindSrc : " + invoiceUnbindSrc);

        iframeParam.setUrl(invoiceUnbindSrc);
        return iframeParam;
    }

    /**
     * 修改发票
     */
    @Override
    public IframeParam getEditInvoiceIframeParam(EditInvoiceIframeReqParam request, IFormView formView) throws InvoiceCloudException {
        // Puts the page parameters in the URL query string rather than in content, and opens a
        // socket with actionType editInvoice. As on the import page, both maps share one timestamp
        // and one linkKey.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String linkKey = UUID.randomUUID().toString().replace("-", "");
        InvoiceCloudCfgBO config = request.getOrgId() != null ?
                KingdeeInvoiceCloudConfig.getConfig(request.getOrgId()) : KingdeeInvoiceCloudConfig.getConfig(request.getTaxRegNum());

        Map<String, String> urlParams = getInvoicePCPageCommonParams(config, timestamp);
        urlParams.put("billNumber", "0"); // 单据编号
        urlParams.put("ticketParam", config.genTicketParam()); // 增值服务 基于用户在发票云管理云的配置（这里绑定组织、管理员）
        urlParams.put("indexType", "kingdeecq000"); // 索引类别，用于OCR 定制化使用
        urlParams.put("gridParam", ErStdConfig.gridParam()); // 移动端支持输入 imei|纬度|经度 标准地址|状态
        // The serial number of the invoice to edit comes straight from the request, with no
        // default.
        urlParams.put("serialNo", request.getSerialNo()); // 由入参决定
        urlParams.put("linkKey", linkKey); // socket会话id
        String editInvoiceUrlPc = AllInvoiceUrl.getEditInvoiceUrlPc();
        String url = editInvoiceUrlPc + "?" + this.transferMapToUrlParam(urlParams);
        log.info("修改发票的url:" + url);
        Map<String, String> params = getInvoicePCPageSocketParams(config, timestamp, linkKey, formView.getPageId());
        params.put("actionType", "editInvoice"); // 必填

        String socketUrl = getCtxPath() + "/ws.html?" + this.transferMapToUrlParam(params);
        log.info("修改发票的socketurl: " + socketUrl);
        IframeParam iframeParam = new IframeParam();
        iframeParam.setUrl(url);
        iframeParam.setSocketUrl(socketUrl);
        return iframeParam;
    }

    /**
     * 用于建立socket连接的参数
     */
    private Map<String, String> getInvoicePCPageSocketParams(InvoiceCloudCfgBO config, String timestamp,
                                                             String linkKey, String pageId) {
        // Socket parameters sign only client id + secret + timestamp, while the page parameters
        // also sign the tax number and user id. Both use the timestamp passed in by the caller.
        RequestContext requestContext = RequestContext.get();
        String userId = requestContext.getUserId(); // 金蝶云的用户唯一标识

        String taxRegNum = config.getTaxRegnum(); // 公司纳税人识别号

        String client_id = config.getClientId();
        String client_secret = config.getClientSecret();
        Map<String, String> urlParams = new HashMap<>();
        // String.valueOf returns the string unchanged; only a null timestamp would turn into the
        // text "null".
        urlParams.put("timestamp", String.valueOf(timestamp));
        urlParams.put("client_id", client_id);
        urlParams.put("tin", taxRegNum);
        String rawSign = client_id + client_secret + timestamp;
        urlParams.put("sign", MD5.md5crypt(rawSign));
        urlParams.put("eid", userId);
        urlParams.put("pageid", pageId); // 页面id
        urlParams.put("clientType", "pc"); // 客户端类型 weixin，dd，pc
        urlParams.put("linkKey", linkKey); // 用于生成socket的URL，websocket的唯一标识
        // env is "prod" when ErStdConfig.isProduct() is true, otherwise "test".
        urlParams.put("env", ErStdConfig.isProduct() ? "prod" : "test");
        return urlParams;
    }

    /**
     * 发票云生成的通用获取 userkey的参数
     */
    private Map<String, String> getInvoicePCPageCommonParams(InvoiceCloudCfgBO config, String timestamp) {
        RequestContext requestContext = RequestContext.get();
        String userId = requestContext.getUserId(); // 金蝶云的用户唯一标识

        String taxRegNum = config.getTaxRegnum(); // 公司纳税人识别号

        String client_id = config.getClientId();
        String client_secret = config.getClientSecret();
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("timestamp", timestamp);
        urlParams.put("client_id", client_id);
        urlParams.put("tin", taxRegNum);
        // Example: id "c", secret "s", tax number "T", user "9" and timestamp "123" sign the text
        // "csT9123".
        String rawSign = client_id + client_secret + taxRegNum + userId + timestamp;
        urlParams.put("sign", MD5.md5crypt(rawSign));
        urlParams.put("eid", userId);
        // nextInt(Integer.MAX_VALUE) yields a value from 0 to 2147483646, drawn fresh on each
        // call.
        urlParams.put("random", String.valueOf(rand.nextInt(Integer.MAX_VALUE)));
        return urlParams;
    }

    private String getCtxPath() {
        // "invoicecloud" is appended with no separator, so a context path ending in "/" gives
        // ".../invoicecloud".
        return RequestContext.get().getClientFullContextPath() + "invoicecloud";
    }


    /**
     * Joins entries as key=value separated by &, with values written as they stand and pairs in
     * the map's iteration order, e.g. {a=1, b=2} gives a=1&b=2 or b=2&a=1. A null or empty map
     * gives "", leaving the caller's URL ending in "?".
     */
    private String transferMapToUrlParam(Map<String, String> map) {
        StringBuilder urlParam = new StringBuilder();

        if (map == null || map.isEmpty()) {
            return "";
        }
        String urlParam2 = map.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));
        urlParam.append(urlParam2);
        return urlParam.toString();
    }

    @Override
    public String getShowMessageBeforeCloseImportInvoicePage() {
        // Confirmation text for closing the import page, loaded through ResManager under its
        // resource key.
        return ResManager.loadKDString("关闭窗口后，再打开需重新扫描，是否关闭？", "InvoiceServiceForPCImpl_2", "fi-er-business");
    }
}
