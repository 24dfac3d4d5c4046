/*
 * Builds the invoice cloud page URLs for selecting, editing and viewing invoices. Each public
 * builder starts from getInvoicePageCommonParams, which signs the request for the current user,
 * and then adds page-specific keys. It joins all entries as key=value with "&" through
 * getParamValue and appends the result after "?" to a base URL from configuration. Because the
 * parameters sit in a HashMap, their order in the query string is not fixed. Every built URL is
 * logged at info level.
 */
package kd.fi.er.formplugin.invoicecloud.usecase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.utils.MD5;

import org.apache.commons.lang3.StringUtils;

/**
 * 拼接三种链接。
 * 选择发票页面。
 * 修改发票页面。
 * 查看发票页面。
 */
@Deprecated
public class InvoiceCloudURLBuilder {
    /**
     * Shared logger for built URLs and encoding errors.
     */
    private static Log logger = LogFactory.getLog(InvoiceCloudURLBuilder.class);

    /**
     * 获取"选择发票"页面URL
     */
    public static String getSelectInvoiceURL(boolean onPC, String taxRegNum, String timestamp, String random,
                                             String bxdKey, String linkKey) {
        Map<String, String> urlParams = getInvoicePageCommonParams(taxRegNum, timestamp, random);
        urlParams.put("billNumber", "0");
        urlParams.put("serialNo", "0");
        urlParams.put("ticketParam", KingdeeInvoiceCloudConfig.getTicketParam(taxRegNum));
        urlParams.put("indexType", "kingdeecq000");
        // A blank bxdKey becomes "0"; for example, null or " " both give bxd_key=0.
        urlParams.put("bxd_key", StringUtils.defaultIfBlank(bxdKey, "0"));
        urlParams.put("linkKey", linkKey);

        String gridParam = ErStdConfig.gridParam();
        urlParams.put("gridParam", gridParam);

        String urlParamStr = urlParams.entrySet().stream().map(x -> getParamValue(x)).collect(
                Collectors.joining("&"));

        // onPC picks the PC or mobile select page; the query string is the same for both.
        String trdURL = onPC ? KingdeeInvoiceCloudConfig.getInvoiceSelectURL_PC()
                : KingdeeInvoiceCloudConfig.getInvoiceSelectURL_mobile();

        String url = trdURL + "?" + urlParamStr;

        logger.info(String.format(getLogFormatter(), "选择发票", url));
        return url;
    }


    /**
     * 获取"修改发票"页面URL，pc端
     */
    public static String getEditInvoiceUrlPc(String serialNo,String taxRegNum,String timestamp, String random,
                    String linkKey ) {


        Map<String, String> urlParams = getInvoicePageCommonParams(taxRegNum, timestamp, random);
        urlParams.put("billNumber", "0");
        urlParams.put("serialNo", "0");
        urlParams.put("ticketParam", KingdeeInvoiceCloudConfig.getTicketParam(taxRegNum));
        urlParams.put("indexType", "kingdeecq000");
        String gridParam = ErStdConfig.gridParam();
        urlParams.put("gridParam", gridParam);

        // Overwrites the "0" put above, since a map keeps one value per key, so the URL carries
        // the caller's serialNo.
        urlParams.put("serialNo", serialNo);
        urlParams.put("linkKey", linkKey);


        String urlParamStr = urlParams.entrySet().stream().map(x -> getParamValue(x)).collect(
                Collectors.joining("&"));

        String editInvoiceUrlPc = AllInvoiceUrl.getEditInvoiceUrlPc();
        String url = editInvoiceUrlPc + "?" + urlParamStr;

        logger.info(String.format(getLogFormatter(), "修改发票", url));
        return url;
    }


