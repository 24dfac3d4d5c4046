// Stand-in for the platform's MBlockMenuItemAp: the metadata of an item of a mobile block menu (name and image).
package kd.bos.metadata.form.mcontrol;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.MenuItem;
import kd.bos.metadata.form.ControlAp;

public class MBlockMenuItemAp extends ControlAp {

    private String imageKey;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    @Override
    public Control buildRuntimeControl() {
        MenuItem item = new MenuItem();
        item.setKey(getKey());
        return item;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("imageKey", imageKey);
        return control;
    }
}
