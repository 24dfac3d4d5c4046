// Stand-in for the platform's ILocaleString: a text in several languages.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();

    void setLocaleValue(String value);

    String getDefaultItem();

    String getLocaleValue_zh_CN();
}
