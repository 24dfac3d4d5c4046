// Stand-in for the platform's OperateOption: named options handed to an operation.
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.RefObject;

public class OperateOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        String v = variables.get(name);
        if (v == null) {
            throw new IllegalArgumentException("No operation option " + name);
        }
        return v;
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public void removeVariable(String name) {
        variables.remove(name);
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    /** Whether the option holds the variable; its value is handed back in value. */
    public boolean tryGetVariableValue(String name, RefObject<String> value) {
        if (!containsVariable(name)) {
            return false;
        }
        value.setValue(getVariableValue(name));
        return true;
    }
}
