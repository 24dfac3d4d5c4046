// Stand-in for the platform's FlexPanelAp: the layout metadata of a flex panel, made into a control's map.
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlexPanelAp {

    private String key;
    private int grow;
    private int shrink;
    private String radius;

    public void setKey(String key) {
        this.key = key;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    /** The panel as the metadata map of a control. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "flexpanel");
        control.put("key", key);
        control.put("grow", grow);
        control.put("shrink", shrink);
        control.put("radius", radius);
        return control;
    }
}
