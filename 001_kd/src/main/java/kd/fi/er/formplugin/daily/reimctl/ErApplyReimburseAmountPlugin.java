/*
 * Header-level bill plugin, marked deprecated. On new data it copies company and applier into the
 * control company and employee, sets the effective date to the first of next month and the due
 * date to the end of that year. propertyChanged keeps approveamount no greater than applyamount
 * and keeps duedate from falling before effectivedate. It also mirrors applier and company, and
 * sets the currency to the company's base currency.
 */
package kd.fi.er.formplugin.daily.reimctl;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.LeafExpenseItemSelectListener;

@Deprecated
public class ErApplyReimburseAmountPlugin extends AbstractBillPlugIn  {
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// headexpenseitem must exist on the form, since the control is used without a null check.
		BasedataEdit expenseitemF7 = this.getControl("headexpenseitem");
		expenseitemF7.addBeforeF7SelectListener(new LeafExpenseItemSelectListener("headexpenseitem"));
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IDataModel model = this.getModel();
		model.setValue("reimbursecontrolcomany", model.getValue("company"));
		model.setValue("employee", model.getValue("applier"));

		// Same date rule as the entry version: start is day 1 of next month, and end is the last
		// day of start's year, reached by clearing to 1 January and rolling the day of year back
		// one.
		Calendar start = Calendar.getInstance();
		start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
		start.add(Calendar.MONTH, 1);
		model.setValue("effectivedate", start.getTime());

		Calendar end = Calendar.getInstance();
		end.clear();
		end.set(Calendar.YEAR, start.get(Calendar.YEAR));
		end.roll(Calendar.DAY_OF_YEAR, -1);
		model.setValue("duedate", end.getTime());
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataModel model = this.getModel();
		String propName = e.getProperty().getName(); 
		ChangeData[] dataSet = e.getChangeSet();
		Object newData = dataSet[0].getNewValue();
		Object oldData = dataSet[0].getOldValue();
		switch (propName) {
		case "applyamount":
			// Setting approveamount here fires its own case below, where the equal value passes
			// the check.
			model.setValue("approveamount", newData);
			break;
		case "approveamount":
			// applyamount must be non-null, since it is read through toString. A null or larger
			// approved amount reverts to the old value; for example, with an apply amount of 100,
			// an approve amount of 120 goes back to the previous one.
			Object applyamountOb = model.getValue("applyamount");
			BigDecimal applyamount = new BigDecimal(applyamountOb.toString());
			if (newData == null) {
				model.setValue("approveamount", oldData);
			} else {
				BigDecimal newApproveamount = new BigDecimal(newData.toString());
				if (newApproveamount.compareTo(applyamount)>0) {
					model.setValue("approveamount", oldData);
				}
			}
			break;
		case "duedate":
			// Only a due date change is checked. An equal date is allowed and an earlier one
			// reverts.
			Object effectivedate = model.getValue("effectivedate");
			if (effectivedate != null && newData != null) {
				Date dateAf = (Date) effectivedate;
				Date dueDate = (Date) newData;
				if (dueDate.before(dateAf)) {
					model.setValue("duedate", oldData);
				}
			}
			break;
		case "applier":
			model.setValue("employee", newData);
			break;
		case "company":
			model.setValue("reimbursecontrolcomany", newData);
			// Clearing the company also clears the control company but leaves the currency as it
			// was.
			if (newData != null) {
				DynamicObject company = (DynamicObject) newData;
				Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId((Long) company.getPkValue());
				model.setValue("currency", currencyId);
			}
			break;
		default:
			break;
		}
	}

}
