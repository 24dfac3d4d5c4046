/*
 * Drives a mobile "add new" dialog: each tile opens the mobile bill form mapped to it, and a scan
 * button launches the invoice-folder import and then a quick reimbursement list. The static
 * controlMap ties each tile key to its form and also supplies the set of tiles that get click
 * listeners. On creation the cost company is resolved to decide whether the invoice-cloud callback
 * is registered and whether the scan button shows. The scan click stores its key in the page
 * cache, and customEvent reads it back when the invoice assistant returns its serial numbers.
 */
package kd.fi.er.formplugin.daily.mobile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.daily.service.ErMainPageDailyService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.utils.ErOrgUtils;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;
import kd.fi.er.model.FormModel;
import kd.fi.er.model.MainPageModel;

import org.apache.commons.lang3.StringUtils;

public class ErHomeAddNewDialogPlugin extends AbstractMobFormPlugin {

    /**
     * Logs under the AbstractMobFormPlugin logger name rather than this class's.
     */
    private static final Log log = LogFactory.getLog(AbstractMobFormPlugin.class);

    /**
     * Static and shared by every instance; filled once in the static block and only read
     * afterwards.
     */
    protected static final Map<String, MainPageModel> controlMap = new HashMap();
    private static final String MSCAN_TYPE = "mscantype";


    static {
        // All eight entries use the same form type string and a false callback flag; only form id
        // and localized name differ.
        controlMap.put("mblock_dailyreimbill_add", new MainPageModel("er_dailyreimbursebill_mob", ResManager.loadKDString("费用报销单", "ErHomeAddNewDialogPlugin_0", "fi-er-formplugin", new Object[0]), "6", false));
        controlMap.put("mblock_dailyloanbill_add", new MainPageModel("er_dailyloanbill_mob", ResManager.loadKDString("借款单", "ErHomeAddNewDialogPlugin_1", "fi-er-formplugin", new Object[0]), "6", false));
        controlMap.put("mblock_dailyapplybill_add", new MainPageModel("er_dailyapplybill_mob", ResManager.loadKDString("费用申请单", "ErHomeAddNewDialogPlugin_2", "fi-er-formplugin", new Object[0]), "6", false));
        controlMap.put("mblock_publicreimburs_add", new MainPageModel("er_publicreimbursebill_mob", ResManager.loadKDString("对公报销单", "ErHomeAddNewDialogPlugin_3", "fi-er-formplugin", new Object[0]), "6", false));
        controlMap.put("mblock_reimctlapply_add", new MainPageModel("er_reimctlapplybill_mob", ResManager.loadKDString("额度申请单", "ErHomeAddNewDialogPlugin_4", "fi-er-formplugin", new Object[0]), "6", false));
        controlMap.put("mblock_prepaybill_add", new MainPageModel("er_prepaybill_mob", ResManager.loadKDString("预付单", "ErHomeAddNewDialogPlugin_5", "fi-er-formplugin", new Object[0]), "6", false));
        controlMap.put("mblock_dailyvehicle_add", new MainPageModel("er_dailyvehiclebill_mob", ResManager.loadKDString("用车申请单", "ErHomeAddNewDialogPlugin_6", "fi-er-formplugin", new Object[0]), "6", false));
        controlMap.put("mblock_applyproject_add", new MainPageModel("er_applyprojectbill_mob", ResManager.loadKDString("立项单", "ErHomeAddNewDialogPlugin_7", "fi-er-formplugin", new Object[0]), "6", false));
    }


    @Override
    public void afterCreateNewData(EventObject e) {

        //【费控】发票夹先判断是否开通，若开通，则判断组织是否启用外部发票切换，若启用则显示手机端按钮
        Long costCompanyId = ErOrgUtils.getCostCompanyId(
                ErHomeAddNewDialogPlugin.this,
                this.getView().getService(ErMainPageDailyService.class));

        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompanyId);
        if (config != null) {
            // The invoice-cloud callback is registered whenever a config exists for the cost
            // company, independently of the button visibility below.
            ShowInvoiceCloudPageUtil.registCheckback(ErHomeAddNewDialogPlugin.this);
        }

