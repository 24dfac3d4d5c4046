/*
 * Spreads a reimbursement bill's approved expense amounts over its loan write-off rows and its
 * application write-off rows, and derives the amount left to pay. writeOffMoney fills every loan
 * row in both currencies and the header total. curCheckLoanAmountChange handles a manual edit of
 * one row and then calls refreshReceiveAmount. refreshReceiveAmount gets the pay amount from
 * calculatePayAmount, floors it at zero, stores it and passes it to the receipt entry. The
 * allocation follows the entry's current row order, which sortWriteOffEntry can set to ascending
 * loan bill number.
 */
package kd.fi.er.formplugin.daily.web.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;

import org.apache.commons.lang3.StringUtils;

/**
 * 日常/对公报销单的借款核销: spreads the approved expense amounts over the loan write-off rows, works out
 * the amount still to pay (兑现金额) and hands it to the payee entry.
 * Rows are written off in entry order, each taking the smaller of its balance and what is left;
 * original-currency write-off only spends expenses of the loan's own currency.
 */
public class WriteOffMoneyUtils {

    /** 借款核销行的汇率 */
    private static final String LOAN_EXCHANGE_RATE = "loanexchangerate";

    /** 申请核销分录 */
    private static final String WRITE_OFF_APPLY = "writeoffapply";

    /**
     * Every method takes its field keys from this one instance, so all of them address the same
     * write-off layout.
     */
    private static WriteOffFields fields() {
        return DailyReimburseWriteOffFields.getInstance();
    }

    /**
     * 按核销方式计算每行借款的本次冲账金额(原币和本位币), 并汇总到表头的核销合计.
     */
    public static void writeOffMoney(IDataModel model, String writeOffType, IFormView view) {
        WriteOffFields fields = fields();
        // Forms without a loan write-off entry are left untouched, and that includes the header
        // total.
        if (model.getProperty(fields.loanClearKey) == null) {
            return;
        }
        DynamicObjectCollection woEntrys = model.getEntryEntity(fields.loanClearKey);
        // The bill currency's precision is used for the converted amount of every row, whatever
        // currency the loan is in.
        int precision = AmountUtils.getCurrencyPrecision(model, "currency");
        if (WriteOffTypeEnum.ORGI_WO.getValue().equals(writeOffType)) {
            // 原币核销: 同币别的费用审批金额(原币)才能核销该币别的借款
            Map<String, BigDecimal> leftByCurrency = AmountUtils.groupByCurrency(
                    model.getEntryEntity(fields.entryKey), fields.entryCurrencyKey, fields.approveAmtOriKey);
            for (int i = 0; i < woEntrys.size(); i++) {
                DynamicObject woEntry = woEntrys.get(i);
                Object loanCurrency = ErCommonUtils.getPk(woEntry.get(fields.loanClearCurrencyKey));
                String currencyKey = loanCurrency == null ? "" : loanCurrency.toString();
                // A currency group whose expenses add up to a negative figure is treated as having
                // nothing left.
                BigDecimal left = leftByCurrency.getOrDefault(currencyKey, BigDecimal.ZERO).max(BigDecimal.ZERO);
                BigDecimal balance = nvl(woEntry.getBigDecimal(fields.loanBalanceOriAmtkey));
                // For example, a balance of 300 with 500 left writes off 300 and leaves 200 for
                // later rows of the same currency, while a balance of 300 with only 120 left
                // writes off 120.
                BigDecimal writeOff = balance.min(left);
                leftByCurrency.put(currencyKey, left.subtract(writeOff));
                model.setValue(fields.checkAmtOriKey, writeOff, i);
                // When the whole original balance is written off, the stored local balance is
                // taken as it is, so the row clears exactly with no conversion residue; a partial
                // write-off is converted with the row's own loan rate.
                BigDecimal currWriteOff = writeOff.compareTo(balance) == 0
                        ? nvl(woEntry.getBigDecimal(fields.loanBalanceAmtkey))
                        : AmountUtils.getCurrencyAmount(writeOff, woEntry.getBigDecimal(LOAN_EXCHANGE_RATE), precision, "0");
                model.setValue(fields.checkAmtKey, currWriteOff, i);
            }
        } else {
            // 本位币核销: 费用审批金额(本位币)合计依次核销借款
            BigDecimal left = AmountUtils.getEntryAmount(model, fields.entryKey, fields.approveAmtKey);
            for (int i = 0; i < woEntrys.size(); i++) {
                DynamicObject woEntry = woEntrys.get(i);
                BigDecimal balance = nvl(woEntry.getBigDecimal(fields.loanBalanceAmtkey));
                // A negative running remainder is clamped to zero, so once the expenses are used
                // up every later row gets zero. For example, 1000 approved over balances of 600
                // and 700 gives 600 and then 400.
                BigDecimal writeOff = balance.min(left.max(BigDecimal.ZERO));
                left = left.subtract(writeOff);
                model.setValue(fields.checkAmtKey, writeOff, i);
                // 全部核销时原币取剩余原币, 避免折算误差
                BigDecimal oriWriteOff = writeOff.compareTo(balance) == 0
                        ? nvl(woEntry.getBigDecimal(fields.loanBalanceOriAmtkey))
                        : AmountUtils.getOriAmount(writeOff, woEntry.getBigDecimal(LOAN_EXCHANGE_RATE), precision, "0");
                model.setValue(fields.checkAmtOriKey, oriWriteOff, i);
            }
        }
        // The header total is kept only when the form has that field, and it sums the local
        // write-off of all loan rows after either branch.
        if (model.getProperty("totalaccloanamount") != null) {
            model.setValue("totalaccloanamount", AmountUtils.getEntryAmount(model, fields.loanClearKey, fields.checkAmtKey));
        }
    }

