/*
 * Hides one of two panels after data binding. This happens only when SystemParamterUtil.isIscXk is
 * true for the request's org and the form is a daily or public reimbursement bill. If the
 * writeoffapply entry has rows, advconap is hidden; otherwise advconapoffapply is hidden. Exactly
 * one of the two panels is hidden.
 */
package kd.fi.er.formplugin.isc.xk;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 日常费用报销单单据界面插件
 */
public class DailyBillIscXkPlugin extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {

		super.afterBindData(e);
		boolean isIscXk = SystemParamterUtil.isIscXk(RequestContext.get().getOrgId());
		// 启用新知资金配置后，按是否存在核销申请分录隐藏对应的面板
		if (!isIscXk || !(ErEntityTypeUtils.isDailyReimburseBill(this.getView().getEntityId()) || ErEntityTypeUtils.isPublicReimburseBill(this.getView().getEntityId()))) {
			return;
		}
		if (this.getModel().getEntryRowCount("writeoffapply") > 0) {
			this.getView().setVisible(Boolean.FALSE, "advconap");
		} else {
			this.getView().setVisible(Boolean.FALSE, "advconapoffapply");
		}
	}
}
