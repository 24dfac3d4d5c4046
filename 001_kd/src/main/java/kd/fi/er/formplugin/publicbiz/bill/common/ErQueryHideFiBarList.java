/*
 * Hides the payment and voucher toolbar items bar_pay, bar_genvoucher and generatevoucher when the
 * list is shown under app id kdem or one other fixed app id. The app id match ignores case.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractListPlugin;

public class ErQueryHideFiBarList extends AbstractListPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String appId = getView().getFormShowParameter().getAppId();
        if ("kdem".equalsIgnoreCase(appId) || "/J5TH+OKHVUA".equalsIgnoreCase(appId)){
            hideFiButton();
        }
    }

    private void hideFiButton(){
        this.getView().setVisible(false,new String[]{"bar_pay","bar_genvoucher","generatevoucher"});
    }
}
