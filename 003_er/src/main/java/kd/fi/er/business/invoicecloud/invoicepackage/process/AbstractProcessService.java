/*
 * Base for the steps that build a bill-opening request. Each step gets the shared context and the
 * configuration, and its execute method writes its results into the context's build parameter.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process;

import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;

public abstract class AbstractProcessService {

    protected QuickReimContext context;

    protected QuickConfigBo quickConfig;

    public AbstractProcessService(QuickReimContext context, QuickConfigBo quickConfig) {
        this.context = context;
        this.quickConfig = quickConfig;
    }

    public abstract void execute();

}
