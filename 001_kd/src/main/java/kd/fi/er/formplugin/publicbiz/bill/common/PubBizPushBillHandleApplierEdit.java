/*
 * Keeps the cost department, cost company and currency carried into a pushed expense bill from
 * being lost when the parent class's afterBindData runs. For a pushed bill it reads the three
 * values, lets the parent bind, then writes the non-null ones back between beginInit and endInit.
 * After that it restores the data-changed flag and refreshes the "company" control. Bills not
 * created by a push go straight to the parent.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.formplugin.daily.web.ErExpenseBaseEdit;

public class PubBizPushBillHandleApplierEdit extends ErExpenseBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        // 下推生成的单据：保留下推带出的费用部门、费用公司和币种，在父类处理后重新赋值
        if (this.getModel().getDataEntity().getDataEntityState().isPushChanged()) {
            IDataModel model = this.getModel();
            model.beginInit();
            // Saved so that writing the values back does not leave the bill marked as changed. It
            // is restored after endInit.
            boolean dataChanged = model.getDataChanged();
            DynamicObject costdept = (DynamicObject) model.getValue("costdept");
            DynamicObject costcompany = (DynamicObject) model.getValue("costcompany");
            DynamicObject currency = (DynamicObject) model.getValue("currency");

            super.afterBindData(e);

            // A null value is not written back, so whatever the parent set for that field stays.
            if (costdept != null) {
                model.setValue("costdept", costdept.getPkValue());
            }
            if (costcompany != null) {
                model.setValue("costcompany", costcompany.getPkValue());
            }
            if (currency != null) {
                model.setValue("currency", currency.getPkValue());
            }
            model.endInit();
            model.setDataChanged(dataChanged);
            this.getView().updateView("company");
        } else {
            super.afterBindData(e);
        }
    }
}
