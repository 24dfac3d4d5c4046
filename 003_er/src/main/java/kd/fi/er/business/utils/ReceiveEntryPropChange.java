/*
 * Recalculates receipt-row amounts when the receipt exchange rate or the original receipt amount
 * changes. It pushes any gap between the row total and the bill's cash amount onto the last
 * receipt row, and derives payable amounts from the expense rows. Receipt rows are read from and
 * written to model, while expense rows come from billModel, which the one-argument constructor
 * sets to the same model. The conversion direction for a row comes from quoteType, which gives "0"
 * when the field is missing or empty.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 收款信息（accountentry）的联动：收款币别的汇率、原币收款金额变化时重算金额，以及分摊后的尾差处理。
 * 换算方式 accquotetype："0" 直接汇率（本位币 = 原币 × 汇率），"1" 间接汇率
 */
public class ReceiveEntryPropChange {

    /**
     * 收款信息所在的单据
     */
    private final IDataModel model;

    /**
     * 费用明细所在的单据（移动端收款页面的费用明细在父页面上）
     */
    private final IDataModel billModel;

    /**
     * Use this constructor when receipt rows and expense rows sit on the same form.
     */
    public ReceiveEntryPropChange(IDataModel model) {
        this(model, model);
    }

    public ReceiveEntryPropChange(IDataModel model, IDataModel billModel) {
        this.model = model;
        this.billModel = billModel;
    }

    /**
     * 收款汇率变化：收款金额（本位币）不变，按新汇率重算原币收款金额和原币未付金额
     */
    public void accExchangeRateChange(Object propValue, int rowIndex, IFormView view) {
        // A cleared rate counts as 1, so the original amount is derived as if both currencies were
        // equal.
        BigDecimal rate = propValue == null ? BigDecimal.ONE : (BigDecimal) propValue;
        BigDecimal receiveAmount = (BigDecimal) model.getValue("receiveamount", rowIndex);
        DynamicObject accountCurrency = (DynamicObject) model.getValue("accountcurrency", rowIndex);
        String quoteType = quoteType(rowIndex);
        // Precision comes from the row's receipt currency, because the result is an amount in that
        // currency.
        BigDecimal oriReceiveAmount = AmountUtils.getOriAmount(receiveAmount, rate,
                AmountUtils.getCurrencyPrecision(accountCurrency), quoteType);
        // The writes are wrapped in beginInit/endInit. The two fields are refreshed on the view
        // below only when a view is passed, so with a null view the caller must refresh them.
        model.beginInit();
        model.setValue("orireceiveamount", oriReceiveAmount, rowIndex);
        model.setValue("oriaccnotpayamount", oriReceiveAmount, rowIndex);
        model.endInit();
        if (view != null) {
            view.updateView("orireceiveamount", rowIndex);
            view.updateView("oriaccnotpayamount", rowIndex);
        }
    }

    /**
     * 原币收款金额变化：按收款汇率重算收款金额（本位币）和未付金额
     */
    public void orireceiveamountChange(Object propValue, int rowIndex) {
        // A cleared original amount counts as zero, so the base and unpaid amounts are reset to
        // zero at the bill's precision.
        BigDecimal oriReceiveAmount = propValue == null ? BigDecimal.ZERO : (BigDecimal) propValue;
        BigDecimal rate = (BigDecimal) model.getValue("accexchangerate", rowIndex);
        // Unlike the rate change, precision here comes from the bill-level currency field, because
        // the result is in the base currency.
        BigDecimal receiveAmount = AmountUtils.getCurrencyAmount(oriReceiveAmount, rate,
                AmountUtils.getCurrencyPrecision(model, "currency"), quoteType(rowIndex));
        // These writes are made outside init mode, unlike the ones in accExchangeRateChange.
        model.setValue("receiveamount", receiveAmount, rowIndex);
        model.setValue("accnotpayamount", receiveAmount, rowIndex);
        model.setValue("oriaccnotpayamount", oriReceiveAmount, rowIndex);
    }

