/*
 * Serves as the common base type for the steps that open a bill form; it adds no behaviour and
 * only passes the shared context and quick configuration to the process-service base.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.showservice;

import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;
import kd.fi.er.business.invoicecloud.invoicepackage.process.AbstractProcessService;

/**
 * @Title: AbstractShowBillService
 * @desricption: 展示单据服务抽象实现
 */
public abstract class AbstractShowBillService extends AbstractProcessService {
    public AbstractShowBillService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }
}
