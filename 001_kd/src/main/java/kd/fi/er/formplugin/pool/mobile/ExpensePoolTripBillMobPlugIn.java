/*
 * Drives a mobile expense-pool trip bill form. It turns the bill's trip fields into three labels
 * and controls the visibility of the trip-info panels, with the layout chosen by the vehicle code:
 * route and seat grades for codes 1 to 4, stay dates, city and area for 6, and city and a date for
 * 5. The same rendering runs in three places: in afterBindData from stored model values, in
 * closedCallBack after the floating er_trip_info_mb page returns edited values, and in
 * propertyChanged when vehicle changes. Clicking either info panel opens that page with a snapshot
 * of the current fields. Changing expenseitem or airportconstructionfee recomputes taxamount and
 * orientryamount from the amount, tax rate, airport fee and currency precision.
 */
package kd.fi.er.formplugin.pool.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang.StringUtils;

/**
 * 报销池-行程单
 *
 */
public class ExpensePoolTripBillMobPlugIn extends AbstractMobBillPlugIn {

    /**
     * Written to only in dayForWeek, when reading the weekday of a date throws.
     */
    private Log logger = LogFactory.getLog(ExpensePoolTripBillMobPlugIn.class);

    /**
     * Localized weekday names ordered Monday first, so index 0 is Monday and index 6 is Sunday;
     * dayForWeek converts Calendar's Sunday-first numbering to this order before indexing.
     */
    private String[] week = {ResManager.loadKDString("周一", "ExpensePoolTripBillMobPlugIn_0", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("周二", "ExpensePoolTripBillMobPlugIn_1", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("周三", "ExpensePoolTripBillMobPlugIn_2", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("周四", "ExpensePoolTripBillMobPlugIn_3", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("周五", "ExpensePoolTripBillMobPlugIn_4", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("周六", "ExpensePoolTripBillMobPlugIn_5", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("周日", "ExpensePoolTripBillMobPlugIn_6", "fi-er-formplugin", new Object[0])};

    @Override
    public void registerListener(EventObject e) {
        // Four controls get click listeners, but click handles only the two info panels. Clicks on
        // trip_update_img and tirp_flex reach super.click and the default case and do nothing more
        // here.
        this.addClickListeners("trip_info_flex", "trip_info_card_flex", "trip_update_img", "tirp_flex");
    }


    @Override
    public void click(EventObject evt) {
        // The base handler runs first. The key of the clicked control then selects the action.
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        IDataModel model = this.getModel();
        // Both info panels lead to the same action, opening the editable trip card, so a tap
        // anywhere on the summary area opens it.
        switch (key) {
            case "trip_info_flex":
                updateTripInfoCard(model);
                break;
            case "trip_info_card_flex":
                updateTripInfoCard(model);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Renders the summary labels once the stored bill data is bound. Nothing is shown unless
        // an expense item is set and vehicle is not blank. Labels and panels are only turned on
        // here, never cleared, so a part with no data keeps whatever the layout shows by default.
        super.afterBindData(e);
        IDataModel dataModel = this.getModel();
        // The expense item is only checked for presence; its own fields are not read in this
        // method.
        DynamicObject expenseitem = (DynamicObject) dataModel.getValue("expenseitem");
        if (expenseitem != null) {
            String attribute = (String) dataModel.getValue("vehicle");
            if (StringUtils.isNotBlank(attribute)) {
                DynamicObject tripfrom = (DynamicObject) dataModel.getValue("tripfrom");
                DynamicObject tripto = (DynamicObject) dataModel.getValue("tripto");

                Date startdate = (Date) dataModel.getValue("startdate");
                // The passenger value is turned into text before any branch runs, so it is read
                // whatever the vehicle code is.
                String trippassenger = dataModel.getValue("trippassenger").toString();

                Date tripcheckindate = (Date) dataModel.getValue("tripcheckindate");
                Date tripdeparturedate = (Date) dataModel.getValue("tripdeparturedate");
                DynamicObject tripcityfield = (DynamicObject) dataModel.getValue("tripcityfield");
                DynamicObject triparea = (DynamicObject) dataModel.getValue("triparea");

                Date happendate = (Date) dataModel.getValue("happendate");
                // Seat-grade rows. In each row, the property at index 1 is a referenced object
                // whose name becomes part of the seat label.
                DynamicObjectCollection tripmulseatgrade = (DynamicObjectCollection) dataModel.getValue("tripmulseatgrade");
                // The checks run in this order: codes 1 to 4, then 6, then 5. Any other vehicle
                // code renders nothing.
                if (StringUtils.equals("1", attribute) || StringUtils.equals("2", attribute) || StringUtils.equals("3", attribute)
                        || StringUtils.equals("4", attribute)) {
                    //1至4：交通类行程
                    StringBuilder mulseatgrade = new StringBuilder();

                    // Names are joined with no separator, so rows named A and B give the text AB.
                    tripmulseatgrade.forEach(dynamicObject -> {
                        mulseatgrade.append(dynamicObject.getDynamicObject(1).get("name").toString());
                    });

                    // The three label controls are shared by all layouts; each vehicle branch
                    // decides what text goes into each one.
                    Label fromToLabe = this.getControl("fromto_labe");
                    Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                    Label tripMulseatgradeLabe = this.getControl("tripmulseatgrade_labe");
                    //起点-终点
                    StringBuilder fromToLabeStr = new StringBuilder();
                    // Route text: both ends present gives "From — To", only one end gives just
                    // that name, and neither gives an empty string.
                    if (tripfrom != null) {
                        fromToLabeStr.append(tripfrom.getString("name"));
                    }
                    if (tripto != null && tripfrom != null) {
                        fromToLabeStr.append(" — ").append(tripto.getString("name"));
                    } else if (tripto != null && tripfrom == null) {
                        fromToLabeStr.append(tripto.getString("name"));
                    }
                    // The label and the panels are shown only when some route text exists. An
                    // empty route leaves the label's earlier text and visibility as they were.
                    if (StringUtils.isNotBlank(fromToLabeStr.toString())) {
                        fromToLabe.setText(fromToLabeStr.toString());
                        //并且显示当前图标
                        this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                "vehicle", "fromto_labe");
                    }

                    //日期 乘车人
                    StringBuilder dateStr = new StringBuilder();
                    if (startdate != null) {
                        // A new formatter is built for each use. Each date part is written as
                        // yyyy/MM/dd, a space, the weekday name and a trailing space.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(startdate);
                        dateStr.append(dateString).append(" ");
                        dateStr.append(dayForWeek(startdate)).append(" ");
                    }
                    // The passenger is joined with "| " after a date part, or stands alone when
                    // there is no start date. For example, a start date plus passenger P gives
                    // "<date> <weekday> | P".
                    if (StringUtils.isNotBlank(trippassenger)) {
                        if (!StringUtils.isBlank(dateStr.toString())) {
                            dateStr.append("| ").append(trippassenger);
                        } else {
                            dateStr.append(trippassenger);
                        }

                    }
                    // As with the route, the date line and its panels are made visible only when
                    // the text is not blank.
                    if (StringUtils.isNotBlank(dateStr.toString())) {
                        tripDatetimeLabe.setText(dateStr.toString());
                        //并且显示当前图标
                        this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                "vehicle", "trip_datetime_labe");
                    }
                    //座位等级
                    if (StringUtils.isBlank(mulseatgrade.toString())) {
                        // The seat label is hidden when no seat grade names were collected, and
                        // shown with the joined names otherwise.
                        this.getView().setVisible(false, "tripmulseatgrade_labe");
                    } else {
                        tripMulseatgradeLabe.setText(mulseatgrade.toString());
                        this.getView().setVisible(true, "tripmulseatgrade_labe");
                    }
                } else if (StringUtils.equals("6", attribute)) {
                    //6：住宿
                    Label fromToLabe = this.getControl("fromto_labe");
                    // For lodging (code 6), the route label holds the city and the seat label
                    // holds the area.
                    Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                    Label tripMulseatgradeLabe = this.getControl("tripmulseatgrade_labe");

                    //开始日期- 结束日期
                    StringBuilder tripCheckinDateStr = new StringBuilder();
                    // Check-in and departure become "in - out". With only a departure date, the
                    // text starts with "- ". With neither, the date label is left unchanged.
                    if (tripcheckindate != null) {
                        //InDate
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(tripcheckindate);
                        tripCheckinDateStr.append(dateString).append(" ");
                        tripCheckinDateStr.append(dayForWeek(tripcheckindate)).append(" ");
                    }
                    if (tripdeparturedate != null) {
                        //OutDate
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(tripdeparturedate);
                        tripCheckinDateStr.append("- ").append(dateString).append(" ");
                        tripCheckinDateStr.append(dayForWeek(tripdeparturedate)).append(" ");
                    }
                    // Visibility is set only when at least one stay date exists.
                    if (StringUtils.isNotBlank(tripCheckinDateStr.toString())) {
                        tripDatetimeLabe.setText(tripCheckinDateStr.toString());
                        //并且显示当前图标
                        this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                "vehicle", "trip_datetime_labe");
                    }

                    //城市
                    if (tripcityfield != null) {
                        // The city is written to the route label, and that label is made visible
                        // only when a city is set.
                        fromToLabe.setText(tripcityfield.getString("name"));
                        //并且显示当前图标
                        this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                "vehicle", "fromto_labe");
                    }

                    //区域
                    if (triparea != null) {
                        // The area goes into the seat-grade label; without an area, that label is
                        // hidden.
                        tripMulseatgradeLabe.setText(triparea.getString("name"));
                        this.getView().setVisible(true, "tripmulseatgrade_labe");
                    } else {
                        this.getView().setVisible(false, "tripmulseatgrade_labe");
                    }
                } else if (StringUtils.equals("5", attribute)) {
                    //5：显示城市和发生日期
                    Label fromToLabe = this.getControl("fromto_labe");
                    Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                    // Code 5 shows the city and happendate only. The seat label is neither filled
                    // nor hidden in this branch.
                    if (tripcityfield != null) {
                        fromToLabe.setText(tripcityfield.getString("name"));
                        //并且显示当前图标
                        this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                "vehicle", "fromto_labe");
                    }
                    StringBuilder tripCheckinDateStr = new StringBuilder();
                    // Uses the same date text as the other branches, here built from happendate.
                    if (happendate != null) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(happendate);
                        tripCheckinDateStr.append(dateString).append(" ");
                        tripCheckinDateStr.append(dayForWeek(happendate)).append(" ");
                    }
                    // The date label is shown only when happendate produced text.
                    if (StringUtils.isNotBlank(tripCheckinDateStr.toString())) {
                        tripDatetimeLabe.setText(tripCheckinDateStr.toString());
                        //并且显示当前图标
                        this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                "vehicle", "trip_datetime_labe");
                    }
                }
            }
        }

    }

