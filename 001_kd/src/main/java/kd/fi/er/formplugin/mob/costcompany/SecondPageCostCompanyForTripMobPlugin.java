/*
 * Supports the second page where cost company and cost department are set for trip expense rows on
 * mobile, working against the bill open in the parent view. While registering listeners, it
 * attaches a filter to the trip expense item selector and a custom parameter to the cost
 * department selector. On new data, it copies the parent's display type. When rows are added to
 * the trip entry, it fills each row's cost department and company from the parent bill header.
 * Whether the first added row is filled depends on how the page was opened.
 */
package kd.fi.er.formplugin.mob.costcompany;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeExpenseItemF7SelectListener;
import kd.fi.er.formplugin.daily.web.util.TempCheckExpenseItemUtils;

import org.apache.commons.lang3.StringUtils;

public class SecondPageCostCompanyForTripMobPlugin extends AbstractSecondPageCostCompanyMobPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The expense item filter needs the parent bill's entity name, so it is attached only when
		// a parent view with a model exists.
		if (this.getView().getParentView() != null && this.getView().getParentView().getModel() != null) {
			IDataModel parentModel = this.getView().getParentView().getModel();
			String number = parentModel.getDataEntityType().getName();

			// The flag is unboxed directly, so the page model must hold a non-null isloan value;
			// when it is true, the filter works as if the parent were a loan bill.
			if ((Boolean) this.getModel().getValue("isloan")) {
				number = "er_loanbill";
			}

			BasedataEdit expenseitemF7 = this.getControl("tripexpenseitem");
			expenseitemF7
					.addBeforeF7SelectListener(new BeforeExpenseItemF7SelectListener(this.getView(), number, "entrycostdept"));
		}

		OrgEdit deptOrgEdit = this.getControl("entrycostdept");
		// Each time the department selector opens, it receives orgFuncId "01" as a custom
		// parameter.
		deptOrgEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
			@Override
			public void beforeF7Select(BeforeF7SelectEvent event) {
				event.getFormShowParameter().setCustomParam("orgFuncId", "01");
			}
		});

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		IDataModel model = this.getModel();
		IDataModel pModel = this.getView().getParentView().getModel();

		// Keeps this page's display type the same as the parent's, so both pages show the cost
		// fields the same way.
		model.setValue("expensesassumeshowtypes", pModel.getValue("expensesassumeshowtypes"));

	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		String name = e.getEntryProp().getName();
		// Rows added to any other entry are ignored.
		if (StringUtils.equals(name, getExpenseEntryName())) {

			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			Map<String, Object> params = formShowParameter.getCustomParams();

			RowDataEntity[] rowDataEntitys = e.getRowDataEntities();
			for (RowDataEntity rowEntity : rowDataEntitys) {
				int rowIndex = rowEntity.getRowIndex();
				// Without entryedit or index parameters, every new row is defaulted. Otherwise row
				// 0 keeps its values: adding rows 0 and 1 defaults only row 1.
				if (!params.containsKey("entryedit") && !params.containsKey("index")) {
					// 上一页
					this.setDefaultCostCompanyAndDept(rowIndex);
				} else {
					if (rowIndex != 0) {
						this.setDefaultCostCompanyAndDept(rowIndex);
					}
				}
			}
		}

	}

	private void setDefaultCostCompanyAndDept(int rowIndex) {
		IDataModel model = this.getModel();
		IDataModel pModel = this.getView().getParentView().getModel();

		// The header values are converted to primary keys before being written to the row at
		// rowIndex.
		model.setValue("entrycostdept", ErCommonUtils.getPk(pModel.getValue("costdept")),
				rowIndex);
		model.setValue("entrycostcompany",
				ErCommonUtils.getPk(pModel.getValue("costcompany")), rowIndex);

	}

	@Override
	public String getExpenseEntryName() {
		return "tripentry";
	}

	@Override
	public String getExpenseItemKey() {
		return "tripexpenseitem";
	}

	@Override
	protected void checkExpenseItem(DynamicObject costDept, int rowIndex) {
		TempCheckExpenseItemUtils.checkExpenseItemTrip(costDept, this.getModel(), this.getView(), rowIndex);
	}

}
