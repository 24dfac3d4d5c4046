/*
 * Fills the general mobile opening parameters from the configuration. The configured source form
 * id becomes the form to open, the configuration name becomes its caption, and the bill is shown
 * as a floating form.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice;

import kd.bos.form.ShowType;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;

/**
 * 默认的构建参数service（手机）
 *
 */
public class DefaultBuildParamMobService extends AbstractBuildGeneralParamService {


    public DefaultBuildParamMobService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }

    @Override
    public void execute() {
        this.context.getBuildParam().setFormId(this.quickConfig.getSrcFormId());
        this.context.getBuildParam().setCaption(this.quickConfig.getName());
        this.context.getBuildParam().setShowType(ShowType.Floating);
    }
}
