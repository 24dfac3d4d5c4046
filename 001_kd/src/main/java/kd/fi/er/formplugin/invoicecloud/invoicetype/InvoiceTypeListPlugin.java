/*
 * Sets the list's custom filters to a single condition that hides records whose number field is
 * the string "0", whatever other filters the user picks.
 */
package kd.fi.er.formplugin.invoicecloud.invoicetype;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 发票类型列表插件，过滤编码为0的数据
 *
 */
public class InvoiceTypeListPlugin extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        List filter = new ArrayList<>();
        QFilter filterNull = new QFilter("number","!=","0");
        filter.add(filterNull);
        e.setCustomQFilters(filter);
    }
}
