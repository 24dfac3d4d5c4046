/*
 * Feeds a mobile list with rows taken from a JSON string that the grandparent view has stored in
 * its page cache, not from the list's own query. Before binding, one button is hidden. The
 * replacement data provider keeps only the row type from the normal query and then clears the
 * rows. It waits for the cached string through getList, picks the group for the "dateStr" custom
 * parameter, and builds one row per cached data row for each bill type with setValue and
 * copyValue. It then loads the referenced base data. The grandparent page must write
 * "groupByMonthDetailRows" into its cache before getList gives up waiting.
 */
package kd.fi.er.formplugin.report.mb.board.dept.reim;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;
import kd.fi.er.formplugin.report.mb.meta.DeptReimAnalysisTableMeta;

/**
 * 部门费用报销分析分组列表插件
 *
 */
public class DeptReimDetailListPlugin extends AbstractMobListPlugin {

    private static final Log log = LogFactory.getLog(DeptReimDetailListPlugin.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs on every bind, so the control "btn_addbank" stays hidden however the list is
        // refreshed.
        getView().setVisible(false, "btn_addbank");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // super.getData is called only to get a collection that already has the list's
                // DynamicObjectType. start and limit affect only this query, whose rows are then
                // discarded.
                DynamicObjectCollection collection = super.getData(start, limit);
                collection.clear();
                // The date key selects one group from the cached map. If the key is absent or maps
                // to nothing, the list stays empty.
                Object dateStr = DeptReimDetailListPlugin.this.getView().getFormShowParameter().getCustomParam("dateStr");

                // The cache that holds the detail rows belongs to the view two levels above this
                // list.
                IFormView mainPageView = DeptReimDetailListPlugin.this.getView().getParentView().getParentView();
                // This call can block for up to about 40 seconds, and it returns null if the cache
                // entry never appears.
                String data = DeptReimDetailListPlugin.this.getList(mainPageView);
                Map<String, Map<String, List<List<Object>>>> map = null;
                if (data != null) {
                    // The outer key is the date string and the inner key is a BILLTYPE name. Each
                    // value is a list of rows, and each row is a list of cell values read by
                    // column index.
                    map = SerializationUtils.fromJsonString(data, Map.class);
                }
                if (map != null) {
                    Map<String, List<List<Object>>> dataMap = map.get(dateStr);
                    if (dataMap != null && !dataMap.isEmpty()) {
                        // Each bill-type group appends its rows to the same collection, so the
                        // rows follow the map's iteration order.
                        for (Map.Entry<String, List<List<Object>>> entry : dataMap.entrySet()) {
                            String billtype = entry.getKey();
                            setValue(billtype, collection, entry.getValue());
                        }
                    }
                }
                //加载所有内置基础资料的name属性
                BusinessDataReader
                    .loadRefence(collection.toArray(new DynamicObject[collection.size()]), collection.getDynamicObjectType());

                // The collection holds only rows rebuilt from the cache, with their reference
                // properties loaded.
                return collection;
            }

