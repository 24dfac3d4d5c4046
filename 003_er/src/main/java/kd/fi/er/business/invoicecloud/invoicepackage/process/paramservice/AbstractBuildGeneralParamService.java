/*
 * Base for the services that set a bill's general opening parameters, such as form id, caption and
 * show type. It adds no behaviour of its own and leaves execute to its subclasses.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice;

import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;
import kd.fi.er.business.invoicecloud.invoicepackage.process.AbstractProcessService;

/**
 * 构造打开单据的处理类
 * 根据不同场景，提供不同的处理service
 *
 */
public abstract class AbstractBuildGeneralParamService extends AbstractProcessService {

    public AbstractBuildGeneralParamService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }
}
