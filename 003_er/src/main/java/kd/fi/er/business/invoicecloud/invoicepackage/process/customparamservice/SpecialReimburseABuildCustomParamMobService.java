/*
 * Extends the default mobile custom parameters for special reimbursement bill A by marking the
 * bill as type "A" and asking for its title to be shown.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice;

import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;

/**
 * 手机专项报销单a的构造自定义参数
 *
 */
public class SpecialReimburseABuildCustomParamMobService extends DefaultBuildCustomParamMobService {

    public SpecialReimburseABuildCustomParamMobService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }

    @Override
    public void execute() {
        // The default keys are written first, then these two extras.
        super.execute();

        this.context.getBuildParam().putCustomParam("specialbill", "A");
        this.context.getBuildParam().putCustomParam("isShowTitle", true);
    }
}
