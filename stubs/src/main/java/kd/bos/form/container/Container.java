// Stand-in for the platform's Container: a panel holding other controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import kd.bos.form.control.Control;

public class Container extends kd.bos.form.control.Control {
    private boolean collapse;
    private String backgroundImg;
    /** The controls added at run time, as their metadata maps ("key"...). */
    private final List<Map<String, Object>> addedControls = new ArrayList<>();

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public List<Map<String, Object>> getAddedControls() {
        return addedControls;
    }

    public void addControls(List<Map<String, Object>> controls) {
        addedControls.addAll(controls);
    }

    public void deleteControls(String... keys) {
        List<String> gone = Arrays.asList(keys);
        addedControls.removeIf(c -> gone.contains(c.get("key")));
    }

    /** The container's child controls (built at run time). */
    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }
}
