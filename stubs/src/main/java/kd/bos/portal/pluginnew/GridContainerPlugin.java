// Stand-in for the platform's GridContainerPlugin: the base of plug-ins of a portal page laid out as a grid of cards;
// the host hands it the saved layout (a JSON text) to apply.
package kd.bos.portal.pluginnew;

import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class GridContainerPlugin extends AbstractFormPlugin {

    /** Applies the layout to the page's grid container. */
    public void resetGridContainerLayout(String layout) {
        GridContainer gridContainer = getView().getControl("gridcontainerap");
        if (gridContainer != null) {
            gridContainer.reset(layout);
        }
    }
}
