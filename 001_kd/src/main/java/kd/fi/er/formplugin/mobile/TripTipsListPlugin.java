/*
 * Mobile card list of the current user's upcoming unused plane tickets. After new data is created,
 * showAllTips loads the user's er_planebill records with status UNUSED and a takeoff time from now
 * on, earliest first. No records shows a default panel; otherwise each ticket gets one "onetip"
 * card row holding its fields and a summary sentence. Clicking the backmainpage button opens the
 * main page form, and row clicks go to clickEntry.
 */
package kd.fi.er.formplugin.mobile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;

/**
 * @description: 在线值机
 */
public class TripTipsListPlugin extends AbstractMobBillPlugIn implements RowClickEventListener {

    private static final String DATE = "date";
    private static final String WEATHER_ICON = "icon";
    private static final String TEMPERATURE_RANGE = "range";
    private static final String WEATHER_TYPE = "weathertype";
    private static final String BACKMAINPAGE = "backmainpage";
    /**
     * These keys name both the er_planebill properties being read and the card entry fields being
     * written, so each must exist under the same key on both sides.
     */
    public static final String TIPCARD = "onetip";
    public static final String FROMCITYNAME = "fromcityname";
    public static final String TOCITYNAME = "tocityname";
    public static final String AIRLINENAME = "airlinename";
    public static final String FLIGHTNO = "flightno";
    public static final String TAKEOFFTIME = "takeofftime";
    public static final String LANDINGTIME = "landingtime";
    public static final String TAKEOFFPORTNAME = "takeoffportname";
    public static final String LANDINGPORTNAME= "landingportname";


    /**
     * Localized tips suffix appended at the end of every summary line.
     */
    private static String getWENXINTISHI() {
        return ResManager.loadKDString(",温馨提示：", "TripTipsListPlugin_0", "fi-er-formplugin", new Object[0]);
    }

    public void initialize() {
        super.initialize();
        // click does not check its source, so any control registered here opens the main page.
        this.addClickListeners(new String[]{"backmainpage"});
        // The "onetip" control is cast to AbstractGrid so that its row clicks reach entryRowClick.
        AbstractGrid grid = (AbstractGrid) this.getView().getControl(TIPCARD);
        grid.addRowClickListener((RowClickEventListener) this);
    }

    public void afterCreateNewData(EventObject e) {
        showAllTips();
    }

    /**
     * 展示个人的所有值机信息
     */
    public void showAllTips() {
        RequestContext requestContext = RequestContext.get();
        String currentId = requestContext.getUserId();
        // The context user id is parsed as a Long; non-numeric text throws NumberFormatException.
        QFilter filterByUser = new QFilter("sourcetravelerid", "=", Long.valueOf(currentId));
        QFilter filterByState = new QFilter("ticketstatus", "=", "UNUSED");
        // The cutoff is the current time when the method runs, so flights that have already
        // departed are excluded and every loaded row has a takeoff time for the formatting below.
        QFilter filterByTime = new QFilter("takeofftime", ">=", new Date());
        QFilter[] filters = new QFilter[]{filterByUser, filterByState, filterByTime};
        String selectItem = "oabillnum,fromcityname,tocityname,airlinename,flightno,takeofftime,landingtime,takeoffportname,landingportname";
        String orderBys = "takeofftime asc";
        DynamicObject[] tripTipsData = BusinessDataServiceHelper.load("er_planebill", selectItem, filters, orderBys);
        //无值机信息时显示默认卡片
        if (tripTipsData.length == 0) {
            this.getView().setVisible(Boolean.valueOf(true), new String[]{"defaultflexpanelap"});
            return;
        }
        this.getView().setVisible(Boolean.valueOf(false), new String[]{"defaultflexpanelap"});
        //展示卡片
        IDataModel model = this.getModel();
        // Creates one row per ticket, so loop index i addresses both the ticket and its card row.
        model.batchCreateNewEntryRow(TIPCARD, tripTipsData.length);
        // This pattern is used only in the summary text; the takeoff and landing fields receive
        // the raw Date values.
        DateFormat df = new SimpleDateFormat("MM/dd HH:mm");
        for (int i = 0; i < tripTipsData.length; i++) {
            StringBuilder planeInfo = new StringBuilder();
            DynamicObject tripTip = tripTipsData[i];
            String fromCityName = tripTip.getString(FROMCITYNAME);
            String toCityName = tripTip.getString(TOCITYNAME);
            String airLineName = tripTip.getString(AIRLINENAME);
            String flightno = tripTip.getString(FLIGHTNO);
            Date takeOffTime = tripTip.getDate(TAKEOFFTIME);
            Date landingTime = tripTip.getDate(LANDINGTIME);
            String takeofftime = df.format(takeOffTime);
            String takeOffPortName = tripTip.getString(TAKEOFFPORTNAME);
            String landingPortName = tripTip.getString(LANDINGPORTNAME);
            //拼接tips
            model.setValue(FROMCITYNAME, fromCityName, i);
            model.setValue(TOCITYNAME, toCityName, i);
            model.setValue(AIRLINENAME, airLineName, i);
            model.setValue(FLIGHTNO, flightno, i);
            model.setValue(TAKEOFFTIME, takeOffTime, i);
            model.setValue(LANDINGTIME, landingTime, i);
            model.setValue(TAKEOFFPORTNAME, takeOffPortName, i);
            model.setValue(LANDINGPORTNAME, landingPortName, i);
            // The summary joins formatted takeoff time, airline name, flight number, the localized
            // "flying to" text, destination city and the tips suffix, with no separators beyond
            // those inside the resource strings.
            planeInfo.append(takeofftime);
            planeInfo.append(airLineName);
            planeInfo.append(flightno);
            planeInfo.append(ResManager.loadKDString("飞往", "TripTipsListPlugin_1", "fi-er-formplugin", new Object[0]));
            planeInfo.append(toCityName);
            // ishide is set to "1" on every row.
            model.setValue("ishide", "1", i);
            planeInfo.append(getWENXINTISHI());
            model.setValue("tripinfo", planeInfo, i);
            //展示天气信息
            model.setValue("weathernotice", "", i);
            // Runs inside the loop, so the view is refreshed once per ticket.
            this.getView().updateView();

        }

    }

    private void clickEntry() {
    }

    public void click(EventObject evt) {
        // Opens er_mainpage with form type "11", whichever registered control was clicked.
        ShowPageUtils.showPage(new FormModel("er_mainpage", ResManager.loadKDString("首页", "TripTipsListPlugin_3", "fi-er-formplugin", new Object[0]), "11"), this);
    }

    public void entryRowClick(RowClickEvent evt) {
        // Row clicks are passed to clickEntry, which has an empty body.
        this.clickEntry();
    }
}