    /**
     * 尾差处理：各行收款金额合计与单据付款金额不一致时，差额记在最后一行，并按该行汇率重算其原币金额
     */
    public void handleDiiff(String accountEntry, String accReceiveAmount, String accOriReceiveAmount,
            String accExchangeRate, String currency) {
        // With no receipt rows there is nothing to balance and no row to take the gap.
        DynamicObjectCollection rows = model.getEntryEntity(accountEntry);
        if (rows.isEmpty()) {
            return;
        }
        BigDecimal total = AmountUtils.getEntryAmount(rows, accReceiveAmount);
        // Example: a cash amount of 100.00 and rows summing to 99.99 give a diff of 0.01, so a
        // last row of 33.33 becomes 33.34. A negative diff lowers the last row instead.
        BigDecimal diff = AmountChangeUtil.getCashAmount(model).subtract(total);
        if (diff.signum() == 0) {
            return;
        }
        int last = rows.size() - 1;
        BigDecimal lastAmount = ObjectUtils.defaultIfNull(rows.get(last).getBigDecimal(accReceiveAmount), BigDecimal.ZERO)
                .add(diff);
        BigDecimal rate = rows.get(last).getBigDecimal(accExchangeRate);
        DynamicObject accountCurrency = rows.get(last).getDynamicObject("accountcurrency");
        // When the last row has no receipt currency, precision falls back to the bill field named
        // by the currency argument.
        int precision = accountCurrency == null ? AmountUtils.getCurrencyPrecision(model, currency)
                : AmountUtils.getCurrencyPrecision(accountCurrency);
        model.beginInit();
        model.setValue(accReceiveAmount, lastAmount, last);
        // Only the amount and original-amount columns of the last row are written. The caller
        // passes the names of both columns.
        model.setValue(accOriReceiveAmount, AmountUtils.getOriAmount(lastAmount, rate, precision, quoteType(last)), last);
        model.endInit();
    }

    /**
     * 收款币别、换算方式、汇率是否与所有费用明细的一致（一致时原币收款金额直接取费用的原币金额，避免换算尾差）
     */
    public Boolean pubAllCurrencyEleSame(DynamicObject accountCurrency, String quoteType, BigDecimal exchangeRate) {
        Long accountCurrencyId = ErCommonUtils.getPk(accountCurrency);
        DynamicObjectCollection expenseRows = expenseRows(billModel);
        // Returns false when the receipt currency is unset, the form has no expense entry or that
        // entry is empty. In those cases the caller converts the amounts instead of copying them.
        if (accountCurrencyId == null || expenseRows == null || expenseRows.isEmpty()) {
            return Boolean.FALSE;
        }
        for (DynamicObject row : expenseRows) {
            // A missing quote type on either side counts as "0", so null and "0" match each other.
            String rowQuoteType = ObjectUtils.defaultIfNull(row.getString("expquotetype"), "0");
            BigDecimal rowRate = row.getBigDecimal("exchangerate");
            if (!accountCurrencyId.equals(ErCommonUtils.getPk(row.get("entrycurrency")))
                    || !rowQuoteType.equals(ObjectUtils.defaultIfNull(quoteType, "0"))
                    || rowRate == null || exchangeRate == null || rowRate.compareTo(exchangeRate) != 0) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 应付金额直接取费用明细的核定金额合计减去冲借款金额（isOri 为 true 取原币，否则取本位币）
     */
    public static BigDecimal directAmount(IDataModel model, boolean isOri) {
        DynamicObjectCollection expenseRows = expenseRows(model);
        BigDecimal amount = expenseRows == null ? BigDecimal.ZERO
                : AmountUtils.getEntryAmount(expenseRows, isOri ? "expeapproveamount" : "expeapprovecurramount");
        // Loan write-offs are subtracted only when the bill's type defines the writeoffmoney
        // entry. Bills without that entry use the plain approved total.
        if (model.getDataEntity(true).getDynamicObjectType().getProperties().get("writeoffmoney") != null) {
            amount = amount.subtract(AmountUtils.getEntryAmount(model.getEntryEntity("writeoffmoney"),
                    isOri ? "accloanamount" : "curraccloanamount"));
        }
        // The result is clamped at zero. For example, approved 500 with a write-off of 800 gives
        // 0, not -300.
        return amount.max(BigDecimal.ZERO);
    }

    private static DynamicObjectCollection expenseRows(IDataModel model) {
        // Returns null when the form's type has no expense entry. Both callers treat null as
        // having no rows.
        if (model.getDataEntity(true).getDynamicObjectType().getProperties().get("expenseentryentity") == null) {
            return null;
        }
        return model.getEntryEntity("expenseentryentity");
    }

    private String quoteType(int rowIndex) {
        // A form without an accquotetype field always uses "0".
        if (model.getProperty("accquotetype") == null) {
            return "0";
        }
        return ObjectUtils.defaultIfNull((String) model.getValue("accquotetype", rowIndex), "0");
    }
}
