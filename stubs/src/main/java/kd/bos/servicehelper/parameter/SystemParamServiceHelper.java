// Stand-in for the platform's SystemParamServiceHelper: the applications' parameters.
package kd.bos.servicehelper.parameter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.param.AppParam;

/**
 * Parameters are kept per key (app, view type, org, account book) in this process. A parameter
 * never saved reads back as its application's default (shipped with the project), else null.
 */
public class SystemParamServiceHelper {

    private static final Map<AppParam, Map<String, Object>> PARAMS = new ConcurrentHashMap<>();

    public static Object loadAppParameterFromCache(AppParam appParam, String paramName) {
        Map<String, Object> values = PARAMS.get(appParam);
        return values != null && values.containsKey(paramName) ? values.get(paramName)
                : defaults(appParam.getAppId()).get(paramName);
    }

    /** The application's parameter defaults: its part of the shipped file /metadata/parameters.json ({"APPID": {name: value}}). */
    private static Map<String, Object> defaults(String appId) {
        try (InputStream in = SystemParamServiceHelper.class.getResourceAsStream("/metadata/parameters.json")) {
            JSONObject all = in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return all == null || all.getJSONObject(appId) == null ? Collections.emptyMap() : all.getJSONObject(appId);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> values = PARAMS.get(appParam);
        return values == null ? Collections.emptyMap() : Collections.unmodifiableMap(values);
    }

    public static void saveAppParameter(AppParam appParam, Map<String, Object> values) {
        PARAMS.computeIfAbsent(appParam, k -> Collections.synchronizedMap(new HashMap<>())).putAll(values);
    }

    /** Forgets every saved parameter (the launcher's fresh start). */
    public static void clear() {
        PARAMS.clear();
    }
}
