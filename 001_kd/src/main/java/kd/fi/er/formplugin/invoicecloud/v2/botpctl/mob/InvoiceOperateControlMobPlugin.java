/*
 * Stops the per-row invoice import on a mobile form when the parent form's expense row it was
 * opened for came from an expense-record or trip-record bill. registerListener subscribes to the
 * import button. beforeClick reads the row index from the form's custom parameters and looks that
 * row up in the parent view's expenseentryentity. It passes the row's wbsrcbilltype to
 * isExpensePoolBill and cancels the click with a tip when that returns true.
 */
package kd.fi.er.formplugin.invoicecloud.v2.botpctl.mob;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.utils.ErEntityTypeUtils;

import org.apache.commons.lang3.StringUtils;

public class InvoiceOperateControlMobPlugin extends AbstractFormPlugin {
    private static final String IMPORT_INVOICE_IN_SPEC_EXPENSE = "importinvoiceallforone";

    @Override
    public void registerListener(EventObject e) {
        // Subscribes this plugin to clicks on that button so beforeClick sees them.
        addClickListeners(IMPORT_INVOICE_IN_SPEC_EXPENSE);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control ctl = (Control)source;
            if (StringUtils.equals(ctl.getKey(), IMPORT_INVOICE_IN_SPEC_EXPENSE)) {
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                // The opener passes the target expense row as "index"; when it is absent or
                // negative the click goes through unchecked.
                Integer pExpenseEntryIndex = (Integer)customParams.get("index");
                IFormView parentView = this.getView().getParentView();
                if (pExpenseEntryIndex != null && pExpenseEntryIndex >= 0
                        && parentView != null && parentView.getModel().getDataEntityType().getProperty("expenseentryentity") != null) {
                    IDataModel pModel = parentView.getModel();
                    DynamicObjectCollection expenseEntryEntities = pModel.getEntryEntity("expenseentryentity");
                    // Looked up on the row type, so an expense entry without a wbsrcbilltype field
                    // skips the check.
                    DynamicProperty srcBillTypeProp = expenseEntryEntities.getDynamicObjectType().getProperty("wbsrcbilltype");
                    // The upper-bound test keeps a stale index from failing: with 3 rows, index 3
                    // lets the click proceed.
                    if (srcBillTypeProp != null && pExpenseEntryIndex < expenseEntryEntities.size()
                            && isExpensePoolBill(expenseEntryEntities.get(pExpenseEntryIndex).getString(srcBillTypeProp))) {
                        this.getView().showTipNotification(ResManager.loadKDString("费用池下推的费用明细分录不允许“按行导入发票”。", "InvoiceOperateControlMobPlugin_0", "fi-er-formplugin", new Object[0]));
                        evt.setCancel(true);
                    }
                }
            }
        }

    }

    /**
     * Blank ids, including null, count as not from the pool without calling the type utilities.
     */
    private static boolean isExpensePoolBill(String entityId) {
        if (StringUtils.isBlank(entityId)) {
            return false;
        } else {
            return ErEntityTypeUtils.isExpenseRecordBill(entityId) || ErEntityTypeUtils.isTripRecordBill(entityId);
        }
    }
}
