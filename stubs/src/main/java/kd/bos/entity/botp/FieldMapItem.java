// Stand-in for the platform's FieldMapItem: one field mapping of a convert rule (a target field from a source field).
package kd.bos.entity.botp;

public class FieldMapItem {

    private final String targetFieldKey;
    private final String sourceFieldKey;
    private String targetEntryKey;
    private String sourceEntryKey;

    public FieldMapItem(String targetFieldKey, String sourceFieldKey) {
        this.targetFieldKey = targetFieldKey;
        this.sourceFieldKey = sourceFieldKey;
    }

    /**
     * A mapping of fields given as "entry.field" (an entry's field), "field" (a header field) or, for the target,
     * "entry.subentry.field" (a field of an entry's sub-entry, whose entry key is then "entry.subentry").
     */
    public static FieldMapItem of(String targetPath, String sourcePath) {
        FieldMapItem map = new FieldMapItem(targetPath.substring(targetPath.lastIndexOf('.') + 1),
                sourcePath.substring(sourcePath.indexOf('.') + 1));
        map.targetEntryKey = targetPath.contains(".") ? targetPath.substring(0, targetPath.lastIndexOf('.')) : null;
        map.sourceEntryKey = sourcePath.contains(".") ? sourcePath.substring(0, sourcePath.indexOf('.')) : null;
        return map;
    }

    /**
     * The target entry whose rows the field is mapped to (one row per source row), "entry.subentry" for a sub-entry;
     * null for a header field.
     */
    public String getTargetEntryKey() {
        return targetEntryKey;
    }

    /** The source entry whose rows the field is read from; null for a header field. */
    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public String getSourceFieldKey() {
        return sourceFieldKey;
    }
}
