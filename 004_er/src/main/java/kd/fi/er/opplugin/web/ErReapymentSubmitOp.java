/*
 * On submit of repayment bills, can link each bill to a receipt bill by amount. Unless the config
 * flag repaymentbill_relate_casrecbill is true, the transaction step searches the candidate
 * receipt bills. It takes the first one whose localamt equals the bill's approveamount and adds it
 * as a recentry row, unless that receipt is already linked. When a row is added, buildrelationway
 * is set to "2". After the transaction, relations are built from the recentry rows of every bill,
 * whichever way those rows were filled. payerBankCheck is the validator registered.
 */
package kd.fi.er.opplugin.web;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.RepaymentAssociateUtil;

/**
 * 还款提交-操作插件
 */
public class ErReapymentSubmitOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("applier.name");
        e.getFieldKeys().add("payeraccount");
        e.getFieldKeys().add("buildrelationway");
        e.getFieldKeys().add("amount");
        e.getFieldKeys().add("recentry.recbillno");
        e.getFieldKeys().add("recentry.payeedate");
        e.getFieldKeys().add("recentry.receivingtype");
        e.getFieldKeys().add("recentry.payeebank");
        e.getFieldKeys().add("recentry.accountbank");

        //币别、汇率
        e.getFieldKeys().add("recentry.reccurrency");
        e.getFieldKeys().add("recentry.recexchangerate");
        e.getFieldKeys().add("recentry.oriactrecamt");
        e.getFieldKeys().add("recentry.actrecamt");
        e.getFieldKeys().add("recentry.recbillid");

        //收款方账户名
        e.getFieldKeys().add("recentry.accountname");
        //付款方开户行
        e.getFieldKeys().add("payerbank");

        // 核定金额
        e.getFieldKeys().add("approveamount");

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // When the flag is true, automatic matching is skipped entirely. endOperationTransaction
        // still builds relations from whatever rows exist.
        if (ErStdConfig.getBoolean("repaymentbill_relate_casrecbill")) {
            return;
        }
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Candidates come from RepaymentAssociateUtil. The filter uses compareTo, so scale is
            // ignored and 500.0 matches 500.00. The first match in array order wins. For example,
            // with approveamount 500 and candidate localamt values 300, 500, 500, the second
            // candidate is chosen.
            DynamicObject[] canAssociateBills = RepaymentAssociateUtil.getCanAssociateBills(dataEntity);
            // 自动匹配金额相同的第一张收款单
            Optional<DynamicObject> autoMatchBill = Stream.of(canAssociateBills).filter(v -> dataEntity.getBigDecimal("approveamount").compareTo(v.getBigDecimal("localamt")) == 0).findFirst();
            if (autoMatchBill.isPresent()) {
                DynamicObjectCollection recCollection = dataEntity.getDynamicObjectCollection("recentry");
                // Collects the receipt ids already linked, so the same receipt is not added twice.
                List<Long> oldEntry = ((List)recCollection.stream().map((v) -> {
                    return v.getLong("recbillid");
                }).collect(Collectors.toList()));
                List<Object> autoMatchBills = Lists.newArrayList(new Object[]{autoMatchBill.get()});
                List<Long> autoMatchBillPks = (List)autoMatchBills.stream().map((v) -> {
                    return ((DynamicObject)v).getLong("id");
                }).collect(Collectors.toList());
                // There is only one candidate, so this list has either no elements or one element.
                // It is empty when that receipt is already in recentry, for example on a resubmit.
                List<Long> addRecBillPks = (List)autoMatchBillPks.stream().filter((v) -> {
                    return !oldEntry.contains(v);
                }).collect(Collectors.toList());
                if (addRecBillPks.size() > 0) {
                    RepaymentAssociateUtil.fillRecEntry(recCollection, autoMatchBills, addRecBillPks);
                    // The relation method is marked only when a row was actually added
                    // automatically.
                    dataEntity.set("buildrelationway", "2");
                }
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Builds relations from all rows in recentry, including rows entered by hand and rows
            // added above.
            RepaymentAssociateUtil.buildBOTPRelation(dataEntity.getDynamicObjectCollection("recentry"));
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        String entityType = billEntityType.getName();
        ErEntityTypeUtils.getEntityType(entityType);
        // This is the only validator this plugin registers.
        e.addValidator(new payerBankCheck());
    }

}
