/*
 * Blocks un-audit of settlement bills unless billstatus is not A and no linked invoice order has
 * been pushed. For each bill, validate calls isAllNoPush, which first reads invoice ids tied to
 * the settlement id from er_invoicesettle_rel. It then loads those orders' invoicestatus from
 * er_invoiceorderbill. Both conditions share one error message.
 */
package kd.fi.er.validator.trip.checking;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 费用结算单反审核校验
 *
 */
public class CheckingBillUnAuditValidator extends AbstractValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntitys = this.getDataEntities();
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			DynamicObject dynamicObject = dataEntity.getDataEntity();
			Object status = dynamicObject.get("billstatus");
			// 开票状态为未推送或开票失败，且审核状态为已审核时，才可进行反审核操作
			if (status.toString().equals("A") || !isAllNoPush(dynamicObject)) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("只有开票状态为未推送或开票失败，且审核状态为已审核时，才可进行反审核操作。",
						"CheckingBillUnAuditValidator_0", "fi-er-opplugin", new Object[0]));
			}

		}

	}

	/**
	 * 是否全部未推送
	 *
	 * @param dynamicObject
	 * @return true:全部未推送或失败  false:有已推送
	 */
	private boolean isAllNoPush(DynamicObject dynamicObject) {
		// The primary key is cast to Long, so this assumes the bill's id is a Long value.
		Long settleid = (Long) dynamicObject.getPkValue();
		QFilter qFilter = new QFilter("settleid", "=", settleid);
		DynamicObjectCollection invoiceSettleRel = QueryServiceHelper.query("er_invoicesettle_rel", "invoiceid", new QFilter[]{qFilter});
		List<Long> orderIds = new ArrayList<>();
		if (invoiceSettleRel != null) {
			for (DynamicObject dyo : invoiceSettleRel) {
				orderIds.add(dyo.getLong("invoiceid"));
			}
		}
		QFilter qFilter1 = new QFilter("id", "in", orderIds);
		DynamicObjectCollection invoiceOrders = QueryServiceHelper.query("er_invoiceorderbill", "invoicestatus", new QFilter[]{qFilter1});
		// 全部“未推送或失败”才为true
		if (invoiceOrders != null) {
			// If no order rows come back, the loop does nothing and the method returns true.
			for (DynamicObject invoiceOrder : invoiceOrders) {
				String invoicestatus = invoiceOrder.getString("invoicestatus");
				// Only statuses 1 and 5 count as unpushed. Any other value, for example 3, returns
				// false at once without checking the remaining orders.
				if (!(invoicestatus.equals("1") || invoicestatus.equals("5"))) {
					return false;
				}
			}
		}
		return true;
	}

}
