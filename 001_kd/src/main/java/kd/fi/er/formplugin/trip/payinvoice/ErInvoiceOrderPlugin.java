/*
 * Prepares an invoice order bill after its data loads. It first derives three tax-exclusive
 * amounts from the stored with-tax and tax amounts. It then embeds er_seinvoice_entryinfo in
 * flexsettlecontainer, passing this invoice's id and operation type. Finally it clears the
 * data-changed flag so the computed values are not treated as user edits.
 */
package kd.fi.er.formplugin.trip.payinvoice;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;

public class ErInvoiceOrderPlugin extends AbstractBillPlugIn{

    @Override
    public void afterLoadData(EventObject e) {
        super.afterBindData(e);
        this.calculateEverAmount();
        this.loadSettleInfo();
        this.getModel().setDataChanged(false);
    }


    private void loadSettleInfo(){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("er_seinvoice_entryinfo");
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey("flexsettlecontainer");
        // ErInvoiceSettleRelatedPlugin reads invoiceid to show the settlement side for this
        // invoice. operationtype travels along as a second param.
        formShowParameter.setCustomParam("invoiceid", this.getModel().getDataEntity().getPkValue());
        formShowParameter.setCustomParam("operationtype", this.getModel().getValue("operationtype"));
        this.getView().showForm(formShowParameter);
    }
    /**
     * 计算各未含税金额
     */
    private void calculateEverAmount(){
        IDataModel dataModel = this.getModel();
        DynamicObject bill = dataModel.getDataEntity();
        // Each not-tax amount is the with-tax amount minus the tax, with nulls read as zero. For
        // example, invoiceamount 106.00 and invoicetax 6.00 give amountnotax 100.00, and a null
        // tax leaves the full 106.00.
        dataModel.setValue("amountnotax",this.ifnullBigDecimal(bill.getBigDecimal("invoiceamount")).subtract(this.ifnullBigDecimal(bill.getBigDecimal("invoicetax"))));
        dataModel.setValue("settleamountnotax",this.ifnullBigDecimal(bill.getBigDecimal("settleamountwithtax")).subtract(this.ifnullBigDecimal(bill.getBigDecimal("settleamounttax"))));
        dataModel.setValue("diffamountnotax",this.ifnullBigDecimal(bill.getBigDecimal("diffamountwithtax")).subtract(this.ifnullBigDecimal(bill.getBigDecimal("difftaxamount"))));
    }

    /**
     * 判空
     */
    private BigDecimal ifnullBigDecimal(BigDecimal amount){
        if(amount == null){
            amount = BigDecimal.ZERO;
        }
        return amount;
    }
}
