// Stand-in for the platform's SchemeFilterColumn: a column of a report's filter scheme, with its caption.
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;

public class SchemeFilterColumn extends FilterColumn {

    private LocaleString caption;

    public SchemeFilterColumn() {
    }

    public SchemeFilterColumn(String fieldName) {
        super(fieldName);
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    private java.util.List<kd.bos.form.field.ComboItem> comboItems = new java.util.ArrayList<>();

    public java.util.List<kd.bos.form.field.ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(java.util.List<kd.bos.form.field.ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
