// Stand-in for the platform's FormMetadataCache: the forms' settings by form id, as the deployed metadata gives them
// (registered into the stand-in). A form not registered is described from its id: the project names its mobile
// forms with the suffix "_mob" or "_mb"; the others open as PC bills in a new tab of the main page.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;

public class FormMetadataCache {

    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();

    public static void register(FormConfig config) {
        CONFIGS.put(config.getFormId(), config);
    }

    public static FormConfig getFormConfig(String formId) {
        FormConfig config = formId == null ? null : CONFIGS.get(formId);
        if (config != null) {
            return config;
        }
        boolean mobile = formId != null && (formId.endsWith("_mob") || formId.endsWith("_mb"));
        return new FormConfig(formId, new LocaleString(formId), mobile ? "mobilebill" : "bill",
                mobile ? ShowType.Floating : ShowType.MainNewTabPage);
    }
}
