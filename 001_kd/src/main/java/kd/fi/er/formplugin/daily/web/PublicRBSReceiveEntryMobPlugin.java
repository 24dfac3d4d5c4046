/*
 * Mobile variant of the public payment receive-entry plugin that, once listeners are registered,
 * turns off batch selection on the supplier, customer and payer basedata pickers.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;

/**
 * 对公付款付款单-付款信息-款项信息 控制
 */
public class PublicRBSReceiveEntryMobPlugin extends AbstractPublicRBSReceivePlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 基础资料控件适配移动端：设置批量关闭;
        this.setF7BatchFillFalse("supplier", "customer", "payer");
    }

    private void setF7BatchFillFalse(String... keys) {
        for (String f7Key : keys) {
            BasedataEdit f7 = this.getControl(f7Key);
            // Keys without a control on this form are skipped.
            if (f7 != null) {
                f7.setF7BatchFill(false);
            }
        }
    }

}
