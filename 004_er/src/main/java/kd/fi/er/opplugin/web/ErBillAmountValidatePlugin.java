/*
 * Attaches BillAmountCheckValidator to the operation. It also loads the amount, currency,
 * exchange-rate, quote-type and status fields that this validator is given to work with.
 */
package kd.fi.er.opplugin.web;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.fi.er.validator.BillAmountCheckValidator;

/**
 * 金额校验 的plugin类
 */
public class ErBillAmountValidatePlugin extends AbstractOperationServicePlugIn {
    /**
     * These keys are loaded before validation, so the validator can read them on each bill.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> preparePropertys = e.getFieldKeys();
        preparePropertys.add("encashamount");
        preparePropertys.add("payamount");
        preparePropertys.add("isloan");
        preparePropertys.add("expquotetype");

        preparePropertys.add("curproxyamt");

        preparePropertys.add("approveamount");

        preparePropertys.add("receiveamount");
        preparePropertys.add("orireceiveamount");
        preparePropertys.add("currency");
        preparePropertys.add("billstatus");
        preparePropertys.add("accexchangerate");
        preparePropertys.add("accountcurrency");
        preparePropertys.add("accquotetype");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // This is the only validator added here.
        e.addValidator(new BillAmountCheckValidator());
    }
}
