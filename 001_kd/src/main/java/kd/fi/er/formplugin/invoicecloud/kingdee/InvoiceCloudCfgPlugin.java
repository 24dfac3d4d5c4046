/*
 * Supports the invoice cloud configuration form. Picking an organization fills in its tax
 * registration number and firm name. Saving is cancelled with an error unless the tax number has
 * one of the allowed lengths.
 */
package kd.fi.er.formplugin.invoicecloud.kingdee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 发票云配置表单插件
 *
 */
public class InvoiceCloudCfgPlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        // 当主组织发生变化的时候，带出纳税人识别号等信息
        if ("org".equals(e.getProperty().getName())) {
            // Only the first change in the set is read; clearing the org gives a null value and
            // leaves both fields as they were.
            DynamicObject org = (DynamicObject)e.getChangeSet()[0].getNewValue();
            if(org != null) {
                String taxregnum = org.getString("ftaxregnum");
                String companyName = org.getString("ffirmname");
                // A missing tax number is stored as "", while the firm name is copied as is, null
                // included.
                model.setValue("taxregnum", StringUtils.defaultIfEmpty(taxregnum, ""));
                model.setValue("firmname", companyName);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate foper = (FormOperate)args.getSource();
        String key = foper.getOperateKey();
        if(StringUtils.contains("save", key)) {
            // A null field, e.g. when org was never set, is read as "" and fails the check below.
            String taxNum = StringUtils.defaultString((String)this.getModel().getValue("taxregnum"));
            // \w accepts letters, digits and underscore, so only exactly 15, 17, 18 or 20 such
            // characters pass; e.g. an 18-character number saves, while a 16-character one cancels
            // the operation and shows the error.
            if(taxNum.matches("^\\w{15}$") || taxNum.matches("^\\w{17}$") || taxNum.matches("^\\w{18}$") || taxNum.matches("^\\w{20}$")) {
                return;
            }
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("企业税号长度应为15,17,18,20，请修改后再保存", "InvoiceCloudCfgPlugin_0", "fi-er-formplugin-invoicecloud", new Object[0]));
        }
    }
}
