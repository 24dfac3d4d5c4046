/*
 * After data binding, hands the form's model and view to InvoiceTypeComboBoxUtil, which sets up
 * the invoice type drop-down on the form.
 */
package kd.fi.er.formplugin.invoicecloud.invoicetype;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeComboBoxUtil;

/**
 * 抽离发票类型下拉框界面转换代码
 *
 */
public class InvoiceTypeComboBoxPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        InvoiceTypeComboBoxUtil.constructFormInvoiceTypeComboBox(this.getModel(), this.getView());
    }

}
