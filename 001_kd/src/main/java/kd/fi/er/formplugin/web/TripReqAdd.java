/*
 * Selection dialog for trip bills. Clicking any of the three request-bill controls returns isloan
 * false to the parent page, and any of the three loan-bill controls returns isloan true; the
 * dialog then closes.
 */
package kd.fi.er.formplugin.web;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 选择界面，返回是否是借款
 */
public class TripReqAdd extends AbstractFormPlugin implements ClickListener {

    @Override
    public void initialize() {
        // 点击申请单
        this.addClickListeners("tripreqbillflex","tripreqbillimg", "tripreqbill",
                // 点击借款单
                "triploanbillflex","triploanbillimg", "triploanbill");
    }

    @Override
    public void click(EventObject event) {
        Control control = (Control)event.getSource();
        String key = control.getKey();
        switch(key){
            case "tripreqbillflex":
            case "tripreqbillimg":
            case "tripreqbill":
                Map<String, Object> returnParam = new HashMap<>();
                returnParam.put("isloan", false);
                // The map is handed to the parent before the dialog closes, so the choice arrives
                // with the close on the first click.
                this.getView().returnDataToParent(returnParam);
                this.getView().close();
                break;
            case "triploanbillflex":
            case "triploanbillimg":
            case "triploanbill":
                returnParam = new HashMap<>();
                returnParam.put("isloan", true);
                this.getView().returnDataToParent(returnParam);
                this.getView().close();
            default:
        }
    }


}
