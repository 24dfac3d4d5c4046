/*
 * Maintains a bill's receive-account entry, accountentry. It filters the payer selector, seeds a
 * first account row on new bills, and keeps each row's account currency, exchange rate and cost
 * company in step as rows are added, deleted or edited. Behaviour depends on the per-company
 * parameter returned by SystemParamterUtil.isgetaccountcurrency, which is treated as "0" when no
 * company is set. Under "1", payers are filtered by currency and the first row's currency comes
 * from that parameter. Otherwise rows follow the header currency. Every overridden handler calls
 * its superclass first, and imported bills skip the new-data defaults.
 */
package kd.fi.er.formplugin.daily.web;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

public class ReceiveEntryPlugin extends AbstractReceiveEntryPlugin {
    /**
     * Hooks the payer F7 so the list is limited to payees allowed for the applier and for the
     * reimbursers collected from the view.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ((BasedataEdit) getControl("payer")).addBeforeF7SelectListener(beforeF7SelectEvent -> {

            DynamicObject applier =  this.getModel().getDataEntity(true).getDynamicObject("applier");
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            CoreBaseBillServiceHelper.setPayeeF7Filter(formShowParameter, applier, CoreBaseBillServiceHelper.getMultiReimburserIdCollection(this.getView()));
            // The filter only follows the current company, and "0" when no company is set.
            String isgetaccountcurrency = "0";
            if (getModel().getValue("company") != null) {
                isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long) ((DynamicObject) getModel().getValue("company")).getPkValue());
            }
            // Under parameter "1", an extra filter excludes payees whose currency value equals 0.
            if ("1".equals(isgetaccountcurrency)) {
            	int i = 0;
            	formShowParameter.getListFilterParameter().getQFilters()
                .add(new QFilter("currency", "!=", i));
            }
        });
    }

    /**
     * Seeds the account entry on interactively created bills and applies the currency parameter.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // Imported bills return before any defaults, so their account rows stay as supplied.
        if (((IBillModel) model).isFromImport()) {
            return;
        }
        String formId = (String) model.getValue("formid");
        // Prepayment bills build their first account row here, with the payer type copied from
        // header billpayertype and the default pay mode. Other bills delegate to
        // createDefaultAcountInfo.
        if (ErEntityTypeUtils.isPrePayBill(formId)) {
            int rowIndex = model.createNewEntryRow("accountentry");
            model.setValue("payertype", model.getValue("billpayertype"), rowIndex);
            DynamicObject payMode = PayeeServiceHelper.getDefaultPayMode();
            model.setValue("paymode", ErCommonUtils.getPk(payMode), rowIndex);
            // Tests the payer of entry row 0 but writes the header currency to the new row.
            if (model.getEntryEntity("accountentry").get(0).get("payer") == null) {
                DynamicObject currency = (DynamicObject) model.getValue("currency");
                model.setValue("accountcurrency", currency == null ? null : currency.getPkValue(), rowIndex);
            }
        } else {
            this.createDefaultAcountInfo(model);
        }
        // Parameter "0" copies the header currency onto every account row, and "1" sets the header
        // flag iscurrency. Any other value changes neither.
        String isgetaccountcurrency = "0";
        if (getModel().getValue("company") != null) {
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long) ((DynamicObject) getModel().getValue("company")).getPkValue());
        }
        if ("0".equals(isgetaccountcurrency)) {
            setAcountCurency(model);
        } else if ("1".equals(isgetaccountcurrency)) {
            model.setValue("iscurrency", Boolean.TRUE);
        }

    }

    /**
     * Reads only the first change in the set, so the new value and row index come from
     * valueSet[0].
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        int rowIndex = valueSet[0].getRowIndex();
        IDataModel model = this.getModel();

        switch (propName) {
            case "accexchangerate":
                this.accExchangeRateChange(propValue, rowIndex, model, getView());
                break;
            // A null payer, or one that has its own CURRENCY, leaves the row untouched.
            case "payer":
                String isgetaccountcurrency = "0";
                if (getModel().getValue("company") != null) {
                    isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long) ((DynamicObject) getModel().getValue("company")).getPkValue());
                }
                DynamicObject payer = (DynamicObject) propValue;
                // Rate, account currency and quote type are reset inside beginInit/endInit, so
                // those sets fire no change events. The two amounts are zeroed after endInit so
                // their own change handling runs. The view is then refreshed for the three
                // silently set fields.
                if ("1".equals(isgetaccountcurrency) && payer != null && payer.getDynamicObject("CURRENCY") == null) {
                    model.beginInit();
                    model.setValue("accexchangerate", BigDecimal.ZERO, rowIndex);
                    model.setValue("accountcurrency", null, rowIndex);
                    model.setValue("accountcurrency", null, rowIndex);
                    model.setValue("accquotetype", "0", rowIndex);
                    model.endInit();
                    model.setValue("orireceiveamount", BigDecimal.ZERO, rowIndex);
                    model.setValue("receiveamount", BigDecimal.ZERO, rowIndex);
                    ErCommonUtils.updateView(this.getView(), rowIndex, new String[]{"accexchangerate", "accountcurrency", "accquotetype"});
                }
                break;
            default:
        }

    }

    /**
     * Overridable hook that by default passes the rate change for the row to AmountChangeUtil.
     */
    protected void accExchangeRateChange(Object propValue, int rowIndex, IDataModel model, IFormView view) {
        AmountChangeUtil.accExchangeRateChange(propValue, rowIndex, model, view);
    }

