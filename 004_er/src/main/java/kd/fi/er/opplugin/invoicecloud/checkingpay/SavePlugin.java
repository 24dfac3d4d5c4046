/*
 * Saves through the invoice cloud base plugin, taking the invoicing organisation from company.
 */
package kd.fi.er.opplugin.invoicecloud.checkingpay;

import kd.fi.er.opplugin.invoicecloud.kingdee.BillSavePlugin;

/**
 * 保存（对接发票云网关）
 * 
 */
public class SavePlugin extends BillSavePlugin {

	@Override
	protected String getInvocieOrgName() {
		return "company";
	}
}
