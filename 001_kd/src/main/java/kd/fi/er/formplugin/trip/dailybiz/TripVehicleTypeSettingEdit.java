/*
 * Keeps the vehicle type combo list of this base data form in step with the apply source. When
 * applysource becomes "0" or er_tripreqbill, the full list is restored and a matching default
 * vehicle type is set. Every non-null new value then reaches setVehicletypeComboEdit. For
 * er_dailyvehiclebill it narrows the list to DAILY and HOVERTIME and clears a TRAVEL or OVERTIME
 * value. For any other source it restores the full list.
 */
package kd.fi.er.formplugin.trip.dailybiz;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.fi.er.common.CarTypeEnum;

public class TripVehicleTypeSettingEdit extends AbstractBasePlugIn {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first entry of the change set is used as the new value.
        Object propValue = valueSet[0].getNewValue();
        switch(propName){
            case "applysource":
                // Source "0" defaults to the OVERTIME code and er_tripreqbill to the TRAVEL code.
                // Both first rebuild the full list, so the default is one of its items.
                if (null != propValue && "0".equals(propValue.toString())) {
                    setAllVehicletypeComboEdit();
                    getModel().setValue("vehicletype", CarTypeEnum.OVERTIME.getCode());
                }
                if (null != propValue && "er_tripreqbill".equals(propValue.toString())) {
                    setAllVehicletypeComboEdit();
                    getModel().setValue("vehicletype", CarTypeEnum.TRAVEL.getCode());
                }
                // Runs for every applysource change. It reads applysource from the data entity,
                // not from propValue.
                setVehicletypeComboEdit(propValue);
                break;
            // Changes to vehicletype itself cause no action.
            case "vehicletype":

                break;
            default:
                break;
        }
    }

    private void setAllVehicletypeComboEdit() {
        ComboEdit comboEdit = (ComboEdit) this.getControl("vehicletype");
        // One item per CarTypeEnum constant, in declaration order. Each item takes its caption
        // from getValue and its stored value from getCode.
        List<ComboItem> comboItems = new ArrayList<>(CarTypeEnum.values().length);
        for (CarTypeEnum value : CarTypeEnum.values()) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(value.getValue()));
            comboItem.setValue(value.getCode());
            comboItems.add(comboItem);
        }
        comboEdit.setComboItems(comboItems);
    }

    private void setVehicletypeComboEdit(Object propValue) {
        // A null new value leaves both the list and the current vehicle type unchanged.
        if (null != propValue) {
            String vehicletype = this.getModel().getDataEntity(true).getString("vehicletype");
            String applysource = this.getModel().getDataEntity(true).getString("applysource");
            // For the daily vehicle bill, TRAVEL and OVERTIME are cleared and the choices are
            // limited to DAILY and HOVERTIME; any other source leaves the full list.
            if("er_dailyvehiclebill".equals(applysource)) {
                if (null != vehicletype && (vehicletype.equals(CarTypeEnum.TRAVEL.getCode()) || vehicletype.equals(CarTypeEnum.OVERTIME.getCode()))) {
                    this.getModel().setValue("vehicletype", null);
                }
                ComboEdit comboEdit = (ComboEdit) this.getControl("vehicletype");
                List<ComboItem> comboItems = new ArrayList<ComboItem>();
                ComboItem comboItem1 = new ComboItem();
                comboItem1.setCaption(new LocaleString(CarTypeEnum.DAILY.getValue()));
                comboItem1.setValue(CarTypeEnum.DAILY.getCode());
                comboItems.add(comboItem1);
                ComboItem comboItem2 = new ComboItem();
                comboItem2.setCaption(new LocaleString(CarTypeEnum.HOVERTIME.getValue()));
                comboItem2.setValue(CarTypeEnum.HOVERTIME.getCode());
                comboItems.add(comboItem2);
                comboEdit.setComboItems(comboItems);
            }else {
                setAllVehicletypeComboEdit();
            }
        }
    }
}
