// Stand-in for the platform's ControlAp: the metadata of a control (key, name), from which a page builds the runtime
// control or the control description sent to the client.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class ControlAp {

    private String key;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The runtime control of this metadata. */
    public Control buildRuntimeControl() {
        return new Control(key);
    }

    /** The control's description as sent to the client. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("name", name == null ? null : name.getLocaleValue());
        return control;
    }
}
