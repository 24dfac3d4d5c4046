/*
 * Audit plugin for checking bills. After the transaction, each audited bill's matching
 * er_allcheckingbill record is set to status C and saved, and then
 * CheckingBillServiceHelper.updatCheckingHeaderBillStatus runs for every bill. The all-bills pass
 * finishes over the whole array before any header update starts.
 */
package kd.fi.er.opplugin.trip.checking;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.CheckingBillServiceHelper;

/**
 * <p>
 * 差旅订单账单审核
 */
public class CheckingBillAuditOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("checkingbillnum");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);

		updatAllCheckingBillStatus(e);

		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			CheckingBillServiceHelper.updatCheckingHeaderBillStatus(dataEntity);
		}
	}

	/**
	 * 同步更新对账单明细表 状态
	 */
	private void updatAllCheckingBillStatus(EndOperationTransactionArgs e) {

		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			Object checkingBillId = dataEntity.getPkValue();

			// The record is found by checkingid equal to this bill's primary key as a string; when
			// none matches, nothing is saved for that bill and no error is raised.
			DynamicObject checking = BusinessDataServiceHelper.loadSingle("er_allcheckingbill", "billstatus",
					new QFilter[]{new QFilter("checkingid", "in", String.valueOf(checkingBillId))});
			if (checking != null) {
				checking.set("billstatus", "C");
				SaveServiceHelper.save(new DynamicObject[]{checking});
			}
		}

	}
}