    /**
     * 修改某行的本次冲账金额(本位币)后: the amount is capped at the row's balance, and the original
     * amount follows through the loan's rate.
     */
    public static void curCheckLoanAmountChange(Object curLoanAmount, int rowIndex, String writeOffType, IDataModel model, IFormView view) {
        WriteOffFields fields = fields();
        // rowIndex must point at an existing loan write-off row.
        DynamicObject woEntry = model.getEntryEntity(fields.loanClearKey).get(rowIndex);
        BigDecimal balance = nvl(woEntry.getBigDecimal(fields.loanBalanceAmtkey));
        // A null or non-BigDecimal value counts as zero.
        BigDecimal writeOff = curLoanAmount instanceof BigDecimal ? (BigDecimal) curLoanAmount : BigDecimal.ZERO;
        // Only a value above the balance is written back. For example, 800 entered against a
        // balance of 500 is reset to 500.
        if (writeOff.compareTo(balance) > 0) {
            writeOff = balance;
            model.setValue(fields.checkAmtKey, writeOff, rowIndex);
        }
        // In original-currency mode the original amount entered on the row is left alone. In local
        // mode it is derived from the local amount, and a fully written-off row takes the whole
        // original balance.
        if (!WriteOffTypeEnum.ORGI_WO.getValue().equals(writeOffType)) {
            int precision = AmountUtils.getCurrencyPrecision(model, "currency");
            BigDecimal oriWriteOff = writeOff.compareTo(balance) == 0
                    ? nvl(woEntry.getBigDecimal(fields.loanBalanceOriAmtkey))
                    : AmountUtils.getOriAmount(writeOff, woEntry.getBigDecimal(LOAN_EXCHANGE_RATE), precision, "0");
            model.setValue(fields.checkAmtOriKey, oriWriteOff, rowIndex);
        }
        // The header total and then the pay amount are recomputed, so the header and the receipt
        // entry follow the edited row.
        if (model.getProperty("totalaccloanamount") != null) {
            model.setValue("totalaccloanamount", AmountUtils.getEntryAmount(model, fields.loanClearKey, fields.checkAmtKey));
        }
        refreshReceiveAmount(model, writeOffType, view);
    }

    /**
     * 支付金额 = 费用审批金额(本位币)合计 - 借款本次冲账金额(本位币)合计; it may be negative when the
     * loans exceed the expenses.
     */
    public static BigDecimal calculatePayAmount(DynamicObject dataEntity, String writeOffType) {
        WriteOffFields fields = fields();
        BigDecimal approveAmount = AmountUtils.getEntryAmount(dataEntity.getDynamicObjectCollection(fields.entryKey), fields.approveAmtKey);
        BigDecimal writeOffAmount = BigDecimal.ZERO;
        // The loan sum is subtracted only when the entity type declares that entry; otherwise the
        // pay amount is the whole approved sum.
        if (dataEntity.getDataEntityType().getProperties().get(fields.loanClearKey) != null) {
            writeOffAmount = AmountUtils.getEntryAmount(dataEntity.getDynamicObjectCollection(fields.loanClearKey), fields.checkAmtKey);
        }
        // For example, 1000 approved less 1200 written off gives -200.
        return approveAmount.subtract(writeOffAmount);
    }

