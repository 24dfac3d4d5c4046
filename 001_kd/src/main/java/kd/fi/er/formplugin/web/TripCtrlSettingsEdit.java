/*
 * Rebuilds the option lists of eight travel-control combo fields according to the "server" field.
 * When "server" equals the XIECHENG supplier name, each key in keys offers only "0" (no control)
 * and "2" (control by whole bill). Any other value also offers "1" (control by trip).
 * afterBindData applies the reduced list once data is bound, and propertyChanged switches between
 * the two lists whenever "server" changes.
 */
package kd.fi.er.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.fi.er.business.trip.supplier.Supplier;

public class TripCtrlSettingsEdit extends AbstractBasePlugIn {
	/**
	 * Combo fields whose options both methods below replace; each key must name a ComboEdit
	 * control on this form, since getControl's result is used directly.
	 */
	private String[] keys = {"domairdatectrl","domaircityctrl","intlairdatectrl","intlaircityctrl","hoteldatectrl","hotelcityctrl","cardatectrl","carcityctrl"};
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		Object propValue = valueSet[0].getNewValue();
		switch (propName) {
		case "server":
			// Any supplier other than XIECHENG gets the three-option list; for XIECHENG the "1"
			// option is removed. This assumes the change set has at least one entry; a null new
			// value counts as a supplier other than XIECHENG.
			if (!Supplier.XIECHENG.name().equals(propValue)){
				showSectionCtrl();
			}else{
				hideSectionCtrl();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Only the reduced list is applied on load; for any other supplier the combo items stay as
		// bound until a later change of "server" calls showSectionCtrl.
		if (Supplier.XIECHENG.name().equals(this.getModel().getValue("server"))){
			hideSectionCtrl();
		}
	}

	public void hideSectionCtrl(){
		for (String key : keys) {
			// A new list is built for each key, so no two controls share one list object.
			List<ComboItem> comboItems = new ArrayList<>();
			ComboItem comboItem1 = new ComboItem(new LocaleString(ResManager.loadKDString("不控制","TripCtrlSettingsEdit_0","fi-er-formplugin")),"0");
			ComboItem comboItem2 = new ComboItem(new LocaleString(ResManager.loadKDString("按整单控制","TripCtrlSettingsEdit_1","fi-er-formplugin")),"2");
			comboItems.add(comboItem1);
			comboItems.add(comboItem2);
			ComboEdit comboEdit = getControl(key);
			comboEdit.setComboItems(comboItems);
		}
	}

	public void showSectionCtrl(){
		for (String key : keys) {
			List<ComboItem> comboItems = new ArrayList<>();
			ComboItem comboItem1 = new ComboItem(new LocaleString(ResManager.loadKDString("不控制","TripCtrlSettingsEdit_0","fi-er-formplugin")),"0");
			ComboItem comboItem2 = new ComboItem(new LocaleString(ResManager.loadKDString("按行程控制","TripCtrlSettingsEdit_2","fi-er-formplugin")),"1");
			ComboItem comboItem3 = new ComboItem(new LocaleString(ResManager.loadKDString("按整单控制","TripCtrlSettingsEdit_1","fi-er-formplugin")),"2");
			comboItems.add(comboItem1);
			comboItems.add(comboItem2);
			comboItems.add(comboItem3);
			ComboEdit comboEdit = getControl(key);
			comboEdit.setComboItems(comboItems);
		}
	}
}
