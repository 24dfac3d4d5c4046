/*
 * Adds a toolbar button that opens the er_invoicepginfo list in a new main tab, and removes the
 * status field from the common filter panel of this list.
 */
package kd.fi.er.formplugin.invoicecloud.invoicepackage;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.er.common.ShowPageUtils;

public class QuickReimburseConfigListPlugin extends AbstractListPlugin {

    /**
     * Used both to register the item and as a case label, so it must remain a compile-time
     * constant.
     */
    private static final String openConfig = "openpluginconfig";         //一键报销延伸插件配置

    @Override
    public void registerListener(EventObject event){
        super.registerListener(event);
        // Registers this item key so that clicks on it reach itemClick below.
        this.addItemClickListeners(openConfig);

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Keys other than openpluginconfig match no case and do nothing here beyond the superclass
        // handling.
        switch (itemKey) {
            case openConfig:
                Map<String,Object> paramsMap = new HashMap<>();
                paramsMap.put("formId", "er_invoicepginfo");
                paramsMap.put("showType", ShowType.MainNewTabPage);
                // The target form and the new-tab show type travel to the helper in a parameter
                // map.
                ShowPageUtils.showWebList(paramsMap, this);
                break;
        }
    }

    /**
     * 过滤非个人的可见的筛序
     *
     * @param args the args of the event
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        Iterator<FilterColumn> iterator = commonFilterColumns.iterator();
        // Field names to drop from the common filters; only status at present.
        ArrayList<String> personalNotVisible = Lists.newArrayList("status");

        while (iterator.hasNext()){
            FilterColumn filterColumn = iterator.next();
            if (personalNotVisible.contains(filterColumn.getFieldName())) {
                // Removing through the iterator, not the list, lets the scan go on without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
    }
}
