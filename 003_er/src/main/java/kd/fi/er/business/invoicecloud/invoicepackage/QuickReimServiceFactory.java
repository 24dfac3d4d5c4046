/*
 * Builds a QuickConfigBo from a quick reimbursement config record and its invoice plugin, then
 * picks a flow service by the plugin's client type. For mobile ("0"), it looks up an enabled
 * er_reimservicepg record that matches the source form and bill type, then creates the class named
 * there by reflection. If no usable record is found, it uses DefaultQuickReimService. PC ("1") and
 * any other client type yield null. Exceptions thrown while choosing the service are logged and
 * shown on the view, and the method then returns null.
 */
package kd.fi.er.business.invoicecloud.invoicepackage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.quickreimservice.AbstractQuickReimburseService;
import kd.fi.er.business.invoicecloud.invoicepackage.quickreimservice.DefaultQuickReimService;

import org.apache.commons.lang3.StringUtils;

public class QuickReimServiceFactory {
    private static final Log log = LogFactory.getLog(QuickReimServiceFactory.class);
    /**
     * 获取 快速报销流程控制类
     */
    public AbstractQuickReimburseService getQuickReimburseService(DynamicObject quickConfig, IFormView view) {
        // Runs outside the try block, so exceptions from building the config reach the caller
        // instead of being shown on the view.
        QuickConfigBo config = this.buildQuickConfigBo(quickConfig);
        try {
            // A client type other than "0" or "1", including null, falls through to return null.
            if("0".equals(config.getOperation().getClientType())) {//移动端
                return this.getQuickReimburseServiceMob(config);
            } else if("1".equals(config.getOperation().getClientType())){//PC端
                return this.getQuickReimburseServicePc(config);
            }
        } catch (Exception e) {
            String error = ResManager.loadKDString("【发票池】获取报销流程服务异常:", "QuickReimServiceFactory_0", "fi-er-business", new Object[0]);
            // Joins the localized prefix with the exception's toString, for example the prefix
            // followed by "java.lang.ClassNotFoundException: x.Y".
            String errorMsg = String.format("%1$s%2$s", error, e);
            log.error(errorMsg);
            view.showErrorNotification(errorMsg);
        }
        return null;
    }

    private QuickConfigBo buildQuickConfigBo(DynamicObject quickConfig) {
        QuickConfigBo config = new QuickConfigBo();
        // The casts require the record's and createorg's primary keys to be Long values.
        config.setId((Long) quickConfig.getPkValue());
        config.setName(quickConfig.getLocaleString("name").getLocaleValue());
        config.setNumber(quickConfig.getString("number"));
        config.setSrcFormId(quickConfig.getString("srcformid"));
        config.setCreateOrgId((Long) quickConfig.getDynamicObject("createorg").getPkValue());
        DynamicObject invoicePlugin = quickConfig.getDynamicObject("invoiceplugin");
        config.getOperation().setId((Long) invoicePlugin.getPkValue());
        config.getOperation().setName(invoicePlugin.getString("name"));
        config.getOperation().setNumber(invoicePlugin.getString("number"));
        config.getOperation().setBillType(invoicePlugin.getString("billtype"));
        config.getOperation().setClientType(invoicePlugin.getString("clienttype"));
        config.getOperation().setPluginPath(invoicePlugin.getString("pluginpath"));
        config.getOperation().setClickSign(invoicePlugin.getString("clicksign"));
        return config;
    }

    /**
     * 获取PC端流程控制服务 TODO:未开发
     */
    private AbstractQuickReimburseService getQuickReimburseServicePc(QuickConfigBo config) {
        return null;
    }

    /**
     * 获取移动端流程控制服务
     */
    private AbstractQuickReimburseService getQuickReimburseServiceMob(QuickConfigBo config) throws Exception {
        AbstractQuickReimburseService service;
        QFilter formId = new QFilter("formid", "=", config.getSrcFormId());
        QFilter billType = new QFilter("billtype", "=", config.getOperation().getBillType());
        // Fixed to "0" because this lookup serves only the mobile path.
        QFilter clientType = new QFilter("clienttype", "=", "0");
        QFilter enable = new QFilter("enable", "=", "1");
        // 从服务维护获取相应服务类
        DynamicObject serviceConfig = BusinessDataServiceHelper.loadSingle("er_reimservicepg",
                "id,number,name,clienttype,classname", new QFilter[] {formId, clientType, billType, enable});
        if (serviceConfig != null) {
            String classname = serviceConfig.getString("classname");
            if (StringUtils.isNotEmpty(classname)) {
                // A bad class name or a class that is not an AbstractQuickReimburseService throws
                // an exception. getQuickReimburseService catches it and returns null, so there is
                // no fallback to the default service in that case.
                Class<?> quickReimService = Class.forName(classname);
                service = (AbstractQuickReimburseService) quickReimService.newInstance();
                if (service != null) {
                    service.setConfig(config);
                    return service;
                }
            }
        }
        // Reached when there is no matching record or its classname is empty; the default service
        // receives the same config.
        log.info("【发票池】移动端未加载到流程服务。" + config.getNumber());
        service = new DefaultQuickReimService();
        service.setConfig(config);
        return service;
    }
}
