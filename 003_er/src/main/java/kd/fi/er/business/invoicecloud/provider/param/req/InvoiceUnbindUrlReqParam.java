package kd.fi.er.business.invoicecloud.provider.param.req;

/**
 * 解绑iframe参数类
 */
public class InvoiceUnbindUrlReqParam {
}
