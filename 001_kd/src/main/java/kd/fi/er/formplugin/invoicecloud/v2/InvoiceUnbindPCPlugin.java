/*
 * Shows the invoice-cloud unbind page inside an iframe. Opening the form is refused when the
 * current login organisation has no invoice-cloud configuration. If the form opens, the unbind URL
 * is fetched from the PC invoice service before data binding and set as the iframe source.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.param.req.InvoiceUnbindUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.IframeParam;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceServiceForPC;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;

public class InvoiceUnbindPCPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(InvoiceUnbindPCPlugin.class);

    /**
     * The organisation comes from the request context. With a null configuration the form is
     * cancelled and the message is shown to the user.
     */
    public void preOpenForm(PreOpenFormEventArgs e) {
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(Long.valueOf(RequestContext.get().getOrgId()));
        if (config == null) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("当前登录组织未启用发票云配置，请启用或者切换至已启用发票云配置的组织。",
                    "InvoiceUnbindPCPlugin_0", "fi-er-formplugin", new Object[0]));
        }
    }

    /**
     * If fetching the URL throws, the error is logged and shown, and the method returns without
     * setting the iframe source.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFrame iframe = this.getView().getControl("iframeap");
        IframeParam iframeParam = null;
        try {
            iframeParam = InvoiceServiceFactory.getSingletonService(InvoiceServiceForPC.class)
                    .getInvocieUnbindUrl(new InvoiceUnbindUrlReqParam(), this.getView());
        } catch (Exception e1) {
            log.error(e1);
            this.getView().showErrorNotification(e1.getMessage());
            return;
        }
        String invoiceUnbindSrc = iframeParam.getUrl();
        log.info("finally gain Src : " + invoiceUnbindSrc);
        iframe.setSrc(invoiceUnbindSrc);
    }



}
