/*
 * Reject operation that gives the inherited bill-operation logic the target status unused, the
 * description "no approval" and "company" as the invoice-organisation field.
 */
package kd.fi.er.opplugin.invoicecloud.checkingpay;

import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.opplugin.invoicecloud.kingdee.BillOpPlugin;

/**
 * 驳回（对接发票云网关）
 * 
 */
public class NoApprovalPlugin extends BillOpPlugin {

	@Override
	protected InvoiceStatusEnum getTargetStatus() {
		return InvoiceStatusEnum.unused;
	}

	@Override
	protected String getOpDesc() {
		return "no approval";
	}

	@Override
	protected String getInvocieOrgName() {
		return "company";
	}
}
