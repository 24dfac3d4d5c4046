/*
 * Narrows the function dropdown of the trial-organisation bill to the functions whose supplier
 * service is enabled. This runs whenever the form gets new data or loaded data, and on copy when
 * the copy flag is set. getComboFunctionItemsByServer starts from the items defined on the combo
 * property, drops those tied to a disabled supplier and sets the remainder on the control with
 * fresh sequence numbers.
 */
package kd.fi.er.formplugin.trial;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TrialOrgEditPlugin extends AbstractBillPlugIn {
    @Override
    public void afterCreateNewData(EventObject e) {
        getComboFunctionItemsByServer();
    }

    @Override
    public void afterLoadData(EventObject e) {
        getComboFunctionItemsByServer();
    }

    @Override
    public void afterCopyData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // On copy the list is rebuilt only when the show parameter's iscopy flag is true.
        boolean iscopy = (Boolean)formShowParameter.getCustomParam("iscopy");
        if (iscopy) {
            getComboFunctionItemsByServer();
        }
    }

    private void getComboFunctionItemsByServer() {
        ComboEdit function = (ComboEdit)this.getControl("function");
        List<ValueMapItem> ComboPropLists = ((ComboProp)function.getProperty()).getComboItems();
        ArrayList<ValueMapItem> comboItemLists = new ArrayList<>();
        comboItemLists.addAll(ComboPropLists);
        List<ValueMapItem> comboItemRemoveLists = new ArrayList<>();
        // An item is marked for removal when its value contains a supplier key whose mapped server
        // is not enabled. An item matching several disabled keys is added to the removal list more
        // than once, which removeAll handles. The supplier map is fetched again for every item.
        for (int i = 0; i < comboItemLists.size(); i++) {
            Map<String, String> supplierKeyMap = Supplier.getSupplierKeyMap();
            for (Map.Entry<String, String> entry : supplierKeyMap.entrySet()) {
                String supplierKey = entry.getKey();
                String supplierValue = entry.getValue();
                Boolean isExistsServer = TripCommonUtil.isEnbleServer(supplierValue);
                String functionValue = comboItemLists.get(i).getValue();
                if (functionValue.contains(supplierKey) && !isExistsServer) {
                    comboItemRemoveLists.add(comboItemLists.get(i));
                }
            }
        }

        // 去除不可选的功能
        comboItemLists.removeAll(comboItemRemoveLists);

        // 重新设置有效的功能项
        List<ComboItem> comboItems = new ArrayList<>(comboItemLists.size());
        // The remaining items are renumbered from 0, so the third remaining item gets sequence "2"
        // whatever its earlier position.
        for (int i = 0; i < comboItemLists.size(); i++) {
            comboItems.add(
                new ComboItem(comboItemLists.get(i).getName(), comboItemLists.get(i).getValue(), String.valueOf(i)));
        }
        function.setComboItems(comboItems);
    }
}
