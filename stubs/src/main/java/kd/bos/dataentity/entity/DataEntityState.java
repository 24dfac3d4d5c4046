// Stand-in for the platform's DataEntityState: whether a data entity came from the database.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    private boolean pushChanged;

    /** Whether the entity was made by a convert (push) and not saved since. */
    public boolean isPushChanged() {
        return pushChanged;
    }

    public void setPushChanged(boolean pushChanged) {
        this.pushChanged = pushChanged;
    }

    private final java.util.Set<String> dirtyProperties = new java.util.LinkedHashSet<>();

    /** Marks the property as changed (to be saved). */
    public void setDirty(String propertyName) {
        dirtyProperties.add(propertyName);
    }

    public boolean isDirty(String propertyName) {
        return dirtyProperties.contains(propertyName);
    }

    public java.util.Set<String> getDirtyProperties() {
        return java.util.Collections.unmodifiableSet(dirtyProperties);
    }
}
