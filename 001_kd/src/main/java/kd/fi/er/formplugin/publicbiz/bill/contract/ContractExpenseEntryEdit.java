/*
 * Keeps a contract bill's header and its expense entry rows consistent while the user edits.
 * Header currency, rate and quote type changes go to the matching entry fields through
 * ContractUtil.refreshEntryValue. Edits to a row's amount, tax amount, tax rate or quantity
 * recompute that row's derived values and, for amount and tax, the header totals. New expense rows
 * copy the header currency, rate and quote type. All of the work is in propertyChanged and
 * afterAddRow.
 */
package kd.fi.er.formplugin.publicbiz.bill.contract;

import java.math.BigDecimal;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.fi.er.business.pub.ContractUtil;
import kd.fi.er.common.field.writeoffmoney.ContractProjectWriteOffFields;

public class ContractExpenseEntryEdit extends AbstractBillPlugIn  {


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first entry of the change set is read. Its row index tells the row-level
        // ContractUtil helpers which entry row to recompute.
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object newValue = valueSet[0].getNewValue();
        Object oldValue = valueSet[0].getOldValue();
        int rowIndex = valueSet[0].getRowIndex();
        boolean isCountByExpense = true;
        switch (propName) {
            case "contractcurrency":
                // Clearing the header currency is undone. The old value is written back between
                // beginInit and endInit, the field is redrawn with updateView, and the method
                // returns before any entry refresh.
                if (newValue ==null) {
                    this.getModel().beginInit();
                    this.getModel().setValue("contractcurrency", oldValue);
                    this.getModel().endInit();
                    this.getView().updateView("contractcurrency");
                    return;
                }
                DynamicObject contractCurr = (DynamicObject)valueSet[0].getNewValue();
                // A new currency is copied to entrycurrency, then the changerate and quotetype
                // headers are refreshed for it. Write-off amounts are then recomputed with the
                // contract-project write-off field set.
                ContractUtil.refreshEntryValue(this.getModel(), contractCurr, "entrycurrency");
                ContractUtil.refreshExchangeRate(this.getModel(),this.getView(), contractCurr , "changerate", "quotetype");
                ContractUtil.refreshWriteOffAmount(this.getModel(), ContractProjectWriteOffFields.getInstance());
                break;
            case "changerate":
                Object changeRate = valueSet[0].getNewValue();
                ContractUtil.refreshEntryValue(this.getModel(), changeRate, "exchangerate");
                break;
            case "exchangerate":
                // A row's exchange rate change recomputes only that row's currency amount.
                ContractUtil.refreshExpCurrAmount(this.getModel(), this.getView(), rowIndex);
                break;
            case "quotetype":
                Object quoteType = valueSet[0].getNewValue();
                ContractUtil.refreshEntryValue(this.getModel(), quoteType, "expquotetype");
                break;
            case "expenseamount":
                // An expense amount edit updates the header amount first, then the row's tax
                // amount, currency amount and tax-inclusive price. Finally the new amount is
                // copied into acexpeapproveamount of the same row.
                if (isCountByExpense) {
                    ContractUtil.refreshHeadAmountByExpense(this.getModel(), this.getView());
                }
                ContractUtil.refreshExpTaxAmount(getModel(), getView(), rowIndex);
                ContractUtil.refreshExpCurrAmount(getModel(), getView(), rowIndex);
                ContractUtil.refreshExpPriceWithTax(getModel(), getView(), rowIndex);
                this.getModel().setValue("acexpeapproveamount", (BigDecimal) valueSet[0].getNewValue(), rowIndex);
                break;
            case "taxamount":
                // A tax amount edit recomputes the row's original amount and the bill's tax total,
                // then mirrors the value into actaxamount of the same row.
                ContractUtil.refreshOriEntryAmount(getModel(), getView(), rowIndex);
                if (isCountByExpense) {
                    ContractUtil.refreshBillTaxAmountByExpense(getModel(), getView());
                }
                getModel().setValue("actaxamount", valueSet[0].getNewValue(), rowIndex);
                break;
            case "taxrate":
                ContractUtil.refreshExpTaxAmount(getModel(), getView(), rowIndex);
                break;
            case "num":
                ContractUtil.refreshExpPriceWithTax(this.getModel(), this.getView(), rowIndex);
                break;
        }

    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate fo = (FormOperate) args.getSource();
        String operateKey = fo.getOperateKey();
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);

        String entryName = e.getEntryProp().getName();
        // Only the first entry of getRowDataEntities is read, and its row index receives the
        // header rate and quote type.
        RowDataEntity rowDataEntity = e.getRowDataEntities()[0];
        int rowIndex = rowDataEntity.getRowIndex();

        if (entryName.equals("expenseentryentity")) {

            // 新增行带出表头币种、汇率和换算方式
            DynamicObject headCurrency = (DynamicObject) this.getModel().getValue("contractcurrency");
            // The header currency goes through refreshEntryValue, while rate and quote type are
            // set directly on the added row's exchangerate and expquotetype.
            ContractUtil.refreshEntryValue(this.getModel(), headCurrency, "entrycurrency");
            Object headChangRate = this.getModel().getValue("changerate");
            Object headQuote = this.getModel().getValue("quotetype");
            getModel().setValue("exchangerate", headChangRate,rowIndex);
            getModel().setValue("expquotetype", headQuote,rowIndex);

        }

    }


}
