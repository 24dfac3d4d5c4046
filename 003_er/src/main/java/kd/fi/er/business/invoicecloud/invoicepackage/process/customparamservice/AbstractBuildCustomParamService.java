/*
 * Copies the selected invoice data from the current form's custom parameters into the custom
 * parameters of the bill about to be opened.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.fi.er.business.invoicecloud.invoicepackage.model.PackageConstant;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;
import kd.fi.er.business.invoicecloud.invoicepackage.process.AbstractProcessService;
import kd.fi.er.business.invoicecloud.transf.bo.SelectedInvoiceInfoBO;

/**
 * 构造自定义参数service
 *
 */
public abstract class AbstractBuildCustomParamService extends AbstractProcessService {

    public AbstractBuildCustomParamService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }


    @Override
    public void execute() {
        FormShowParameter parameter = this.context.getPlugin().getView().getFormShowParameter();

        // The value must be present, because a missing key makes the following toString throw a
        // NullPointerException.
        Object customParam = parameter.getCustomParam(PackageConstant.SELECTED_INVOICE_INFO_BO);
        //提交的发票bo
        SelectedInvoiceInfoBO selectedInvoiceInfoBO = JSONObject.parseObject(customParam.toString(), SelectedInvoiceInfoBO.class);
        // The JSON is parsed into SelectedInvoiceInfoBO and serialized again, so the forwarded
        // string is rebuilt from that bean rather than passed on as received.
        this.context.getBuildParam().putCustomParam(PackageConstant.SELECTED_INVOICE_INFO_BO, JSON.toJSONString(selectedInvoiceInfoBO));
    }
}
