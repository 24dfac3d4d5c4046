// Stand-in for the platform's ComboProp: a combo (drop-down) property.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {

    public ComboProp() {
        setPropertyType(String.class);
    }

    /** The values the field may take, with their names, in the metadata's order. */
    private java.util.List<kd.bos.entity.ValueMapItem> comboItems = new java.util.ArrayList<>();

    public java.util.List<kd.bos.entity.ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(java.util.List<kd.bos.entity.ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    /** The name of the item with this value, in the current language; null when no item has it. */
    public String getItemByName(String value) {
        for (kd.bos.entity.ValueMapItem item : comboItems) {
            if (java.util.Objects.equals(item.getValue(), value)) {
                return item.getName() == null ? null : item.getName().getLocaleValue();
            }
        }
        return null;
    }
}
