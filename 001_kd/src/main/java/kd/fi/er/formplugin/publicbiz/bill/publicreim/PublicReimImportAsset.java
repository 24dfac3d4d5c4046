/*
 * Fills an asset-import dialog with the parent bill's invoice item rows that are not yet tied to
 * an asset, then sends the chosen rows back. afterCreateNewData reads the parent view's data
 * entity and drops items already listed in its asset-invoice link entry. It then creates one
 * dialog row per remaining item and fills it from the item and from that item's invoice header
 * row. On OK, the entryid of each selected row goes to the parent through returnDataToParent
 * before the dialog closes; cancel only closes it.
 */
package kd.fi.er.formplugin.publicbiz.bill.publicreim;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PublicReimImportAsset extends AbstractFormPlugin {


    protected static Log logger = LogFactory.getLog(PublicReimImportAsset.class);

    private static final String BTN_OK = "btn_ok";
    private static final String BTN_CANCEL = "btn_cancel";

    private static final String ENTRY_NAME = "entryentity";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{BTN_OK, BTN_CANCEL});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String name = control.getKey();
        switch (name) {
            case BTN_OK:
                EntryGrid entryGrid = (EntryGrid) this.getView().getControl(ENTRY_NAME);
                int[] rowIndexes = entryGrid.getSelectRows();
                // With no selected rows the dialog closes without returning anything, so the
                // parent receives no data rather than an empty list.
                if (rowIndexes != null && rowIndexes.length > 0) {
                    this.getView().returnDataToParent(this.getAllSelectRows(rowIndexes));
                }
                this.getView().close();
                break;
            case BTN_CANCEL:
                this.getView().close();
                break;
        }

    }

    /**
     * Reads the entryid field of each selected row in selection order; afterCreateNewData fills
     * entryid with the source invoice item's id, so the parent gets invoice item ids back.
     */
    private Collection<Long> getAllSelectRows(int[] rowIndexes) {
        List<Long> list = Lists.newArrayListWithExpectedSize(rowIndexes.length);
        for (int i : rowIndexes) {
            list.add((Long) this.getModel().getValue("entryid", i));
        }
        logger.info(String.format("getAllSelectRows: %s", list));
        return list;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel pModel = this.getView().getParentView().getModel();
        IDataModel model = this.getModel();
        DynamicObject pDataEntity = pModel.getDataEntity(true);
        //过滤掉已与资产关联的发票明细
        DynamicObjectCollection invoiceItemEntry = pDataEntity.getDynamicObjectCollection("invoiceitementry");
        // With no invoice items, or when every item is already bound (checked below), the dialog
        // is left with no rows.
        if (invoiceItemEntry.size() == 0)
            return;
        // Ids of invoice items already referenced by the asset link entry; an item is kept only if
        // its id is absent here, e.g. items 11, 12 and 13 with 12 bound leave 11 and 13.
        Set<Long> boundItemIds = pDataEntity.getDynamicObjectCollection("assetandinvoiceitem").stream().map(r -> r.getLong("invoiceitementryid")).collect(Collectors.toSet());
        List<DynamicObject> invoiceItems = invoiceItemEntry.stream().filter(invoiceItem -> !boundItemIds.contains(invoiceItem.get("id"))).collect(Collectors.toList());
        if (invoiceItems.size() == 0)
            return;
        DynamicObjectCollection invoiceEntry = pDataEntity.getDynamicObjectCollection("invoiceentry");
        //发票信息分录按id建立索引
        Map<Long, DynamicObject> map = Maps.newHashMapWithExpectedSize(invoiceEntry.size());
        for (DynamicObject invoiceInfo : invoiceEntry) {
            map.put(invoiceInfo.getLong("id"), invoiceInfo);
        }


        // The dialog's entry is expected to be empty at this point, so the returned indexes run
        // 0..n-1 and index both the new rows and invoiceItems.
        int[] rowIndexes = model.batchCreateNewEntryRow(ENTRY_NAME, invoiceItems.size());
        DynamicObject dataEntity = model.getDataEntity(true);
        // Target fields come from the first new row's type, leaving out id and seq so each row
        // keeps its own key and order.
        Set<IDataEntityProperty> properties = dataEntity.getDynamicObjectCollection(ENTRY_NAME).get(0).getDynamicObjectType().getProperties().stream().filter(p -> !p.getName().equalsIgnoreCase("id") && !p.getName().equalsIgnoreCase("seq")).collect(Collectors.toSet());
        Map<String, DynamicObject> invoiceTypes = loadInvoiceTypes();
        for (int i : rowIndexes) {
            DynamicObject item = invoiceItems.get(i);
            Long entryId = item.getLong("invoiceheadentryid");
            //发票字段只能从发票信息分录中取值，商品是从商品信息分录中取值
            DynamicObject invoiceInfo = map.get(entryId);
            for (IDataEntityProperty property : properties) {
                String name = property.getName();
                // Item values are written first and header values second, so a field present in
                // both ends up with the header value.
                if (item.getDynamicObjectType().getProperty(name) != null)
                    model.setValue(name, item.get(name), i);
                if (invoiceInfo.getDynamicObjectType().getProperty(name) != null)
                    model.setValue(name, invoiceInfo.get(name), i);

                // entryid is overwritten with the invoice item's own id, which getAllSelectRows
                // later returns to the parent.
                if (name.equalsIgnoreCase("entryid")) {
                    model.setValue(name, item.get("id"), i);
                }

                if (name.equalsIgnoreCase("invoicetype")) {
                    // The header's invoice type number is mapped to an enabled invoice type id; a
                    // disabled or unknown number has no map entry and leaves the field empty.
                    DynamicObject invoiceType = invoiceTypes.get(invoiceInfo.get(name));
                    model.setValue(name, invoiceType == null ? null : invoiceType.get("id"), i);
                }
            }
        }

    }

    /**
     * Loads enabled invoice types keyed by number; if two share a number, the one read last is
     * kept.
     */
    private static Map<String, DynamicObject> loadInvoiceTypes() {
        QFilter filter = QFilter.of("enable='1'");
        DynamicObjectCollection data = QueryServiceHelper.query("er_invoicetype", "id,number,name", filter.toArray());
        Map<String, DynamicObject> map = new HashMap<>(data.size());
        data.forEach(e -> {
            DynamicObject object = map.put(e.getString("number"), e);
        });
        return map;
    }
}
