/*
 * Adds a refresh button to the trip city list that rebuilds city data. It first updates the
 * administrative division ID list through TripCityUtil, then pulls city info for the XIECHENG and
 * DIDI suppliers, each only when that supplier is enabled. Finally it reloads the list and reports
 * completion.
 */
package kd.fi.er.formplugin.trip.base;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripCityInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.DiDiTripCityInvoke;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 商旅城市列表plugin
 *
 */
public class ErTripCityList extends AbstractListPlugin {
    public static final String REFRESHTRIPINFO_BTN = "refreshtripinfobtn";

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // The button key is matched ignoring case, and the completion message is shown even when
        // neither supplier is enabled and only the division list was updated.
        if (REFRESHTRIPINFO_BTN.equalsIgnoreCase(itemKey)) {
            //创建最新城市信息
            TripCityUtil.updateAdmindivisionIDList();
            //创建新的携程城市信息
            refreshCtripCityInfo();
            //创建新的滴滴城市信息
            refreshDiDiCityInfo();
            // Reloading billlistap after the calls above makes the list show the data they wrote.
            BillList billList = (BillList) this.getControl("billlistap");
            billList.refresh();
            this.getView().showMessage(ResManager.loadKDString("商旅城市信息更新完成", "ErTripCityList_0",
                    "fi-er-formplugin", new Object[0]));
        }
    }

    /**
     * 更新携程商旅城市信息.
     */
    private void refreshCtripCityInfo() {
        Boolean cTripishaveEnbleServer = TripCommonUtil.isEnbleServer(Supplier.XIECHENG.name());
        // When the XIECHENG supplier is not enabled, no city call is made for it.
        if (cTripishaveEnbleServer) {
            CTripCityInvoke diDiTripCityInvoke = new CTripCityInvoke();
            diDiTripCityInvoke.execute();
        }
    }


    /**
     * 更新滴滴商旅城市信息.
     */
    private void refreshDiDiCityInfo() {
        Boolean diDiIshaveEnbleServer = TripCommonUtil.isEnbleServer(Supplier.DIDI.name());
        // The same gate applies to DIDI: its city call runs only when that supplier is enabled.
        if (diDiIshaveEnbleServer) {
            DiDiTripCityInvoke diDiTripCityInvoke = new DiDiTripCityInvoke();
            diDiTripCityInvoke.execute();
        }
    }
}
