// Stand-in for the platform's AppMetadataCache: the applications and their menus, as the deployed metadata gives
// them (registered into the stand-in, or deployed from the project's /metadata/apps.json).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();
    private static final Map<String, List<AppMenuInfo>> MENUS = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicBoolean DEPLOYED = new java.util.concurrent.atomic.AtomicBoolean();

    /** Deploys an application with its menus (by the application's id and number). */
    public static void register(AppInfo app, List<AppMenuInfo> menus) {
        APPS.put(app.getId(), app);
        APPS.put(app.getNumber(), app);
        MENUS.put(app.getId(), new ArrayList<>(menus));
        MENUS.put(app.getNumber(), new ArrayList<>(menus));
    }

    /**
     * The application by its number or id; null where none is deployed. The applications the project ships are
     * deployed from its file /metadata/apps.json ({"NUMBER": "ID"}) on first use.
     */
    public static AppInfo getAppInfo(String appNumber) {
        if (!DEPLOYED.getAndSet(true)) {
            try (java.io.InputStream in = AppMetadataCache.class.getResourceAsStream("/metadata/apps.json")) {
                if (in != null) {
                    com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(),
                            java.nio.charset.StandardCharsets.UTF_8)).forEach((number, id) ->
                            register(new AppInfo(String.valueOf(id), number), new ArrayList<>()));
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return APPS.get(appNumber);
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        return new ArrayList<>(MENUS.getOrDefault(appId, new ArrayList<>()));
    }

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        for (AppMenuInfo menu : MENUS.getOrDefault(appId, new ArrayList<>())) {
            if (menu.getId().equals(menuId)) {
                return menu;
            }
        }
        return null;
    }
}
