/*
 * Narrows the expense item and project type selection lists of a bill, and clears expense items
 * that no longer fit a newly chosen project type. The expense item list is limited to the items in
 * the chosen project type's entry rows, read when the select dialog opens. The project type list
 * is limited to types related to this bill's type. Both listeners are registered in
 * registerListener, and propertyChanged keeps the existing expense rows consistent.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.pub.ContractUtil;

/**
 * @Description 项目类型及费用项目F7过滤
 */
public class BeforeProjectTypeF7FilterEdit extends AbstractBillPlugIn {
	/**
	 * Path to each project type entry's expense item id.
	 */
	private static final String EXPENSEITEM_ID = "expenseitem.id";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		expenseItemF7Filter();
		projectTypeF7Filter();
	}

	private void expenseItemF7Filter() {

		BasedataEdit expenseitemF7 = (BasedataEdit) this.getControl("expenseitem");
		expenseitemF7.addBeforeF7SelectListener(event -> {
			ListShowParameter cardF7Param = (ListShowParameter) event.getFormShowParameter();
			// Guards on the property name, so only the expense item field gets the restriction.
			if ("expenseitem".equals(event.getProperty().getName())) {

				DynamicObject projecttype = (DynamicObject) getModel().getValue("projecttype");
				// Without a project type, or with one whose entry rows are empty, the list is left
				// unfiltered.
				if (projecttype != null) {
					List<Long> numbers = projecttype.getDynamicObjectCollection("entryentity").stream()
							.map(item -> item.getLong(EXPENSEITEM_ID)).collect(Collectors.toList());
					if (!numbers.isEmpty()) {
						QFilter qFilter = new QFilter("id", "in", numbers);
						cardF7Param.getTreeFilterParameter().getQFilters().add(qFilter);
						cardF7Param.getListFilterParameter().getQFilters().add(qFilter);
						// The same filter is also passed in serialized form as a custom parameter
						// named treeFilter.
						cardF7Param.setCustomParam("treeFilter", qFilter.toSerializedString());
					}
				}
			}
		});

	}

	private void projectTypeF7Filter() {
		BasedataEdit bizTypeF7 = (BasedataEdit) this.getControl("projecttype");
		bizTypeF7.addBeforeF7SelectListener(event -> {
			String formId = this.getView().getEntityId();
			// Finds the bill type whose number equals this form's entity id.
			DynamicObject entityObject = BusinessDataServiceHelper.loadSingleFromCache("er_billtype", "id",
					new QFilter[]{new QFilter("number", "=", formId)});
			Object pk = null;
			// When no bill type matches, 0 is used, so only project types related to id 0 qualify.
			if (entityObject == null) {
				pk = 0L;
			} else {
				pk = entityObject.getPkValue();
			}
			ListShowParameter bizTypeF7Param = (ListShowParameter) event.getFormShowParameter();
			// Unlike the payer filters, existing filters are kept, and this condition is added to
			// both the tree and the list.
			bizTypeF7Param.getTreeFilterParameter().getQFilters()
					.add(new QFilter("relbill.fbasedataid_id", "=", pk));
			bizTypeF7Param.getListFilterParameter().getQFilters()
					.add(new QFilter("relbill.fbasedataid_id", "=", pk));
		});
	}


	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		// The row count is read on every property change, though only a project type change uses
		// it.
		int entryRowCount = this.getModel().getEntryRowCount("expenseentryentity");
		switch (propName) {
			case "projecttype":
				for (int i = 0; i < entryRowCount; i++) {
					DynamicObject expenseitem = (DynamicObject) this.getModel().getValue("expenseitem", i);
					DynamicObject projecttype = (DynamicObject) this.getModel().getValue("projecttype");
					// Each expense row is checked against the new project type, and a row that
					// fails has its expense item cleared.
					boolean boo = ContractUtil.checkExpenseItemByProjecttype(projecttype, expenseitem);
					if (!boo) {
						this.getModel().setValue("expenseitem", null, i);
					}
					if (this.getModel().getValue("expenseitem", i) != null && !boo) {
						this.getModel().setValue("taxrate", 0,i);
					}
				}
				break;

			default:
				break;
		}

	}

}
