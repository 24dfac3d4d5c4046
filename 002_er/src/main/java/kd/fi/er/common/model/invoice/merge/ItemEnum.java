/*
 * Lists the two kinds of expense item, each naming an entity, its number field, the compared
 * import field and its offset flag field. Callers choose a constant and read the field names from
 * it rather than hard-coding them. The values cannot be changed after construction.
 */
package kd.fi.er.common.model.invoice.merge;

/**
 * @Description:费用项目各字段
 */
public enum ItemEnum {
    //费用项目枚举
    EXPENSE_ITEM("er_expenseitemedit", "number", "expenseitemnumber", "offset"),
    //差旅费用项目
    TRIP_ITEM("er_tripexpenseitem", "longnumber", "tripitemnumber", "isoffset");
    //实体名称
    private String entityName;
    //实体编码字段
    private String numberName;
    //导入的费用项目编码
    private String CompareName;
    //是否冲销
    private String offsetName;

    /**
     * The two constants differ in every field, including the number field ("number" against
     * "longnumber").
     */
    private ItemEnum(String entityName, String numberName, String CompareName, String offsetName) {
        this.entityName = entityName;
        this.numberName = numberName;
        this.CompareName = CompareName;
        this.offsetName = offsetName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getNumberName() {
        return numberName;
    }

    public String getCompareName() {
        return CompareName;
    }

    public String getOffsetName() {
        return offsetName;
    }
}
