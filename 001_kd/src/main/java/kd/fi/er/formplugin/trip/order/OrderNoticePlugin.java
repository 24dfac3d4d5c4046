/*
 * Desktop order confirmation notice driven by toolbar items. "confrimbutton" asks the user whether
 * the order details are right. A Yes answer marks the notice confirmed, saves it, calls
 * TripOrderUtil.confrimAllOrder with the notice's key and shows a success message.
 * "feedbackbutton" opens the floating feedback form whose id comes from getFeedbackFormId().
 */
package kd.fi.er.formplugin.trip.order;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.TripOrderUtil;

public class OrderNoticePlugin extends AbstractOrderNoticePlugin implements ItemClickListener {

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);

		String key = evt.getItemKey();
		if ("confrimbutton".equals(key)) {
			String str = ResManager.loadKDString("订单信息是否正确", "OrderNoticePlugin_6", "fi-er-formplugin", new Object[0]);
			// The "ok" callback id routes the answer to confirmCallBack; any answer other than Yes
			// leaves the notice unchanged.
			this.getView().showConfirm(str, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("ok", this));
		} else if ("feedbackbutton".equals(key)) {
			this.buttonFeedback();
		}
	}

	/**
	 * 打开反馈界面
	 */
	private void buttonFeedback() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(this.getFeedbackFormId());
		// The pop-up floats and opens with the current feedback. Its close callback uses the form
		// id as the action id.
		showParameter.getOpenStyle().setShowType(ShowType.Floating);
		showParameter.getCustomParams().put("feedback", this.getModel().getValue("feedback"));
		showParameter.setCloseCallBack(new CloseCallBack(this, showParameter.getFormId()));
		this.getView().showForm(showParameter);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);

		if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
			this.getModel().setValue("isconfirm", "1");
			DynamicObject object = this.getModel().getDataEntity();
			// The notice is saved first, then TripOrderUtil.confrimAllOrder receives the notice's
			// primary key, converted to Long by ErCommonUtils.getPk.
			SaveServiceHelper.save(new DynamicObject[]{object});
			TripOrderUtil.confrimAllOrder(ErCommonUtils.getPk(this.getModel().getDataEntity().getPkValue()));
			String str = ResManager.loadKDString("确认成功", "OrderNoticePlugin_0", "fi-er-formplugin", new Object[0]);
			this.getView().showSuccessNotification(str);
		}
	}

	@Override
	String getFeedbackFormId() {
		return "er_trip_order_feedback";
	}
}
