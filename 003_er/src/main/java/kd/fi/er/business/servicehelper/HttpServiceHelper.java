/*
 * Sends HTTP requests to outside services and hands back their reply as text, as a parsed type or
 * as a downloaded stream. The public methods build the request: a JSON body through jsonPost, a
 * form body from name-value pairs, or a GET with the parameters placed in the address. execute
 * then opens a new client, applies config (the host mapping from the er.http.hosts property, then
 * timeouts) and reads the body as UTF-8. parse turns non-blank text into the requested type. I/O
 * failures become KDBizException. Nothing is shared between calls apart from the logger and the
 * constants.
 */
package kd.fi.er.business.servicehelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 调用外部服务（发票云、商旅服务商等）的 HTTP 工具
 */
public class HttpServiceHelper {

    /**
     * Records failed calls with their address, and the address and reply of each doPost_noVerify
     * call.
     */
    private static final Log logger = LogFactory.getLog(HttpServiceHelper.class);

    /**
     * 默认超时（毫秒）
     */
    private static final int DEFAULT_TIMEOUT = 60000;

    /**
     * httpPostRetry 的重试次数
     */
    private static final int RETRY_TIMES = 3;

    /**
     * Holds only static members; no instance is made.
     */
    private HttpServiceHelper() {
    }

    /**
     * POST JSON 文本，返回响应文本
     */
    public static String PostData(String url, String json) {
        // The same request as doPost(url, null, json): a JSON body, the default timeout and
        // certificate checks on; the result is null when the reply has no body.
        return execute(jsonPost(url, null, json), DEFAULT_TIMEOUT, true);
    }

