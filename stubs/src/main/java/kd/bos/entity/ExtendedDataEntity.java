// Stand-in for the platform's ExtendedDataEntity: a bill handed to validators, with its index and row.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final int dataEntityIndex;
    private final int rowIndex;
    private String billNo;
    private final java.util.Map<String, Object> extValues = new java.util.HashMap<>();

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    public String getBillNo() {
        return billNo != null ? billNo : dataEntity.getString("billno");
    }

    /** The number that messages about this entity show, where it is not the bill's own. */
    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /** An extended value (e.g. "ConvertSource": the source rows of a converted bill), else the field's value. */
    public Object getValue(String name) {
        return extValues.containsKey(name) ? extValues.get(name) : dataEntity.get(name);
    }

    /** Attaches an extended value that is not a field of the entity. */
    public void putExtValue(String name, Object value) {
        extValues.put(name, value);
    }

    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }
}
