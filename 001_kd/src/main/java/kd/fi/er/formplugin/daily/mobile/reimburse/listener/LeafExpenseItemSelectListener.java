/*
 * Limits the lookup list of one named expense item field to leaf items that are audited and
 * enabled, by adding a filter before the list opens; lookups on other fields pass unchanged.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse.listener;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class LeafExpenseItemSelectListener implements BeforeF7SelectListener {
	/**
	 * 费用项目控件名
	 */
	private String expenseItemCtlName;

	public LeafExpenseItemSelectListener(String expenseItemCtlName) {
		this.expenseItemCtlName = expenseItemCtlName;
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		ListShowParameter cardF7Param = (ListShowParameter) event.getFormShowParameter();
		//费用项目控件只查询明细数据
		final String leafColumn = "isleaf";
		final String statusColumn = "status";
		final String enableColumn = "enable";
		// The property name must match the constructor argument exactly; a null argument would
		// throw here.
		if (expenseItemCtlName.equals(event.getProperty().getName())) {
			//状态已审核。数据可用
			cardF7Param.getListFilterParameter().getQFilters().add(QFilter.of(leafColumn + "=? and " + statusColumn + "='C' and " + enableColumn + "='1'", true));
		}
	}
}
