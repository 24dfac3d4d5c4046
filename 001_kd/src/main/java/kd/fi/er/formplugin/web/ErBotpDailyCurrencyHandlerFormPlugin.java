/*
 * After data binding on bills produced by a push or opened as a copy, it re-triggers dependent
 * field calculations by setting a field to a temporary value and then restoring it. In currency
 * mode on daily or public reimbursement bills, this applies to the exchange rate on
 * foreign-currency rows. It also applies to the rate on rows from trip-record or expense-record
 * bills. On pushed bills with withholding rows, it applies to the expense amounts. The changed
 * flag is cleared afterwards so these round trips do not mark the bill as edited.
 */
package kd.fi.er.formplugin.web;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

public class ErBotpDailyCurrencyHandlerFormPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        if (getModel().getDataEntity().getDataEntityState().isPushChanged()
                || Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParam("iscopy"))) {
            Boolean isCurrency = (Boolean) getModel().getValue("iscurrency");
            if (isCurrency) {
                DynamicObject currency = (DynamicObject) getModel().getValue("currency");
                String entityId = this.getView().getEntityId();
                if (ErEntityTypeUtils.isDailyReimburseBill(entityId)
                    || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                    int expEntryRowCount = getModel().getEntryRowCount("expenseentryentity");
                    for (int i = 0; i < expEntryRowCount; i++) {
                        DynamicObject entryCurrency = (DynamicObject) getModel().getValue("entrycurrency", i);
                        BigDecimal exchangerate = (BigDecimal) getModel().getValue("exchangerate", i);
                        // Only rows whose currency differs from the header currency and whose rate
                        // is not exactly 1 are nudged; rows matching the header currency are left
                        // alone.
                        if (!Objects.equals(ErCommonUtils.getPk(currency), ErCommonUtils.getPk(entryCurrency))
                                && exchangerate.compareTo(BigDecimal.ONE) != 0) {
                            String expquotetype = (String) getModel().getValue("expquotetype", i);
                            // 先按报价方式改变汇率，再恢复原值，以触发界面刷新
                            if ("1".equals(expquotetype)) {
                                // The rate is doubled or halved at its own scale, depending on the
                                // quote type, before the original is restored. For example, 7.10
                                // becomes 14.20 when the type is "1", and 3.55 otherwise.
                                getModel().setValue("exchangerate", exchangerate.multiply(new BigDecimal(2)).setScale(exchangerate.scale(), RoundingMode.HALF_UP), i);
                            } else {
                                getModel().setValue("exchangerate", exchangerate.divide(new BigDecimal(2), exchangerate.scale(), BigDecimal.ROUND_HALF_UP), i);
                            }
                            getModel().setValue("exchangerate", exchangerate, i);
                        }
                    }
                }
                getModel().setDataChanged(false);
            }

            // When the expense entry type has no wbsrcbilltype property, the method returns here.
            // This skips the source-bill and withholding steps and the final flag reset.
            if (getModel().getEntryEntity("expenseentryentity").getDynamicObjectType().getProperties().get("wbsrcbilltype") == null) {
                return;
            }
            // 处理出差记录单和日常费用记录单下推的单据
            int expEntryRowCount = getModel().getEntryRowCount("expenseentryentity");
            for (int i = 0; i < expEntryRowCount; i++) {
                String srcBillType = (String) getModel().getValue("wbsrcbilltype", i);
                if (ErEntityTypeUtils.isTripRecordBill(srcBillType) || ErEntityTypeUtils.isExpenseRecordBill(srcBillType)) {
                    BigDecimal exchangerate = (BigDecimal) getModel().getValue("exchangerate", i);
                    // 刷新本币总额
                    getModel().setValue("exchangerate", BigDecimal.ONE.add(exchangerate), i);
                    getModel().setValue("exchangerate", exchangerate, i);
                }
            }
            // The withholding step runs only for pushed bills, not copies, and only when the
            // withholding entry has rows.
            if (getModel().getDataEntity().getDataEntityState().isPushChanged()
                    && getModel().getEntryRowCount("withholdingentry") > 0) {
                DynamicObjectCollection expense = getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                for (int i = 0; i < expense.size(); i++) {
                    BigDecimal expenseamount = (BigDecimal) getModel().getValue("expenseamount", i);
                    // Zeroing the amount and restoring it makes any calculations that depend on
                    // the expense amount run again for each row.
                    getModel().setValue("expenseamount", BigDecimal.ZERO, i);
                    getModel().setValue("expenseamount", expenseamount, i);
                }
                Container withholdingentry = this.getControl("whadvconap");
                // If the withholding panel exists on the form, it is expanded so the recalculated
                // withholding rows are visible.
                if (withholdingentry != null) {
                    withholdingentry.setCollapse(Boolean.FALSE);
                }
            }
            getModel().setDataChanged(false);
        }
    }
}
