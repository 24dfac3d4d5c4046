/*
 * Declares the PC-side operations an invoice cloud provider offers, each building an IframeParam
 * from a typed request and the current form view for the import, display, unbind and edit pages.
 * Implementations are resolved by InvoiceServiceFactory from the enabled provider configuration,
 * and failures are reported as InvoiceCloudException.
 */
package kd.fi.er.business.invoicecloud.provider.service;

import kd.bos.form.IFormView;
import kd.fi.er.business.invoicecloud.provider.param.req.EditInvoiceIframeReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.InvoiceUnbindUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ShowInvoiceUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.IframeParam;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;

/**
 * <p>
 * 发票云服务商，PC端的发票APP
 * </p>
 */
public interface InvoiceServiceForPC {

    /**
     * 获取导入发票iframe参数
     * @return
     * @throws InvoiceCloudException
     */
    public IframeParam getImportInvoiceIframeParam(ImportInvoiceIframeUrlReqParam importInvoiceIframeUrlParams, IFormView iFormView) throws InvoiceCloudException;

    /**
     * 获取展示发票iframe参数
     * @return
     * @throws InvoiceCloudException
     */
    public IframeParam getShowInvoiceIframeParam(ShowInvoiceUrlReqParam showInvoiceUrlParams, IFormView iFormView) throws InvoiceCloudException;

    /**
     * 获取发票解绑链接
     * @return
     */
    public IframeParam getInvocieUnbindUrl(InvoiceUnbindUrlReqParam reqParam, IFormView iFormView) throws InvoiceCloudException;

    /**
     * 获取发票编辑链接
     * @return
     */
    public IframeParam getEditInvoiceIframeParam(EditInvoiceIframeReqParam editInvoiceIframeReqParam, IFormView iFormView) throws InvoiceCloudException;

    /**
     * 关闭导入发票弹框时的前端提示
     * @return
     */
    public default String getShowMessageBeforeCloseImportInvoicePage(){
        // Any provider that does not override this returns an empty string, so callers always get
        // a non-null value.
        return "";
    }


}
