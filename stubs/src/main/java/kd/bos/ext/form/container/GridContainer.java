// Stand-in for the platform's GridContainer: a container laying out cards in a grid, by a layout JSON text.
package kd.bos.ext.form.container;

import kd.bos.form.container.Container;

public class GridContainer extends Container {

    private String layout;

    public String getLayout() {
        return layout;
    }

    public void reset(String layout) {
        this.layout = layout;
    }
}
