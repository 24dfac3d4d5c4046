/*
 * Bill plugin for the approval-details form. It registers click listeners on btnok and btncancel,
 * and either button closes the view. New data triggers initData, which has an empty body.
 */
package kd.fi.er.formplugin.web;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

/**
 * 审批情况的单据界面，目前只占位
 */
public class ErApproveDetail extends AbstractBillPlugIn implements ClickListener {

    @Override
    public void initialize() {
        super.initialize();
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 数据初始化
        initData();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // The button keys are compared ignoring case, and both buttons do the same thing: close
        // the form.
        if("btnok".equalsIgnoreCase(key) || "btncancel".equalsIgnoreCase(key)) {
            getView().close();
        }
    }

    /**
     * 数据初始化
     */
    private void initData() {
    }

}
