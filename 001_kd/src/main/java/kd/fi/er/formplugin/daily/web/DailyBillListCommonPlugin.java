/*
 * List plugin whose filter hook only calls the base list plugin and adds no filter of its own.
 */
package kd.fi.er.formplugin.daily.web;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;

public class DailyBillListCommonPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

    }

}
