/*
 * Extends the default mobile custom parameters for special reimbursement bill B. It marks the bill
 * as type "B", shows the title, sets islock and sets expitemnum.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice;

import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;

/**
 * 手机专项报销单b的构造自定义参数
 *
 */
public class SpecialReimburseBBuildCustomParamMobService extends DefaultBuildCustomParamMobService {

    public SpecialReimburseBBuildCustomParamMobService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }

    @Override
    public void execute() {
        super.execute();

        this.context.getBuildParam().putCustomParam("specialbill", "B");
        this.context.getBuildParam().putCustomParam("isShowTitle", true);
        this.context.getBuildParam().putCustomParam("islock", true);
        // The value is a string holding two single-quote characters, not an empty string.
        this.context.getBuildParam().putCustomParam("expitemnum", "''");
    }
}
