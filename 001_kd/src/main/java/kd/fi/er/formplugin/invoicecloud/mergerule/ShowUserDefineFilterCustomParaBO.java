package kd.fi.er.formplugin.invoicecloud.mergerule;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开自定义筛选界面时传入的参数: the entity whose fields may be filtered, the fields offered, and the
 * filter saved before (as JSON), carried as fastjson text in the form's custom parameters.
 */
public class ShowUserDefineFilterCustomParaBO {

    /** 实体编码 */
    private String entityName;

    /** 可过滤的字段 */
    private List<String> fields = new ArrayList<>();

    /** 已保存的过滤条件(json) */
    private String filterValue;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<String> getFields() {
        // The list itself is returned, not a copy.
        return fields;
    }

    public void setFields(List<String> fields) {
        // Replaces the default empty list, and null is accepted as given.
        this.fields = fields;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        // Kept as JSON text; it is not parsed here.
        this.filterValue = filterValue;
    }
}
