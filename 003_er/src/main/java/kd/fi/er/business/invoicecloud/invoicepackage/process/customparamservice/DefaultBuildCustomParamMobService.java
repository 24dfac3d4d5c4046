/*
 * Builds the mobile custom parameters for the opened bill. It first adds the selected invoice data
 * from the parent step. Next it adds the configured operation's plugin path, client type and click
 * sign, and last the applier, organisation, company and cost company read from the current form's
 * model.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.invoicepackage.model.PackageConstant;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;

/**
 * 默认的手机构造自定义参数service
 *
 */
public class DefaultBuildCustomParamMobService extends AbstractBuildCustomParamService {

    public DefaultBuildCustomParamMobService(QuickReimContext context, QuickConfigBo quickConfig) {
        super(context, quickConfig);
    }

    @Override
    public void execute() {
        // Runs first so the selected invoice data is already in place before the extra keys are
        // added.
        super.execute();

        this.context.getBuildParam().putCustomParam(PackageConstant.PACKAGE_PLUGIN_SIGN, this.quickConfig.getOperation().getPluginPath());
        this.context.getBuildParam().putCustomParam(PackageConstant.PACKAGE_CLIENT_SIGN,this.quickConfig.getOperation().getClientType());
        this.context.getBuildParam().putCustomParam(PackageConstant.PACKAGE_CLICK_KEY,this.quickConfig.getOperation().getClickSign());
        IDataModel model = this.context.getPlugin().getView().getModel();

        // Each field value is cast to DynamicObject: a null value is passed on as null, and a
        // value of any other type throws ClassCastException.
        DynamicObject applier = (DynamicObject)model.getValue("applier");
        DynamicObject org = (DynamicObject)model.getValue("org");
        DynamicObject company = (DynamicObject)model.getValue("company");
        DynamicObject costCompany = (DynamicObject)model.getValue("costCompany");

        // The model's DynamicObject values are put into the parameters as they are, not converted
        // to ids or text.
        this.context.getBuildParam().putCustomParam(PackageConstant.PACKAGE_APPLIER,applier);
        this.context.getBuildParam().putCustomParam(PackageConstant.PACKAGE_ORG,org);
        this.context.getBuildParam().putCustomParam(PackageConstant.PACKAGE_COMPANY,company);
        this.context.getBuildParam().putCustomParam(PackageConstant.PACKAGE_COSTCOMPANY,costCompany);
    }

}
