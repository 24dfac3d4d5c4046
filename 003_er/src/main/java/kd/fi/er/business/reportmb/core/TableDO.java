/*
 * Describes one queried table: its name, bill type, fields and filters. The constructor builds a
 * CollIndex over the fields, which serves the index and sum/group lookups. The filter list starts
 * empty and is returned directly, so callers add filters to it in place.
 */
package kd.fi.er.business.reportmb.core;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;

import org.apache.curator.shaded.com.google.common.collect.Lists;

public class TableDO {

    private List<FieldDO> fields;
    private CollIndex     collIndex;
    /** 表 */
    private String        tableName;
    private String        billType;
    private List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(16);

    /**
     * Renders "path.name alias" for each field, separated by commas. For example, [orgField,
     * amountField] gives "expenseentryentity.entrycostdept
     * costdept,expenseentryentity.expeapprovecurramount curamount".
     */
    public String getSelectSQL() {
        StringBuilder sb = new StringBuilder();
        fields.stream().forEach(f -> {
            if (StringUtils.isNotBlank(f.getEntryKey())) {
                sb.append(f.getEntryKey()).append(".");
            }
            sb.append(f.getName()).append(" ").append(f.getAlias()).append(",");
        });
        // Drops the trailing comma. An empty field list yields "".
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public TableDO(List<FieldDO> fields, String tableName, String billtype) {
        this.fields = fields;
        this.tableName = tableName;
        // The index is built once, so fields added to the list later are not found by
        // getFieldIndex.
        this.collIndex = new CollIndex(fields);
        this.billType = billtype;
    }

    public List<FieldDO> getFields() {
        return fields;
    }

    public String getTableName() {
        return tableName;
    }

    public Integer getFieldIndex(String name) {
        return collIndex.getFieldIndex(name);
    }

    public List<FieldDO> getSumField() {
        return collIndex.getSumField();
    }

    public List<FieldDO> getGroupField() {
        return collIndex.getGroupField();
    }

    public String getBillType() {
        return billType;
    }

}
