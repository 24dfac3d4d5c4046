/*
 * Declares the mobile-side operations an invoice cloud provider offers, each turning a typed
 * request plus the current form view into an IframeParam for embedding the provider's page. The
 * pages cover importing invoices, importing from an invoice package, showing one or all invoices,
 * and showing invoices inside a WeChat mini program. Provider failures surface as
 * InvoiceCloudException. The implementation is looked up through InvoiceServiceFactory, which
 * requires this interface to be mapped in the enabled provider configuration.
 */
package kd.fi.er.business.invoicecloud.provider.service;

import kd.bos.form.IFormView;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ImportInvoiceIframReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ShowAllInvoiceIframParam;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ShowInvoiceIframReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceFromInvoicePackageParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.IframeParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.WeChatMiniProgramShowInvoiceIframeReqParam;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;

/**
 * <p>
 * 发票云服务商，移动端的发票APP
 * </p>
 */
public interface InvoiceServiceForMob {
    /**
     * 获取导入发票iframe参数
     *
     * @return
     * @throws InvoiceCloudException
     */
    public IframeParam getImportInvoiceIframParam(H5ImportInvoiceIframReqParam param, IFormView iFormView) throws InvoiceCloudException;

    /**
     * 获取导入发票链接iframe参数（从发票包）
     *
     * @return
     * @throws InvoiceCloudException
     */
    public default IframeParam getImportInvoiceFromInvoicePackageIframeParam(ImportInvoiceFromInvoicePackageParam request, IFormView formView) throws InvoiceCloudException {
        // Only this method has a default, and it yields null, so a provider without package import
        // gives callers no iframe parameters and they must check for null.
        return null;
    }

    /**
     * 获取展示发票iframe参数
     *
     * @return
     * @throws InvoiceCloudException
     */
    public IframeParam getH5ShowInvoiceIframParam(H5ShowInvoiceIframReqParam param, IFormView iFormView) throws InvoiceCloudException;

    /**
     * 获取展示全部发票iframe参数
     *
     * @return
     * @throws InvoiceCloudException
     */
    public IframeParam getH5ShowAllInvoiceIframParam(H5ShowAllInvoiceIframParam param, IFormView iFormView) throws InvoiceCloudException;

    /**
     * 微信小程序展示发票的链接
     *
     * @return
     * @throws InvoiceCloudException
     */
    public IframeParam getWeChatMiniProgramShowInvoiceIframeParam(WeChatMiniProgramShowInvoiceIframeReqParam param, IFormView iFormView) throws InvoiceCloudException;

}
