/*
 * Fills this form's "entryentity" with the trip rows of one trip request bill, chosen by the
 * "billno" and optional "id" custom parameters it was opened with. In afterCreateNewData it loads
 * the bill's tripentry fields in a single query, creates one entry row per trip row and copies
 * eleven fields across, row i to row i.
 */
package kd.fi.er.formplugin.botp.up;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 根据出差申请单上的行程路线信息，显示在分录中
 */
public class ShowSelectTripReqBillTravelRoutePlugin extends AbstractFormPlugin {

	/**
	 * 根据出差申请单上的行程路线信息，显示在分录中
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String billNumber = (String) formShowParameter.getCustomParam("billno");
		String billIdStr = (String) formShowParameter.getCustomParam("id");
		QFilter qFilter = new QFilter("billno", "=", billNumber);
		// The id narrows the filter only when it is numeric; otherwise, e.g. "abc", the bill is
		// found by number alone.
		if (StringUtils.isNumeric(billIdStr)) {
			qFilter.and("id", "=", Long.valueOf(billIdStr));
		}
		// Only the tripentry fields copied below are loaded, which keeps the query to what the
		// form shows.
		DynamicObject bill = BusinessDataServiceHelper.loadSingle("er_tripreqbill",
				"tripentry.from,tripentry.to,tripentry.startdate,tripentry.enddate,tripentry.tripcurrency,tripentry.mulwayto,tripentry.vehicle,tripentry.travelers,tripentry.triporiamount,tripentry.tripexpenseitem,tripentry.std_project", new QFilter[] { qFilter });
		DynamicObjectCollection tripEntry = bill.getDynamicObjectCollection("tripentry");
		// Rows are created only when the bill has trips; with none the entry stays empty and the
		// copy loop does not run.
		if (tripEntry.size() > 0) {
			this.getModel().batchCreateNewEntryRow("entryentity", tripEntry.size());
		}

		//赋值
		this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").getDynamicObjectType()
				.getProperties();
		this.getModel().getDataEntity(true).getDataEntityType().getProperties();
		// Index i in tripentry maps to row i of entryentity, so each field of a trip lands on the
		// matching new row.
		for (int i = 0; i < tripEntry.size(); i++) {
			DynamicObject row = tripEntry.get(i);
			this.getModel().setValue("from", row.get("from"),i);
			this.getModel().setValue("to", row.get("to"),i);
			this.getModel().setValue("mulwayto", row.get("mulwayto"),i);
			this.getModel().setValue("startdate", row.get("startdate"),i);
			this.getModel().setValue("enddate", row.get("enddate"),i);
			this.getModel().setValue("vehicle", row.get("vehicle"),i);
			this.getModel().setValue("travelers", row.get("travelers"),i);
			this.getModel().setValue("tripcurrency", row.get("tripcurrency"),i);
			this.getModel().setValue("triporiamount", row.get("triporiamount"),i);
			this.getModel().setValue("tripexpenseitem", row.get("tripexpenseitem"),i);
			//报销项目字段
			this.getModel().setValue("std_project", row.get("std_project"),i);
		}
	}

}
