/*
 * Controls the invoice-scan entry buttons on a mobile main page and handles what comes back from
 * the invoice helper. On new data it resolves the cost company and registers the invoice-cloud
 * check-back when a config exists. It then hides the cosmic button and shows the two scan buttons
 * only when invoice cloud is enabled for that company and for mobile. A click on either scan
 * button stores that button's key in the page cache and opens either a collection page or the
 * invoice package import. The returning custom event uses that cached key to choose the quick
 * reimbursement list, so the click must come first.
 */
package kd.fi.er.formplugin.invoicecloud.v2.mob;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.daily.service.ErMainPageDailyService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.utils.ErOrgUtils;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 主界面补单入口需要控制对应按钮的可见性
 */
public class ImportInvoiceInMainPageMobPlugin extends AbstractFormPlugin {
    private static final Log log = LogFactory.getLog(ImportInvoiceInMainPageMobPlugin.class);

    private static final String CREATE_BILL_FROM_INVOICE_PACKAGE = "CREATE_BILL_FROM_INVOICE_PACKAGE";

    /**
     * 将mscanType加入pageCache,关闭事件触发时根据mscantype跳转到不同界面
     * mscantype:值要和按钮的key一一对应
     */
    private static final String MSCAN_TYPE = "mscantype";


    @Override
    public void afterCreateNewData(EventObject e) {
        Long costCompanyId = ErOrgUtils.getCostCompanyId(this, getView().getService(ErMainPageDailyService.class));
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompanyId);
        if (config != null) {
            ShowInvoiceCloudPageUtil.registCheckback(this);
        }
        // 默认不可见
        getView().setVisible(false, "mscaninvoice_cosmic");
        boolean visible = false;
        // Without a cost company, both scan buttons stay hidden.
        if (costCompanyId != null) {
            visible = KingdeeInvoiceCloudConfig.isEnabled(costCompanyId) && (KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloudInMob());
        }
        getView().setVisible(visible, "mscaninvoice");
        getView().setVisible(visible, "mscanquickreim");
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("mscaninvoice");
        addClickListeners("mscaninvoice_cosmic");
        addClickListeners("mscanquickreim");
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        if (!(source instanceof Control)) {
            return;
        }
        Control ctl = (Control) source;
        if (StringUtils.equals(ctl.getKey(), "mscaninvoice") || StringUtils.equals(ctl.getKey(), "mscanquickreim")) {
            Long costCompanyId = ErOrgUtils.getCostCompanyId(this, getView().getService(ErMainPageDailyService.class));
            // Without a cost company, the click does nothing and nothing is cached.
            if (costCompanyId == null) {
                return;
            }

            // 启用小云发票
            boolean enableXhInvoice = KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud();

            // 将mscanType加入pageCache,关闭事件触发时根据mscantype跳转到不同界面
            getPageCache().put(MSCAN_TYPE, ctl.getKey());

            if (enableXhInvoice) {
                // The action id given here is the one that closedCallBack checks when the floating
                // page closes.
                ShowInvoiceCloudPageUtil.showCosmicInvoiceListOnMob(this, "rim_inv_collect_mobile",
                        "alreadyBackFromXHInvoiceCloud", ShowType.Floating);
            } else {
                ShowInvoiceCloudPageUtil.importInvoiceFromInvoicePackageInMob(this, costCompanyId, null);
            }
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        log.info("【发票夹】发票助手已关闭，触发: " + eventName);
        if ("alreadyBackFromInvoiceCloud".equalsIgnoreCase(eventName)) {
            String msg = e.getEventArgs();
            log.info("【发票夹】发票助手已关闭，返回: " + msg);

            JSONObject importInvoiceJson = JSON.parseObject(msg);
            // Only messages that carry a version key are handled. Others are logged and then
            // ignored.
            if (importInvoiceJson.containsKey("version")) {
                String serialNosStr = importInvoiceJson.getString("serialNo");
                // A blank serial number list gets an error notification and no page is opened.
                if (StringUtils.isBlank(serialNosStr)) {
                    getView().showErrorNotification(ResManager.loadKDString("【发票夹】未接收到发票云传递的发票数据。", "ImportInvoiceInMainPageMobPlugin_2", "fi-er-formplugin", new Object[0]));
                    return;
                }

                // 获取mscantype再跳转到不同界面
                String mscanType = getPageCache().get(MSCAN_TYPE);
                ShowInvoiceCloudPageUtil.openQuickReimList(serialNosStr, mscanType, this);
            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();

        // Close events without an action id are ignored.
        if (actionId == null) {
            return;
        }
        // 启用小云发票关闭发票夹
        if (StringUtils.equals(actionId, "alreadyBackFromXHInvoiceCloud")) {
        }
    }

}
