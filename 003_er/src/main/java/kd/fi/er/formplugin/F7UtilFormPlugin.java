/*
 * Modal test picker that hands what the user typed back to the form that opened it. A click
 * returns a map only when f7key is non-blank; basedataid and basedatano are added only when they
 * are non-blank. The view closes in every case, so a blank f7key closes it with no data returned.
 */
package kd.fi.er.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 测试用F7界面
 *
 */
public class F7UtilFormPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[] {"btnok"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IDataModel model = getModel();
        IFormView view = getView();

        Object f7key = model.getValue("f7key");
        Object basedataid = model.getValue("basedataid");
        Object basedatano = model.getValue("basedatano");

        if (f7key != null && f7key.toString().trim().length() > 0) {
            Map ret = new HashMap();
            ret.put("f7key", f7key.toString());

            if (basedataid != null && basedataid.toString().trim().length() > 0) {
                ret.put("basedataid", basedataid.toString());
            }

            if (basedatano != null && basedatano.toString().trim().length() > 0) {
                ret.put("basedatano", basedatano.toString());
            }

            view.returnDataToParent(ret);
        }
        view.close();
    }
}
