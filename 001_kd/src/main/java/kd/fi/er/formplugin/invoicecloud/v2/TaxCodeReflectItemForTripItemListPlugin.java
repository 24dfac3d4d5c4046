/*
 * Limits the tax-code-to-expense-item mapping list to rows whose billtype is "2", the trip type.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * @description: 差旅类型-发票税额与费用项目映射关系表list plugin
 */
public class TaxCodeReflectItemForTripItemListPlugin  extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        e.getQFilters().add(new QFilter("billtype", "=", "2")); // 差旅类型
    }
}
