/*
 * Contract for one invoice handling step, which runs when process() is called.
 */
package kd.fi.er.business.invoicecloud.v2.service;

/**
 * 发票处理服务接口
 **/
public interface IInvoiceService {
    public void process();
}
