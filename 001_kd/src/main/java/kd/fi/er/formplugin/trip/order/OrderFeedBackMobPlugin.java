/*
 * Mobile feedback pop-up: the "feedback" custom parameter fills the field when the form is
 * created, and the save button hands the edited text back to the opening form, then closes it.
 */
package kd.fi.er.formplugin.trip.order;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public class OrderFeedBackMobPlugin extends AbstractMobFormPlugin {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("save");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The opener passes the current feedback under this key, so the pop-up opens with it; a
        // missing key gives null and the field stays empty.
        String feedback = (String) this.getView().getFormShowParameter().getCustomParams().get("feedback");
        this.getModel().setValue("feedback", feedback);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch (key) {
            case "save":
                Map<String, Object> map = new HashMap<>(2);
                map.put("feedback", this.getModel().getValue("feedback"));
                // The opener receives this map when the pop-up closes, so it is handed back before
                // close() is called.
                this.getView().returnDataToParent(map);
                this.getView().close();
                break;
            default:
                break;
        }
    }

}
