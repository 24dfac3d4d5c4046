/*
 * Tells the caller how to open an invoice cloud page: a url, a socket url, a content map and a
 * flag for parameters carried on the url.
 */
package kd.fi.er.business.invoicecloud.provider.param.resp;

import java.util.Map;

/**
 * 打开发票云页面的参数：页面地址、通过 postMessage 传给页面的内容、页面回传用的 socket 地址
 */
public class IframeParam {

    /**
     * 发票云页面地址
     */
    private String url;

    /**
     * 页面回传数据的 socket 地址
     */
    private String socketUrl;

    /**
     * 传给页面的参数
     */
    private Map<String, Object> content;

    /**
     * 页面是否用 GET 方式打开（参数拼在地址上）
     */
    private boolean getMethod;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }

    public boolean isGetMethod() {
        return getMethod;
    }

    /**
     * Defaults to false; in the mobile service only the two H5 view methods set it true, and those
     * set no content.
     */
    public void setGetMethod(boolean getMethod) {
        this.getMethod = getMethod;
    }
}
