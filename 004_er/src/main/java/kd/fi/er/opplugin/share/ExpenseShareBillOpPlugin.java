/*
 * Keeps an expense share bill's header totals in step with its detail rows and sets its share
 * company. The validator sums the expense entries and the split wait entries into four header
 * amounts on every operation. For any operation other than save, it also rejects a bill whose
 * split approved total differs from the expense approved total. Before the transaction of submit
 * or approveandsubmit, the first expense entry's cost company is copied to the header. Every field
 * these steps read or write is requested in onPreparePropertys, so removing a key there leaves
 * that value unloaded.
 */
package kd.fi.er.opplugin.share;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;

public class ExpenseShareBillOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * Operation keys here are matched case-sensitively in beforeExecuteOperationTransaction,
     * whereas the validator checks save with equalsIgnoreCase.
     */
    private static final String OP_SUBMIT = "submit";
    private static final String OP_APPROVE_SUBMIT = "approveandsubmit";
    private static final Log logger = LogFactory.getLog(AbstractOperationServicePlugIn.class);


    /**
     * Adds header, expense entry, wait entry and rule entry field keys so they are loaded for the
     * validator and the pre-transaction step; the this_e_ keys are the wait entry amounts the
     * validator sums.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("currency");
        fieldKeys.add("currency.amtprecision");
        fieldKeys.add("expenseentryentity");
        fieldKeys.add("currexpenseamount");
        fieldKeys.add("expeapprovecurramount");
        fieldKeys.add("expenseentryentity_wait");
        fieldKeys.add("expenseamount_wait");
        fieldKeys.add("currexpenseamount_wait");
        fieldKeys.add("expeapprovecurramount_w");
        fieldKeys.add("approvetax_wait");
        fieldKeys.add("reimburseamount");
        fieldKeys.add("approveamount");
        fieldKeys.add("waitamount");
        fieldKeys.add("waitapproveamount");
        fieldKeys.add("expenseentryentity_rule");
        fieldKeys.add("sharerate_comrule");
        fieldKeys.add("expeapproveamount_wait");
        fieldKeys.add("entrycurrency_wait");
        fieldKeys.add("sumsharerate");
        fieldKeys.add("taxamount_wait");
        fieldKeys.add("deductibletax_wait");

        fieldKeys.add("this_e_applyamount");
        fieldKeys.add("this_e_currapplyamount");
        fieldKeys.add("this_e_approveamount");
        fieldKeys.add("this_e_approvecurramount");
        fieldKeys.add("this_e_approvetax");
        fieldKeys.add("this_e_tax");
        fieldKeys.add("this_e_notax");
        fieldKeys.add("this_e_apporvetax");
        fieldKeys.add("this_e_approvenotax");
        fieldKeys.add("sharemethod");
        fieldKeys.add("exchangerate_wait");
        fieldKeys.add("this_e_curprice");
        fieldKeys.add("expquotetype_wait");
        fieldKeys.add("sharecompany");
        fieldKeys.add("entrycostcompany");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] billEntitys = this.getDataEntities();
                for (ExtendedDataEntity billEntity : billEntitys) {
                    DynamicObject bill = billEntity.getDataEntity();
                    //待摊/预提单汇总字段
                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection("expenseentryentity");
                    // Each sum starts from the first row and falls back to BigDecimal.ZERO when
                    // the collection is empty, so a bill with no rows gets zero totals instead of
                    // an empty result.
                    BigDecimal totalReimAmount = entrys.stream().map(v -> v.getBigDecimal("currexpenseamount"))
                            .reduce((b1, b2) -> b1.add(b2)).orElse(BigDecimal.ZERO);
                    BigDecimal totalApproveAmount = entrys.stream().map(v -> v.getBigDecimal("expeapprovecurramount"))
                            .reduce((b1, b2) -> b1.add(b2)).orElse(BigDecimal.ZERO);

                    DynamicObjectCollection waitEntrys = bill.getDynamicObjectCollection("expenseentryentity_wait");
                    //待摊/预提 单 拆分后待摊/预提明细行汇总字段
                    BigDecimal totalWaitAmount = waitEntrys.stream().map(v -> v.getBigDecimal("this_e_currapplyamount"))
                            .reduce((b1, b2) -> b1.add(b2)).orElse(BigDecimal.ZERO);
                    BigDecimal thisApproveAmount = waitEntrys.stream().map(v -> v.getBigDecimal("this_e_approvecurramount"))
                            .reduce((b1, b2) -> b1.add(b2)).orElse(BigDecimal.ZERO);

                    // Totals are written before the equality check, so they are refreshed even on
                    // save and even on a bill that then fails validation.
                    bill.set("reimburseamount", totalReimAmount);
                    bill.set("approveamount", totalApproveAmount);
                    bill.set("waitamount", totalWaitAmount);
                    bill.set("waitapproveamount", thisApproveAmount);

                    // 非保存操作时，拆分后核定金额合计须等于费用明细核定金额合计
                    if (!"save".equalsIgnoreCase(getOperateKey())
                            && thisApproveAmount.compareTo(totalApproveAmount) != 0) {
                        addErrorMessage(billEntity, ResManager.loadKDString("分摊后核定金额合计不等于本次待摊核定金额合计，请修改。", "ExpenseShareBillOpPlugin_1", "fi-er-opplugin"));
                        continue;
                    }
                }
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        String opKey = e.getOperationKey();
        // Only submit and approveandsubmit run this; a bill with no expense entries keeps its
        // current share company and only a log line is written.
        if (opKey.equals(OP_SUBMIT) || opKey.equals(OP_APPROVE_SUBMIT)) {
            for (DynamicObject bill : e.getDataEntities()) {
                DynamicObjectCollection shareEntries = bill.getDynamicObjectCollection("expenseentryentity");
                if (!CollectionUtils.isEmpty(shareEntries)) {
                    // Only the first entry's cost company is used, whatever the other rows hold.
                    DynamicObject costCompany = (DynamicObject) shareEntries.get(0).get("entrycostcompany");
                    bill.set("sharecompany", costCompany);
                } else {
                    logger.info("ShareEntries is empty!");
                }
            }
        }
    }
}
