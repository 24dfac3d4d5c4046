/*
 * List plugin for expense share bills. Filter panel setup and company F7 selection on the
 * "sharecompany" field go to a ShowCompanyListHelper. When the list is opened from any app other
 * than the four app ids listed below, the voucher-generation and unaudit toolbar buttons are
 * hidden.
 */
package kd.fi.er.formplugin.share;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.er.formplugin.daily.ShowCompanyListHelper;

/**
 * 费用分摊单列表插件
 *
 */
public class ExpenseShareBillListPlugin extends AbstractListPlugin {

    private static final String SHARE_COMPANY = "sharecompany";
    private ShowCompanyListHelper showCompanyListHelper;

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        getShowCompanyListHelper().filterContainerInit(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        getShowCompanyListHelper().filterContainerBeforeF7Select(args);
    }

    /**
     * The helper is created on first use and reused, so both filter callbacks share one instance
     * bound to this plugin.
     */
    private ShowCompanyListHelper getShowCompanyListHelper() {
        if (showCompanyListHelper == null) {
            showCompanyListHelper = new ShowCompanyListHelper(SHARE_COMPANY, this);
        }
        return showCompanyListHelper;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String appId = formShowParameter.getAppId();

        // The check ignores case and is true only when the app id matches none of the four. A null
        // app id fails every equalsIgnoreCase, so the buttons are hidden.
        boolean isNotEm =  !"kdem".equalsIgnoreCase(appId)
                && !"/J5TH+OKHVUA".equalsIgnoreCase(appId)
                && !"10MYBGBYHXDU".equalsIgnoreCase(appId)
                && !"em".equalsIgnoreCase(appId);
        // 不是从这些应用打开时隐藏按钮
        if(isNotEm) {
            hideButton();
        }

    }

    // 隐藏生成凭证、反审核按钮
    private void hideButton() {
        this.getView().setVisible(false, "bar_genvoucher", "bar_unaudit");
    }

}
