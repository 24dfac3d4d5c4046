/*
 * Supplies the mobile variants of all three pipeline steps, each built with the service's shared
 * context and current config; the special A and B services extend it and replace only the two
 * parameter steps.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.quickreimservice;

import kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice.AbstractBuildCustomParamService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice.DefaultBuildCustomParamMobService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice.AbstractBuildGeneralParamService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice.DefaultBuildParamMobService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.showservice.AbstractShowBillService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.showservice.DefaultShowBillMobService;

/**
 * @Title: DefaultQuickReimService
 * @desricption: 默认通用快速报销服务实现 -- 移动端
 */
public class DefaultQuickReimService extends AbstractQuickReimburseService {
    @Override
    protected AbstractBuildCustomParamService getCustomParamService() {
        // The config field is read here, during create, so a null config is passed on if setConfig
        // was not called first.
        return new DefaultBuildCustomParamMobService(context, config);
    }

    @Override
    public AbstractBuildGeneralParamService getGeneralParamService() {
        return new DefaultBuildParamMobService(context, config);
    }

    @Override
    protected AbstractShowBillService getShowBillService() {
        // Each getter returns a new instance, so a step obtained outside create is not the one in
        // the running list.
        return new DefaultShowBillMobService(context, config);
    }
}
