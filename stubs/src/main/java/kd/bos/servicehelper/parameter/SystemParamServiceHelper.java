// Stand-in for the platform's SystemParamServiceHelper: the applications' parameters.
package kd.bos.servicehelper.parameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;

/**
 * Parameters are kept per key (app, view type, org, account book) in this process. A parameter
 * never saved reads back as null, as an unset parameter does.
 */
public class SystemParamServiceHelper {

    private static final Map<AppParam, Map<String, Object>> PARAMS = new ConcurrentHashMap<>();

    public static Object loadAppParameterFromCache(AppParam appParam, String paramName) {
        Map<String, Object> values = PARAMS.get(appParam);
        return values == null ? null : values.get(paramName);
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