    /**
     * Packs the current model values into a parameter map and opens the trip card page. The map
     * holds eleven fields, from the stay, route, passenger, seat grade, vehicle and expense item
     * values; happendate and airportconstructionfee are not among them. The read-back happens in
     * closedCallBack.
     */
    private void updateTripInfoCard(IDataModel model) {
        Map<String, Object> tripInfoParamMap = new HashMap<>();
        tripInfoParamMap.put("tripcheckindate", model.getValue("tripcheckindate"));
        tripInfoParamMap.put("tripdeparturedate", model.getValue("tripdeparturedate"));
        tripInfoParamMap.put("tripcityfield", model.getValue("tripcityfield"));
        tripInfoParamMap.put("triparea", model.getValue("triparea"));
        tripInfoParamMap.put("tripfrom", model.getValue("tripfrom"));
        tripInfoParamMap.put("tripto", model.getValue("tripto"));
        tripInfoParamMap.put("startdate", model.getValue("startdate"));
        tripInfoParamMap.put("trippassenger", model.getValue("trippassenger"));
        //座位等级
        tripInfoParamMap.put("tripmulseatgrade", model.getValue("tripmulseatgrade"));
        tripInfoParamMap.put("vehicle", model.getValue("vehicle"));
        tripInfoParamMap.put("expenseitem", model.getValue("expenseitem"));
        // Called with a localized title, the form key er_trip_info_mb, a floating show type and
        // the parameter map. The CloseCallBack uses the same key as its action id, which is the
        // case closedCallBack matches on.
        OpenFormUtil.openMobileDynamicPage(this.getView(),
                ResManager.loadKDString("差旅信息", "ExpensePoolTripBillMobPlugIn_7", "fi-er-formplugin", new Object[0]),
                "er_trip_info_mb", ShowType.Floating, tripInfoParamMap, new CloseCallBack(this, "er_trip_info_mb"));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Handles only the action id set by updateTripInfoCard; no other action id has a case
        // here.
        super.closedCallBack(e);
        String actionId = e.getActionId();
        IDataModel dataModel = this.getModel();
        String vehicle;
        switch (actionId) {
            case "er_trip_info_mb":
                // The returned data is cast straight to a map of field name to value. An empty map
                // leaves the model and labels untouched.
                Map<String, Object> returnTripInfoData = (Map<String, Object>) e.getReturnData();
                if (!returnTripInfoData.isEmpty()) {
                    DynamicObject tripfrom = (DynamicObject) returnTripInfoData.get("tripfrom");
                    DynamicObject tripto = (DynamicObject) returnTripInfoData.get("tripto");

                    Date startdate = (Date) returnTripInfoData.get("startdate");
                    // The passenger is turned into text before it is written back, so the model
                    // receives a string whatever type the page returned.
                    String trippassenger = returnTripInfoData.get("trippassenger").toString();

                    Date tripcheckindate = (Date) returnTripInfoData.get("tripcheckindate");
                    Date tripdeparturedate = (Date) returnTripInfoData.get("tripdeparturedate");
                    DynamicObject tripcityfield = (DynamicObject) returnTripInfoData.get("tripcityfield");
                    DynamicObject triparea = (DynamicObject) returnTripInfoData.get("triparea");
                    Date happendate = (Date) returnTripInfoData.get("happendate");
                    // The fee is taken from the return map and written to the model with the other
                    // fields, so the returned value replaces the bill's fee.
                    BigDecimal airportconstructionfee = (BigDecimal) returnTripInfoData.get("airportconstructionfee");
                    DynamicObjectCollection tripmulseatgrade = (DynamicObjectCollection) returnTripInfoData.get("tripmulseatgrade");


                    // All returned values are written to the model before rendering, so the model
                    // matches what the labels are about to show.
                    dataModel.setValue("tripfrom", tripfrom);
                    dataModel.setValue("tripto", tripto);
                    dataModel.setValue("startdate", startdate);
                    dataModel.setValue("trippassenger", trippassenger);
                    dataModel.setValue("tripcheckindate", tripcheckindate);
                    dataModel.setValue("tripdeparturedate", tripdeparturedate);
                    dataModel.setValue("tripcityfield", tripcityfield);
                    dataModel.setValue("triparea", triparea);
                    dataModel.setValue("happendate", happendate);
                    dataModel.setValue("airportconstructionfee", airportconstructionfee);
                    // Seat grades are written only when the returned collection has rows, so an
                    // empty return keeps the model's existing rows. The labels below are still
                    // built from the returned collection, so in that case the seat label is
                    // hidden.
                    if (!tripmulseatgrade.isEmpty()) {
                        dataModel.setValue("tripmulseatgrade", tripmulseatgrade);
                    }

                    // Vehicle is not part of the return handling; the current model value chooses
                    // the layout.
                    vehicle = (String) dataModel.getValue("vehicle");
                    if (StringUtils.equals("1", vehicle) || StringUtils.equals("2", vehicle) || StringUtils.equals("3", vehicle)
                            || StringUtils.equals("4", vehicle)) {
                        //1至4：交通类行程

                        StringBuilder mulseatgrade = new StringBuilder();

                        // Same rendering as in afterBindData, but driven by the returned values
                        // rather than the model.
                        tripmulseatgrade.forEach(dynamicObject -> {
                            mulseatgrade.append(dynamicObject.getDynamicObject(1).get("name").toString());
                        });

                        Label fromToLabe = this.getControl("fromto_labe");
                        Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                        Label tripMulseatgradeLabe = this.getControl("tripmulseatgrade_labe");
                        //起点-终点
                        StringBuilder fromToLabeStr = new StringBuilder();
                        // Same route text rule: "From — To", a single name, or an empty string.
                        if (tripfrom != null) {
                            fromToLabeStr.append(tripfrom.getString("name"));
                        }
                        if (tripto != null && tripfrom != null) {
                            fromToLabeStr.append(" — ").append(tripto.getString("name"));
                        } else if (tripto != null && tripfrom == null) {
                            fromToLabeStr.append(tripto.getString("name"));
                        }
                        // The route label and its panels are shown only when some route text was
                        // built.
                        if (StringUtils.isNotBlank(fromToLabeStr.toString())) {
                            fromToLabe.setText(fromToLabeStr.toString());
                            //并且显示当前图标
                            this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                    "vehicle", "fromto_labe");
                        }

                        //日期 乘车人
                        StringBuilder dateStr = new StringBuilder();
                        // The date line is built from the returned start date and passenger in the
                        // same "<date> <weekday> | passenger" format.
                        if (startdate != null) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                            String dateString = formatter.format(startdate);
                            dateStr.append(dateString).append(" ");
                            dateStr.append(dayForWeek(startdate)).append(" ");
                        }
                        if (StringUtils.isNotBlank(trippassenger)) {
                            if (!StringUtils.isBlank(dateStr.toString())) {
                                dateStr.append("| ").append(trippassenger);
                            } else {
                                dateStr.append(trippassenger);
                            }

                        }
                        // The date line is shown only when it has text.
                        if (StringUtils.isNotBlank(dateStr.toString())) {
                            tripDatetimeLabe.setText(dateStr.toString());
                            //并且显示当前图标
                            this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                    "vehicle", "trip_datetime_labe");
                        }
                        //座位等级
                        if (StringUtils.isBlank(mulseatgrade.toString())) {
                            // The seat label is hidden when the returned seat grades give no
                            // names, and shown with the joined names otherwise.
                            this.getView().setVisible(false, "tripmulseatgrade_labe");
                        } else {
                            tripMulseatgradeLabe.setText(mulseatgrade.toString());
                            this.getView().setVisible(true, "tripmulseatgrade_labe");
                        }
                    } else if (StringUtils.equals("6", vehicle)) {
                        //6：住宿
                        Label fromToLabe = this.getControl("fromto_labe");
                        Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                        Label tripMulseatgradeLabe = this.getControl("tripmulseatgrade_labe");

                        //开始日期- 结束日期
                        StringBuilder tripCheckinDateStr = new StringBuilder();
                        // Check-in and departure are again joined as "in - out".
                        if (tripcheckindate != null) {
                            //InDate
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                            String dateString = formatter.format(tripcheckindate);
                            tripCheckinDateStr.append(dateString).append(" ");
                            tripCheckinDateStr.append(dayForWeek(tripcheckindate)).append(" ");
                        }
                        if (tripdeparturedate != null) {
                            //OutDate
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                            String dateString = formatter.format(tripdeparturedate);
                            tripCheckinDateStr.append("- ").append(dateString).append(" ");
                            tripCheckinDateStr.append(dayForWeek(tripdeparturedate)).append(" ");
                        }
                        // The date label is shown only when at least one stay date was returned.
                        if (StringUtils.isNotBlank(tripCheckinDateStr.toString())) {
                            tripDatetimeLabe.setText(tripCheckinDateStr.toString());
                            //并且显示当前图标
                            this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                    "vehicle", "trip_datetime_labe");
                        }

