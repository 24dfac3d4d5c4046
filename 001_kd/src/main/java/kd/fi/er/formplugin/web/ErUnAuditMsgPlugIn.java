/*
 * Either button of the message form returns the key of the clicked control under "OP" and the msg
 * field under "msg" to the parent view, then closes the form.
 */
package kd.fi.er.formplugin.web;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ErUnAuditMsgPlugIn extends AbstractFormPlugin{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btncancel", "btnok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("OP", key);
        paramMap.put("msg", this.getModel().getValue("msg"));
        this.getView().returnDataToParent(paramMap);
        this.getView().close();
    }
}
