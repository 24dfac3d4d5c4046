/*
 * Fills the mobile trip-standard detail form with card-entry rows for the trip area passed in by
 * the parent form. afterCreateNewData reads the "tripareaid" custom parameter and loads the
 * current user's trip-standard entries for their company. It keeps only the entries whose trip
 * area primary key equals that id. For each one it calls createEntry for the normal amount and,
 * when the company enables high-season standards, once more for the high-season amount.
 */
package kd.fi.er.formplugin.daily.mob;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.web.tripstandard.util.TripStandardUtils;

public class ErMyTripStdDetailMobPlugin extends AbstractMobFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        Long tripAreaId = (Long) this.getView().getFormShowParameter().getCustomParam("tripareaid");
        // Without the parameter the entry stays empty and only an error notification is shown.
        if (tripAreaId == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("未接收到父页面的出差地域id", "ErMyTripStdDetailMobPlugin_0",
                    "fi-er-formplugin", new Object[0]));
            return;
        }
        IErTripStdService tripStdService = new ErTripStdServiceImp();
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        Long companyId = TripStandardUtils.getCurrentUserCompanyId();
        List<DynamicObject> tripStdEntrys = tripStdService.getTripStdEntryByUserIdAndCompanyId(userId, companyId);
        boolean isOpenHighSeason = SystemParamterUtil.isEnableHighSeasonTripStandard(companyId);
        tripStdEntrys.stream()
                .filter(tripStdEntry -> Objects.equals(tripStdEntry.getDynamicObject("triparea").getPkValue(), tripAreaId))
                .forEach(tripStdEntry -> {
                    createEntry(tripStdEntry, false);
                    if (isOpenHighSeason) {
                        createEntry(tripStdEntry, true);
                    }
                });
    }

    private void createEntry(DynamicObject tripStdEntry, boolean highSeason) {
        // A high-season row is skipped when its amount is zero or negative; for example, 0.00
        // gives no second row, while 120 gives one.
        if (highSeason && tripStdEntry.getBigDecimal("highseasonstandardamount").compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        int rowIndex = this.getModel().createNewEntryRow("entryentity");
        this.getModel().setValue("tripstandardtype", tripStdEntry.getDynamicObject("tripstandardtype"), rowIndex);
        this.getModel().setValue("standardamount", tripStdEntry.get("standardamount"), rowIndex);
        DynamicObject currency = tripStdEntry.getDynamicObject("currency");
        this.getModel().setValue("currency", currency == null? null : currency.getPkValue(), rowIndex);
        // The high-season row first receives the normal amount, which is then overwritten here,
        // and the row is marked through "checkboxfield".
        if (highSeason) {
            this.getModel().setValue("standardamount", tripStdEntry.get("highseasonstandardamount"), rowIndex);
            this.getModel().setValue("checkboxfield", "1", rowIndex);
        }
    }
}
