/*
 * Bill plugin for a detail view opened from a parent bill. On new data it copies the parent's
 * currency and share rule and shows "sdtripitem" only for trip reimburse parents. It then appends
 * the parent's finished share entries to its own "expenseentryentity". Without a parent view or
 * model, nothing is filled.
 */
package kd.fi.er.formplugin.share;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickListener;
import kd.fi.er.business.share.ERHandleBeforeShareService;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
 * 分摊比例列表 查看明细的单据列表
 *
 */
public class ExpenseShareViewDetailPlugin extends AbstractBillPlugIn implements ItemClickListener {

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IFormView view = this.getView();
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		IDataModel parentModel = parentView.getModel();
		if (parentModel == null) {
			return;
		}
		IDataModel model = this.getModel();
		// 币别
		model.setValue("currency", parentModel.getValue("currency"));
		//分摊规则
		model.setValue("sharerule", parentModel.getValue("sharerule"));
		//仅差旅报销单显示行程字段
		IDataEntityType entityType = parentModel.getDataEntity(true).getDataEntityType();
		String entityId = entityType.getName();
		if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			//显示
			view.setVisible(true, "sdtripitem");
		} else {
			view.setVisible(false, "sdtripitem");
		}
		// 已完成分摊分录
		DynamicObjectCollection doneEntrys = ERHandleBeforeShareService.buildAndGetDoneEntrys(parentModel.getDataEntity(true), true);
		DynamicObject bill = model.getDataEntity(true);
		DynamicObjectCollection currentDoneEntrys = bill.getDynamicObjectCollection("expenseentryentity");
		// The rows are added after whatever new data already placed in the entry.
		currentDoneEntrys.addAll(doneEntrys);
	}
}
