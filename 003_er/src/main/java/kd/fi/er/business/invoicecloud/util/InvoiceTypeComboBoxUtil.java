/*
 * Builds invoice-type choice lists from enabled er_invoicetype rows and pushes them into form
 * combo boxes and list filter columns. The form and list methods map the view's entity id to its
 * main entity id, then look up the invoice-type fields declared for it in
 * MetaDataInvoiceTypeEntryEnum. Each matching control or column gets a freshly queried list from
 * loadInvoiceTypesComboItems. loadInvoiceTypes, loadEInvoiceTypes and loadSpecialInvoiceTypes run
 * direct queries, and HeadInvoiceStatusUtil uses loadEInvoiceTypes to decide whether all of a
 * bill's invoices are electronic.
 */
package kd.fi.er.business.invoicecloud.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.MetaDataInvoiceTypeEntryEnum;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.EntityTypeEnum;

public class InvoiceTypeComboBoxUtil {
    private static String ER_INVOICE_TYPE = "er_invoicetype";
	
	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private InvoiceTypeComboBoxUtil() {
		
	}
	
	/**
	 * 创建卡片上的控件"发票类型"下拉值
	 * @param model
	 * @param view
	 */
	public static void constructFormInvoiceTypeComboBox(IDataModel model, IFormView view) {
		String entityId = InvoiceTypeComboBoxUtil.getEntityId(view.getEntityId());
		final List<MetaDataInvoiceTypeEntryEnum> invoiceTypeNode = MetaDataInvoiceTypeEntryEnum.getInvoiceTypeNode(entityId);

        // An empty lookup shows an error, and the loop below then does nothing, so no control is
        // changed.
        if(invoiceTypeNode.isEmpty()){
            view.showErrorNotification(ResManager.loadKDString("当前元数据未设置发票类型，请设置发票类型为基础资料【发票类型(发票云)】，并关闭InvoiceTypeComboBoxPlugin插件。","InvoiceTypeComboBoxUtil_0","fi-er-business", new Object[0]));
        }

        for(MetaDataInvoiceTypeEntryEnum metaData: invoiceTypeNode){
			final ComboEdit comboEdit = (ComboEdit)view.getControl(metaData.getFieldName());
			// Each field triggers its own query, and controls missing from the view are skipped.
			if(comboEdit != null) comboEdit.setComboItems(InvoiceTypeComboBoxUtil.loadInvoiceTypesComboItems(1));
		}
	}

	/**
	 * 创建列表上的过滤字段"发票类型"下拉值
	 * @param model
	 * @param view
	 */
	public static void constructListFilterInvoiceTypeComboBox(IDataModel model,IFormView view,List<FilterColumn> filterColumns){
		String entityId;
		// A list view resolves its bill form id rather than its own entity id, so lists and forms
		// map to the same set of fields.
		if(view instanceof ListView){
			entityId = InvoiceTypeComboBoxUtil.getEntityId(((ListView)view).getBillFormId());
		}else{
			entityId = InvoiceTypeComboBoxUtil.getEntityId(view.getEntityId());
		}
		final List<MetaDataInvoiceTypeEntryEnum> invoiceTypeNode = MetaDataInvoiceTypeEntryEnum.getInvoiceTypeNode(entityId);

		if(invoiceTypeNode.isEmpty())  {
			view.showErrorNotification(ResManager.loadKDString("当前元数据未设置发票类型，请设置发票类型为基础资料【发票类型(发票云)】，并关闭InvoiceTypeComboBoxPlugin插件。","InvoiceTypeComboBoxUtil_0","fi-er-business", new Object[0]));
		}

		for(MetaDataInvoiceTypeEntryEnum metaData: invoiceTypeNode){
			// Takes the first column whose field name equals the declared field; fields with no
			// matching column are skipped.
			Optional<FilterColumn> first = filterColumns.stream().filter(column -> column.getFieldName().equals(metaData.getFieldName())).findFirst();
			if(first.isPresent()){
				// The test asks whether CommonFilterColumn can be assigned to the column's runtime
				// class, so a subclass of CommonFilterColumn does not pass it. Columns that pass
				// neither test keep their existing items.
				if(first.get().getClass().isAssignableFrom(CommonFilterColumn.class)){
					((CommonFilterColumn)first.get()).setComboItems(InvoiceTypeComboBoxUtil.loadInvoiceTypesComboItems(1));
				}else if (first.get().getClass().isAssignableFrom(SchemeFilterColumn.class)){
					((SchemeFilterColumn)first.get()).setComboItems(InvoiceTypeComboBoxUtil.loadInvoiceTypesComboItems(1));
				}

			}
		}
	}
	