    /**
     * GET（参数拼到地址上），响应 JSON 转为指定类型
     */
    public static <T> T doGet(String url, Map<String, ?> params, Class<T> type) {
        try {
            // URIBuilder keeps any query already in url and appends each map entry; a null value
            // is sent as an empty parameter rather than dropped.
            URIBuilder builder = new URIBuilder(url);
            if (params != null) {
                params.forEach((k, v) -> builder.addParameter(k, v == null ? "" : String.valueOf(v)));
            }
            // An empty or blank reply parses to null and is returned as it is.
            T reply = parse(execute(new HttpGet(builder.build()), DEFAULT_TIMEOUT, true), type);
            // A JSONObject reply is copied into a Reply whose values plain turns, recursively,
            // into HashMaps and ArrayLists. type.cast then succeeds for any type that a Reply,
            // being a JSONObject, can be cast to.
            if (reply instanceof JSONObject) {
                Reply plain = new Reply();
                ((JSONObject) reply).forEach((k, v) -> plain.put(k, plain(v)));
                return type.cast(plain);
            }
            return reply;
        } catch (URISyntaxException e) {
            // An address that cannot be parsed is reported as a business exception carrying the
            // parser's message.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * A reply read as its callers read it: its values plain (objects HashMaps, arrays ArrayLists), a value taken as
     * JSON (getJSONObject, getJSONArray) converted whole, its objects JSONObjects.
     */
    private static class Reply extends JSONObject {

        @Override
        public JSONObject getJSONObject(String key) {
            // plain stored a HashMap here, so toJSON converts it back, and a caller asking for
            // JSON still gets a JSONObject; any other value takes the normal path.
            return get(key) instanceof Map ? (JSONObject) toJSON(get(key)) : super.getJSONObject(key);
        }

        @Override
        public JSONArray getJSONArray(String key) {
            // The same for lists: an ArrayList stored by plain comes back as a JSONArray.
            return get(key) instanceof List ? (JSONArray) toJSON(get(key)) : super.getJSONArray(key);
        }
    }

    /** A reply's value as its callers read it: objects as HashMaps, arrays as ArrayLists. */
    private static Object plain(Object value) {
        // Recurses through nested maps and lists; any other value, null included, is returned
        // unchanged. For example, {"a":[{"b":1}]} becomes a HashMap whose a is an ArrayList
        // holding a HashMap with b = 1.
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }

    /**
     * 下载地址的内容：key in 为内容流，contentType 为内容类型，size 为长度
     */
    public static Map<String, Object> doGetInputStream(String url) {
        // The client and the response are both closed when the method returns. The body is read
        // into memory first, so the returned stream can still be read after the connection is
        // gone.
        try (CloseableHttpClient client = createClient(true);
             CloseableHttpResponse response = client.execute(config(new HttpGet(url), DEFAULT_TIMEOUT))) {
            HttpEntity entity = response.getEntity();
            // A reply without an entity counts as empty, with size 0.
            byte[] content = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
            Map<String, Object> data = new HashMap<>(3);
            // an error status has no content to hand on: its text is not the file
            data.put("in", response.getStatusLine().getStatusCode() / 100 == 2 ? new ByteArrayInputStream(content) : null);
            // contentType is null when there is no entity or no Content-Type header; size is the
            // byte count even when in is null for a non-2xx status.
            data.put("contentType", entity == null || entity.getContentType() == null ? null : entity.getContentType().getValue());
            data.put("size", (long) content.length);
            return data;
        } catch (IOException e) {
            // Only I/O failures are caught here; the exception's own message is placed into the
            // localized template.
            logger.error("下载失败：" + url, e);
            throw new KDBizException(String.format(ResManager.loadKDString("下载失败：%s", "HttpServiceHelper_0",
                    "fi-er-business"), e.getMessage()));
        }
    }

    /**
     * POST 表单参数，返回响应文本
     */
    public static String doPost(String url, Map<String, ?> params) {
        HttpPost post = new HttpPost(url);
        // toPairs gives no pairs for a null map, so the form body is then empty; the pairs are
        // encoded as UTF-8.
        post.setEntity(new UrlEncodedFormEntity(toPairs(params), StandardCharsets.UTF_8));
        return execute(post, DEFAULT_TIMEOUT, true);
    }

    /**
     * POST JSON 文本（可带请求头），响应 JSON 转为指定类型
     */
    public static <T> T doPost(String url, Map<String, String> headers, String json, Class<T> type) {
        // A JSON body with the given headers; a blank reply parses to null rather than failing.
        return parse(execute(jsonPost(url, headers, json), DEFAULT_TIMEOUT, true), type);
    }

    /**
     * POST JSON 文本，响应 JSON 转为指定类型
     */
    public static <T> T doPost(String url, String json, Class<T> type) {
        return doPost(url, null, json, type);
    }

    /**
     * POST JSON 文本（可带请求头），返回响应文本
     */
    public static String doPost(String url, Map<String, String> headers, String json) {
        return execute(jsonPost(url, headers, json), DEFAULT_TIMEOUT, true);
    }

    /**
     * POST JSON 文本，不校验 HTTPS 证书，返回响应文本
     *
     * @param desc 调用说明，用于日志
     */
    public static String doPost_noVerify(String desc, String url, Map<String, String> headers, String json) {
        // Logs the description and address before sending, and the whole reply text afterwards.
        logger.info(desc + "，请求地址：" + url);
        // With verify false, createClient builds a client that accepts any server certificate and
        // any host name.
        String response = execute(jsonPost(url, headers, json), DEFAULT_TIMEOUT, false);
        logger.info(desc + "，响应：" + response);
        return response;
    }

    /**
     * POST JSON 文本，返回原始的响应文本
     */
    public static String doPost_returnOriginResponse(String url, String json) {
        // The same request and result as PostData.
        return execute(jsonPost(url, null, json), DEFAULT_TIMEOUT, true);
    }

    /**
     * POST 表单参数，响应 JSON 转为 Map
     */
    public static Map<String, Object> httpPost(String url, List<NameValuePair> params) {
        // Delegates to the private overload with the default timeout of 60000 ms.
        return httpPost(url, params, DEFAULT_TIMEOUT);
    }

    /**
     * POST JSON 对象，响应 JSON 转为 JSONObject
     */
    public static JSONObject httpPost(String url, JSONObject json, int timeout) {
        // The timeout is in milliseconds and, through config, applies to connecting, reading and
        // waiting for a pooled connection alike.
        return parse(execute(jsonPost(url, null, json.toJSONString()), timeout, true), JSONObject.class);
    }

    /**
     * POST 表单参数，失败时重试（最多 3 次），响应 JSON 转为 Map
     */
    public static Map<String, Object> httpPostRetry(String url, List<NameValuePair> params, int timeout) {
        // last holds the latest failure and is rethrown once every attempt has failed.
        KDBizException last = null;
        // Up to RETRY_TIMES attempts with no pause between them; the first success returns at
        // once.
        for (int i = 0; i < RETRY_TIMES; i++) {
            try {
                return httpPost(url, params, timeout);
            } catch (KDBizException e) {
                last = e;
                // i + 1 numbers the attempts from 1, so the log reads attempts 1 to 3.
                logger.info(String.format("第%s次请求失败：%s", i + 1, e.getMessage()));
            }
        }
        // Reached only after all three attempts failed, so last is the third exception and is not
        // null.
        throw last;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> httpPost(String url, List<NameValuePair> params, int timeout) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        // The reply is parsed as a Map; a blank reply gives an empty HashMap instead of null, so
        // callers of httpPost and httpPostRetry do not receive null for a blank reply.
        Map<String, Object> result = parse(execute(post, timeout, true), Map.class);
        return result == null ? new HashMap<>() : result;
    }

    private static HttpPost jsonPost(String url, Map<String, String> headers, String json) {
        HttpPost post = new HttpPost(url);
        if (headers != null) {
            // setHeader replaces any earlier value under the same name, so each header is sent
            // once.
            headers.forEach(post::setHeader);
        }
        // A null body is sent as an empty entity; ContentType.APPLICATION_JSON marks the body as
        // JSON in UTF-8.
        post.setEntity(new StringEntity(json == null ? "" : json, ContentType.APPLICATION_JSON));
        return post;
    }

    private static List<NameValuePair> toPairs(Map<String, ?> params) {
        List<NameValuePair> pairs = new java.util.ArrayList<>();
        if (params != null) {
            // A null value becomes a pair with a null value rather than being left out.
            params.forEach((k, v) -> pairs.add(new BasicNameValuePair(k, v == null ? null : String.valueOf(v))));
        }
        return pairs;
    }

    private static <T> T parse(String text, Class<T> type) {
        // Blank text returns null before JSON.parseObject is reached.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(text, type);
    }

    private static HttpRequestBase config(HttpRequestBase request, int timeout) {
        // The host mapping comes first, for every request sent through execute or
        // doGetInputStream.
        request.setURI(mapHost(request.getURI()));
        // The same value serves as the connect, socket and pool-wait timeout.
        request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
                .setConnectionRequestTimeout(timeout).build());
        return request;
    }

    /**
     * The address the setting er.http.hosts ("host=scheme://host:port,...", "*" for every host) maps the request's host
     * to; the request's own address where it names none.
     */
    public static URI mapHost(URI uri) {
        // The property is read on each call, so a change takes effect on the next request. The
        // first entry whose name is * or equals the host, ignoring case, decides the address.
        String hosts = System.getProperty("er.http.hosts");
        // With no property, or a URI without a host, the address stays as it is.
        if (hosts == null || uri.getHost() == null) {
            return uri;
        }
        for (String entry : hosts.split(",")) {
            // A limit of 2 keeps any further = inside the target; an entry without = is skipped.
            String[] pair = entry.split("=", 2);
            if (pair.length == 2 && (pair[0].trim().equals("*") || pair[0].trim().equalsIgnoreCase(uri.getHost()))) {
                // Only the target's scheme and authority (host and port) are used; its own path
                // and query are ignored.
                URI to = URI.create(pair[1].trim());
                // The raw path and query are used, so percent-encoding in the request's address is
                // kept as it was.
                return URI.create(to.getScheme() + "://" + to.getRawAuthority() + uri.getRawPath()
                        + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            }
        }
        return uri;
    }

    private static String execute(HttpRequestBase request, int timeout, boolean verify) {
        // A new client is opened for each call and closed, together with the response, when the
        // method returns.
        try (CloseableHttpClient client = createClient(verify);
             CloseableHttpResponse response = client.execute(config(request, timeout))) {
            HttpEntity entity = response.getEntity();
            // The body is read as UTF-8 whatever the status code, so text sent with an error
            // status is returned like any other reply; a reply without an entity gives null.
            return entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Only IOException is turned into KDBizException here; a runtime exception from the
            // client passes through unchanged.
            logger.error("请求失败：" + request.getURI(), e);
            throw new KDBizException(String.format(ResManager.loadKDString("请求失败：%s", "HttpServiceHelper_1",
                    "fi-er-business"), e.getMessage()));
        }
    }

    private static CloseableHttpClient createClient(boolean verify) {
        // With verify true, the library's default client keeps its usual certificate and host-name
        // checks.
        if (verify) {
            return HttpClients.createDefault();
        }
        try {
            // Builds an SSL context that trusts every certificate chain, paired with a verifier
            // that skips host-name matching.
            SSLConnectionSocketFactory factory = new SSLConnectionSocketFactory(
                    SSLContextBuilder.create().loadTrustMaterial(TrustAllStrategy.INSTANCE).build(),
                    NoopHostnameVerifier.INSTANCE);
            return HttpClients.custom().setSSLSocketFactory(factory).build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // A failure while building the SSL context is reported as a business exception with
            // its message.
            throw new KDBizException(e.getMessage());
        }
    }
}
