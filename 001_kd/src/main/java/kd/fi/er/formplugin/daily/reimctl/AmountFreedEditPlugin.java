/*
 * Form plugin that starts every newly added entry row with freedday and freedrate at 0. It also
 * limits the expense item selector to leaf items whose reimburseamountctlmethod is not 'C'.
 */
package kd.fi.er.formplugin.daily.reimctl;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class AmountFreedEditPlugin extends AbstractFormPlugin {

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		IDataModel model = this.getModel();
		RowDataEntity[] rowDataEntities = e.getRowDataEntities();
		if (rowDataEntities.length > 0) {
			for (RowDataEntity rowDataEntity : rowDataEntities) {
				int rowIndex = rowDataEntity.getRowIndex();
				model.setValue("freedday", 0, rowIndex);
				model.setValue("freedrate", 0, rowIndex);
			}
		}
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit expenseitemF7 = this.getControl("expenseitem");
		// On each selection, the filter is appended to the list filters of the selector's show
		// parameter, with isleaf bound to true.
		expenseitemF7.addBeforeF7SelectListener(event -> {
			ListShowParameter cardF7Param = (ListShowParameter) event.getFormShowParameter();
			if ("expenseitem".equals(event.getProperty().getName())) {
				cardF7Param.getListFilterParameter().getQFilters()
						.add(QFilter.of("isleaf=? and reimburseamountctlmethod!='C'", true));
			}
		});
	}

}
