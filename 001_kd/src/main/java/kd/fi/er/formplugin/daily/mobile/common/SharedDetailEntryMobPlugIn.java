/*
 * Opens a detail page for a tapped row of the "sharedetailentry" card entry on a mobile
 * reimbursement bill. registerListener attaches this plugin as the row-click listener.
 * entryRowClick then builds the show parameters, with the row index inside the custom parameters,
 * and hands them to ShowPageUtils.showPage. getShowFormId picks the target form from the bill's
 * entity type.
 */
package kd.fi.er.formplugin.daily.mobile.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.ShowPageUtils;

/**
 * description: 共享明细列表界面插件
 */
public class SharedDetailEntryMobPlugIn extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {

    private static final Log logger = LogFactory.getLog(SharedDetailEntryMobPlugIn.class);

    private static final String PUBIC_SHARE_DETAIL_FORM_ID = "er_public_shareddetail_mb";
    private static final String DAILY_SHARE_DETAIL_FORM_ID = "er_daily_shareddetail_mb";
    private static final String TRIP_SHARE_DETAIL_FORM_ID = "er_trip_shareddetail_mb";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // The same key is checked again in entryRowClick; if the grid is absent, no row click ever
        // reaches this plugin and only an info log records it.
        String entryIdentifier = "sharedetailentry";
        AbstractGrid expenseGrid = this.getView().getControl(entryIdentifier);
        if (expenseGrid != null) {
            expenseGrid.addRowClickListener(this);
        } else {
            logger.info("Grid {} doesn't exist.", entryIdentifier);
        }
    }

    /*
     *
     * 单据体行点击
     * */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        CardEntry source = (CardEntry)evt.getSource();
        String clickKey = source.getEntryKey();
        String identifier = "sharedetailentry";
        if (StringUtils.equals(identifier, clickKey)) {
            Map<String, Object> showParams = new HashMap<>();
            Map<String, Object> customParams = new HashMap<>();
            int rowIndex = evt.getRow();
            // The detail form's plugin reads this "index" value to decide which row of the
            // parent's entry to copy into itself.
            customParams.put("index", rowIndex);
            ShowPageUtils.setFormStatusToCustomParam(customParams, this.getView());
            showParams.put("customParam", customParams);
            showParams.put("appId", "exp");
            showParams.put("formId", getShowFormId());
            showParams.put("formType", "6");
            // This plugin defines no closedCallBack, so nothing the detail page returns is applied
            // back to this bill.
            showParams.put("needCallBack", Boolean.FALSE);
            ShowPageUtils.showPage(showParams, this);
        }
    }

    /**
     * Public, daily and trip bills are checked in that order and the first match wins; any other
     * entity id throws IllegalStateException, so the tap fails instead of opening a page.
     */
    private Object getShowFormId() {
        String entityId = this.getView().getEntityId();
        if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            return PUBIC_SHARE_DETAIL_FORM_ID;
        }
        if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
            return DAILY_SHARE_DETAIL_FORM_ID;
        }
        if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            return TRIP_SHARE_DETAIL_FORM_ID;
        }
        throw new IllegalStateException(String.format("Invalid entity id : %s", entityId));
    }

}
