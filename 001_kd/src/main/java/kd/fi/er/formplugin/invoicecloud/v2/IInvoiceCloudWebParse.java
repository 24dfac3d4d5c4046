/*
 * Lets a plugin supply the IWebJsonParseService for web invoice JSON.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import kd.fi.er.business.invoicecloud.v2.service.IWebJsonParseService;

/**
 * 提供网页发票json解析服务
 */
public interface IInvoiceCloudWebParse {

    IWebJsonParseService getWebParaParse();
}
