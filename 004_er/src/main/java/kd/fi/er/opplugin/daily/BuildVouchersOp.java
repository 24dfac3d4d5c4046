/*
 * Checks voucher generation. Unless the BuildVouchersOp_disabled switch is on, a bill that already
 * has a voucher fails unless its share rule is monthrule. When the transaction begins, the
 * operation variable ignoretemplateunique is set. With the switch on, the plugin only prepares
 * fields.
 */
package kd.fi.er.opplugin.daily;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.ErStdConfig;

/**
 * description: 生成凭证操作插件
 *
 */
public class BuildVouchersOp extends AbstractOperationServicePlugIn {

    /**
     * Read once, when the plugin instance is created. When it is true, both the validator and the
     * transaction hook skip their work.
     */
    private boolean disabled = ErStdConfig.getBoolean("BuildVouchersOp_disabled");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> keyList = e.getFieldKeys();
        // Both fields feed the validator's voucher check.
        keyList.add("hasvoucher");
        keyList.add("sharerule");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        if (disabled) {
            return;
        }
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity extendedDataEntity: this.getDataEntities()){
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    boolean hasvoucher = dataEntity.getBoolean("hasvoucher");
                    boolean monthrule = "monthrule".equals(dataEntity.getString("sharerule"));
                    // Example: hasvoucher true with a sharerule other than monthrule fails.
                    // hasvoucher false, or sharerule monthrule, passes.
                    if (hasvoucher && !monthrule){
                        addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("已生成凭证的非按月分摊的单据，不允许重复生成凭证。", "BuildVouchersOp_0", "fi-er-opplugin"));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        if (disabled) {
            return;
        }
        // Stored as the string "true" on the operation option for the rest of this operation.
        this.getOption().setVariableValue("ignoretemplateunique", "true");
    }
}
