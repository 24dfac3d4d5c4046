/*
 * Lets the user pick a booking channel from a fixed set of booking controls and returns the choice
 * to the opener. Before each click a business check may cancel it. On a click, the chosen control
 * key and the bill id from the opener's custom parameters go back to the parent, and the dialog
 * closes.
 */
package kd.fi.er.formplugin.web;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TripBookChooseEdit extends AbstractFormPlugin implements ClickListener {
    private static Log logger = LogFactory.getLog(TripBookChooseEdit.class);
    /**
     * Control keys that count as booking choices; both the listener registration and the click
     * check use this list.
     */
    private String[] tripControlIds = {
            "bee_domair",     // 在线预订-国内机票
            "bee_intair",     // 在线预订-国际机票
            "bee_hotel",      // 在线预订-酒店
            "bee_train",      // 在线预订-火车票
            "flex_beetrain",  // 在线预订-12306火车票
            "corp_domair",    // 协议预订-国内机票
            "corp_intair",    // 协议预订-国际机票
            "corp_hotel",     // 协议预订-国内酒店
            "corp_inthotel",  // 协议预订-国际酒店
            "corp_car",       // 协议预订-租车
            "corp_train",     // 协议预订-火车票
            "travelnoone_domair", // 协议预订-代订-国内机票
            "travelnoone_hotel",  // 协议预订-代订-酒店
            "travelnoone_train"   // 协议预订-代订-火车票
    };

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(tripControlIds);
    }

    @Override
    public void click(EventObject evt) {

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        logger.info("Click key is: " + key);

        FormShowParameter parameter = this.getView().getFormShowParameter();
        // 单据id
        Long billId = (Long) parameter.getCustomParam("billId");

        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("billId", billId);
        paraMap.put("key", key);

        // Only keys in the list return data and close the dialog.
        if (Arrays.asList(tripControlIds).contains(key)) {
            this.getView().returnDataToParent(paraMap);
            this.getView().close();
        }

    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // When validateBizInfo returns true the click is cancelled, so click does not run for that
        // control.
        boolean isCancel = TripCommonUtil.validateBizInfo(key, this.getView());
        evt.setCancel(isCancel);
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        // Applies TripCommonUtil's panel hiding to the newly created dialog.
        TripCommonUtil.controlBusinessTrealPanleHiding(this.getView());
    }
}
