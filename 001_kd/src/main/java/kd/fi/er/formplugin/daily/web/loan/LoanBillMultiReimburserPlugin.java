/*
 * Adapts the multi-reimburser behaviour for loan bills. It wires toolbar item clicks and limits
 * the reimburser picker to payers linked to the current user or the applier. It makes reimburser
 * mandatory when the bill is marked multi-reimburser, and defaults the reimburser of new expense
 * rows to the applier.
 */
package kd.fi.er.formplugin.daily.web.loan;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.daily.web.reimburse.MultiReimburserPlugin;

import org.apache.commons.lang3.StringUtils;

public class LoanBillMultiReimburserPlugin extends MultiReimburserPlugin {
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("advcontoolbarap2", "multireimburserreceivebtn");
        BasedataEdit control = (BasedataEdit) this.getControl("reimburser");
        control.addBeforeF7SelectListener(evnet -> {
            // The filter is rebuilt on every picker open, so it follows the applier currently on
            // the form.
            List<Long> useId = Arrays.asList(CommonServiceHelper.getCurrentUserID(), ErCommonUtils.getPk(getModel().getValue("applier")));
            ListShowParameter listShowParam = (ListShowParameter) evnet.getFormShowParameter();
            // The same two-id list, current user and applier, is passed for all three id
            // arguments.
            QFilter qFilter = PayeeServiceHelper.getPayeeF7Filter(useId, useId, useId);
            List<DynamicObject> payee = PayeeServiceHelper.getPayerAccountByFilter(qFilter);
            Set<Long> payerIds = payee.stream()
                    .map(item -> ErCommonUtils.getPk(item.getDynamicObject("payer")))
                    .filter(id -> id != null)
                    .collect(Collectors.toSet());
            // Adding to the list's existing filters restricts the picker to these payer ids on top
            // of its other conditions.
            listShowParam.getListFilterParameter().getQFilters().add(new QFilter("id", "in", payerIds));
        });
    }

    @Override
    public void afterBindData(EventObject e) {
        Boolean multiReimburserFlag = (Boolean) this.getModel().getValue("ismultireimburser");
        if (multiReimburserFlag) {
            UserEdit editor = (UserEdit) this.getView().getControl("reimburser");
            // The reimburser control may be absent from this view, so it is checked before being
            // made mandatory.
            if (null != editor) {
                editor.setMustInput(true);
            }
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        if (StringUtils.equals(e.getEntryProp().getName(), "expenseentryentity")) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            // Several rows can be added in one event; each gets the header applier, set by its own
            // row index.
            Arrays.stream(rowDataEntities).map(row -> row.getRowIndex())
                    .forEach(idx -> getModel().setValue("reimburser", getModel().getValue("applier"), idx));
        }
    }
}
