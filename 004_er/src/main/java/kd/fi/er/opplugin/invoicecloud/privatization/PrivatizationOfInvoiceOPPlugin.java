/*
 * After a successful submit, delete, invalid, noapprive or audit operation, this plugin hands each
 * bill to a one-off background task that notifies image pulling of invoices. It does this only for
 * bills whose company has the invoice cloud enabled. afterExecuteOperationTransaction filters on
 * the operation type. isEnabled resolves the company from costcompany when the bill type has that
 * property, and otherwise from company, then asks KingdeeInvoiceCloudConfig.
 */
package kd.fi.er.opplugin.invoicecloud.privatization;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.threads.ThreadPools;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.privatization.task.PrivatizationRunable;

import org.apache.commons.lang3.StringUtils;

public class PrivatizationOfInvoiceOPPlugin extends AbstractOperationServicePlugIn {
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		// Failed operations trigger nothing, and the type read from operateMeta must match one of
		// the five keys exactly, case included.
		if (operationResult.isSuccess()) {
			String key = (String) operateMeta.get("type");
			if (StringUtils.equals("submit", key) || StringUtils.equals("delete", key)
					|| StringUtils.equals("invalid", key) || StringUtils.equals("noapprive", key)
					|| StringUtils.equals("audit", key)) {
				DynamicObject[] userObj = e.getDataEntities();
				for(DynamicObject dataEntity : userObj){
					boolean isEnable = isEnabled(dataEntity);
					if(isEnable){
						// Each enabled bill gets its own PrivatizationRunable carrying the
						// operation type, handed to ThreadPools.executeOnce rather than run inline
						// in this method.
						ThreadPools.executeOnce("通知影像拉取发票", new PrivatizationRunable(dataEntity, key, true));
					}
				}
			}
		}
	}
	
	/**
	 * Returns false when the chosen company reference is empty. Because the property check comes
	 * first, a bill type with a costcompany field never falls back to company, even when
	 * costcompany is null.
	 */
	private boolean isEnabled(DynamicObject dataEntity) {
		boolean invoiceIsEnabled = false;
		if(dataEntity.getDynamicObjectType().getProperty("costcompany") != null){
			DynamicObject costCompany = dataEntity.getDynamicObject("costcompany");
			if(costCompany != null){
				invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long)costCompany.getPkValue());
			}
		}else{
			DynamicObject company = dataEntity.getDynamicObject("company");
			if(company != null){
				invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long)company.getPkValue());
			}
		}
		return invoiceIsEnabled;
	}




}
