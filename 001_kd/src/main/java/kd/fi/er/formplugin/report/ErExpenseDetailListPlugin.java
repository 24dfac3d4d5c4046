/*
 * List plugin for the expense detail query. When it is opened with the custom parameter fromReport
 * set to "true", it clears the company and date filter defaults, limits rows to the organisations
 * the user may query, and hides the filter container. Otherwise it gives the currency filter a
 * default value. Every query is limited to bill statuses B, C, E, F, G and I. Company,
 * organisation and cost columns show the referenced number in front of the name. Clicking billno
 * opens the underlying bill read from the detail row, and the list's own bill opening is
 * cancelled.
 */
package kd.fi.er.formplugin.report;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.ErPermissionServiceHelper;

/**
 * 费用明细查询列表插件
 *
 */
public class ErExpenseDetailListPlugin extends AbstractListPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AbstractGrid abstractGrid = this.getView().getControl("billlistap");
        // Without this registration on the billlistap grid, hyperLinkClick would never be called
        // and billno links would do nothing.
        abstractGrid.addHyperClickListener(this);
    }

    /**
     * 设置过滤条件控件值
     *
     * @param args ：过滤框控件初始化参数
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Map<String,Object> map = getView().getFormShowParameter().getCustomParams();
        // A missing parameter parses as false, so the list then behaves as opened directly.
        boolean fromReport = Boolean.parseBoolean((String) map.get("fromReport"));
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : filterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            // The currency default applies only outside the report. The company and date defaults
            // are cleared only inside it.
            if (!fromReport && "currency.name".equalsIgnoreCase(fieldName)) {
                // 付款币别：默认为本位币
                commonFilterColumn.setDefaultValue("1");
            } if (fromReport && Arrays.asList("company.name", "bizdate").contains(fieldName)) {
                // 如果是从报表界面打开的，单据日期、公司的默认值赋值为空
                commonFilterColumn.setDefaultValue(null);
            }
        }
    }
    /**
     * 过滤条件设置
     *
     * @param e ：过滤条件设置事件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        Map<String,Object> map = getView().getFormShowParameter().getCustomParams();
        if (map != null && Boolean.parseBoolean((String) map.get("fromReport"))) {
            String appId = this.getView().getFormShowParameter().getAppId();
            if (appId != null) {
                // Companies where the user holds query permission for er_expense_detail_query in
                // the current app.
                List<Long> companyIds = ErPermissionServiceHelper.getOrgListWithQueryPerm(appId, "er_expense_detail_query");
                String permissionField = MetadataServiceHelper.getDataEntityType("er_expense_detail_query").getPermissionControlType().getDataDimensionField();
                // If the list is null or empty, no permission filter is added, and the rows are
                // limited only by the status filter below.
                if (companyIds != null && companyIds.size() > 0) {
                    e.getQFilters().add(new QFilter(permissionField, "in", companyIds));
                    // Points the main-organisation filter at the permission field and the same
                    // company ids, so it matches the added filter.
                    if (e.getMainOrgQFilter() != null) {
                        e.getMainOrgQFilter().__setProperty(permissionField);
                        e.getMainOrgQFilter().__setValue(companyIds);
                    }
                }

            }
        }

        // 只查询指定单据状态的数据
        e.getQFilters().add(new QFilter("billstatus", "in",
                Arrays.asList("B", "C", "E", "F", "G", "I")));
    }
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        if (e.getSource() instanceof ColumnDesc) {
            ColumnDesc columnDesc = (ColumnDesc) e.getSource();
            // The key names a referenced object plus ".name". For example, "costdept.name" gives
            // the object key "costdept".
            if (Arrays.asList("company.name","org.name","costcompany.name","costdept.name").contains(columnDesc.getKey())) {
                DynamicObject dynamicObject = e.getRowData().getDynamicObject(columnDesc.getKey().substring(0, columnDesc.getKey().indexOf(".")));
                // The prefix is added only if the referenced type has a number property with a
                // value.
                if (dynamicObject != null && dynamicObject.getDynamicObjectType().getProperties().containsKey("number")) {
                    String number = dynamicObject.getString("number");
                    if (number != null) {
                        // The number goes straight before the displayed name with no separator.
                        // For example, number "1001" and name "Sales" show as "1001Sales".
                        e.setFormatValue(number + e.getFormatValue());
                    }
                }
            }
        }
    }
    /**
     * 单据超链接点击事件
     * @param event 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        final String fieldName = event.getFieldName();
        switch (fieldName) {
            case "billno":
                // The current row may be null, so the first selected row is used instead. If
                // neither exists, the click is ignored.
                ListSelectedRow row = ((BillListHyperLinkClickEvent) event).getCurrentRow();
                // 在此手动获取一下超链接点击的选中行
                if (row == null) {
                    BillList billList = (BillList) event.getSource();
                    row = billList.getSelectedRows().size() > 0 ? billList.getSelectedRows().get(0) : null;
                }

                if (row == null) {
                    return;
                }

                // Reads the detail row from the list's own form by its id. billtype is the form id
                // of the real bill and billid is that bill's key.
                QFilter[] qFilters = {new QFilter("id", "=", row.getPrimaryKeyValue())};
                DynamicObject dynamicObject = QueryServiceHelper.queryOne(((ListView) this.getView()).getBillFormId(), "billid, billtype", qFilters);
                if (dynamicObject == null) {
                    return;
                }

                showBill(dynamicObject.getString("billtype"), dynamicObject.getLong("billid"));
                break;
            default:
                break;
        }
    }

    /**
     * Cancelled for every row, so billno clicks are the only way this list opens a bill.
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // 取消默认打开单据，由超链接点击事件自行打开
        e.setCancel(true);
    }

    /**
     * Opens the bill read-only in a new main tab. The hiddenTbmain custom parameter is passed to
     * the opened form.
     */
    private void showBill(String formId, Object pk) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setFormId(formId);
        showParameter.setHasRight(true);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPkId(pk);
        Map<String,Object> customMap = new HashMap<>(4);
        customMap.put("hiddenTbmain", "true");
        showParameter.setCustomParams(customMap);
        getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String,Object> map = getView().getFormShowParameter().getCustomParams();
        if (map != null && Boolean.parseBoolean((String) map.get("fromReport"))) {
            // Inside the report the filters above apply without the user seeing or changing them.
            this.getView().setVisible(false, "filtercontainerap");
        }
    }
}