	/**
	 * 获取发票类型下拉组件的数据
	 * @param returnType
	 * @return
	 */
	public static List loadInvoiceTypesComboItems(int returnType) {
		// Only enabled rows are loaded, and the row numbered "0" is left out.
		final QFilter qFilter = new QFilter("enable", "=", "1");
		final QFilter nullFilter = new QFilter("number","!=","0");
		final DynamicObjectCollection values = InvoiceTypeComboBoxUtil.loadInvoiceTypes(new QFilter[]{qFilter,nullFilter});
		
		// returnType 1 fills ComboItem objects and 2 fills ValueMapItem objects. Any other value,
		// for example 3, still runs the query but returns an empty list.
		final List comboItems = new ArrayList(values.size());
		
		for (final DynamicObject type : values) {
			if (returnType == 1) {
				final ComboItem item = new ComboItem();
				item.setValue(type.getString("number"));
				final LocaleString cn = new LocaleString();
				// String.valueOf turns a null name into the text "null".
				cn.setLocaleValue(String.valueOf(type.get("name")));
				item.setCaption(cn);
				item.setItemVisible(true);
				comboItems.add(item);
			}
			else if (returnType == 2) {
				final ValueMapItem item2 = new ValueMapItem();
				item2.setValue(type.getString("number"));
				final LocaleString cn2 = new LocaleString();
				cn2.setLocaleValue(String.valueOf(type.get("name")));
				item2.setName(cn2);
				item2.setItemVisible(true);
				comboItems.add(item2);
			}
		}
		return comboItems;
	}


	/**
	 * 获取全部ComboItem
	 * @return
	 */
	public static Map<String, ComboItem> loadInvoiceTypesComboItemsMap() {
		// The map is keyed by number, so two rows with the same number would make Collectors.toMap
		// throw IllegalStateException.
		return (Map<String, ComboItem>) loadInvoiceTypesComboItems(1).stream().collect(Collectors.toMap(item -> ((ComboItem) item).getValue(), item -> (ComboItem) item));
	}

	/**
	 * 按条件加载发票类型
	 * @param filters
	 * @return
	 */
	public static DynamicObjectCollection loadInvoiceTypes(QFilter[] filters) {
		// Selects only number and name, so callers cannot read other fields from the result.
		return QueryServiceHelper.query(ER_INVOICE_TYPE, "number,name", filters);
	}
	
	/**
	 * 转化已传入的entityId为对应主单据类型ID
	 * @param entityId 当前传入entityId
	 * @return entityId 转化后的entityId
	 */
	private static String getEntityId(String entityId) {
		final EntityTypeEnum entityType = ErEntityTypeUtils.getEntityType(entityId);
		if (null != entityType) {
			// A known entity type maps to the first of its entity ids; an unknown id is returned
			// unchanged.
			return entityType.getEntityIds()[0];
		}
		return entityId;
	}

	/**
	 * 返回所有电子发票类型的number集合
	 */
	public static Set<String> loadEInvoiceTypes() {
		// Returns an empty set when no enabled row is flagged as an e-invoice.
		QFilter filter = QFilter.of("enable='1' and iseinvoice='1'");
		DynamicObjectCollection data = QueryServiceHelper.query(ER_INVOICE_TYPE, "number", filter.toArray());
		return data.stream().map(e -> e.getString("number")).collect(Collectors.toSet());
	}

	/**
	 * 返回所有特殊发票类型的number集合
	 */
	public static Set<String> loadSpecialInvoiceTypes() {
		// Same query shape as loadEInvoiceTypes, filtered on isspecialinvoice instead.
		QFilter filter = QFilter.of("enable='1' and isspecialinvoice='1'");
		DynamicObjectCollection data = QueryServiceHelper.query(ER_INVOICE_TYPE, "number", filter.toArray());
		return data.stream().map(e -> e.getString("number")).collect(Collectors.toSet());
	}
}
