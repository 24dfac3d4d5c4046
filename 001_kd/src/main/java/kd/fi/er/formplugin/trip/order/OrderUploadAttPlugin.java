/*
 * Toolbar plugin offering two uploads for the current entity: attachments through
 * ImageServiceHelper.upload and images through syncImageToInvoiceCloud. Both buttons are shown
 * only when the form is opened from app id "em" or "kdem". Each helper returns null or blank text
 * on success; anything else is shown as a tip.
 */
package kd.fi.er.formplugin.trip.order;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.image.ImageServiceHelper;

public class OrderUploadAttPlugin extends AbstractFormPlugin implements ItemClickListener {

	private static final Log logger = LogFactory.getLog(OrderUploadAttPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Both upload buttons sit on toolbar "tbmain", so one item listener serves both of them.
		addItemClickListeners("tbmain");
	}

	@Override
	public void initialize() {
		super.initialize();
		String appid = getView().getFormShowParameter().getAppId();
		logger.info("打开APPID:{}", appid);
		// Any other app id, null included, hides both buttons.
		if ("em".equals(appid) || "kdem".equals(appid)) {
			getView().setVisible(true, new String[]{"uploadatt"});
			// 上传影像
			getView().setVisible(true, new String[]{"uploadimage"});
		} else {
			// 其他app隐藏按钮
			getView().setVisible(false, new String[]{"uploadatt"});
			// 上传影像
			getView().setVisible(false, new String[]{"uploadimage"});
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		if ("uploadatt".equals(key)) {
			// The true argument asks for the data entity with its lazily loaded properties
			// included before the upload.
			String message = ImageServiceHelper.upload(this.getModel().getDataEntity(true),true);
			if (null == message || message.trim().isEmpty()) {
				getView().showSuccessNotification(ResManager.loadKDString("上传成功。", "OrderUploadAttPlugin_0", "fi-er-formplugin", new Object[0]));
			} else {
				getView().showTipNotification(message);
			}
			return;
		}
		if ("uploadimage".equals(key)) {
			// 上传影像
			String message = ImageServiceHelper.syncImageToInvoiceCloud(this.getModel().getDataEntity(true));
			if (null == message || message.trim().isEmpty()) {
				getView().showSuccessNotification(ResManager.loadKDString("上传成功。", "OrderUploadAttPlugin_0", "fi-er-formplugin", new Object[0]));
			} else {
				getView().showTipNotification(message);
				return;
			}
			// 刷新影像字段
			this.getView().invokeOperation("refresh");
			this.getView().updateView();
			return;
		}
	}
}