        //如果开启了适配星瀚发票夹改造，则不显示扫描快捷报销
        boolean enableXhInvoice = KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud();
        boolean visible = false;
        // The scan button stays hidden when no cost company is found; otherwise it needs invoice
        // cloud enabled for that company, isEnableXhInvoiceCloud off and
        // isEnableXhInvoiceCloudInMob on.
        if (costCompanyId != null) {
            visible = KingdeeInvoiceCloudConfig.isEnabled(costCompanyId)
                    && !enableXhInvoice
                    && KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloudInMob();
        }
        this.getView().setVisible(visible, "mscanquickreim");
    }

    @Override
    public void registerListener(EventObject e) {
        Set<String> controlIdSet = controlMap.keySet();
        String[] controlIds = controlIdSet.toArray(new String[controlIdSet.size()]);
        // Every tile key is registered, so a new tile only needs a controlMap entry to become
        // clickable.
        this.addClickListeners(controlIds);
        this.addClickListeners("mscanquickreim");
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        if (controlMap.get(key) != null) {
            MainPageModel mainPageModel = controlMap.get(key);
            if (mainPageModel == null) {
                return;
            }

            FormModel formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(), mainPageModel.getFormType(), mainPageModel.getCallBack());

            FormShowParameter formShowParameter = formModel.getFormShowParameter();
            // The project-approval tile checks rights against cexp and the others against exp; a
            // fixed app id is filled only when the show parameter carries none.
            if ("mblock_applyproject_add".equals(key)) {
                formShowParameter.setCustomParam("checkRightAppId", "cexp");
                if (formShowParameter.getAppId() == null) {
                    formShowParameter.setAppId("1GARA29DA8+R");
                }

            } else {
                formShowParameter.setCustomParam("checkRightAppId", "exp");
                if (formShowParameter.getAppId() == null) {
                    formShowParameter.setAppId("18X6P1ZSXS44");
                }

            }

            this.getView().showForm(formShowParameter);
        } else if ("mscanquickreim".equalsIgnoreCase(key)) {
            //发票夹

            Long costCompanyId = ErOrgUtils.getCostCompanyId(
                    ErHomeAddNewDialogPlugin.this,
                    this.getView().getService(ErMainPageDailyService.class));

            // Without a cost company the scan click does nothing.
            if (costCompanyId != null) {
                // Stored so customEvent, which runs after the assistant closes, can pass the scan
                // type to the quick reimbursement list.
                this.getPageCache().put(MSCAN_TYPE, key);
                ShowInvoiceCloudPageUtil.importInvoiceFromInvoicePackageInMob(ErHomeAddNewDialogPlugin.this,
                        costCompanyId, null);
            }
        }
    }

    /**
     * 发票助手关闭后的回调
     */
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        log.info("【发票夹】发票助手已关闭，触发: " + eventName);
        if ("alreadyBackFromInvoiceCloud".equalsIgnoreCase(eventName)) {

            String msg = e.getEventArgs();
            log.info("【发票夹】发票助手已关闭，返回: " + msg);

            JSONObject importInvoiceJson = JSON.parseObject(msg);
            // Messages without a version key are ignored silently; with one, serialNo must be
            // non-blank or an error notification is shown instead of opening the list.
            if (importInvoiceJson.containsKey("version")) {
                String serialNosStr = importInvoiceJson.getString("serialNo");
                if (StringUtils.isBlank(serialNosStr)) {
                    //导入报错，请检查外部发票数据
                    this.getView().showErrorNotification(ResManager.loadKDString("【发票夹】未接收到发票云传递的发票数据。", "ErHomeAddNewDialogPlugin_8", "fi-er-formplugin", new Object[0]));
                    return;
                }
                String mscanType = getPageCache().get(MSCAN_TYPE);
                ShowInvoiceCloudPageUtil.openQuickReimList(serialNosStr, mscanType, ErHomeAddNewDialogPlugin.this);
            }
        }
    }
}
