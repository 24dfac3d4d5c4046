// Stand-in for the platform's CloudHubAppServiceHelper: the applications registered in the chat platform. Their
// settings are "bos_cloudhubapp" records of the store (number, appid, name...).
package kd.bos.servicehelper.cloudhub;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CloudHubAppServiceHelper {

    /** The application's settings by name; empty where it is not registered. */
    public static Map<String, Object> getAppInfoByNumber(String number) {
        Map<String, Object> info = new LinkedHashMap<>();
        DynamicObject app = QueryServiceHelper.queryOne("bos_cloudhubapp", "*",
                new QFilter[]{new QFilter("number", "=", number)});
        if (app != null) {
            info.putAll(app.values());
        }
        return info;
    }
}