    /**
     * 获取"查看发票"页面URL（按发票序列号）
     */
    public static String getViewInvoiceURL(boolean onPC, String taxRegNum, String timestamp, String random,
                                           String serialNo) {
        Map<String, String> urlParams = getInvoicePageCommonParams(taxRegNum, timestamp, random);
        urlParams.put("serialNo", serialNo);
        // Mobile view pages also get billNumber 0 and indexType; the PC URL carries only the
        // common keys and serialNo.
        if (!onPC) {
            urlParams.put("billNumber", "0");
            urlParams.put("indexType", "kingdeecq000");
        }

        String urlParamStr = urlParams.entrySet().stream().map(x -> getParamValue(x)).collect(
                Collectors.joining("&"));

        String trdURL = onPC ? KingdeeInvoiceCloudConfig.getInvoiceURL_PC()
                : KingdeeInvoiceCloudConfig.getInvoiceURL_mobile();

        String url = trdURL + "?" + urlParamStr;

        logger.info(String.format(getLogFormatter(), "按发票序列号查看发票", url));
        return url;
    }


    /**
     * 获取"查看发票"页面URL（按单据）
     */
    public static String getViewInvoiceListURL(boolean onPC, String taxRegNum, String timestamp, String random,
                                               String billNumber) {
        Map<String, String> urlParams = getInvoicePageCommonParams(taxRegNum, timestamp, random);
        urlParams.put("billNumber", billNumber);
        // Mirror of the serial-number view: mobile adds serialNo 0 and indexType alongside
        // billNumber.
        if (!onPC) {
            urlParams.put("serialNo", "0");
            urlParams.put("indexType", "kingdeecq000");
        }

        String urlParamStr = urlParams.entrySet().stream().map(x -> getParamValue(x)).collect(
                Collectors.joining("&"));

        String trdURL = onPC ? KingdeeInvoiceCloudConfig.getInvoiceListURL_PC()
                : KingdeeInvoiceCloudConfig.getInvoiceListURL_mobile();

        String url = trdURL + "?" + urlParamStr;

        logger.info(String.format(getLogFormatter(), "按单据查看发票", url));
        return url;
    }

    /**
     * 请注意参数的迭代，这里是公共参数，其他功能也通用。
     */
    @Deprecated
    public static Map<String,String> getInvoicePageCommonParams(String taxRegNum, String timestamp, String random){
        // The user id from the current request context is used both inside the signature and as
        // eid, so the signature is tied to the logged-in user.
        RequestContext requestContext = RequestContext.get();
        String userId = requestContext.getUserId();
        String client_id = KingdeeInvoiceCloudConfig.getClientId(taxRegNum);
        String client_secret = KingdeeInvoiceCloudConfig.getClientSecret(taxRegNum);
        Map<String,String> urlParams = new HashMap<>();
        urlParams.put("timestamp", timestamp);
        urlParams.put("client_id", client_id);
        urlParams.put("tin", taxRegNum);

        // 签名：client_id + client_secret + 税号 + 用户ID + 时间戳 取MD5
        String rawSign = client_id + client_secret + taxRegNum + userId + timestamp;
        // The timestamp passed in appears both in the hash input and, unencoded, in the query
        // string.
        urlParams.put("sign", MD5.md5crypt(rawSign));
        urlParams.put("eid", userId);
        urlParams.put("random", random);
        return urlParams;
    }


    /**
     * serialNo, billNumber, timestamp and random are written raw, and all other values are
     * URL-encoded; for example, tin "a&b" becomes tin=a%26b.
     */
    private static String getParamValue(Map.Entry<String, String> v) {
        if (v.getKey().equals("serialNo") || v.getKey().equals("billNumber") || v.getKey().equals("timestamp")
                || v.getKey().equals("random")) {
            return v.getKey() + "=" + v.getValue();
        } else {
            return v.getKey() + "=" + encode(v.getValue());
        }
    }

    private static String encode(String value) {
        // Blank values, null included, are returned as they are without encoding.
        if (StringUtils.isBlank(value))
            return value;
        String result = "";
        try {
            // If UTF-8 were rejected, the error would be logged and an empty string returned.
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error(value + "编码错误,错误原因{}", e);
        }
        return result;
    }

    private static String getLogFormatter() {
        // Positional placeholders: %1$s receives the action label and %2$s the URL.
        return ResManager.loadKDString("生成发票云URL - ACTION: %1$s, URL: %2$s", "InvoiceCloudURLBuilder_1",
                "fi-er-formplugin", new Object[0]);
    }

}
