package kd.fi.er.business.externalsystem;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 外部页面的 URL 参数编码：参数值按 UTF-8 做 URL 安全的 Base64 编码（base64url，'-'、'_' 代替 '+'、'/'），
 * 可直接放进查询串
 */
public class Base64UrlParameters {

    /**
     * 编码一个参数值
     */
    public String encodeUrl(String value) {
        // Output keeps '=' padding, e.g. "a" becomes "YQ=="; a null value throws at getBytes.
        return Base64.getUrlEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
