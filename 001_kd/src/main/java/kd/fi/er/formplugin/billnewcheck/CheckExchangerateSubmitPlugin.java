/*
 * Adds a submit-time check that runs each bill through CheckExchangerateUtil and fails the bill
 * with the first message the utility returns. onPreparePropertys runs first and asks the operation
 * to load the bill currency and, for every entry collection, its currency and rate fields, so the
 * validator can read them on each data entity.
 */
package kd.fi.er.formplugin.billnewcheck;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.CheckExchangerateUtil;

public class CheckExchangerateSubmitPlugin extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Fields are requested by appending to the event's key list. Each pair here joins a rate
        // field with its currency field, including the nested trip detail rows.
        List<String> list = e.getFieldKeys();
        list.add("expenseentryentity.exchangerate");
        list.add("expenseentryentity.entrycurrency");
        list.add("tripentry.tripexchangerate");
        list.add("tripentry.tripcurrency");

        list.add("tripentry.entryentity.exchangerate");
        list.add("tripentry.entryentity.entrycurrency");

        list.add("accountentry.accexchangerate");
        list.add("accountentry.accountcurrency");

        list.add("assetentry.assetexchangerate");
        list.add("assetentry.assetcurrency");
        list.add("repaymententry.repayexchangerate");
        list.add("repaymententry.accountcurrency");
        list.add("currency");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new AbstractValidator() {
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (int i = 0; i < dataEntities.length; i++) {
                    ExtendedDataEntity extendedDataEntity = dataEntities[i];
                    DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
                    List<String> list = CheckExchangerateUtil.checkExchangetate(dynamicObject);
                    // Only the first message is reported for each bill, so a bill with several bad
                    // rows shows one error. An empty list lets the bill through.
                    if (list.size() > 0) {
                        this.addErrorMessage(extendedDataEntity, list.get(0));
                    }
                }
            }
        });

    }

}
