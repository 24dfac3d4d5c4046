/*
 * Mobile entry form for the expense detail lines of a split reimbursement bill, driven by the
 * parent bill's specialbill type. On new data it copies that type from the parent model into this
 * model and runs the shared detail-entry setup. After binding it applies type-specific field
 * settings, and each row added to expenseentryentity gets the same setup as a new record. When a
 * row's happendate changes and a type is set, the date is replaced by the last day of its month.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.formplugin.util.SpecialReimbursebillUtils;

/**
 * 
 * 日常费用报销单-拆分单录单界面
 *
 */
public class SpecialReimburseExpenseAddEdit extends AbstractMobBillPlugIn implements ClickListener{
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		SpecialReimbursebillUtils.addListener(this);
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView parentView=this.getView().getParentView();
		String specialType=(String) parentView.getModel().getValue("specialbill");
		// The type is read from the parent view here rather than from this model.
		SpecialReimbursebillUtils.setSpecialFiled(specialType, this);
	}
	
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		String entryName = e.getEntryProp().getName();
		switch (entryName) {
		case "expenseentryentity":
			// Rows added to any other entry get no setup.
			SpecialReimbursebillUtils.afterAddDetailEntry(this);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		String specailType=(String) this.getView().getParentView().getModel().getValue("specialbill");
		// The type is copied from the parent before the shared setup runs.
		this.getModel().setValue("specialbill", specailType);
		SpecialReimbursebillUtils.afterAddDetailEntry(this);
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataModel model=this.getModel();
		String specialType=(String) model.getValue("specialbill");
		String changefiled=e.getProperty().getName();
		ChangeData[] changeData=e.getChangeSet();
		//本次变更的值
		Object thisChanged=changeData[0].getNewValue();
		// Only the first change in the set is read, so its row index decides which row's date is
		// rewritten.
		int rowIndex=changeData[0].getRowIndex();
	
		switch (changefiled) {
		case "happendate":
			if(thisChanged!=null){
				// Without a special type the entered date is kept as is.
				if(StringUtils.isEmpty(specialType)){
					return;
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime((Date)thisChanged);
				// A date in the middle of a month becomes the last day of that same month, on the
				// same row.
				model.setValue("happendate", CommonServiceHelper.getLastDayOfMonthBy((Date)thisChanged), rowIndex);
			}
			break;
		default:
			break;
		
		}
	}
	
	
	
	
	
}
