/*
 * Makes the invoice type field of a list page behave as a drop-down of invoice types. When the
 * filter panel initializes, both the common and the scheme filter columns are handed to
 * InvoiceTypeComboBoxUtil. When compare types are set for a column, the invoice type column gets
 * combo items. While rows are packaged, stored invoice type values are replaced by their localized
 * captions. The last two steps look up the invoice type entries by the bill's entity id and use
 * only the first entry.
 */
package kd.fi.er.formplugin.invoicecloud.invoicetype;

import java.util.List;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.fi.er.business.invoicecloud.MetaDataInvoiceTypeEntryEnum;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeComboBoxUtil;

public class InvoiceTypeComboBoxListPlugin extends AbstractListPlugin {


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {

        InvoiceTypeComboBoxUtil.constructListFilterInvoiceTypeComboBox(this.getModel(), this.getView(),
                args.getCommonFilterColumns());

        InvoiceTypeComboBoxUtil.constructListFilterInvoiceTypeComboBox(this.getModel(), this.getView(),
                args.getSchemeFilterColumns());

    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        String listFieldKey = args.getListFieldKey();
        String entityId;
        // On a ListView the bill form id is used as the entity id for the lookup; any other view
        // falls back to its own entity id.
        if (this.getView() instanceof ListView) {
            entityId = ((ListView) this.getView()).getBillFormId();
        } else {
            entityId = this.getView().getEntityId();
        }
        List<MetaDataInvoiceTypeEntryEnum> invoiceTypeNode = MetaDataInvoiceTypeEntryEnum.getInvoiceTypeNode(entityId);
        // Items are set only when the first entry's field name equals this column's key, so an
        // entity with no entries leaves the column untouched.
        if (!invoiceTypeNode.isEmpty() && invoiceTypeNode.get(0).getFieldName().equals(listFieldKey)) {
            args.setComboItems(InvoiceTypeComboBoxUtil.loadInvoiceTypesComboItems(2));
        }
        super.listColumnCompareTypesSet(args);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        Object source = e.getSource();
        String entityId = ((ListView) this.getView()).getBillFormId();
        List<MetaDataInvoiceTypeEntryEnum> invoiceTypeNode = MetaDataInvoiceTypeEntryEnum.getInvoiceTypeNode(entityId);
        if (invoiceTypeNode.isEmpty()) {
            return;
        }
        MetaDataInvoiceTypeEntryEnum metaData = invoiceTypeNode.get(0);
        if (source instanceof ComboColumnDesc) {
            if (((ComboColumnDesc) source).getKey().equals(metaData.getFieldName())) {
                String formatValue = String.valueOf(e.getFormatValue());
                // The formatted value is turned into a string key, and a key missing from the map
                // leaves the displayed value as it was.
                ComboItem comboItem = InvoiceTypeComboBoxUtil.loadInvoiceTypesComboItemsMap().get(formatValue);
                if (comboItem != null) {
                    e.setFormatValue(comboItem.getCaption().getLocaleValue());
                }
            }
        }
    }
}
