// Stand-in for the platform's form-side UpgradeResult: what one upgrade step reports (level, log, success, error),
// handed back to the upgrade runner as a map.
package kd.bos.form.upgrade;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpgradeResult {

    private String el;
    private String log;
    private boolean success = true;
    private String errorInfo;

    public String getEl() {
        return el;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /** The result as the runner reads it: keys el, log, success and errorInfo. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("el", el);
        map.put("log", log);
        map.put("success", success);
        map.put("errorInfo", errorInfo);
        return map;
    }
}
