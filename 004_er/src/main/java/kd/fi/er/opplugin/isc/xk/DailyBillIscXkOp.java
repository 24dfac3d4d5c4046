/*
 * Validates the payment details of expense-related bills when the integration parameter checked by
 * SystemParamterUtil.isIscXk is on for the request's org. initialize records the bill entity name,
 * which later selects the entry collection (repaymententry for repayment bills, accountentry
 * otherwise) and the rules applied. onPreparePropertys asks for those entry fields to be loaded,
 * and onAddValidators registers a validator that reports the first rule each bill breaks. Both
 * hooks read the parameter separately for the current org.
 */
package kd.fi.er.opplugin.isc.xk;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

public class DailyBillIscXkOp extends AbstractOperationServicePlugIn {
    /**
     * Name of the bill entity type. It stays null when the operation's type is not a
     * BillEntityType, and the ErEntityTypeUtils checks then receive null.
     */
    private String entityNumber;

    @Override
    public void initialize(InitOperationArgs e) {
        super.initialize(e);

        IDataEntityType entityType = this.billEntityType;
        BillEntityType mainType = null;
        if (entityType instanceof BillEntityType) {
            mainType = (BillEntityType) entityType;
        }

        if (null != mainType) {
            this.entityNumber = mainType.getName();
        }
    }

