/*
 * Validates and completes personal quota records on save. Each record must pass a check that the
 * employee may hold a quota in the record's company. Records saved without a department get one
 * filled in before the save transaction writes them.
 */
package kd.fi.er.opplugin.web.reimctl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.servicehelper.ReimburseAmountServiceHelper;
import kd.fi.er.business.utils.ReimburseControlUtils;

/**
 * 个人额度保存操作插件
 *
 */
public class PersonReimSaveOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        // Loads the references that the validator reads and the dept field that setDept tests.
        List<String> keys = e.getFieldKeys();
        keys.add("company");
        keys.add("employee");
        keys.add("dept");
        keys.add("expenseitem");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        List<AbstractValidator> validators = e.getValidators();
        validators.add(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    DynamicObject company = dynamicObject.getDynamicObject("company");
                    DynamicObject employee = dynamicObject.getDynamicObject("employee");
                    // Both company and employee are passed to the check by primary key, cast to
                    // Long.
                    boolean isAllowAdd = ReimburseControlUtils.isAllowAddReimburseAmountInCompany((Long) company.getPkValue(), (Long) employee.getPkValue());
                    if(!isAllowAdd) {
                        // The message names the company and the employee, and a record that fails
                        // this check is not saved.
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s下%2$s没有职位, 不允许在该公司新增额度","PersonReimSaveOp_2","fi-er-opplugin",new Object[0]),company.getString("name"), employee.get("name")));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Department filling runs inside the transaction, after validation, so only records
            // that passed are changed.
            setDept(dataEntity);
        }
    }

    /**
     * 设置行政组织
     */
    private void setDept(DynamicObject dataEntity) {
        // A department that is already set is kept; only an empty one is derived from the record
        // by ReimburseAmountServiceHelper.getDept.
        if(dataEntity.getDynamicObject("dept") == null) {
            Long deptId = ReimburseAmountServiceHelper.getDept(dataEntity);
            // Writes the reference by its id through the dept_id property.
            dataEntity.set("dept_id", deptId);
        }
    }
}
