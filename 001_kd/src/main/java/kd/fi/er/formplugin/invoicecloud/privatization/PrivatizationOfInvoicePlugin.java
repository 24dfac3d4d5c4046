/*
 * Bill form plugin that starts an image notification task on a background thread, either after a
 * listed operation succeeds or when the "imagenotify" button is clicked. Both paths first check
 * that invoice cloud is enabled for the bill's company, then hand the current data entity and the
 * operation or item key to PrivatizationRunable. The boolean passed to the task is true for
 * operations and false for the button.
 */
package kd.fi.er.formplugin.invoicecloud.privatization;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.threads.ThreadPools;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.privatization.task.PrivatizationRunable;

import org.apache.commons.lang3.StringUtils;

/**
 * 通知影像拉取发票
 */
public class PrivatizationOfInvoicePlugin extends AbstractBillPlugIn {
	/**
	 * Item key of the manual notify button, which is also passed to the task as its key.
	 */
	public static final String IMAGE_NOTIFY = "imagenotify";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addItemClickListeners(IMAGE_NOTIFY);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);

		String key = afterDoOperationEventArgs.getOperateKey();
		if (StringUtils.equals("submit", key) || StringUtils.equals("delete", key) ||
				StringUtils.equals("invalid", key) || StringUtils.equals("noapprive", key) ||
				StringUtils.equals("audit", key)) {

			OperationResult result = afterDoOperationEventArgs.getOperationResult();
			// A null or failed operation result starts no task.
			if (result != null && result.isSuccess()) {
				DynamicObject dataEntity = getModel().getDataEntity();
				if (isEnabled(dataEntity)) {
					ThreadPools.executeOnce("通知影像拉取发票", new PrivatizationRunable(dataEntity, key, true));
				}
			}
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);

		String key = evt.getItemKey();
		if (StringUtils.equals(IMAGE_NOTIFY, key)) {
			DynamicObject dataEntity = getModel().getDataEntity();
			if (isEnabled(dataEntity)) {
				ThreadPools.executeOnce("通知影像拉取发票", new PrivatizationRunable(getModel().getDataEntity(), key, false));
			}
		}
	}

	private boolean isEnabled(DynamicObject dataEntity) {
		boolean invoiceIsEnabled = false;
		// 单据有费用承担公司时按其判断，否则按公司判断
		if (dataEntity.getDynamicObjectType().getProperty("costcompany") != null) {
			DynamicObject costCompany = dataEntity.getDynamicObject("costcompany");
			if (costCompany != null) {
				invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long) costCompany.getPkValue());
			}
		} else {
			DynamicObject company = dataEntity.getDynamicObject("company");
			if (company != null) {
				invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long) company.getPkValue());
			}
		}
		return invoiceIsEnabled;
	}
}
