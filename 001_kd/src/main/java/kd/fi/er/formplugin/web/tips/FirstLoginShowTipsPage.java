/*
 * Before binding data, reads a "tips" text and an optional "headname" from the form's custom show
 * parameters. It puts the tips into the "lbl_tips" label and, when the model has that property,
 * into "text_tips". A present headname becomes a header label framed by dash runs. When tips is
 * blank nothing is set, and headname is ignored too.
 */
package kd.fi.er.formplugin.web.tips;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.fi.er.formplugin.daily.web.tips.ReimburseTipsUtils;

public class FirstLoginShowTipsPage extends AbstractBillPlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Map<String, Object> cusParam = this.getView().getFormShowParameter().getCustomParams();
		String tips = (String) cusParam.get("tips");
		if (StringUtils.isNotBlank(tips)) {
			ReimburseTipsUtils.setLabelText(tips, "lbl_tips", getView());
			// The guard lets the plugin serve forms that lack a "text_tips" field without failing
			// on setValue.
			if (getModel().getProperty("text_tips") != null) {
				getModel().setValue("text_tips", tips);
			}
			String headname = (String) cusParam.get("headname");
			if (headname != null) {
				ReimburseTipsUtils.setLabelText("—————— " + headname + " ——————", "labelap", getView());
			}
		}
	}

}
