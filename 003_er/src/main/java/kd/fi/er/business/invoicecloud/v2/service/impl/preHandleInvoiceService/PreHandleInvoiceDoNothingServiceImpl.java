/*
 * A pre-processing step that leaves every invoice untouched. Its process method is empty, so
 * choosing this class skips all header, item and type normalization.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

/**
 * @Description 发票预处理-什么都不做实现类
 */
public class PreHandleInvoiceDoNothingServiceImpl extends PreHandleInvoiceService {
    private final static Log log = LogFactory.getLog(PreHandleInvoiceDoNothingServiceImpl.class);

    public PreHandleInvoiceDoNothingServiceImpl(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }

    @Override
    public void process() {
    }
}
