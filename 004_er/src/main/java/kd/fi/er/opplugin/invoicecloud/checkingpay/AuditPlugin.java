/*
 * Audit operation that supplies "company" as the invoice-organisation field name to the inherited
 * audit logic.
 */
package kd.fi.er.opplugin.invoicecloud.checkingpay;

import kd.fi.er.opplugin.invoicecloud.kingdee.BillAuditPlugin;

/**
 * 审核（对接发票云网关）
 * 
 */
public class AuditPlugin extends BillAuditPlugin {

	@Override
	protected String getInvocieOrgName() {
		return "company";
	}
}
