// Stand-in for the platform's ConfirmCallBackListener: which plug-in hears a confirmation's answer, under what id.
package kd.bos.form;

import java.io.Serializable;

public class ConfirmCallBackListener implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String callBackId;
    private final transient Object plugin;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public String getCallBackId() {
        return callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }
}
