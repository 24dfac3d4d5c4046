/*
 * Builds what mobile clients need to open invoice cloud pages: H5 import, import from the invoice
 * package, H5 views of the chosen or all invoices on a bill, and a WeChat mini program view. Each
 * public method first resolves the invoice cloud configuration through getConfig, which throws
 * when none exists. The import methods then fetch a user key through APIHelper and the H5 view
 * methods fetch an event code, while the mini program view reads only configuration. Every result
 * is a new IframeParam: import pages get their data through content, and H5 view pages get it on
 * the url with the GET flag set. Calls share no state besides the logger.
 */
package kd.fi.er.business.invoicecloud.provider.service.std;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ImportInvoiceIframReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ShowAllInvoiceIframParam;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ShowInvoiceIframReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceFromInvoicePackageParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.IframeParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.WeChatMiniProgramShowInvoiceIframeReqParam;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceServiceForMob;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description : 移动端使用的发票接管的 服务实现（标准发票云）
 */
public class InvoiceServiceForMobImpl implements InvoiceServiceForMob {

    private static final Log log = LogFactory.getLog(InvoiceServiceForMobImpl.class);

    /**
     * 移动端H5导入发票：先向发票云取当前用户的userKey，再打开H5导入页面
     */
    @Override
    public IframeParam getImportInvoiceIframParam(H5ImportInvoiceIframReqParam param, IFormView iFormView) throws InvoiceCloudException {
        InvoiceCloudCfgBO config = getConfig(param.getCompanyId(), param.getTaxRegNum());
        // A blank or null bill id becomes "0"; for example, billId null or "  " sends bxd_key "0".
        // The same value goes both to the user key request and into content.
        String bxdKey = StringUtils.defaultIfBlank(param.getBillId(), "0");
        String userKey = APIHelper.getUserKey(config.getInvoiceOrgId(), RequestContext.get().getUserId(), bxdKey);
        Map<String, Object> content = new HashMap<>();
        content.put("userKey", userKey);
        content.put("bxd_key", bxdKey); // 对外输出业务单据主键字段
        // A fresh random UUID on each call with its dashes removed, so the 36-character form
        // becomes 32 hex characters.
        content.put("linkKey", UUID.randomUUID().toString().replace("-", "")); // 会话id
        content.put("gridParam", ErStdConfig.gridParam()); // 移动端支持输入 imei|纬度|经度 标准地址|状态
        String url = ErStdConfig.getImportInvoiceUrlInMobH5();
        log.info("移动端导入发票的url: " + url);
        IframeParam iframeParam = new IframeParam();
        // No socket url or GET flag is set, so the page receives its data only through content.
        iframeParam.setUrl(url);
        iframeParam.setContent(content);
        return iframeParam;
    }

    /**
     * 移动端从发票包导入发票
     */
    @Override
    public IframeParam getImportInvoiceFromInvoicePackageIframeParam(ImportInvoiceFromInvoicePackageParam request, IFormView formView) throws InvoiceCloudException {
        InvoiceCloudCfgBO config = getConfig(request.getOrgInvoiceId(), null);
        // Always asks with the bill key "0", and unlike the bill import it puts no bxd_key or
        // linkKey in content.
        String userKey = APIHelper.getUserKey(config.getInvoiceOrgId(), RequestContext.get().getUserId(), "0");
        Map<String, Object> content = new HashMap<>();
        content.put("userKey", userKey);
        content.put("gridParam", ErStdConfig.gridParam());
        String url = ErStdConfig.getImportInvoiceFromInvoicePackage();
        log.info("移动端发票包导入发票的url: " + url);
        IframeParam iframeParam = new IframeParam();
        iframeParam.setUrl(url);
        iframeParam.setContent(content);
        return iframeParam;
    }

