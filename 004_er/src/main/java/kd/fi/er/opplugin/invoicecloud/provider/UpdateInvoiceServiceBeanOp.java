/*
 * Guards operations on invoice cloud provider records and keeps a cached service bean in step with
 * them. Validators are added by operation key: enable allows only one provider to be enabled at a
 * time, and delete refuses the record numbered kingdee. At the end of the operation transaction,
 * the factory's cached invoice service bean is cleared.
 */
package kd.fi.er.opplugin.invoicecloud.provider;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;

import org.apache.commons.lang3.StringUtils;

public class UpdateInvoiceServiceBeanOp extends AbstractOperationServicePlugIn {

	/**
	 * Runs for every operation this plugin is bound to, not only enable or delete, so any change
	 * to providers drops the cached bean.
	 */
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		// 清除缓存当中的bean
		InvoiceServiceFactory.clearInvoiceServiceBean();
	}

	/**
	 * enable前进行判断，只允许只有一条数据是可用的；delete时不允许删除预置的金蝶发票云数据
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		String key = (String) operateMeta.get("key");
		if (StringUtils.equals(key, "enable")) {
			e.addValidator(new AbstractValidator() {
				@Override
				public void validate() {
					ExtendedDataEntity[] extDataEntities = this.getDataEntities();
					// Counts entities in this batch. Enabling two or more at once fails for the
					// second and later ones, even when no other provider is already enabled.
					int enableDataEntityCount = 0;
					for (ExtendedDataEntity extDatatity : extDataEntities) {
						enableDataEntityCount++;
						// Looks in er_invoicecloudprovider for an already enabled provider other
						// than this record itself, so re-enabling the only enabled record is not
						// blocked by itself.
						QFilter qFilter = QFilter.of("id != ? and enable = true", extDatatity.getBillPkId());
						Map<Object, DynamicObject> providers = BusinessDataServiceHelper
								.loadFromCache("er_invoicecloudprovider", new QFilter[] { qFilter });
						if (!providers.isEmpty() || enableDataEntityCount > 1) {
							this.addErrorMessage(extDatatity, ResManager.loadKDString(
									"只允许有一条数据处于可用状态，请先将可以其他可用的数据禁用后才启用这条数据。",
									"UpdateInvoiceServiceBeanOp_0", "fi-er-opplugin"));
						}
					}
				}
			});
		} else if (StringUtils.equals(key, "delete")) {
			e.addValidator(new AbstractValidator() {
				@Override
				public void validate() {
					ExtendedDataEntity[] extDataEntities = this.getDataEntities();
					for (ExtendedDataEntity extDatatity : extDataEntities) {
						String number = extDatatity.getDataEntity().getString("number");
						// The preset provider is recognized only by its number being exactly
						// kingdee.
						if (StringUtils.equals(number, "kingdee")) {
							this.addErrorMessage(extDatatity, ResManager.loadKDString("预置的金蝶发票云不允许删除",
									"UpdateInvoiceServiceBeanOp_1", "fi-er-opplugin"));
						}
					}
				}
			});
		}
	}
	
}
