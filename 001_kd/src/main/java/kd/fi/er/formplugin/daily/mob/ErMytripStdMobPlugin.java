/*
 * Drives the mobile trip-standard summary page. After new data is created, it shows the air, train
 * and ship standards in labels and lists the user's trip areas as card-entry rows. A row click
 * opens the detail form, floating, for that row's trip area. The standard texts come from
 * getVehicleStdByUserIDAndVehicleType and getLable in ErMyTripStandardPlugin, and the areas come
 * from the trip-standard service for the current user and company. registerListener must attach
 * this plugin to "entryentity" for entryRowClick to fire.
 */
package kd.fi.er.formplugin.daily.mob;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.formplugin.daily.ErMyTripStandardPlugin;
import kd.fi.er.formplugin.web.tripstandard.util.TripStandardUtils;

import org.apache.commons.lang3.StringUtils;

public class ErMytripStdMobPlugin extends ErMyTripStandardPlugin implements RowClickEventListener {
    private static final Log log = LogFactory.getLog(ErMytripStdMobPlugin.class);

    /**
     * Text put in a label when the standard for that vehicle type comes back empty or null.
     */
    private static String getEMPTY_MESSAGE() {
        return ResManager.loadKDString("暂未设置标准", "ErMytripStdMobPlugin_0",
                "fi-er-formplugin", new Object[0]);
    }

    @Override
    public void registerListener(EventObject e) {
        CardEntry cardEntry = this.getView().getControl("entryentity");
        cardEntry.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Long userID = Long.valueOf(RequestContext.get().getUserId());
        Long companyId = TripStandardUtils.getCurrentUserCompanyId();
        // With no company nothing is filled: the labels and the area list stay as designed, and
        // only an info log records the user and org ids.
        if (companyId == null) {
            log.info(String.format("当前用户(%d)所在组织(%d)未查询其所在的公司，请设置公司！", userID, RequestContext.get().getOrgId()));
            return;
        }
        String airStd = this.getVehicleStdByUserIDAndVehicleType(userID, "air", companyId);
        this.getLable("lab_planestd").setText(StringUtils.isEmpty(airStd) ? getEMPTY_MESSAGE() : airStd);

        String trainStd = this.getVehicleStdByUserIDAndVehicleType(userID, "train", companyId);
        this.getLable("lab_trainstd").setText(StringUtils.isEmpty(trainStd) ? getEMPTY_MESSAGE() : trainStd);

        String shipStd = this.getVehicleStdByUserIDAndVehicleType(userID, "ship", companyId);
        this.getLable("lab_shipstd").setText(StringUtils.isEmpty(shipStd) ? getEMPTY_MESSAGE() : shipStd);

        this.settingTripArea(userID, companyId);
    }

    private void settingTripArea(Long userId, Long companyId) {
        IErTripStdService tripStdService = new ErTripStdServiceImp();
        List<DynamicObject> tripStdEntry = tripStdService.getTripStdEntryByUserIdAndCompanyId(userId, companyId);
        // Areas are reduced twice, first by this set and then by the TreeSet below. The TreeSet's
        // comparator treats two areas with the same number as one, so only the first one added is
        // kept.
        Set<DynamicObject> tripAreas = tripStdEntry.stream().map(entry -> entry.getDynamicObject("triparea")).collect(Collectors.toSet());
        SortedSet<DynamicObject> sortedSet = new TreeSet<>((a, b) -> a.getString("number").compareTo(b.getString("number")));
        sortedSet.addAll(tripAreas);
        // Rows are created in ascending order of area number, and each stores the name for display
        // and the primary key for the click handler.
        sortedSet.forEach(tripArea -> {
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("fld_tripareaname", tripArea.getString("name"), rowIndex);
            this.getModel().setValue("fld_tripareaid", tripArea.getPkValue(), rowIndex);
        });
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        Object source = evt.getSource();
        // Clicks coming from any other control are ignored.
        boolean isEntryEntity = source instanceof Control && Objects.equals(((Control) source).getKey(), "entryentity");
        if (isEntryEntity) {
            FormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
            mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            mobileFormShowParameter.setFormId("er_mytripstddetail_mb");
            // The id and name are read without a row index, so they come from whichever entry row
            // the model treats as current. The id becomes "tripareaid" for the detail form and the
            // name becomes its caption.
            mobileFormShowParameter.setCustomParam("tripareaid", this.getModel().getValue("fld_tripareaid"));
            mobileFormShowParameter.setCaption((String)this.getModel().getValue("fld_tripareaname"));
            this.getView().showForm(mobileFormShowParameter);
        }
    }
}
