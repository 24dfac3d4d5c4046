package kd.fi.er.opplugin.web;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.validator.ErBillCheckExpItemCanUseValidator;
import kd.fi.er.validator.ErBillCheckOrgDisableSubmitValidator;
import kd.fi.er.validator.SameCurrencySubmitValidator;

/**
 * 报销类单据提交插件
 */
public class ErExpenseBaseSubmitOp extends AbstractOperationServicePlugIn {

    /**
     * Fields read by the three submit validators: cost company and department at head and entry
     * level, currencies and rates, and expense item and write-off data.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("costcompany");
        fieldKeys.add("costdept");
        fieldKeys.add("expenseentryentity");
        fieldKeys.add("expenseentryentity.entrycostcompany");
        fieldKeys.add("expenseentryentity.entrycostdept");
        fieldKeys.add("entrycurrency");
        fieldKeys.add("exchangerate");
        fieldKeys.add("accountcurrency");
        fieldKeys.add("accexchangerate");
        fieldKeys.add("entrycostdept");
        fieldKeys.add("projecttype");
        fieldKeys.add("company");
        //费用项目
        fieldKeys.add("expenseitem");
        fieldKeys.add("writeoffapply");
        fieldKeys.add("writeoffmoney");
        fieldKeys.add("expenseitemfield");
        fieldKeys.add("sourceexpenseitem");
        fieldKeys.add("sourceapplyentryid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // One validator checks currency consistency, one whether each expense item can be used,
        // one whether the bill's organizations are sealed or disabled.
        e.addValidator(new SameCurrencySubmitValidator());
        e.addValidator(new ErBillCheckExpItemCanUseValidator());
        e.addValidator(new ErBillCheckOrgDisableSubmitValidator(ErEntityTypeUtils.getEntityType(this.billEntityType.getName())));
    }
}