                        //城市
                        if (tripcityfield != null) {
                            // The returned city goes into the route label, and that label is shown
                            // only when a city was returned.
                            fromToLabe.setText(tripcityfield.getString("name"));
                            //并且显示当前图标
                            this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                    "vehicle", "fromto_labe");
                        }

                        //区域
                        if (triparea != null) {
                            // The returned area fills the seat-grade label, or the label is hidden
                            // when no area was returned.
                            tripMulseatgradeLabe.setText(triparea.getString("name"));
                            this.getView().setVisible(true, "tripmulseatgrade_labe");
                        } else {
                            this.getView().setVisible(false, "tripmulseatgrade_labe");
                        }
                    } else if (StringUtils.equals("5", vehicle)) {
                        //5：显示城市和发生日期
                        Label fromToLabe = this.getControl("fromto_labe");
                        Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                        if (tripcityfield != null) {
                            fromToLabe.setText(tripcityfield.getString("name"));
                            //并且显示当前图标
                            this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                    "vehicle", "fromto_labe");
                        }
                        // happendate comes from the return map, which updateTripInfoCard did not
                        // fill, so a value here can only come from the page itself.
                        StringBuilder tripCheckinDateStr = new StringBuilder();
                        if (happendate != null) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                            String dateString = formatter.format(happendate);
                            tripCheckinDateStr.append(dateString).append(" ");
                            tripCheckinDateStr.append(dayForWeek(happendate)).append(" ");
                        }
                        // The date label is shown only when a happendate was returned.
                        if (StringUtils.isNotBlank(tripCheckinDateStr.toString())) {
                            tripDatetimeLabe.setText(tripCheckinDateStr.toString());
                            //并且显示当前图标
                            this.getView().setVisible(true, "tirp_flex", "trip_info_flex", "trip_info_card_flex",
                                    "vehicle", "trip_datetime_labe");
                        }
                    }
                }
                break;

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Three properties are handled: the expense item, the vehicle code and the airport
        // construction fee. Changes to any other property reach only the base handler.
        super.propertyChanged(e);
        IDataModel dataModel = this.getModel();
        String vehicle;
        String propName = e.getProperty().getName();
        switch (propName) {
            case "expenseitem":
                //费用项目属性不是2时，清空“机建燃油费”字段
                DynamicObject expenseitems = (DynamicObject) dataModel.getValue("expenseitem");
                // With no expense item, neither the fee reset nor the tax recalculation runs. With
                // an item, the recalculation runs whatever its attribute is, after any fee reset.
                if (expenseitems != null) {
                    String attribute = expenseitems.getString("attribute");
                    if (!"2".equals(attribute)) {
                        dataModel.setValue("airportconstructionfee", null);
                    }
                    whenTaxRateOrExpenseAppAmoutChanged();
                }
                break;
            case "vehicle":
                DynamicObject tripfrom;
                DynamicObject tripto;
                Date startdate;
                String trippassenger;
                // Seat grades are cleared before rendering, so choosing a new vehicle code drops
                // grades picked for the previous code.
                this.getModel().setValue("tripmulseatgrade", null);
                //请先显示出信息框
                this.getView().setVisible(true, "trip_info_flex");
                vehicle = (String) dataModel.getValue("vehicle");

                if (StringUtils.equals("1", vehicle) || StringUtils.equals("2", vehicle) || StringUtils.equals("3", vehicle)
                        || StringUtils.equals("4", vehicle)) {
                    //1至4：交通类行程
                    tripfrom = (DynamicObject) dataModel.getValue("tripfrom");
                    tripto = (DynamicObject) dataModel.getValue("tripto");
                    startdate = (Date) dataModel.getValue("startdate");
                    // The passenger is read as text here too, using the same conversion as in
                    // afterBindData.
                    trippassenger = dataModel.getValue("trippassenger").toString();

                    DynamicObjectCollection tripmulseatgrade = (DynamicObjectCollection) dataModel.getValue("tripmulseatgrade");
                    StringBuilder mulseatgrade = new StringBuilder();

                    // Seat grade names are read back from the model after the clearing step above.
                    tripmulseatgrade.forEach(dynamicObject -> {
                        mulseatgrade.append(dynamicObject.getDynamicObject(1).get("name").toString());
                    });

                    Label fromToLabe = this.getControl("fromto_labe");
                    Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                    Label tripMulseatgradeLabe = this.getControl("tripmulseatgrade_labe");
                    //起点-终点
                    StringBuilder fromToLabeStr = new StringBuilder();
                    if (tripfrom != null) {
                        fromToLabeStr.append(tripfrom.getString("name"));
                    }
                    if (tripto != null && tripfrom != null) {
                        fromToLabeStr.append(" — ").append(tripto.getString("name"));
                    } else if (tripto != null && tripfrom == null) {
                        fromToLabeStr.append(tripto.getString("name"));
                    }

                    // Unlike the other renderers, the text is set even when empty, so switching
                    // vehicle code overwrites the route left from the previous code.
                    fromToLabe.setText(fromToLabeStr.toString());

                    //日期 乘车人
                    StringBuilder dateStr = new StringBuilder();
                    if (startdate != null) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(startdate);
                        dateStr.append(dateString).append(" ");
                        dateStr.append(dayForWeek(startdate)).append(" ");
                    }
                    if (StringUtils.isNotBlank(trippassenger)) {
                        if (!StringUtils.isBlank(dateStr.toString())) {
                            dateStr.append("| ").append(trippassenger);
                        } else {
                            dateStr.append(trippassenger);
                        }

                    }
                    // The date line is also set without a blank check, replacing any earlier text.
                    tripDatetimeLabe.setText(dateStr.toString());
                    //座位等级
                    if (StringUtils.isBlank(mulseatgrade.toString())) {
                        // The seat label is hidden when no seat grade names are found.
                        this.getView().setVisible(false, "tripmulseatgrade_labe");
                    } else {
                        tripMulseatgradeLabe.setText(mulseatgrade.toString());
                        this.getView().setVisible(true, "tripmulseatgrade_labe");
                    }
                } else if (StringUtils.equals("6", vehicle)) {
                    //6：住宿
                    Label fromToLabe = this.getControl("fromto_labe");
                    Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                    Label tripMulseatgradeLabe = this.getControl("tripmulseatgrade_labe");

                    //开始日期- 结束日期
                    Date tripCheckinDate = (Date) dataModel.getValue("tripcheckindate");
                    Date tripDepartureDate = (Date) dataModel.getValue("tripdeparturedate");

                    //城市
                    DynamicObject tripcityfield = (DynamicObject) dataModel.getValue("tripcityfield");

                    //区域
                    DynamicObject triparea = (DynamicObject) dataModel.getValue("triparea");

                    // Check-in and departure are joined as "in - out", as in the other renderers.
                    StringBuilder tripCheckinDateStr = new StringBuilder();
                    if (tripCheckinDate != null) {
                        //InDate
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(tripCheckinDate);
                        tripCheckinDateStr.append(dateString).append(" ");
                        tripCheckinDateStr.append(dayForWeek(tripCheckinDate)).append(" ");
                    }
                    if (tripDepartureDate != null) {
                        //OutDate
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(tripDepartureDate);
                        tripCheckinDateStr.append("- ").append(dateString).append(" ");
                        tripCheckinDateStr.append(dayForWeek(tripDepartureDate)).append(" ");
                    }
                    // The date label is set even when empty, so a switch to lodging without dates
                    // clears the old date line.
                    tripDatetimeLabe.setText(tripCheckinDateStr.toString());
                    // The city is written only when present; otherwise the route label keeps the
                    // previous code's text.
                    if (tripcityfield != null) {
                        fromToLabe.setText(tripcityfield.getString("name"));
                    }

                    // Shows the area in the seat-grade label, or hides that label when no area is
                    // set.
                    if (triparea != null) {
                        tripMulseatgradeLabe.setText(triparea.getString("name"));
                        this.getView().setVisible(true, "tripmulseatgrade_labe");
                    } else {
                        this.getView().setVisible(false, "tripmulseatgrade_labe");
                    }
                } else if (StringUtils.equals("5", vehicle)) {
                    //5：与住宿相同的展示方式
                    Label fromToLabe = this.getControl("fromto_labe");
                    Label tripDatetimeLabe = this.getControl("trip_datetime_labe");
                    Label tripMulseatgradeLabe = this.getControl("tripmulseatgrade_labe");

                    //开始日期- 结束日期
                    Date tripCheckinDate = (Date) dataModel.getValue("tripcheckindate");
                    Date tripDepartureDate = (Date) dataModel.getValue("tripdeparturedate");

                    //城市
                    DynamicObject tripcityfield = (DynamicObject) dataModel.getValue("tripcityfield");

                    //区域
                    DynamicObject triparea = (DynamicObject) dataModel.getValue("triparea");

                    // Builds the same "in - out" date text as the lodging branch.
                    StringBuilder tripCheckinDateStr = new StringBuilder();
                    if (tripCheckinDate != null) {
                        //InDate
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(tripCheckinDate);
                        tripCheckinDateStr.append(dateString).append(" ");
                        tripCheckinDateStr.append(dayForWeek(tripCheckinDate)).append(" ");
                    }
                    if (tripDepartureDate != null) {
                        //OutDate
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        String dateString = formatter.format(tripDepartureDate);
                        tripCheckinDateStr.append("- ").append(dateString).append(" ");
                        tripCheckinDateStr.append(dayForWeek(tripDepartureDate)).append(" ");
                    }
                    // The date label is set without a blank check, clearing any earlier text.
                    tripDatetimeLabe.setText(tripCheckinDateStr.toString());
                    // The city is written only when present.
                    if (tripcityfield != null) {
                        fromToLabe.setText(tripcityfield.getString("name"));
                    }

                    // The area fills the seat label when set; otherwise that label is hidden.
                    if (triparea != null) {
                        tripMulseatgradeLabe.setText(triparea.getString("name"));
                        this.getView().setVisible(true, "tripmulseatgrade_labe");
                    } else {
                        this.getView().setVisible(false, "tripmulseatgrade_labe");
                    }
                }
                break;
            case "airportconstructionfee":
                // A new airport fee changes the taxable base, so tax and the amount without tax
                // are recomputed.
                whenTaxRateOrExpenseAppAmoutChanged();
                break;
        }
    }

    /**
     * taxamount = (expenseamount - airportconstructionfee) × rate ÷ (1 + rate), rounded half-even
     * to the currency precision. orientryamount = expenseamount - taxamount, so the fee lowers
     * only the tax base. Example: amount 1100, fee 100, rate 10 and precision 2 give rate 0.1000,
     * tax 100 ÷ 1.1 = 90.91 and orientryamount 1009.09. Both fields are then refreshed in the
     * view.
     */
    private void whenTaxRateOrExpenseAppAmoutChanged() {
        IDataModel dataModel = this.getModel();
        BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("expenseamount");
        BigDecimal expenseTaxrate = (BigDecimal) dataModel.getValue("taxrate");
        // taxrate is stored as a percentage and is turned into a fraction rounded half-even to
        // four decimals. For example, 6 becomes 0.0600 and 6.125 becomes 0.0612.
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);
        DynamicObject expenseCurrencyDO = (DynamicObject) dataModel.getValue("currency");
        // Four decimals are used when no currency is set; otherwise the currency's amtprecision
        // sets the scale of the tax amount.
        int precision = 4;
        if (expenseCurrencyDO != null) {
            precision = expenseCurrencyDO.getInt("amtprecision");
        }
        BigDecimal airportConstructionAmount = (BigDecimal) dataModel.getValue("airportconstructionfee");
        // The fee is subtracted before the rate is applied, so only the part of the amount above
        // the fee is taxed.
        BigDecimal taxAmount = expenseAmount.subtract(airportConstructionAmount)
                .multiply(expenseTaxrate)
                .divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
        BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount);
        // 税额 = （费用金额 - 机建燃油费）* 税率 / （1 + 税率），不含税金额 = 费用金额 - 税额
        dataModel.setValue("taxamount", taxAmount);
        dataModel.setValue("orientryamount", noTaxAmount);
        // Both changed fields are refreshed so the mobile view shows the new values.
        this.getView().updateView("taxamount");
        this.getView().updateView("orientryamount");
    }

    //获取日期对应的星期
    private String dayForWeek(Date pTime) {

        // Calendar numbers days from Sunday = 1 to Saturday = 7. Sunday is mapped to 7 and every
        // other day is moved down by one, giving Monday = 1 through Sunday = 7. For example,
        // Wednesday (4) becomes 3 and selects week[2].
        int dayForWeek = 0;
        try {
            // The calendar uses the default time zone, so the weekday shown follows the server's
            // time zone for that date.
            Calendar c = Calendar.getInstance();
            c.setTime(pTime);
            if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                dayForWeek = 7;
            } else {
                dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            }
        } catch (Exception e) {
            logger.error("dayForWeek----> error", e);
        }
        // Shifts from the 1-based day number to the 0-based array index.
        return week[dayForWeek - 1];
    }
}
