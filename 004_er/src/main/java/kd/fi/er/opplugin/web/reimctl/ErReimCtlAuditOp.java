/*
 * Runs the audit operation on expense quota records. It asks the framework to load every field and
 * adds the amount validator. Inside the transaction it stamps each record as audited. At the end
 * of the transaction it marks the source records of any adjustment records with status '2', after
 * the audited records themselves have been handled.
 */
package kd.fi.er.opplugin.web.reimctl;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.validator.ErReimburseAmountValidator;

/**
 * 费用-员工费用额度记录审核操作插件
 * 费用-人员部门费用额度审核
 */
public class ErReimCtlAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        List<String> keys = e.getFieldKeys();
        // Adds every field of the entity, so the validator and later steps can read any property
        // without reloading.
        keys.addAll(billEntityType.getAllFields().keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        List<AbstractValidator> validators = e.getValidators();
        validators.add(new ErReimburseAmountValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        RequestContext requestContext = RequestContext.get();
        for (DynamicObject dataEntity : dataEntities) {
            // Status "1" marks the record audited, and auditor and modifier both take the current
            // user.
            dataEntity.set("auditStatus", "1");
            dataEntity.set("auditor", requestContext.getUserId());
            dataEntity.set("modifier", requestContext.getUserId());
            dataEntity.set("modifytime", new Date());
        }
    }

    /**
     * 更新关联单据的审核状态
     * @param e
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Source records are updated only after the framework's own end-of-transaction work has
        // run.
        wbSrcBill(e);
    }

    private void wbSrcBill(EndOperationTransactionArgs e){
        //本次操作的额度记录集合
        DynamicObject[] dataEntities = e.getDataEntities();
        Set<Long> srcBillIds = new HashSet<>();
        for (DynamicObject bill : dataEntities) {
            String srcType = (String)bill.get("wbsrcbilltype");
            // Only records created from an adjustment (source type er_reimctl_modify) with a
            // non-zero source id are collected, and the set drops duplicates, so a source shared
            // by two records is loaded once.
            if("er_reimctl_modify".equals(srcType)) {
                Long srcId = (Long)bill.get("wbsrcbillid");
                if(srcId != null && srcId.longValue() != 0) {
                    srcBillIds.add(srcId);
                }
            }
        }
        if(srcBillIds.size() > 0) {
            QFilter qf = new QFilter("id", "in", srcBillIds);
            // Source records are the same entity type as the audited ones; only id and auditStatus
            // are loaded, then each is set to '2' and all are saved in one batch.
            DynamicObject[] bills = BusinessDataServiceHelper.load(billEntityType.getName(),
                    "id,auditStatus", new QFilter[]{qf});
            for(int i = 0; i < bills.length; i++) {
                DynamicObject applyBill = bills[i];
                applyBill.set("auditStatus", '2');
            }
            SaveServiceHelper.save(bills);
        }
    }
}