    /**
     * 重新计算支付金额并刷新收款信息的实收金额
     */
    public static void refreshReceiveAmount(IDataModel model, String writeOffType, IFormView view) {
        // The pay amount is floored at zero before it is stored, so -200 becomes 0 and a loan
        // larger than the expenses leaves nothing to pay.
        BigDecimal payAmount = calculatePayAmount(model.getDataEntity(true), writeOffType).max(BigDecimal.ZERO);
        model.setValue(fields().encashAmtKey, payAmount);
        // The receipt entry is refreshed only when the form has an accountentry entry.
        if (model.getProperty("accountentry") != null) {
            AmountChangeUtil.refreshReceiveAmount(view, model, payAmount, writeOffType);
        }
    }

    /**
     * 支付金额标签
     */
    public static void showPayAmount(IDataModel model, Label payAmountLabel) {
        AmountChangeUtil.showPayAmountLable(model, payAmountLabel, fields().encashAmtKey);
    }

    /**
     * 借款核销行按借款单号排序, 先借的先核销
     */
    public static void sortWriteOffEntry(IFormView view) {
        IDataModel model = view.getModel();
        String loanClearKey = fields().loanClearKey;
        if (model.getProperty(loanClearKey) == null) {
            return;
        }
        DynamicObjectCollection woEntrys = model.getEntryEntity(loanClearKey);
        List<DynamicObject> sorted = new ArrayList<>(woEntrys);
        // Loan bill numbers are compared as text, and a missing number sorts first as an empty
        // string. Because of the text comparison, "JK-10" sorts before "JK-9".
        sorted.sort(Comparator.comparing(row -> StringUtils.defaultString(row.getString("loanbillno"))));
        // The sort runs on a copy. The entry is rewritten and the view refreshed only when the
        // order really changed, so an entry already in order causes no update.
        if (!sorted.equals(new ArrayList<>(woEntrys))) {
            woEntrys.clear();
            woEntrys.addAll(sorted);
            view.updateView(loanClearKey);
        }
    }

    /**
     * 申请核销: the approved expense amount is spread over the linked applications in row order, each
     * taking at most its unreimbursed balance.
     */
    public static void changeApproveAmount(IDataModel model) {
        // Only forms that have the application write-off entry take part.
        if (model.getProperty(WRITE_OFF_APPLY) == null) {
            return;
        }
        // The original-currency approved sum is spread in row order, and a negative remainder
        // counts as zero for later rows. For example, 500 approved over balances of 300 and 400
        // gives 300 and 200.
        BigDecimal left = AmountUtils.getEntryAmount(model, fields().entryKey, fields().approveAmtOriKey);
        DynamicObjectCollection applyEntrys = model.getEntryEntity(WRITE_OFF_APPLY);
        for (int i = 0; i < applyEntrys.size(); i++) {
            BigDecimal balance = nvl(applyEntrys.get(i).getBigDecimal("expebalanceamount"));
            BigDecimal reimbursed = balance.min(left.max(BigDecimal.ZERO));
            left = left.subtract(reimbursed);
            model.setValue("reimbursedamount", reimbursed, i);
            // Each row's local amount is recalculated from its own apply exchange rate right after
            // its original amount is set.
            AmountUtils.refreshCurrAmount(model, reimbursed, "reimbursedcurramount", "applyexchangerate", i);
        }
    }

    /**
     * 是否合同类单据
     */
    public static boolean isContract(IDataModel model) {
        // A form without the detailtype field never counts as a contract bill; otherwise the
        // value's text must start with biztype_contract.
        if (model.getProperty("detailtype") == null) {
            return false;
        }
        Object detailType = model.getValue("detailtype");
        return detailType != null && StringUtils.startsWith(detailType.toString(), "biztype_contract");
    }

    /**
     * A missing amount is treated as zero, so min, compareTo and subtract never receive null.
     */
    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
