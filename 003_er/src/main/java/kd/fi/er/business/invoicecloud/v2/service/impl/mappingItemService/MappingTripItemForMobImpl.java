/*
 * Sets every invoice item in the shared invoice context to the expense item chosen on the selected
 * mobile row and tags each as a trip item, leaving items untouched when nothing is chosen.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.common.model.invoice.merge.ItemEnum;

public class MappingTripItemForMobImpl extends MappingItemServiceI {

    private DynamicObject currItem;

    public MappingTripItemForMobImpl(InvoiceContext invoiceContext, DynamicObject selectedItem) {
        super(invoiceContext);
        this.currItem = selectedItem;
    }

    @Override
    public void process() {
        List<InvoiceItemEntryBO> invoiceItemEntryBOs = invoiceContext.getInvoiceItemEntryBOs();
        //选中的费用项目
        DynamicObject item = (DynamicObject) currItem.get("expenseitem");
        // With no expense item chosen the method returns early, so items keep whatever item id and
        // tag they already had.
        if (item == null) {
            return;//此处不用另作提示
        }
        // Each item is overwritten, including ones that already had a different expense item.
        invoiceItemEntryBOs.stream().forEach((entry) -> {
            //为空的情况也设置一遍
            entry.setExpenseItemId(item.getLong("id"));//设置选中的费用项目,不管之前是否为空都重新设置

            entry.setItemEnum(ItemEnum.TRIP_ITEM);
        });
    }
}
