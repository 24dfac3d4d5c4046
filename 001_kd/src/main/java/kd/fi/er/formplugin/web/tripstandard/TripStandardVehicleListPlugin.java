/*
 * List plugin for vehicle trip standards that makes sure a new bill knows its standard type and
 * opens every bill in a modal window. Pressing new without a standard type in the page cache opens
 * a modal type-choice form instead of creating the bill. When a bill form is shown, the standard
 * type sets the caption; it comes from the page cache for a new bill or from the database for an
 * existing one. That type is then passed on, together with the cached organization id, as custom
 * parameters.
 */
package kd.fi.er.formplugin.web.tripstandard;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.common.type.StandardTypeEnum;
import kd.fi.er.model.FormModel;

public class TripStandardVehicleListPlugin extends TripStandardListPlugin {
    /**
     * Localized captions for the three standard types, loaded on each call.
     */
    private static String getTRIPSTANDARD_CAPTAIN_AIR() {
        return ResManager.loadKDString("机票标准", "TripStandardVehicleListPlugin_0", "fi-er-formplugin", new Object[0]);
    }

    private static String getTRIPSTANDARD_CAPTAIN_TRAIN() {
        return ResManager.loadKDString("火车标准", "TripStandardVehicleListPlugin_1", "fi-er-formplugin", new Object[0]);
    }

    private static String getTRIPSTANDARD_CAPTAIN_SHIP() {
        return ResManager.loadKDString("轮船标准", "TripStandardVehicleListPlugin_2", "fi-er-formplugin", new Object[0]);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        String operateKey = ((FormOperate) e.getSource()).getOperateKey();
        if ("new".equals(operateKey)) {
            // Once a standard type is cached, the new operation proceeds normally.
            if (this.getPageCache().get("standardtype") != null) {
                return;
            }

            FormModel formModel = new FormModel("er_tripstand_add_choice", ResManager.loadKDString("差旅标准", "TripStandardVehicleListPlugin_3", "fi-er-formplugin", new Object[0]), "1", true);
            formModel.setShowType(ShowType.Modal);
            ShowPageUtils.showPage(formModel, this);
            // The new operation itself is cancelled, so only the choice form opens.
            e.setCancel(true);
        }

    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        BillShowParameter billShowParameter = e.getParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        billShowParameter.setOpenStyle(openStyle);
        String useOrgID = this.getPageCache().get("createOrg");
        Object billId = billShowParameter.getPkId();
        String standardType;
        // A null primary key means a new bill, whose type comes from the page cache.
        if (billId == null) {
            standardType = this.getPageCache().get("standardtype");
        } else {
            DynamicObject dos = QueryServiceHelper.queryOne("er_tripstandard_vehicle", "standardtype", new QFilter[]{new QFilter("id", "=", billId)});
            standardType = dos.getString("standardtype");
        }

        // An unknown or null type keeps the default caption.
        if (StandardTypeEnum.AIR.getName().equals(standardType)) {
            billShowParameter.setCaption(getTRIPSTANDARD_CAPTAIN_AIR());
        } else if (StandardTypeEnum.TRAIN.getName().equals(standardType)) {
            billShowParameter.setCaption(getTRIPSTANDARD_CAPTAIN_TRAIN());
        } else if (StandardTypeEnum.SHIP.getName().equals(standardType)) {
            billShowParameter.setCaption(getTRIPSTANDARD_CAPTAIN_SHIP());
        }

        // The edit plugin reads standardtype from these parameters before it falls back to the
        // model value.
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("standardtype", standardType);
        customParams.put("useorgId", useOrgID);

        billShowParameter.setCustomParams(customParams);
    }
}
