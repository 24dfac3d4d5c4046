/*
 * Validates enable and delete operations on provider records and, when each operation transaction
 * ends, clears the invoice service bean held by ReimAmountServiceFactory. onAddValidators chooses
 * a validator from the operation key. For enable, only one record in er_extamountquery may be
 * enabled. For delete, the preset record with a fixed number is refused. The number field is
 * prepared for the delete check.
 */
package kd.fi.er.opplugin.amount.control.provider;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.daily.amount.service.factory.ReimAmountServiceFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 费用标准提供商操作插件
 */
public class AmountQueryServiceBeanOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// The delete validator reads number from each data entity, so it has to be loaded with the
		// bill.
		e.getFieldKeys().add("number");
	}

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Runs after the transaction of every operation this plugin is bound to, not only enable
        // and delete.
        ReimAmountServiceFactory.clearInvoiceServiceBean();
    }

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// Any operation key other than enable or delete gets no validator.
		String key = (String) this.operateMeta.get("key");
		if (StringUtils.equals(key, "enable")) {
		    e.addValidator(new AbstractValidator() {
                @Override
                public void validate() {
                    ExtendedDataEntity[] extDataEntities = this.getDataEntities();
                    // Counts the entities seen so far in this batch, and from the second one on
                    // every entity fails. A batch of two with nothing else enabled gives one
                    // error, on the second entity.
                    int enableDataEntityCount = 0;
                    for (ExtendedDataEntity extDatatity : extDataEntities) {
                        enableDataEntityCount++;
                        // The filter excludes the entity's own id, so re-enabling a record that is
                        // already the enabled one does not fail on itself.
                        QFilter qFilter = QFilter.of("id != ? and enable = true", new Object[] {extDatatity.getBillPkId()});
                        Map<Object, DynamicObject> providers = BusinessDataServiceHelper.loadFromCache("er_extamountquery", new QFilter[]{qFilter});
                        if (!providers.isEmpty() || enableDataEntityCount > 1) {
                            this.addErrorMessage(extDatatity, ResManager.loadKDString("只允许有一条数据处于可用状态，请先将其他可用的数据禁用后才启用这条数据。", "AmountQueryServiceBeanOp_0", "fi-er-opplugin"));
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
                        // Only the record with this fixed preset number is protected; any other
                        // record can be deleted.
                        if (StringUtils.equals(number, "kingdee")) {
                            this.addErrorMessage(extDatatity, ResManager.loadKDString("预置的标准产品额度控制不允许删除。", "AmountQueryServiceBeanOp_1", "fi-er-opplugin"));
                        }
                    }
                }
            });
        }
	}

}