    /**
     * Lets CoreBaseBillServiceHelper create the default account row, then gives that row the
     * header currency when row 0 has no payer.
     */
    private void createDefaultAcountInfo(IDataModel model) {
        int rowIndex = CoreBaseBillServiceHelper.initDefaultAccountEntry(model);
        if (model.getEntryEntity("accountentry").get(0).get("payer") == null) {
            DynamicObject currency = (DynamicObject) model.getValue("currency");
            model.setValue("accountcurrency", currency == null ? null : currency.getPkValue(), rowIndex);
        }
    }

    /**
     * Writes the header currency to accountcurrency on every account row. An empty entry changes
     * nothing.
     */
    private void setAcountCurency(IDataModel model) {
        int entryRowCount = model.getEntryRowCount("accountentry");
        if (entryRowCount > 0) {
            DynamicObject currency = (DynamicObject) model.getValue("currency");
            // A missing header currency triggers a rebuild of default bill data for the current
            // user. That data is applied to the model and passed to extService before the currency
            // is read again. If it is still null, every row gets null.
            if (currency == null) {
                Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(Long.valueOf(RequestContext.get().getUserId()));
                CoreBaseBillServiceHelper.initObjByMap(model, billMap);
                CoreBaseBillServiceHelper.extService(this.getView(), billMap);
                currency = (DynamicObject) model.getValue("currency");
            }

            for (int i = 0; i < entryRowCount; ++i) {
                model.setValue("accountcurrency", currency == null ? null : currency.getPkValue(), i);
            }
        }

    }

    /**
     * Runs four passes over the added rows, in order: the parameter currency for row 0, the header
     * currency for rows still without one, the cost company, and the default currency setting.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        IDataModel model = this.getModel();
        // The data entity type name, used below to recognise prepayment bills.
        String billType = model.getDataEntity().getDynamicObjectType().getName();
        String isgetaccountcurrency = "0";
        if (getModel().getValue("company") != null) {
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long) ((DynamicObject) model.getValue("company")).getPkValue());
        }
        // Only a row landing at index 0 receives the parameter-derived currency and rate. For
        // example, adding rows at indexes 0 and 1 under parameter "1" updates row 0 only. If a
        // currency was set there, the next pass skips row 0.
        if ("accountentry".equalsIgnoreCase(entryName) && "1".equals(isgetaccountcurrency) && e.getRowDataEntities().length > 0) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            RowDataEntity[] rows = rowDataEntities;
            int rowCount = rowDataEntities.length;

            for(int i = 0; i < rowCount; ++i) {
                RowDataEntity rowDataEntity = rows[i];
                int rowIndex = rowDataEntity.getRowIndex();
                if (rowIndex == 0) {
                    Map<String, Object> exchangeMap = AmountChangeUtil.getCurrencyByParamentForInit(this.getView(), model, isgetaccountcurrency);
                    model.setValue("accountcurrency", exchangeMap.get("currencyId"), 0);
                    model.setValue("accexchangerate", exchangeMap.get("exchangeRate"), 0);
                }
            }
        }

        RowDataEntity[] rowDataEntities;
        RowDataEntity[] rows;
        int rowCount;
        int i;
        if ("accountentry".equalsIgnoreCase(entryName)) {
            rowDataEntities = e.getRowDataEntities();
            rows = rowDataEntities;
            rowCount = rowDataEntities.length;

            // Any added row still lacking an account currency gets the header currency, or null
            // when the header has none.
            for(i = 0; i < rowCount; ++i) {
                RowDataEntity rowDataEntity = rows[i];
                DynamicObject currencyId = rowDataEntity.getDataEntity().getDynamicObject("accountcurrency");
                int rowIndex = rowDataEntity.getRowIndex();
                if (currencyId == null) {
                    DynamicObject currency = (DynamicObject) model.getValue("currency");
                    model.setValue("accountcurrency", currency == null ? null : currency.getPkValue(), rowIndex);
                }
            }
        }

        // The header costcompany is copied to each added row only when the bill defines
        // acccostcompany.
        if ("accountentry".equalsIgnoreCase(entryName) && model.getProperty("acccostcompany") != null) {
            rowDataEntities = e.getRowDataEntities();
            rows = rowDataEntities;
            rowCount = rowDataEntities.length;

            for(i = 0; i < rowCount; ++i) {
                RowDataEntity rowDataEntity = rows[i];
                model.setValue("acccostcompany", model.getValue("costcompany"), rowDataEntity.getRowIndex());
            }
        }

        // Prepayment bills and contract-type public reimbursements skip PayeeServiceHelper's
        // default currency setting.
        if ("accountentry".equalsIgnoreCase(entryName) && !ErEntityTypeUtils.isPrePayBill(billType)
            && !isPublicContractReimburse()) {
            PayeeServiceHelper.defualtCurrencySetting(e, model, this.getView());
        }

    }

    /**
     * 是否为合同或合同预估业务类型的对公报销单。
     */
    private boolean isPublicContractReimburse() {
        // Only public reimbursement bills are checked. Their detailtype is compared
        // case-insensitively against the two contract business types, and toString is called on it
        // directly, so it is expected to be set.
        boolean flag = false;
        if (ErEntityTypeUtils.isPublicReimburseBill(getView().getEntityId())) {
            Object detailType = this.getModel().getValue("detailtype");
            if (StringUtils.equalsIgnoreCase(detailType.toString(), "biztype_contract")
                    || StringUtils.equalsIgnoreCase(detailType.toString(), "biztype_contractestimate")) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Deleting rows from any other entry does nothing here.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // After account rows are deleted, handleDiiff receives the entry name plus the
        // receiveamount, orireceiveamount, accexchangerate and currency field keys.
        if ("accountentry".equals(e.getEntryProp().getName())) {
            AmountChangeUtil.handleDiiff(this.getModel(), "accountentry", "receiveamount", "orireceiveamount", "accexchangerate", "currency");
        }

    }
}
