/*
 * Picker page for starting a trip request: a click on either label returns a map to the parent
 * view with type noBill, the key custom param, this view's entity id and isApply, then closes this
 * view.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;

public class  TripReqCreatePlugin extends AbstractMobBillPlugIn {
	@Override
	public void initialize() {
		super.initialize();
		addClickListeners(new String[] { "labelap2", "labelap" });
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Map ret = new HashMap();
		ret.put("type", "noBill");
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String key = (String) parameter.getCustomParams().get("key");
		ret.put("key", key);
		ret.put("formid", this.getView().getEntityId());
		// isApply is true only when labelap2 was clicked; labelap gives false.
		ret.put("isApply", "labelap2".equalsIgnoreCase(((Label)evt.getSource()).getKey()));

		this.getView().returnDataToParent(ret);
		this.getView().close();
	}
}
