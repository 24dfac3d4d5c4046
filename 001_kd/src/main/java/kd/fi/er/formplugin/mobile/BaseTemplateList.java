/*
 * Mobile list plugin whose only override, closedCallBack, just delegates to the base class.
 */
package kd.fi.er.formplugin.mobile;

import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;

public class BaseTemplateList extends AbstractMobListPlugin implements ClickListener {

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }
}
