/*
 * A mobile menu page with two image buttons: tapping one returns a one-entry map keyed by that
 * image's key to the parent view, pushes that action to the parent and closes this page.
 */
package kd.fi.er.formplugin.pool.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.events.ListRowClickListener;

public class ExpensePoolMainPageMobPlugin extends AbstractMobFormPlugin implements  ListRowClickListener, MobileSearchTextChangeListener {
    private String [] img={"jfy_img","jcl_img"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(img);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control=(Control)evt.getSource();
        String key=control.getKey();
        // The parent learns which image was tapped from the map key, either "jfy_img" or
        // "jcl_img"; keys without a case do nothing.
        switch (key){
            case "jfy_img":
                Map<String, Object> jfyReturnMap = new HashMap<>();
                jfyReturnMap.put("jfy_img",  "jfy_img");
                this.getView().returnDataToParent(jfyReturnMap);
                // sendFormAction to the parent view is called after returnDataToParent and before
                // close.
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
                break;
            case "jcl_img":
                Map<String, Object> jclReturnMap = new HashMap<>();
                jclReturnMap.put("jcl_img",  "jcl_img");
                this.getView().returnDataToParent(jclReturnMap);
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
                break;
        }
    }


    /**
     * The search-text listener does nothing on this page.
     */
    public void click(MobileSearchTextChangeEvent event) {

    }

}
