// Stand-in for the platform's BasedataItem: a base-data value an import looks up (the entity, the field and the text
// typed for it).
package kd.bos.entity.datamodel;

import java.util.Objects;

public class BasedataItem {

    private final String entityNumber;
    private final String fieldKey;
    private final String searchValue;

    public BasedataItem(String entityNumber, String fieldKey, String searchValue) {
        this.entityNumber = entityNumber;
        this.fieldKey = fieldKey;
        this.searchValue = searchValue;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getSearchValue() {
        return searchValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BasedataItem)) {
            return false;
        }
        BasedataItem other = (BasedataItem) o;
        return Objects.equals(entityNumber, other.entityNumber) && Objects.equals(fieldKey, other.fieldKey)
                && Objects.equals(searchValue, other.searchValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityNumber, fieldKey, searchValue);
    }
}
