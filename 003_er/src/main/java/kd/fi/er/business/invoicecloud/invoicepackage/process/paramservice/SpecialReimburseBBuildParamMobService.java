/*
 * Opens special reimbursement bill B without applying the default mobile opening parameters.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice;

import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;

/**
 * 打开专项报销单b的构建参数(手机)
 *
 */
public class SpecialReimburseBBuildParamMobService extends DefaultBuildParamMobService {

    public SpecialReimburseBBuildParamMobService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }

    /**
     * The body is empty, so form id, caption and show type keep whatever values the build
     * parameter already holds.
     */
    @Override
    public void execute() {
        // 不设置默认的打开参数
    }

}