    /**
     * H5查看所选发票：按发票流水号向发票云取event_code，再拼接到H5发票列表页面
     */
    @Override
    public IframeParam getH5ShowInvoiceIframParam(H5ShowInvoiceIframReqParam param, IFormView iFormView) throws InvoiceCloudException {
        InvoiceCloudCfgBO config = getConfig(param.getOrgId(), param.getTaxRegNum());
        // The attachment list is the immutable empty list, so only invoice serial numbers are sent
        // for the event code.
        String eventCode = APIHelper.getEventCode(config.getInvoiceOrgId(), param.getSerialNos(), Collections.emptyList());
        // The event code is appended after "?" without encoding, so the configured base must carry
        // no query string; for example, base B and code abc give B?event_code=abc.
        String url = ErStdConfig.getShowInvoiceListInMobH5Url() + "?event_code=" + eventCode;
        log.info("移动端H5查看发票的url: " + url);
        IframeParam iframeParam = new IframeParam();
        iframeParam.setUrl(url);
        iframeParam.setGetMethod(true);
        return iframeParam;
    }

    /**
     * H5查看单据的全部发票（含附件）
     */
    @Override
    public IframeParam getH5ShowAllInvoiceIframParam(H5ShowAllInvoiceIframParam param, IFormView iFormView) throws InvoiceCloudException {
        InvoiceCloudCfgBO config = getConfig(param.getOrgId(), param.getTaxRegNum());
        // Differs from the single-view method only in the configured base url and the log text.
        String eventCode = APIHelper.getEventCode(config.getInvoiceOrgId(), param.getSerialNos(), Collections.emptyList());
        String url = ErStdConfig.getShowAllInvoiceListInMobH4Url() + "?event_code=" + eventCode;
        log.info("移动端H5查看全部发票的url: " + url);
        IframeParam iframeParam = new IframeParam();
        iframeParam.setUrl(url);
        iframeParam.setGetMethod(true);
        return iframeParam;
    }

    /**
     * 微信小程序查看单据的发票：返回小程序路径及调起小程序的参数
     */
    @Override
    public IframeParam getWeChatMiniProgramShowInvoiceIframeParam(WeChatMiniProgramShowInvoiceIframeReqParam param, IFormView iFormView) throws InvoiceCloudException {
        InvoiceCloudCfgBO config = getConfig(param.getOrgId(), param.getTaxRegNum());
        // 配置的小程序路径已带查询参数，这里追加单据在发票云的主键及 client_id
        String path = String.format("%s&billNumber=%s&client_id=%s", ErStdConfig.get("invoicecloud.miniProg.path_of_viewlst"),
                param.getBillId(), config.getClientId());
        Map<String, Object> content = new HashMap<>();
        content.put("invoketype", "invokeMiniProgram");
        content.put("userName", ErStdConfig.get("invoicecloud.miniProg.userName"));
        content.put("miniprogramType", ErStdConfig.get("invoicecloud.miniProg.miniprogramType"));
        content.put("openType", "viewInvoice");
        content.put("path", path);
        log.info("微信小程序查看发票的path: " + path);
        IframeParam iframeParam = new IframeParam();
        // The same path is returned both as the url and inside content under path.
        iframeParam.setUrl(path);
        iframeParam.setContent(content);
        return iframeParam;
    }

    /**
     * 组织id优先，没有组织时按纳税人识别号取发票云配置
     */
    private InvoiceCloudCfgBO getConfig(Long orgId, String taxRegNum) throws InvoiceCloudException {
        // orgId wins whenever it is not null, even when a tax number is given; for example, orgId
        // 100 looks up by 100 and the tax number is ignored.
        InvoiceCloudCfgBO config = orgId != null ? KingdeeInvoiceCloudConfig.getConfig(orgId) : KingdeeInvoiceCloudConfig.getConfig(taxRegNum);
        // Every public method calls this first, so a missing configuration fails with a localised
        // InvoiceCloudException before any user key or event code is requested.
        if (config == null) {
            throw new InvoiceCloudException(ResManager.loadKDString("当前组织未启用发票云配置，请启用或者切换至已启用发票云配置的组织。", "InvoiceServiceForMobImpl_0", "fi-er-business"));
        }
        return config;
    }
}
