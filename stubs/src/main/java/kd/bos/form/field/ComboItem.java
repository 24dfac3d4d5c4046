// Stand-in for the platform's ComboItem: one item of a combo field's drop-down.
package kd.bos.form.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocaleString caption;
    private String value;
    private String itemVisible;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public ComboItem(LocaleString caption, String value, String itemVisible) {
        this(caption, value);
        this.itemVisible = itemVisible;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = String.valueOf(itemVisible);
    }

    public void setItemVisible(String itemVisible) {
        this.itemVisible = itemVisible;
    }
}
