package kd.fi.er.validator;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;

/**
 * 借款币种与收款币种唯一校验
 * <p>
 * When a bill both clears loans and pays out to receiving rows, the loans it clears and the
 * receiving rows must all be in one currency. Only rows with a non-zero amount count, so a loan
 * row left at 0 or an empty receiving row does not decide the currency.
 */
public class LoanAndAccountCurrencyUniqueValidator extends AbstractValidator {

    private static final WriteOffFields FIELDS = DailyReimburseWriteOffFields.getInstance();

    /**
     * Loads the loan write-off rows and the receiving rows with their currencies and amounts.
     */
    @Override
    public Set<String> preparePropertys() {
        // The base set is extended so these fields are loaded with the bill. Without them, the
        // rows would be read without their currency or amount.
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add(FIELDS.loanClearKey);
        preparePropertys.add(FIELDS.loanClearCurrencyKey);
        preparePropertys.add(FIELDS.checkAmtOriKey);
        preparePropertys.add("accountentry");
        preparePropertys.add("accountcurrency");
        preparePropertys.add("orireceiveamount");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Loan rows use the write-off field keys, and receiving rows use the fixed keys below.
            Set<Long> loanCurrencys = getCurrencys(bill.getDynamicObjectCollection(FIELDS.loanClearKey),
                    FIELDS.loanClearCurrencyKey, FIELDS.checkAmtOriKey);
            Set<Long> accountCurrencys = getCurrencys(bill.getDynamicObjectCollection("accountentry"),
                    "accountcurrency", "orireceiveamount");
            // Only a bill that has both sides is checked.
            if (loanCurrencys.isEmpty() || accountCurrencys.isEmpty()) {
                // Loans in two currencies with no receiving rows are not flagged here.
                continue;
            }
            Set<Long> allCurrencys = new HashSet<>(loanCurrencys);
            allCurrencys.addAll(accountCurrencys);
            // For example, loans in one currency and receipts in that same currency plus another
            // give 2 currencies, which is an error. One currency on both sides passes.
            if (allCurrencys.size() > 1) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("冲销借款的币别与收款信息的币别必须相同且唯一。",
                        "LoanAndAccountCurrencyUniqueValidator_0", "fi-er-opplugin"));
            }
        }
    }

    /**
     * Currency ids of the rows whose amount is not zero; rows without a currency are left out.
     */
    private Set<Long> getCurrencys(DynamicObjectCollection entrys, String currencyKey, String amountKey) {
        Set<Long> currencys = new HashSet<>();
        // A bill without the entry gives an empty set, so the check is skipped.
        if (entrys == null) {
            return currencys;
        }
        for (DynamicObject entry : entrys) {
            BigDecimal amount = entry.getBigDecimal(amountKey);
            Long currencyId = ErCommonUtils.getPk(entry.getDynamicObject(currencyKey));
            // compareTo, so 0.00 counts as zero whatever its scale. Rows with no amount or no
            // currency are left out.
            if (currencyId != null && amount != null && amount.compareTo(BigDecimal.ZERO) != 0) {
                currencys.add(currencyId);
            }
        }
        return currencys;
    }
}
