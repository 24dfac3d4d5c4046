/*
 * Collects a visible flag per control key and applies them all to the form view in one pass. A
 * later setTrue or setFalse for the same key overrides the earlier one. refreshView does not clear
 * the map, so each refresh reapplies every key set so far, in HashMap order.
 */
package kd.fi.er.formplugin.daily.mobile.util.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.form.IFormView;

public class KeyVisibleControl {
    private IFormView view;
    private Map<String, Boolean> map;

    public KeyVisibleControl(IFormView view) {
        this.map = new HashMap<>();
        this.view = view;
    }

    public void setTrue(String... key){
        for(String item : key){
            map.put(item, Boolean.TRUE);
        }
    }

    public void setFalse(String... key){
        for(String item : key){
            map.put(item, Boolean.FALSE);
        }
    }

    public void refreshView(){
        Iterator<Map.Entry<String, Boolean>> iterator = map.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, Boolean> next = iterator.next();
            view.setVisible(next.getValue(), next.getKey());
        }
    }


}
