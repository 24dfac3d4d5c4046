/*
 * Blocks the list toolbar items bar_query, bar_trackdown and bar_writeoff unless exactly one
 * record is selected, showing a tip instead. registerListener attaches the click listener to the
 * items from getOneLineOpBar, and beforeItemClick checks that same array, so overriding
 * getOneLineOpBar changes both.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 列表按钮限制只能选择一行数据操作
 */
public class ErBarLimitOneLineCheckList extends AbstractListPlugin{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners(getOneLineOpBar());
    }


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        String[] oneLineOpBar = getOneLineOpBar();
        if (Arrays.asList(oneLineOpBar).contains(itemKey)){
            // Selections are counted by distinct primary key, so several selected rows of one
            // record count as a single selection.
            Set<Object> ids = getSelectedRows().stream().map(e -> e.getPrimaryKeyValue()).collect(Collectors.toSet());
            if (ids.size() ==0 || ids.size()>1){
                getView().showTipNotification(ResManager.loadKDString("请选择一行数据操作。","ErBarLimitOneLineCheckList_0", "fi-er-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }


    public String[] getOneLineOpBar(){
        return new String[]{"bar_query","bar_trackdown","bar_writeoff"};
    }
}