            // billtype must be the exact name of a DeptReimAnalysisTableMeta.BILLTYPE constant,
            // because valueOf throws IllegalArgumentException for any other text.
            private void setValue(String billtype, DynamicObjectCollection collection, List<List<Object>> value) {
                DynamicObjectType type = collection.getDynamicObjectType();

                TableDO tableDO =
                        DeptReimAnalysisTableMeta.createTableDO(DeptReimAnalysisTableMeta.BILLTYPE.valueOf(billtype), null);
                // Each index comes from the TableDO field list for this bill type, looked up by
                // alias. A null index means the column is absent, and copyValue skips it.
                Integer billnoIndex = tableDO.getFieldIndex(FieldDO.billnoField.getAlias());
                Integer billStatusIndex = tableDO.getFieldIndex(FieldDO.billStatusField.getAlias());
                Integer expenseItemIndex = tableDO.getFieldIndex(FieldDO.expenseitemField.getAlias());
                Integer bizDateIndex = tableDO.getFieldIndex(FieldDO.dateField.getAlias());
                Integer amountIndex = tableDO.getFieldIndex(FieldDO.amountField.getAlias());
                Integer descriptionIndex = tableDO.getFieldIndex(FieldDO.descriptionField.getAlias());
                Integer currencyFieldIndex = tableDO.getFieldIndex(FieldDO.currencyField.getAlias());

                Tuple<String, Integer> billnoTuple = Tuple.create("billno", billnoIndex);
                Tuple<String, Integer> billStatusTuple = Tuple.create("billstatus", billStatusIndex);
                Tuple<String, Integer> bizDateTuple = Tuple.create("bizdate", bizDateIndex);
                Tuple<String, Integer> amountTuple = Tuple.create("entryamount", amountIndex);
                // travelitem and expenseitem both take their value from the same expense-item
                // column.
                Tuple<String, Integer> travelItemTuple = Tuple.create("travelitem", expenseItemIndex);
                Tuple<String, Integer> expenseItemTuple = Tuple.create("expenseitem", expenseItemIndex);
                Tuple<String, Integer> descriptionTuple = Tuple.create("description", descriptionIndex);
                Tuple<String, Integer> currencyTuple = Tuple.create("currency", currencyFieldIndex);
                for (List<Object> dataRow : value) {
                    // The row is added to the collection before it is filled, so it is part of the
                    // list even if filling it fails.
                    DynamicObject row = (DynamicObject) type.createInstance(true);
                    collection.add(row);
                    // 按目标顺序准备值
                    copyValue(row, dataRow, billnoTuple, billStatusTuple, bizDateTuple, amountTuple, travelItemTuple,
                            expenseItemTuple, descriptionTuple, currencyTuple);
                    // The bill type is set after the copied fields, as the entity form number
                    // returned by convertBillType.
                    row.set("billtype", convertBillType(billtype));
                }

            }

            // TRIPREIM and TRIPREIM_GRID both map to the trip reimbursement form. Any name that
            // matches none of the listed types gives null.
            private Object convertBillType(String billtype) {
                if (DeptReimAnalysisTableMeta.BILLTYPE.PUBREIM.name().equals(billtype)) {
                    return "er_publicreimbursebill";
                } else if (DeptReimAnalysisTableMeta.BILLTYPE.DAILYREIM.name().equals(billtype)) {
                    return "er_dailyreimbursebill";
                } else if (DeptReimAnalysisTableMeta.BILLTYPE.TRIPREIM.name().equals(billtype)
                        || DeptReimAnalysisTableMeta.BILLTYPE.TRIPREIM_GRID.name().equals(billtype)) {
                    return "er_tripreimbursebill";
                }
                return null;
            }

            @SafeVarargs
            private final void copyValue(DynamicObject row, List<Object> dataRow, Tuple<String, Integer>... fields) {
                // In each tuple, item1 names the target property on the row and item2 is the
                // column index in dataRow.
                for (Tuple<String, Integer> tuple : fields) {
                    Integer index = tuple.item2;
                    if (index == null) {
                        continue;
                    }
                    Object value = dataRow.get(index);
                    DynamicProperty property = row.getDynamicObjectType().getProperty(tuple.item1);
                    // A plain property receives the cell value directly. A base data property
                    // receives only the id, set through its ref-id property, and only when the
                    // value parses as a nonzero long. An id of 0 therefore leaves the reference
                    // empty.
                    if (!(property instanceof BasedataProp)) {
                        // The cell text is parsed with the pattern "yyyy-MM-dd hh:mm:ss", where hh
                        // is the 12-hour field. If parsing fails, the error is logged and the
                        // unparsed value is stored instead.
                        if (property.getPropertyType() == Date.class) {
                            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                            try {
                                value = sdf.parse(value.toString());
                            } catch (ParseException e) {
                                log.error("ParseException", e);
                            }
                        }
                        property.setValue(row, value);
                    } else {
                        // 如果是基础资料则不能赋name,只能赋id属性,否则报"基础资料没有来源类型"
                        if (Long.parseLong(value.toString()) != 0) {
                            ((BasedataProp) property).getRefIdProp().setValue(row, value);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the cache key up to 2000 times with a 20 ms sleep between reads, which is about 40
     * seconds in all, and returns the first non-null value. Once an interrupt has been caught, the
     * restored flag makes each later sleep throw at once, so the remaining reads happen without
     * waiting.
     */
    private String getList(IFormView mainPageView) {
        int maxTries = 2000;
        String data = null;
        for (int i = 0; i < maxTries; i++) {
            data = mainPageView.getPageCache().get("groupByMonthDetailRows");
            if (data != null) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                log.warn("InterruptedException", e);
                Thread.currentThread().interrupt();
            }
        }
        return data;
    }
}