    /**
     * 获取要查询的字段属性
     * 
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without the integration the extra fields are not loaded, and onAddValidators checks the
        // same parameter, so no validator reads them.
        boolean isIscXk = SystemParamterUtil.isIscXk(RequestContext.get().getOrgId());
        if (!isIscXk) {
            // 未启用该集成时不校验
            return;
        }
        List<String> fieldKeys = e.getFieldKeys();
        // This choice must match the collection getVaildateStr reads for the same entity name.
        if (ErEntityTypeUtils.isRepaymentBill(entityNumber)) {
            // 还款单 的 还款明细
            fieldKeys.add("repaymententry");
        } else {
            // 收款明细
            fieldKeys.add("accountentry");
        }
        // 明细的币别
        fieldKeys.add("accountcurrency");
        // 明细的支付方式
        fieldKeys.add("paymode");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        boolean isIscXk = SystemParamterUtil.isIscXk(RequestContext.get().getOrgId());
        if (!isIscXk) {
            // 未启用该集成时不校验
            return;
        }
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] billEntitys = this.getDataEntities();
                for (ExtendedDataEntity billEntity : billEntitys) {
                    DynamicObject bill = billEntity.getDataEntity();
                    // Only one message is added per bill, because getVaildateStr stops at the
                    // first failing rule and an empty result means the bill passes.
                    String vaildateStr = getVaildateStr(bill);
                    if (StringUtils.isNotBlank(vaildateStr)) {
                        this.addErrorMessage(billEntity, vaildateStr);
                    }
                }
            }
        });
    }

    /**
     * 校验明细的币别和支付方式，返回错误信息，无错误时返回空串
     */
    private String getVaildateStr(DynamicObject bill) {
        // An empty string means valid, and every early exit below that finds nothing to check
        // returns it.
        String vaildateStr = "";
        // 收支明细
        DynamicObjectCollection entrys = null;
        if (ErEntityTypeUtils.isRepaymentBill(entityNumber)) {
            // 还款单 的 还款明细
            entrys = bill.getDynamicObjectCollection("repaymententry");
        } else {
            // 收款明细
            entrys = bill.getDynamicObjectCollection("accountentry");
        }

        if (entrys == null || entrys.isEmpty()) {
            return vaildateStr;
        }
        if (entrys.size() < 1) {
            return vaildateStr;
        }
        // 获取明细收款币别
        Set<Long> accCurrencyIdSet = getDOIdSet(entrys, "accountcurrency");
        // If no entry has a currency set, the set is empty and the bill passes without any further
        // rule.
        if (accCurrencyIdSet == null || accCurrencyIdSet.size() < 1) {
            return vaildateStr;
        }
        // 有借款明细的单据，校验付款规则
        if (ErEntityTypeUtils.isTripReqBill(entityNumber)) {// 差旅申请单
            if (entrys.size() > 1)
                return ResManager.loadKDString("按单头付款只允许填写一条收款信息。", "DailyBillIscXkOp_0", "fi-er-opplugin");// 按单头付款时只允许填写一条明细信息。
            DynamicObjectCollection reqEntrys = bill.getDynamicObjectCollection("tripentry");
            Set<Long> reqCurrencyIdSet = getDOIdSet(reqEntrys, "tripcurrency");
            if (reqCurrencyIdSet != null && reqCurrencyIdSet.size() > 1) {
                return ResManager.loadKDString("借款明细币别必须与收款明细币别必须相同。", "DailyBillIscXkOp_1", "fi-er-opplugin");// 借款明细币别必须与收款明细币别必须相同
            } else {
                if (reqCurrencyIdSet != null && reqCurrencyIdSet.size() == 1) {
                    boolean b2 = reqCurrencyIdSet.addAll(accCurrencyIdSet);
                    if (b2) {
                        return ResManager.loadKDString("借款明细币别必须与收款明细币别必须相同。", "DailyBillIscXkOp_1",
                                "fi-er-opplugin");// 借款明细币别必须与收款明细币别必须相同
                    }
                }
            }
        }
        // A daily loan bill follows the same two rules, comparing the receipt currency against
        // entrycurrency of expenseentryentity.
        if (ErEntityTypeUtils.isDailyLoanBill(entityNumber)) {
            if (entrys.size() > 1)
                return ResManager.loadKDString("按单头付款只允许填写一条收款信息。", "DailyBillIscXkOp_0", "fi-er-opplugin");// 按单头付款时只允许填写一条明细信息。
            DynamicObjectCollection expenseEntrys = bill.getDynamicObjectCollection("expenseentryentity");
            Set<Long> loanCurrencyIdSet = getDOIdSet(expenseEntrys, "entrycurrency");
            if (loanCurrencyIdSet != null && loanCurrencyIdSet.size() > 1) {
                return ResManager.loadKDString("借款明细币别必须与收款明细币别必须相同。", "DailyBillIscXkOp_1", "fi-er-opplugin");// 借款明细币别必须与收款明细币别必须相同
            } else {
                if (loanCurrencyIdSet != null && loanCurrencyIdSet.size() == 1) {
                    boolean b2 = loanCurrencyIdSet.addAll(accCurrencyIdSet);
                    if (b2) {
                        return ResManager.loadKDString("借款明细币别必须与收款明细币别必须相同。", "DailyBillIscXkOp_1",
                                "fi-er-opplugin");// 借款明细币别必须与收款明细币别必须相同
                    }
                }
            }
        }

        // 日常报销单、对公报销单、差旅报销单 的收款币别必须相同
        if (ErEntityTypeUtils.isDailyReimburseBill(entityNumber) || ErEntityTypeUtils.isPublicReimburseBill(entityNumber)
                || ErEntityTypeUtils.isTripReimburseBill(entityNumber)) {

            // For the three reimbursement types, all receipt entries must share one currency and
            // one payment mode. Entries with no value are skipped by getDOIdSet, so currencies {1}
            // plus one blank entry still pass.
            if (accCurrencyIdSet.size() > 1) {
                return ResManager.loadKDString("收款明细币别必须相同。", "DailyBillIscXkOp_2", "fi-er-opplugin");// 收款币别必须相同。
            }
            // 校验 收款明细的支付方式
            Set<Long> accPayModeIdSet = getDOIdSet(entrys, "paymode");
            if (accPayModeIdSet.size() > 1) {
                return ResManager.loadKDString("收款明细支付方式必须相同。", "DailyBillIscXkOp_4", "fi-er-opplugin");
            }
        }

        // 还款单的 还款币别必须相同
        if (ErEntityTypeUtils.isRepaymentBill(entityNumber)) {
            // For a repayment bill, accCurrencyIdSet was built from repaymententry, so this
            // compares repayment-detail currencies.
            if (accCurrencyIdSet.size() > 1) {
                return ResManager.loadKDString("还款明细币别必须相同。", "DailyBillIscXkOp_3", "fi-er-opplugin");// 还款明细币别必须相同。
            }
        }
        return vaildateStr;
    }

    /**
     * Collects the distinct primary keys of a reference field across entries and skips entries
     * where the field is empty. It returns an empty set, never null, when no entry has a value,
     * and the cast expects Long keys.
     */
    private Set<Long> getDOIdSet(DynamicObjectCollection entrys, String propName) {
        Set<Long> doIdSet = entrys.stream().filter(v -> v.getDynamicObject(propName) != null)
                .map(v -> (Long) v.getDynamicObject(propName).getPkValue()).collect(Collectors.toSet());
        return doIdSet;
    }

}
