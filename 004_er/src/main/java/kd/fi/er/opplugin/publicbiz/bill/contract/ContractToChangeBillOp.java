/*
 * Lets a contract bill be turned into a contract change bill: it asks for the header, payment plan
 * and project fields the validators read, then registers three validators. The inline validator
 * checks only non-framework contracts. It requires a non-empty payment plan and, row by row, a
 * payment type, payment terms, an expense item and nonzero amounts under rules set by the detail
 * type and change type. The other two validators come from shared contract code and run on the
 * same operation.
 */
package kd.fi.er.opplugin.publicbiz.bill.contract;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.validator.publicbiz.bill.contract.ErContractCodeValidator;
import kd.fi.er.validator.publicbiz.bill.contract.ErContractProjectAmountValidator;

/**
 * 合同单转合同变更单
 */
public class ContractToChangeBillOp extends AbstractOperationServicePlugIn {
    /**
     * The fields the validators below read are listed here so the operation loads them along with
     * the bill.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("frameworkcontract");
        e.getFieldKeys().add("biztype_changebill");
        e.getFieldKeys().add("projectentryentity");
        e.getFieldKeys().add("currency");
        e.getFieldKeys().add("contractcurrency");
        e.getFieldKeys().add("payterms");
        e.getFieldKeys().add("expenseitem");
        e.getFieldKeys().add("paymenttypeid");
        e.getFieldKeys().add("changerate");
        e.getFieldKeys().add("detailtype");
        e.getFieldKeys().add("oriapplyamount");
        e.getFieldKeys().add("changeamount");
        e.getFieldKeys().add("expenseentryentity");
        e.getFieldKeys().add("contractamount");
        e.getFieldKeys().add("acexpeapproveamount");
        e.getFieldKeys().add("entryorichangeamount");
        e.getFieldKeys().add("entrycontractamount");
        e.getFieldKeys().add("detailtype");
        e.getFieldKeys().add("biztype_changebill");
        e.getFieldKeys().add("changetype");
        e.getFieldKeys().add("expenseamount");
        e.getFieldKeys().add("itemfrom");
        e.getFieldKeys().add("orientryamount");
        e.getFieldKeys().add("currexpenseamount");
        e.getFieldKeys().add("projectcanamount");
        e.getFieldKeys().add("changerate");
        e.getFieldKeys().add("contractcurrency");

    }

    /**
     * 向操作中加入校验器，以实现自定义校验
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 必填校验器
        e.addValidator(new AbstractValidator() {
            // Reports at most one error per bill, because every row failure ends with break. After
            // the first faulty plan row, the rest of that bill's rows are skipped and the outer
            // loop moves to the next bill.
            public void validate() {
                ExtendedDataEntity[] dataEntities = getDataEntities();
                for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    String detailType = dataEntity.getString("detailtype");// 明细类型
                    String changetype = dataEntity.getString("changetype");
                    boolean aBoolean = dataEntity.getBoolean("frameworkcontract");// 是否框架合同
                    // Framework contracts skip every check in this validator.
                    if (!aBoolean) {//！合同类型为框架合同
                        DynamicObjectCollection expenseEntrys = dataEntity.getDynamicObjectCollection("expenseentryentity");
                        if (expenseEntrys.size() == 0) {
                            String err = ResManager.loadKDString("请填写\"付款计划\"。",
                                    "ContractToChangeBillOp_5", "fi-er-formplugin", new Object[0]);
                            addErrorMessage(extendedDataEntity, err);
                            // An empty plan ends validation for this bill only.
                            continue;
                        }
                        // Row checks run in a fixed order: payment type, payment terms, expense
                        // item, then amounts. A row missing several of these reports only the
                        // first.
                        for (int i = 0; i < expenseEntrys.size(); i++) {
                            //付款计划
                            DynamicObject expDynamicObject = expenseEntrys.get(i);
                            BigDecimal expenseamount = expDynamicObject.getBigDecimal("expenseamount");
                            BigDecimal orientryamount = expDynamicObject.getBigDecimal("orientryamount");
                            DynamicObject paymenttypeid = expDynamicObject.getDynamicObject("paymenttypeid");
                            if (Objects.isNull(paymenttypeid)) {
                                // Messages use i + 1 so users see 1-based rows; a missing payment
                                // type on the third plan row (i = 2) reports row 3.
                                String err = String.format(ResManager.loadKDString("请填写\"付款计划\"第%1$s行:\"付款类型\"。",
                                        "ContractToChangeBillOp_3", "fi-er-formplugin", new Object[0]), i + 1);
                                addErrorMessage(extendedDataEntity, err);
                                break;
                            }
                            // Payment terms are read untyped and only a null value fails, so any
                            // non-null value passes.
                            Object payterms = expDynamicObject.get("payterms");
                            if (Objects.isNull(payterms)) {
                                String err = String.format(ResManager.loadKDString("请填写\"付款计划\"第%1$s行:\"付款条件\"。",
                                        "ContractToChangeBillOp_4", "fi-er-formplugin", new Object[0]), i + 1);
                                addErrorMessage(extendedDataEntity, err);
                                break;
                            }
                            DynamicObject expenseitem = expDynamicObject.getDynamicObject("expenseitem");
                            if (Objects.isNull(expenseitem)) {
                                String err = String.format(ResManager.loadKDString("请填写\"付款计划\"第%1$s行:\"费用项目\"。",
                                        "ContractToChangeBillOp_2", "fi-er-formplugin", new Object[0]), i + 1);
                                addErrorMessage(extendedDataEntity, err);
                                break;
                            }
                            // Both messages are built for every row that gets this far, though at
                            // most one is reported. err2 serves change bills and err serves apply
                            // bills.
                            String itemfrom = expDynamicObject.getString("itemfrom");
                            String err = String.format(ResManager.loadKDString("请填写\"付款计划\"第%1$s行：\"含税金额\"。", "ContractToChangeBillOp_0", "fi-er-formplugin",
                                    new Object[0]), i + 1);
                            String err2 = String.format(ResManager.loadKDString("请填写\"付款计划\"第%1$s行：\"变更金额\"。", "ContractToChangeBillOp_1", "fi-er-formplugin",
                                    new Object[0]), i + 1);
                            // On a change bill, only change types A and C trigger the amount
                            // check; any other change type passes whatever the amounts.
                            if (detailType.equalsIgnoreCase("biztype_changebill")
                                    && ("A".equals(changetype) || "C".equals(changetype))) {
                                // Only rows whose itemfrom is "0" are checked. Either amount being
                                // zero is enough to fail, so expenseamount 100 with orientryamount
                                // 0 is rejected.
                                if ("0".equals(itemfrom) && (expenseamount.compareTo(BigDecimal.ZERO) == 0 ||
                                        orientryamount.compareTo(BigDecimal.ZERO) == 0)) {
                                    addErrorMessage(extendedDataEntity, err2);
                                    break;
                                }

                            } else if (detailType.equalsIgnoreCase("biztype_applybill")) {
                                // Apply bills check every row whatever its itemfrom. compareTo is
                                // used so that 0 and 0.00 both count as zero.
                                if (expenseamount.compareTo(BigDecimal.ZERO) == 0 || orientryamount.compareTo(BigDecimal.ZERO) == 0) {
                                    addErrorMessage(extendedDataEntity, err);
                                    break;
                                }
                            }

                        }
                    }
                }

            }
        });
        // 添加合同相关校验
        e.addValidator(new ErContractProjectAmountValidator());
        // These shared validators are added after the inline one and report their own errors on
        // the same operation.
        e.addValidator(new ErContractCodeValidator());
    }
}
