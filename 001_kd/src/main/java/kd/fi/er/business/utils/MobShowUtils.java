package kd.fi.er.business.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;

/**
 * 移动端报销单的显示控制: the invoice cloud switch and panel, and the receive (收款信息) area.
 * Fields a bill lacks are skipped, and the bill's dirty flag is kept as it was.
 */
public class MobShowUtils {

    /**
     * 发票云是否启用: follows the cost company's invoice cloud configuration; the invoice panel shows
     * when the bill has invoices or the invoice cloud is enabled.
     */
    public static void updateInvoiceCloudEnable(IDataModel model, IFormView view) {
        // Saved first and restored at the end, so these display values never mark the bill as
        // changed.
        boolean isDataChanged = model.getDataChanged();
        DynamicObject costCompany = model.getProperty("costcompany") == null ? null : (DynamicObject) model.getValue("costcompany");
        // No cost company means the invoice cloud counts as off.
        boolean invoiceIsEnabled = costCompany != null && KingdeeInvoiceCloudConfig.isEnabled((Long) costCompany.getPkValue());
        if (model.getProperty("isenableinvoice") != null) {
            model.setValue("isenableinvoice", invoiceIsEnabled);
        }
        if (model.getProperty("isshowinvoicepanel") != null) {
            boolean hasInvoice = model.getProperty("invoiceentry") != null && model.getEntryRowCount("invoiceentry") > 0;
            model.setValue("isshowinvoicepanel", hasInvoice || invoiceIsEnabled);
            // Refreshes only this field so the panel follows the new value.
            view.updateView("isshowinvoicepanel");
        }
        model.setDataChanged(isDataChanged);
    }

    /**
     * 收款信息区域: shown only while there is an amount to pay to the applier.
     */
    public static void accountPageRules(IDataModel model, IFormView view) {
        if (model.getProperty("accountentry") == null || model.getProperty("payamount") == null) {
            return;
        }
        BigDecimal payAmount = (BigDecimal) model.getValue("payamount");
        // Hidden when payamount is null, zero or negative.
        view.setVisible(payAmount != null && payAmount.compareTo(BigDecimal.ZERO) > 0, "accountentry");
    }
}
