/*
 * Order picker for reimbursement: it fills the entry grid "entryentity" with orders and returns
 * the selected rows to the opener. In view mode ("opttype" = "view") it loads plane, train, hotel
 * and vehicle bills by OA bill number, hides the close button and switches off the grid's
 * selchexkbox option. Otherwise it asks TripNotReimbursedOrderUtil for not-yet-reimbursed orders
 * by applier, travellers, request bills and company, then drops orders that fail
 * checkAvailableOrder. Each order first copies shared fields into its row, then maps its
 * type-specific route, time, traveller and price fields onto common columns.
 */
package kd.fi.er.formplugin.trip.order;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripNotReimbursedOrderUtil;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.ConvertUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class QueryReimburseUpOrdersPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // bar_confirm returns the selection and closes the form; bar_close only closes it.
        this.addClickListeners("bar_confirm", "bar_close");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
        // This runs after binding, so the grid metadata change reaches the rendered control. A
        // missing "opttype", or any value other than "view", keeps the normal picker.
        if (null != customParam.get("opttype") && "view".equals(customParam.get("opttype").toString())) {
            this.getView().setVisible(false, "bar_close");
            Map<String, Object> map = new HashMap<>();
            map.put("selchexkbox", false);
            this.getView().updateControlMetadata("entryentity", map);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
        List<DynamicObject> orderList = new ArrayList<>();
        // 查看模式：按单据编号加载各类订单
        if (null != customParam.get("opttype") && "view".equals(customParam.get("opttype").toString())) {
            // "billnos" is serialised to JSON and parsed back, so a list or an array both become a
            // JSONArray. A missing or empty value leaves the grid empty.
            JSONArray billNos = JSONArray.parseArray(JSONObject.toJSONString(customParam.get("billnos")));
            if (null == billNos || billNos.isEmpty()) {
                return;
            }
            // One oabillnum filter is shared by all four order entities. Each query returns
            // primary keys, which are then loaded in full with that entity's type.
            QFilter orderFilter = new QFilter("oabillnum", "in", billNos.toArray());
            List<Object> planeBillIds = QueryServiceHelper.queryPrimaryKeys("er_planebill", new QFilter[]{orderFilter}, null, -1);
            DynamicObjectType planeType = EntityMetadataCache.getDataEntityType("er_planebill");
            DynamicObject[] planeBills = BusinessDataServiceHelper.load(planeBillIds.toArray(), planeType);

            List<Object> trainBillIds = QueryServiceHelper.queryPrimaryKeys("er_trainbill", new QFilter[]{orderFilter}, null, -1);
            DynamicObjectType trainType = EntityMetadataCache.getDataEntityType("er_trainbill");
            DynamicObject[] trainBills = BusinessDataServiceHelper.load(trainBillIds.toArray(), trainType);

            List<Object> hotelBillIds = QueryServiceHelper.queryPrimaryKeys("er_hotelbill", new QFilter[]{orderFilter}, null, -1);
            DynamicObjectType hotelType = EntityMetadataCache.getDataEntityType("er_hotelbill");
            DynamicObject[] hotelBills = BusinessDataServiceHelper.load(hotelBillIds.toArray(), hotelType);

            List<Object> carBillIds = QueryServiceHelper.queryPrimaryKeys("er_vehiclebill", new QFilter[]{orderFilter}, null, -1);
            DynamicObjectType carType = EntityMetadataCache.getDataEntityType("er_vehiclebill");
            DynamicObject[] carBills = BusinessDataServiceHelper.load(carBillIds.toArray(), carType);

            // The lists are appended as plane, train, hotel, vehicle. For example, 2 matching
            // plane bills and 1 hotel bill give rows 0–1 for the planes and row 2 for the hotel.
            orderList.addAll(Arrays.stream(planeBills).collect(Collectors.toList()));
            orderList.addAll(Arrays.stream(trainBills).collect(Collectors.toList()));
            orderList.addAll(Arrays.stream(hotelBills).collect(Collectors.toList()));
            orderList.addAll(Arrays.stream(carBills).collect(Collectors.toList()));
        } else {
            // The opener must pass these three values as JSONArray, because toArray is called on
            // each of them without a null check.
            JSONArray existOrderNums = (JSONArray) customParam.get("existOrderNums");
            Long applier = ErCommonUtils.getPk(customParam.get("applier"));
            JSONArray tripUsers = (JSONArray) customParam.get("tripUsers");
            JSONArray reqbillIds = (JSONArray) customParam.get("reqbillIds");
            Long companyId = ErCommonUtils.getPk(customParam.get("companyId"));
            // A missing company id becomes 0L before the query.
            companyId = companyId == null ? 0L : companyId;
            orderList = TripNotReimbursedOrderUtil.queryNotReimbursedOrdersByUp(applier, tripUsers.toArray(), existOrderNums.toArray(), reqbillIds.toArray(), companyId);
            orderList.removeIf(m -> !TripNotReimbursedOrderUtil.checkAvailableOrder(m));
        }
        if (orderList.size() == 0) {
            return;
        }
        // All rows are created at once, then row i is filled from order i, so the grid keeps the
        // list order.
        this.getView().getModel().batchCreateNewEntryRow("entryentity", orderList.size());
        for (int i = 0; i < orderList.size(); i++) {
            DynamicObject dynamicObject = orderList.get(i);
            for (String s : Arrays.asList("server", "expcommitdepnum", "expcommitcomnum", "ordernum", "operationtype", "oabillnum", "orderdate", "sourcebookedid"
                            , "producttype", "totalamount", "servicefee", "bookeddept", "company")) {
                // A totalamount equal to ConvertUtil.getOrderAmountInit() is shown blank rather
                // than as that value.
                if (s.equals("totalamount") && dynamicObject.getBigDecimal(s).compareTo(ConvertUtil.getOrderAmountInit()) == 0) {
                    this.getModel().setValue(s, "", i);
                } else {
                    this.getModel().setValue(s, dynamicObject.get(s), i);
                }
            }
            // booknum takes the number of the sourcebookedid reference, or blank when the
            // reference is unset.
            this.getModel().setValue("booknum", dynamicObject.getDynamicObject("sourcebookedid") == null ? "" : dynamicObject.getDynamicObject("sourcebookedid").getString("number"), i);
            // The order's primary key is kept in the row's id field, so returned rows still point
            // at their order.
            this.getModel().setValue("id", ErCommonUtils.getPk(dynamicObject), i);

            // The entity type name decides which source fields fill the common columns. It is also
            // stored in "type" and used as the prefix of "orderstatus".
            String type = dynamicObject.getDataEntityType().getName();
            Object from = null;
            Object to = null;
            Object beginTime = null;
            Object endTime = null;
            Object travelName = null;
            Object status = null;
            Object ticketprice = null;
            String orderStatus = null;
            // Columns a case does not set stay null and are written as null. Hotels have no from
            // value; only plane bills fill status; vehicles have no end time.
            switch (type) {
                case "er_planebill":
                    from = dynamicObject.getString("fromcityname");
                    to = dynamicObject.getString("tocityname");
                    beginTime = dynamicObject.getDate("takeofftime");
                    endTime = dynamicObject.getDate("landingtime");
                    travelName = dynamicObject.getString("travelername");
                    ticketprice = dynamicObject.get("ticketprice");
                    status = dynamicObject.get("ticketstatus");
                    break;
                case "er_hotelbill":
                    to = dynamicObject.getString("cityname");
                    beginTime = dynamicObject.getDate("checkindate");
                    endTime = dynamicObject.getDate("checkoutdate");
                    travelName = dynamicObject.getString("travelername");
                    ticketprice = dynamicObject.get("roomamount");
                    break;
                case "er_trainbill":
                    from = dynamicObject.getString("departcity");
                    to = dynamicObject.getString("arrivecity");
                    beginTime = dynamicObject.getDate("departtime");
                    endTime = dynamicObject.getDate("arrivetime");
                    travelName = dynamicObject.getString("passegername");
                    ticketprice = dynamicObject.get("ticketprice");
                    break;
                case "er_vehiclebill":
                    from = dynamicObject.getString("departaddress");
                    to = dynamicObject.getString("departaddress");
                    beginTime = dynamicObject.getDate("usetime");
                    travelName = dynamicObject.getString("passegername");
                    ticketprice = dynamicObject.get("dealamount");

                    break;
                default:
                    break;
            }
            // The type name and the raw status are joined. For example, an er_hotelbill whose
            // status is s gives "er_hotelbill_s"; an empty status leaves the column null.
            if(StringUtils.isNotEmpty(dynamicObject.getString("orderstatus"))){
                orderStatus = type + "_" + dynamicObject.getString("orderstatus");
            }
            this.getModel().setValue("from", from, i);
            this.getModel().setValue("to", to, i);
            this.getModel().setValue("begintime", beginTime, i);
            this.getModel().setValue("endtime", endTime, i);
            this.getModel().setValue("travelname", travelName, i);
            this.getModel().setValue("ticketprice", ticketprice, i);
            this.getModel().setValue("status", status, i);
            this.getModel().setValue("type", type, i);
            this.getModel().setValue("orderstatus", orderStatus, i);

        }
        // The grid is refreshed so the values written through the model appear.
        this.getView().updateView("entryentity");

    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // The selected rows are read on every click, including bar_close.
        int[] rows = entryGrid.getSelectRows();
        switch (key) {
            case "bar_confirm":
                // Selected indexes are mapped onto the grid's entry data; for example, rows {0, 2}
                // return the first and third entries under "entryentity". With no selection
                // nothing is returned, but the form still closes.
                if (rows.length > 0) {
                    List<DynamicObject> list = new ArrayList<>(rows.length);
                    DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl("entryentity")).getEntryData().getDataEntitys();
                    for (int i : rows) {
                        list.add(dynamicObjects[i]);
                    }
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("entryentity", list);
                    this.getView().returnDataToParent(map);
                }
                this.getView().close();
                break;
            case "bar_close":
                this.getView().close();
                break;
            default:
                break;
        }
    }
}
