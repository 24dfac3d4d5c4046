/*
 * Inherits execute unchanged, so bill A gets the same form id, caption and floating show type from
 * the configuration as the default.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice;

import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;

/**
 * 打开专项报销单a的构建参数（手机）
 *
 */
public class SpecialReimburseABuildParamMobService extends DefaultBuildParamMobService {

    public SpecialReimburseABuildParamMobService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }
}
