/*
 * Opens the target bill as a mobile form: execute copies the form id, caption, show type and
 * custom parameters from the context's build parameters into a mobile show parameter, then asks
 * the plugin's view to display it.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.showservice;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;

/**
 * @Title: DefaultShowBillMobService
 * @desricption: 移动端默认单据展示
 */
public class DefaultShowBillMobService extends AbstractShowBillService {
    public DefaultShowBillMobService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }

    @Override
    public void execute() {
        FormShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId(context.getBuildParam().getFormId());
        showParameter.setCaption(context.getBuildParam().getCaption());
        showParameter.getOpenStyle().setShowType(context.getBuildParam().getShowType());
        // 设置自定义参数
        showParameter.setCustomParams(context.getBuildParam().getCustomParam());
        // The plugin must already be in the shared context, which setPlugin on the quick-reimburse
        // service puts there before create runs.
        context.getPlugin().getView().showForm(showParameter);
    }
}
