// Stand-in for the platform's ValueMapItem: one value of a combo property with its name.
package kd.bos.entity;

public class ValueMapItem implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String value;
    private kd.bos.dataentity.entity.LocaleString name;

    public ValueMapItem() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public kd.bos.dataentity.entity.LocaleString getName() {
        return name;
    }

    public void setName(kd.bos.dataentity.entity.LocaleString name) {
        this.name = name;
    }

    private boolean itemVisible = true;

    public boolean isItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }
}
