/*
 * Swaps in the special-B mobile services for the two parameter-building steps; the show-bill step
 * is inherited unchanged from the default service, so only the parameters prepared for the opened
 * bill differ.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.quickreimservice;

import kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice.AbstractBuildCustomParamService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice.SpecialReimburseBBuildCustomParamMobService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice.AbstractBuildGeneralParamService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice.SpecialReimburseBBuildParamMobService;

/**
 * @Title: SpecialBQuickReimService
 * @desricption: 特殊快速报销服务B实现 -- 移动端
 */
public class SpecialBQuickReimService extends DefaultQuickReimService {
    @Override
    protected AbstractBuildCustomParamService getCustomParamService() {
        return new SpecialReimburseBBuildCustomParamMobService(context, config);
    }

    @Override
    public AbstractBuildGeneralParamService getGeneralParamService() {
        // Stays public like the parent override, because Java forbids narrowing the visibility of
        // an overridden method.
        return new SpecialReimburseBBuildParamMobService(context, config);
    }
}
