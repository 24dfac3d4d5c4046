/*
 * When a new bill is created under a form id that differs from its entity id, sets the standard
 * bill type linked to that form. It looks up the form metadata whose number is the form id, then
 * the bill type whose layout solution is that metadata key.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang.StringUtils;

public class StdBillTypeAssignOfPC extends AbstractBillPlugIn {

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		setBillTypeId();
	}

	private void setBillTypeId() {
		BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
		// A form opened under its own entity id gets no bill type from this plugin.
		if (!StringUtils.equals(formShowParameter.getFormId(), this.getView().getEntityId())) {
			QFilter qFilter = new QFilter("number", "=", formShowParameter.getFormId());
			// Each query is limited to one key. An empty result at either step leaves stdbilltype
			// unchanged.
			List<Object> solutionPks = QueryServiceHelper.queryPrimaryKeys("bos_formmeta",
					new QFilter[] { qFilter }, "id", 1);
			if (!solutionPks.isEmpty()) {
				qFilter = new QFilter("layoutsolution", "=", solutionPks.get(0));
				List<Object> pks = QueryServiceHelper.queryPrimaryKeys("bos_billtype",
						new QFilter[] { qFilter }, "id", 1);
				if (!pks.isEmpty()) {
					this.getModel().setValue("stdbilltype", pks.get(0));
				}
			}
			
		}
	}

}
