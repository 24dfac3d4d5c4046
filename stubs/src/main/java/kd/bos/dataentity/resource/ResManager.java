// Stand-in for the platform's ResManager: resource texts in the one language this stand-in has, the default text.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    /** The default text, with the arguments put in where the caller gives any. */
    public static String loadKDString(String defaultText, String resourceId, String projectName, Object... args) {
        return args == null || args.length == 0 ? defaultText : String.format(defaultText, args);
    }

    public static String loadResFormat(String defaultText, String resourceId, String projectName, Object... args) {
        return args == null || args.length == 0 ? defaultText : String.format(defaultText, args);
    }

    public static LocaleString getLocaleString(String defaultText, String resourceId, String projectName) {
        return new LocaleString(defaultText);
    }

    /** The code of the current language (the stand-in's one language). */
    public static String getLanguage() {
        return Lang.zh_CN.name();
    }
}
