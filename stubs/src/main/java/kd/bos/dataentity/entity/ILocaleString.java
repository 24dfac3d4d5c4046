// Stand-in for the platform's ILocaleString: a text in several languages.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();

    void setLocaleValue(String value);

    String getDefaultItem();

    String getLocaleValue_zh_CN();

    default void setLocaleValue_en(String value) {
        put("en_US", value);
    }

    default void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    default void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }
}
