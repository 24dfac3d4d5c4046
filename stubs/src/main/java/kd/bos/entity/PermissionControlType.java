// Stand-in for the platform's PermissionControlType: how an entity's data rights are checked (the field whose
// organisation the rights are given for).
package kd.bos.entity;

public class PermissionControlType {

    private final String dataDimensionField;

    public PermissionControlType(String dataDimensionField) {
        this.dataDimensionField = dataDimensionField;
    }

    public String getDataDimensionField() {
        return dataDimensionField;
    }
}
