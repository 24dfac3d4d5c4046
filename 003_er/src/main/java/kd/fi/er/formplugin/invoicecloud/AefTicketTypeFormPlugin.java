/*
 * Fills the "tickettype" combo box once the form's data is bound. It offers one option per
 * TicketType enum constant, in declaration order, and uses the constant's toString text as both
 * the caption and the stored value.
 */
package kd.fi.er.formplugin.invoicecloud;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.ext.fi.aef.TicketType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AefTicketTypeFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initTicketTypeCombos();
    }
    private void initTicketTypeCombos() {
        TicketType[] ticketTypes = TicketType.values();
        List<ComboItem> comboItems = new ArrayList<>(ticketTypes.length);
        for (TicketType ticketType : ticketTypes) {
            // Caption and value share one string, so the value saved on the form is the same text
            // the user sees.
            ComboItem item = new ComboItem(new LocaleString(ticketType.toString()), ticketType.toString());
            comboItems.add(item);
        }
        ((ComboEdit) this.getControl("tickettype")).setComboItems(comboItems);
    }




}
