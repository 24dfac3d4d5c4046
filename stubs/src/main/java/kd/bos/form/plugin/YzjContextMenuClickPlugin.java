// Stand-in for the platform's YzjContextMenuClickPlugin: the chat platform's functions of a page (share...), which
// the chat client carries out; the view is told through its client channel.
package kd.bos.form.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class YzjContextMenuClickPlugin {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Calls a function of the chat client (e.g. "share") with its data. */
    public void yzjInterface(String functionName, Map<String, Object> data) {
        Map<String, Object> action = new HashMap<>();
        action.put("name", functionName);
        action.put("data", data);
        view.getService(IClientViewProxy.class).addAction("yzjInterface", action);
    }
}
