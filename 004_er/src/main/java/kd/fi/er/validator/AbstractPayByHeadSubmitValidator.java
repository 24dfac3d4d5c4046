/*
 * Base validator for bills paid through the header payee. For each bill that isNeedValidate
 * accepts (by default those with ispaybyhead true), it allows at most one accountentry row and
 * passes that row's currency id to the subclass's isSameCurrencyOfExpEntry. The subclass reports
 * its message through a one-element array. preparePropertys declares the fields read here, and
 * subclasses extend it with their own.
 */
package kd.fi.er.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractPayByHeadSubmitValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("accountentry");
        preparePropertys.add("accountcurrency");
        preparePropertys.add("ispaybyhead");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            if (!isNeedValidate(bill)) {
                continue;
            }
            // The localized label of ispaybyhead is used as a prefix, so every message reads as
            // that field label followed by the fixed text.
            String payByHeadPropName = bill.getDynamicObjectType().getProperty("ispaybyhead").getDisplayName().getLocaleValue();
            DynamicObjectCollection accountEntryCollection = bill.getDynamicObjectCollection("accountentry");
            // A bill with no payee rows has nothing to compare, so it passes.
            if (accountEntryCollection == null || accountEntryCollection.size() <= 0) {
                continue;
            }
            // Two or more payee rows give one error, and the currency comparison is skipped for
            // that bill.
            if (accountEntryCollection.size() > 1) {
                this.addErrorMessage(dataEntity, String.format("%1$s%2$s", payByHeadPropName, ResManager.loadKDString("单据只允许录入一条收款信息。", "AbstractPayByHeadSubmitValidator_0", "fi-er-opplugin")));
                continue;
            }

            DynamicObject accountcurrency = accountEntryCollection.get(0).getDynamicObject("accountcurrency");
            Object acctCurrencyId = accountcurrency.getPkValue();
            // This one-slot array is the out-parameter: the subclass writes its message into slot
            // 0, and the slot is read only when it returns false.
            String[] errorArray = new String[1];
            if (!isSameCurrencyOfExpEntry(bill, errorArray, acctCurrencyId, payByHeadPropName)) {
                this.addErrorMessage(dataEntity, errorArray[0]);
            }

        }

    }

    /**
     * Subclass contract: return false when a row's currency differs from acctCurrencyId, and put
     * the message text into errorArray[0].
     */
    protected abstract boolean isSameCurrencyOfExpEntry(DynamicObject bill, String[] errorArray, Object acctCurrencyId, String payByHeadPropName);

    /**
     * Subclasses can override this to choose which bills are checked; the default checks only
     * bills where ispaybyhead is true.
     */
    protected boolean isNeedValidate(DynamicObject bill) {
        return bill.getBoolean("ispaybyhead");
    }

}
