/*
 * Builds the full URLs for the invoice cloud API from relative paths kept in ErStdConfig under the
 * keys below. Most builders read a path, pass it to finalUrl to prefix the scheme from httpOrHttps
 * and the configured API domain, and, for token-protected actions, append the access token query
 * from concatToken. The edit-invoice and voucher URLs are concatenated directly instead, so they
 * skip finalUrl's slash handling. Every call rereads the configuration, so a change there shows up
 * in the next URL built.
 */
package kd.fi.er.business.invoicecloud.v2.util;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.ErStdConfig;

public class AllInvoiceUrl {

    private static Log logger = LogFactory.getLog(AllInvoiceUrl.class);

    /**
     * Configuration keys whose values are relative API paths; only KEY_HTTP_OF_PC holds a scheme
     * instead.
     */
    private static final String KEY_QUERY_INVOICE = "invoicecloud.queryInvoice";

    private static final String KEY_DEL_ACTION = "invoicecloud.delAction";

    private static final String KEY_SELECT_INVOICE_ACTION = "invoicecloud.selectInvoiceAction";

    private static final String KEY_TOKEN_ACTION = "invoicecloud.tokenAction";

    private static final String KEY_UPDATE_INVOICE_STATUS = "invoicecloud.updateInvoiceStatus";

    private static final String KEY_USERKEY_ACTION = "invoicecloud.userKeyAction";

    private static final String KEY_VALIDATE = "invoicecloud.validate";

    private static final String KEY_GET_COMMON_USERKEY = "invoicecloud.getCommonUserKey";

    private static final String KEY_GET_EDIT_INVOICE_URL_PC = "invoicecloud.pc_editinvoice";

    private static final String KEY_EVENT_CODE_URL = "invoicecloud.eventCodeUrl";

    private static final String KEY_HTTP_OF_PC = "invoicecloud.httpOfPC";

    private static final String KEY_UP_LOAD = "invoicecloud.uploadImage";
    private static final String KEY_SAVE_VOUCHER = "invoicecloud.saveVoucher";
    private static final String KEY_DELETE_VOUCHER = "invoicecloud.deleteVoucher";

    public static String queryInvoice(String token) {
        String path = ErStdConfig.get(KEY_QUERY_INVOICE);
        return finalUrl(path) + concatToken(token);
    }

    /**
     * Returns the configured path as stored, with no domain, scheme or token.
     */
    public static String getQueryInvoiceRelativeUrl(){
        return ErStdConfig.get(KEY_QUERY_INVOICE);
    }

    public static String delAction(String token) {
        String path = ErStdConfig.get(KEY_DEL_ACTION);
        return finalUrl(path) + concatToken(token);
    }

    public static String selectInvoiceAction(String token) {
        String path = ErStdConfig.get(KEY_SELECT_INVOICE_ACTION);
        return finalUrl(path) + concatToken(token);
    }

    public static String updateInvoiceStatus(String token) {
        String path = ErStdConfig.get(KEY_UPDATE_INVOICE_STATUS);
        return finalUrl(path) + concatToken(token);
    }

    public static String userKeyAction(String token) {
        String path = ErStdConfig.get(KEY_USERKEY_ACTION);
        return finalUrl(path) + concatToken(token);
    }

    public static String validate(String token) {
        String path = ErStdConfig.get(KEY_VALIDATE);
        return finalUrl(path) + concatToken(token);
    }

    /**
     * Unlike the token-taking builders, this one and upload, tokenAction and eventCodeUrl add no
     * access_token query.
     */
    public static String getCommonUserKey() {
        String path = ErStdConfig.get(KEY_GET_COMMON_USERKEY);
        return finalUrl(path);
    }

    public static String upload() {
        String path = ErStdConfig.get(KEY_UP_LOAD);
        return finalUrl(path);
    }

    public static String getEditInvoiceUrlPc() {

        // Uses the iframe protocol setting rather than httpOrHttps, and joins domain and path with
        // no slash handling.
        String domainUrl = ErStdConfig.getInvoiceCloudApiDomain();

        return ErStdConfig.getInvoiceIframeUrlProtocal() + domainUrl
                + ErStdConfig.get(KEY_GET_EDIT_INVOICE_URL_PC);
    }

    public static String tokenAction() {
        String path = ErStdConfig.get(KEY_TOKEN_ACTION);
        return finalUrl(path);
    }

    public static String eventCodeUrl() {
        String path = ErStdConfig.get(KEY_EVENT_CODE_URL);
        return finalUrl(path);
    }

    public static String httpOrHttps() {
        String httpOfPC = ErStdConfig.get(KEY_HTTP_OF_PC);
        if ( !StringUtils.isBlank(httpOfPC) && StringUtils.equals("http://", httpOfPC)) {
            return httpOfPC;
        }
        return "https://";
    }

    /**
     * Both the path and the configured domain must be non-null, since string methods are called on
     * them.
     */
    public static String finalUrl(String path) {
        String ip = ErStdConfig.getInvoiceCloudApiDomain();


        StringBuilder finalUrl = new StringBuilder();

        finalUrl.append(httpOrHttps());


        // strip trailing slashes from the configured domain
        while (ip.endsWith("//")) {
            // Each pass removes one character and the loop stops once the domain no longer ends
            // with "//", so "host///" becomes "host/" and a single trailing slash stays.
            ip = ip.substring(0, ip.length() - 1);
        }

        finalUrl.append(ip);

        // The separator is added unless the path already begins with "/"; for example "host" and
        // "api" give "host/api".
        if (!path.startsWith("/")) {
            finalUrl.append("/");
        }
        finalUrl.append(path);
        logger.info("发票云url：" + finalUrl);
        return finalUrl.toString();
    }

    /**
     * The token is appended as given, so a null token yields "?access_token=null".
     */
    public static String concatToken(String token) {
        return "?access_token=" + token;
    }


    public static String getSaveVoucherUrl(String token) {
        // The fallback path already ends with "?access_token=", so the token is appended straight
        // after it; a configured path must end the same way for the URL to carry the token.
        String relateUrl = org.apache.commons.lang3.StringUtils.defaultIfBlank(ErStdConfig.get(KEY_SAVE_VOUCHER),
                "/m4/bill/expense/additionalInformation/collect?access_token=");
        return httpOrHttps() + ErStdConfig.getInvoiceCloudApiDomain() + relateUrl + token;

    }

    public static String getDeleteVoucherUrl(String token) {
        String relateUrl = org.apache.commons.lang3.StringUtils.defaultIfBlank(ErStdConfig.get(KEY_DELETE_VOUCHER),
                "/m4/bill/expense/voucher/del?access_token=");
        return httpOrHttps() + ErStdConfig.getInvoiceCloudApiDomain() + relateUrl + token;

    }
}
