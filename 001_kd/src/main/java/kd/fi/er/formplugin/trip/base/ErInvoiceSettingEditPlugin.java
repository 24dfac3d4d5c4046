/*
 * Keeps invoice-posting setting rows consistent by resetting dependent fields when a row's
 * operation type changes; every other property change passes through untouched.
 */
package kd.fi.er.formplugin.trip.base;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * @Description 增值税发票入账参数设置编辑器插件
 */
public class ErInvoiceSettingEditPlugin extends AbstractBasePlugIn {

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		// The row index comes from the first entry of the change set, so the fields are cleared on
		// that row only.
		int rowIndex = valueSet[0].getRowIndex();
		switch (propName) {
		// operationtype变化时，清空同行的服务项目、摘要、发票类型和抵扣税率
		case "operationtype":
			getView().getModel().setValue("serviceitem", null, rowIndex);
			getView().getModel().setValue("brief", null, rowIndex);
			getView().getModel().setValue("invoicetype", null, rowIndex);
			getView().getModel().setValue("deductrate", null, rowIndex);
			break;
		default:
			break;
		}
	}

}
