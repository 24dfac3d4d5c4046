/*
 * Mobile selection page where the user chooses daily or trip reimbursement for invoices passed in
 * through the custom parameter INVOICE_REIMBURSE. click reads that list from the form show
 * parameter and logs it. It then opens the matching mobile bill form through ShowPageUtils,
 * forwarding the same list under the same key so that the opened bill receives the invoices. Only
 * the two controls registered in registerListener fire click.
 */
package kd.fi.er.formplugin.invoicecloud;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;

public class ReimTypeSelectPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(ReimTypeSelectPlugin.class);

    private static final String DAILY_REIM = "dailyreimburse";
    private static final String TRIP_REIM ="tripreimburse";

    /**
     * This key is shared by the caller that opens this page and by the bill form opened next.
     */
    public static final String INVOICE_REIMBURSE = "invoiceReimburse";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{DAILY_REIM,TRIP_REIM});
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // If the parameter is missing, rawInvoices is null and the log line below throws
        // NullPointerException.
        List rawInvoices = (List)customParams.get(INVOICE_REIMBURSE);

        logger.info("准备报销的发票："+rawInvoices.toString());

        // Any key other than DAILY_REIM takes the trip path; because only the two keys are
        // registered, that means TRIP_REIM.
        if(DAILY_REIM.equals(key)){
            dailyReimburse(rawInvoices);
        }else {
            tripReimburse(rawInvoices);
        }
    }

    private void tripReimburse(List rawInvoices) {
        logger.info("打开差旅报销单");

        Map<String, Object> customparam = new HashMap<>();
        // HashMap.put stores a reference, so the bill receives the same list object, not a copy.
        customparam.put(INVOICE_REIMBURSE, rawInvoices);
        // Same arguments as the daily path except the form id and title.
        FormModel formModel = new FormModel("er_tripreimbursebill_mob",
                ResManager.loadKDString("差旅报销单",
                    "ReimTypeSelectPlugin_0", "fi-er-formplugin", new Object[0]), "6", false, customparam);
        ShowPageUtils.showPage(formModel, this);
    }

    private void dailyReimburse(List rawInvoices) {
        logger.info("打开费用报销单");

        Map<String, Object> customparam = new HashMap<>();
        customparam.put(INVOICE_REIMBURSE, rawInvoices);
        //打开手机版费用报销单
        FormModel formModel = new FormModel("er_dailyreimbursebill_mob",
                ResManager.loadKDString("费用报销",
                    "ReimTypeSelectPlugin_1", "fi-er-formplugin", new Object[0]), "6", false, customparam);
        // Opened from this view through ShowPageUtils, which receives both the model and this
        // plugin.
        ShowPageUtils.showPage(formModel, this);
    }
}
