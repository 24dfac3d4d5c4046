// Stand-in for the platform's LocaleString: a text by language, answering in the one language this stand-in has.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends OrmLocaleValue {

    private static final long serialVersionUID = 1L;
    public static final String LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString s = new LocaleString();
        if (map != null) {
            s.putAll(map);
        }
        return s;
    }

    @Override
    public String getLocaleValue() {
        String v = get(LANG);
        return v != null ? v : values().stream().filter(x -> x != null).findFirst().orElse(null);
    }

    @Override
    public void setLocaleValue(String value) {
        put(LANG, value);
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get(LANG);
    }

    @Override
    public String getDefaultItem() {
        return getLocaleValue();
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
