/*
 * Provides a picker for trip expense items. createNewData loads the enabled items visible to the
 * company passed in, writes one entry row per item with its icon, and sets that as the dialog's
 * data. A single click on a row sends the item's id and VAT flag back to the parent and closes the
 * dialog; a double click does nothing.
 */
package kd.fi.er.formplugin.web;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * <p>
 * 选择费用项目Plugin
 * </p>
 */
public class ChooseExpenseItem extends AbstractBasePlugIn implements RowClickEventListener {

    @Override
    public void initialize() {
        super.initialize();

        // 监听分录行点击
        AbstractGrid entryentity = this.getControl("entryentity");
        // The plugin listens to its own grid, so entryRowClick receives the clicks on entryentity.
        entryentity.addRowClickListener(this);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        // 获取传递参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String formId = (String) customParams.get("formid");
        // formid only serves as a guard: without it, no data entity is built here.
        if (formId == null) {
            return;
        }
        QFilter qC = new QFilter("enable", "=", Boolean.TRUE);

        // 根据公司过滤
        QFilter bdFilter = null;
        // The company id may arrive as an Integer or a Long, and both become a long for the
        // base-data filter. A null or any other type leaves bdFilter null, and it goes into the
        // filter array as null.
        Object companyId = customParams.get("companyid");
        if (companyId == null) {
            LogFactory.getLog(ChooseExpenseItem.class).info(
                    ResManager.loadKDString(">>>Ops!! 没有拿到公司Id", "ChooseExpenseItem_0",
                            "fi-er-formplugin", new Object[0]));
        } else if (companyId instanceof Integer) {
            Integer compId = (Integer) companyId;
            bdFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripexpenseitem",
                    compId.longValue());
        } else if (companyId instanceof Long) {
            bdFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripexpenseitem",
                    (Long) companyId);
        }
        QFilter[] qFilters = {qC, bdFilter};
        // Only these fields are loaded; entryRowClick later reads isvactax from them.
        StringBuilder selectExpensePros = new StringBuilder();
        selectExpensePros.append("id,");
        selectExpensePros.append("number,");
        selectExpensePros.append("longnumber,");
        selectExpensePros.append("expenseitemicon,");
        selectExpensePros.append("isdefault,");
        selectExpensePros.append("isvactax");
        Map<Object, DynamicObject> tripExpenseitem =
                BusinessDataServiceHelper.loadFromCache("er_tripexpenseitem",
                        selectExpensePros.toString(), qFilters);
        Set<Map.Entry<Object, DynamicObject>> tripExpenseitemEntries = tripExpenseitem.entrySet();
        DynamicObject chooseExpenseitem =
                BusinessDataServiceHelper.newDynamicObject("er_chooseexpenseitem");
        DynamicObjectCollection entry = chooseExpenseitem.getDynamicObjectCollection("entryentity");
        // The entry rows follow the iteration order of the map returned by loadFromCache.
        for (Map.Entry<Object, DynamicObject> tripExpenseitemEntrie : tripExpenseitemEntries) {
            DynamicObject tripExpenseitemObj = tripExpenseitemEntrie.getValue();
            DynamicObject entryObj = entry.addNew();
            entryObj.set("expenseitem", tripExpenseitemObj);
            // The id is written both as the reference object and into expenseitem_Id.
            entryObj.set("expenseitem_Id", tripExpenseitemObj.get("id"));
            entryObj.set("expenseitempic", tripExpenseitemObj.get("expenseitemicon"));

        }
        e.setDataEntity(chooseExpenseitem);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * A negative row index is ignored. Otherwise the row's item id and the isvactax flag of the
     * referenced item are returned under the keys tripexpenseId and isvactax, and the dialog
     * closes at once on a single click.
     */
    @Override
    public void entryRowClick(RowClickEvent rowClickEvent) {
        // 获取当前行索引
        int rowIndex = rowClickEvent.getRow();
        // 行索引无效时不处理
        if (rowIndex < 0) {
            return;
        }

        // 获取当前点击行所在entryentity行中的expenseitem列
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");

        DynamicObject entryRow = entry.get(rowIndex);
        Long expenseItemId = entryRow.getLong("expenseitem_id");
        Boolean isvactax = entryRow.getDynamicObject("expenseitem").getBoolean("isvactax");
        Map<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("tripexpenseId", expenseItemId);
        returnMap.put("isvactax", isvactax);
        getView().returnDataToParent(returnMap);
        getView().close();
    }

    public void entryRowDoubleClick(RowClickEvent rowClickEvent) {

    }
}
