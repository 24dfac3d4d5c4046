// Stand-in for the platform's FieldMapItem: one field mapping of a convert rule (a target field from a source field).
package kd.bos.entity.botp;

public class FieldMapItem {

    private final String targetFieldKey;
    private final String sourceFieldKey;

    public FieldMapItem(String targetFieldKey, String sourceFieldKey) {
        this.targetFieldKey = targetFieldKey;
        this.sourceFieldKey = sourceFieldKey;
    }

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public String getSourceFieldKey() {
        return sourceFieldKey;
    }
}
