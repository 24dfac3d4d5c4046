/*
 * Adds a "view receipt" button to a bill list. beforeItemClick cancels the click unless exactly
 * one distinct primary key is selected. This lets itemClick take the first selected row's id and
 * pass it, together with the list's bill form id, to ViewReceiptUtils.viewReceipt.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.fi.er.business.utils.ViewReceiptUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 列表查看回单的通用插件
 */
public class ViewReceiptBillListCommonPlugin extends AbstractListPlugin {


    private static final String BAR_VIEWRECEIPT = "bar_viewreceipt";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the button would not reach this plugin's handlers.
        addClickListeners(BAR_VIEWRECEIPT);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if(StringUtils.equals(itemKey, BAR_VIEWRECEIPT)){
            Set<Object> ids = this.getSelectedRows().stream().map((v) -> v.getPrimaryKeyValue()).collect(Collectors.toSet());
            // Duplicate rows of one bill collapse in the set and count as one; no selection, or
            // two different bills, cancels the click.
            if (ids.size() == 0 || ids.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请只选择一条数据进行查看。", "ViewReceiptBillListCommonPlugin_1", "fi-er-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch(key){
            case BAR_VIEWRECEIPT:
                // This relies on the check in beforeItemClick to make row 0 the only bill; the key
                // is cast to Long.
                ViewReceiptUtils.viewReceipt(this.getView(), (Long) this.getSelectedRows().get(0).getPrimaryKeyValue(),((ListView) this.getView()).getBillFormId());
                break;
        }
    }
}
