/*
 * Backs a manual test form for trip-integration work: each button pushes travel requests or users
 * out, or pulls orders and settlement data in, and reports the outcome on the view. The click
 * handler reads form fields, builds a string parameter map or loads a bill, and hands it to a trip
 * service looked up by key or to an invoke object, and every invoke is configured with setParams
 * before execute is called. Order-list queries and user pushes post JSON over HTTP through the
 * shared static logger and helper methods here. The date helpers at the end are standalone static
 * utilities that nothing in this class calls.
 */
package kd.fi.er.business.trip.supplier.ctrip;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.UserModel;
import kd.fi.er.business.trip.service.DataServiceHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.function.AbstractCheckingInvoke;
import kd.fi.er.business.trip.service.function.AbstractOrderInvoke;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripCheckingInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripOrderInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripOrderUpdateInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripUserInvoke;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.supplier.travelno1.invoke.TTripUserSyncReimburseLevelInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.UpgradeReimburseSetting;
import kd.fi.er.business.trip.supplier.travelno1.invoke.checking.TTripCheckingInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.order.TTripOrderInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripCheckingInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripOrderInvoke;
import kd.fi.er.business.trip.task.ctrip.CTripGetInvoiceDetailTask;

import org.apache.commons.io.FileUtils;

/**
 * 商旅同步测试
 */
public class TestCorpService extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(TestCorpService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Every key listed here is routed to click, but only keys that also appear as a case label
        // there do anything; a key added on one side only is either ignored or never fires.
        this.addClickListeners("pushpeople", "pushbill", "getorder", "getorderdata", "getcheckingdata", "saveorderjson", "savecheckingjson"
                , "saveorderupdatejson",
                "zsaveorderjson", "zpushbill", "zsavecheckingjson", "btnttriporder"
                , "btnttripimage", "tpushbill", "getextorder", "getcheckorderbybatch",
                "tsaveorderjson", "tsavecheckingjson", "ttripuserinvoketemp", "upgradereimburseset", "upgradereimbursesetting");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String name = control.getKey();
        // Day-only pattern used by the cases that read the startdate and enddate fields, so those
        // fields must hold dates before such a button is pressed; the range buttons further down
        // use String.valueOf instead and do not go through this formatter.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
        switch (name) {
            // Looks up the travel request by the typed bill number, loading only its id, then
            // pushes it through the service registered as "ETripService" with the flag "1".
            case "zpushbill":{
                String zbillno = (String) this.getModel().getValue("zbillno");
                DynamicObject eReqbill = BusinessDataServiceHelper.loadSingle("er_tripreqbill", "id", new QFilter[]{new QFilter("billno", "=", zbillno)});
                // An unknown bill number ends the whole click handler here with a notification
                // instead of falling through to the push.
                if (eReqbill == null) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("出差申请单不存在!", "TestCorpService_4", "fi-er-business", new Object[0]));
                    return;
                }

                ITripService eTripService = TripServiceFactory.getTripService("ETripService");
                eTripService.synReqbillToTrip(eReqbill.getPkValue(), "1");
                this.getView().showSuccessNotification(ResManager.loadKDString("申请单推送中兴完成", "TestCorpService_5", "fi-er-business", new Object[0]));
                break;
            }
            // Reads the whole file at the typed path and parses it into a JSON object that is
            // passed directly as the invoke's parameter map, since JSONObject is itself a Map; the
            // cast is unchecked, so values that are not strings stay as they are.
            case "zsaveorderjson":
                try {
                    String zorderpath = (String) this.getModel().getValue("zorderpath");
                    String data = FileUtils.readFileToString(new File(zorderpath));
                    JSONObject orderObject = JSONObject.parseObject(data);
                    Map<String, String> paramMap = (Map) orderObject;
                    ETripOrderInvoke orderInvoke = new ETripOrderInvoke();
                    orderInvoke.setParams(paramMap);
                    orderInvoke.execute();
                    this.getView().showMessage(ResManager.loadKDString("订单数据保存成功！！", "TestCorpService_6", "fi-er-business", new Object[0]));
                } catch (IOException | TripException e) {
                    e.printStackTrace();
                }
                break;
            // Uses the same "zorderpath" field as the order case, so one path field serves both
            // order and settlement files; the path is echoed to the user before the read is
            // attempted.
            case "zsavecheckingjson":
                try {
                    String zorderpath = (String) this.getModel().getValue("zorderpath");
                    this.getView().showMessage(String.format("%1$s%2$s", ResManager.loadKDString("文件路径为：", "TestCorpService_7", "fi-er-business", new Object[0]), zorderpath));
                    String data = FileUtils.readFileToString(new File(zorderpath));
                    JSONObject orderObject = JSONObject.parseObject(data);
                    Map<String, String> paramMap = (Map) orderObject;
                    ETripCheckingInvoke checkingInvoke = new ETripCheckingInvoke();
                    checkingInvoke.setParams(paramMap);
                    checkingInvoke.execute();
                    this.getView().showMessage(ResManager.loadKDString("结算单数据保存成功！！", "TestCorpService_8", "fi-er-business", new Object[0]));
                } catch (IOException | TripException e) {
                    e.printStackTrace();
                }
                break;
            // Takes the primary key of each user selected in the multi-select field (each key is
            // cast to Long), loads their user models, converts them to JSON payloads and posts
            // them one by one through batPushProcess.
            case "pushpeople":{
                DynamicObjectCollection ids = (DynamicObjectCollection) this.getModel().getValue("userids");
                List<Long> userIds = new ArrayList<>();
                Iterator<DynamicObject> idIterator = ids.iterator();

                while(idIterator.hasNext()) {
                    DynamicObject ob = idIterator.next();
                    userIds.add((Long)ob.getPkValue());
                }

                Set<UserModel> userModelSet = DataServiceHelper.getUsers(userIds);
                CTripUserInvoke userInvoke = new CTripUserInvoke();
                Set<JSONObject> object = userInvoke.convert(userModelSet);
                this.batPushProcess(object);
                // The reported count is the number of loaded user models; the result code from
                // batPushProcess is ignored, so failed posts still count here.
                this.getView().showMessage(String.format("%1$s%2$s", ResManager.loadKDString("数据同步成功！！同步数量：", "TestCorpService_0", "fi-er-business", new Object[0]), userModelSet.size()));
                break;
            }
            case "ttripuserinvoketemp":{
                TTripUserSyncReimburseLevelInvoke tTripUserInvokeTemp = new TTripUserSyncReimburseLevelInvoke();
                tTripUserInvokeTemp.execute();
                this.getView().showMessage(ResManager.loadKDString("数据同步成功！！", "TestCorpService_15", "fi-er-business", new Object[0]));
                break;
            }
            // Runs the reimburse-setting upgrade in the calling thread with false as its argument,
            // unlike the "upgradereimburseset" case which passes true.
            case "upgradereimbursesetting":{
                UpgradeReimburseSetting upgradeReimburseSetting = new UpgradeReimburseSetting();
                upgradeReimburseSetting.executeSq(false);
                this.getView().showMessage(ResManager.loadKDString("数据同步成功！！", "TestCorpService_15", "fi-er-business", new Object[0]));
                break;
            }
            case "upgradereimburseset":
                // Hands the upgrade with true and then the reimburse-level user sync to a thread
                // pool under the name "upgradeReimburseSet", keeping the two steps in that order
                // on one thread; the message below is shown right after submission, not after the
                // work ends.
                ThreadPools.executeOnce("upgradeReimburseSet", new Runnable() {
                    @Override
                    public void run() {
                        new UpgradeReimburseSetting().executeSq(true);
                        new TTripUserSyncReimburseLevelInvoke().execute();
                    }
                });
                this.getView().showMessage(ResManager.loadKDString("数据同步成功！！", "TestCorpService_15", "fi-er-business", new Object[0]));
                break;
            // Same lookup-and-push flow as "zpushbill", but it reads the "billno" field and pushes
            // through the service registered as "DiDiTripService".
            case "pushbill":{
                String cbillno = (String) this.getModel().getValue("billno");
                DynamicObject cReqbill = BusinessDataServiceHelper.loadSingle("er_tripreqbill", "id", new QFilter[]{new QFilter("billno", "=", cbillno)});
                if (cReqbill == null) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("出差申请单不存在!", "TestCorpService_4", "fi-er-business", new Object[0]));
                    return;
                }

                ITripService cTripService = TripServiceFactory.getTripService("DiDiTripService");
                cTripService.synReqbillToTrip(cReqbill.getPkValue(), "1");
                this.getView().showSuccessNotification(ResManager.loadKDString("申请单推送完成", "TestCorpService_1", "fi-er-business", new Object[0]));
                break;
            }
            // Fetches a single order by the typed id; getOrder catches its own errors and shows
            // them, and this success message is still shown afterwards.
            case "getorder":
                String orderid = (String) this.getModel().getValue("orderid");
                this.getOrder(orderid);
                this.getView().showMessage(ResManager.loadKDString("数据保存成功！！", "TestCorpService_2", "fi-er-business", new Object[0]));
                break;
            case "getorderdata":
                String srartdate = simple.format((Date) this.getModel().getValue("startdate"));
                String enddate = simple.format((Date) this.getModel().getValue("enddate"));
                String operationtype = (String) this.getModel().getValue("operationtype");
                int[] pordertype;
                // Maps the chosen business type to a search-type code, PLANE to 1, HOTEL to 2 and
                // CAR to 5; for example HOTEL calls getOrderDataByTimeZone with an array holding
                // 2. Any other value matches none of the three checks, so nothing is fetched, yet
                // the success message below still appears.
                if ("PLANE".equals(operationtype)) {
                    pordertype = new int[]{1};
                    this.getOrderDataByTimeZone(srartdate, enddate, pordertype);
                }

                if ("HOTEL".equals(operationtype)) {
                    pordertype = new int[]{2};
                    this.getOrderDataByTimeZone(srartdate, enddate, pordertype);
                }

                if ("CAR".equals(operationtype)) {
                    pordertype = new int[]{5};
                    this.getOrderDataByTimeZone(srartdate, enddate, pordertype);
                }

                this.getView().showMessage(ResManager.loadKDString("数据保存成功！！", "TestCorpService_2", "fi-er-business", new Object[0]));
                break;
            case "getcheckingdata":
                String srartdate1 = simple.format((Date) this.getModel().getValue("startdate"));
                String enddate1 = simple.format((Date) this.getModel().getValue("enddate"));
                String operationtype1 = (String) this.getModel().getValue("operationtype");
                // Builds the DateFrom, DateTo and businessType parameters as day strings and the
                // raw type value, and passes them to the settlement sync of the "CTripService"
                // service; an exception is only logged, and the success message is shown either
                // way.
                Map<String, String> paramsChecking = new HashMap();
                paramsChecking.put("DateFrom", srartdate1);
                paramsChecking.put("DateTo", enddate1);
                paramsChecking.put("businessType", operationtype1);
                ITripService tripService = TripServiceFactory.getTripService("CTripService");

                try {
                    tripService.synSettlementsFromTrip(paramsChecking);
                } catch (Exception e) {
                    logger.error("商旅集成,携程结算单,获取对账单异常:" + e);
                }

                this.getView().showMessage(ResManager.loadKDString("数据保存成功！！", "TestCorpService_2", "fi-er-business", new Object[0]));
                break;
            // Uses the same three parameters as the settlement case but asks the same service for
            // order updates; the map is logged before the call, and exceptions are printed while
            // the success message still follows.
            case "getextorder":
                try {
                    ITripService cTripService = TripServiceFactory.getTripService("CTripService");
                    Map<String, String> paramsext = new HashMap();
                    String dateFrom = simple.format((Date) this.getModel().getValue("startdate"));
                    String dateTo = simple.format((Date) this.getModel().getValue("enddate"));
                    String operationtype2 = (String) this.getModel().getValue("operationtype");
                    paramsext.put("DateFrom", dateFrom);
                    paramsext.put("DateTo", dateTo);
                    paramsext.put("businessType", operationtype2);
                    logger.info("商旅集成,获取携程补充数据测试-" + JSONArray.toJSONString(paramsext));
                    cTripService.getOrderUpdateFromTripSettel(paramsext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.getView().showMessage(ResManager.loadKDString("数据保存成功！！", "TestCorpService_2", "fi-er-business", new Object[0]));
                break;
            // Unlike the "z" cases, the file text is not parsed here but passed as-is under
            // "jsondata", leaving parsing to the order invoke.
            case "saveorderjson":{
                String orderpath = (String) this.getModel().getValue("orderpath");
                this.getView().showMessage(String.format("%1$s%2$s", ResManager.loadKDString("文件路径为：", "TestCorpService_7", "fi-er-business", new Object[0]), orderpath));

                try {
                    String data = FileUtils.readFileToString(new File(orderpath));
                    Map<String, String> params = new HashMap();
                    params.put("jsondata", data);
                    AbstractOrderInvoke<?> orderinvoke = new CTripOrderInvoke();
                    orderinvoke.setParams(params);
                    orderinvoke.execute();
                    this.getView().showMessage(ResManager.loadKDString("携程订单数据保存成功！！", "TestCorpService_9", "fi-er-business", new Object[0]));
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (TripException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Same file-to-"jsondata" flow as saving orders, plus a "businessType" taken from the
            // separate "operationtype2" field, fed to the settlement invoke.
            case "savecheckingjson":{
                String orderpath1 = (String) this.getModel().getValue("orderpath");
                String operationtype2 = (String) this.getModel().getValue("operationtype2");
                this.getView().showMessage(String.format("%1$s%2$s", ResManager.loadKDString("文件路径为：", "TestCorpService_7", "fi-er-business", new Object[0]), orderpath1));

                try {
                    String data = FileUtils.readFileToString(new File(orderpath1));
                    Map<String, String> params = new HashMap();
                    params.put("jsondata", data);
                    params.put("businessType", operationtype2);
                    AbstractCheckingInvoke<?> chenkinginvoke = new CTripCheckingInvoke();
                    chenkinginvoke.setParams(params);
                    chenkinginvoke.execute();
                    this.getView().showMessage(ResManager.loadKDString("携程结算单数据保存成功！！", "TestCorpService_10", "fi-er-business", new Object[0]));
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (TripException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Takes the same inputs as the settlement save but feeds them to the order-update
            // invoke; it shows the same success text as the settlement save.
            case "saveorderupdatejson":{
                String orderpath1 = (String) this.getModel().getValue("orderpath");
                String operationtype2 = (String) this.getModel().getValue("operationtype2");
                this.getView().showMessage(String.format("%1$s%2$s", ResManager.loadKDString("文件路径为：", "TestCorpService_7", "fi-er-business", new Object[0]), orderpath1));

                try {
                    String data = FileUtils.readFileToString(new File(orderpath1));
                    Map<String, String> params = new HashMap();
                    params.put("jsondata", data);
                    params.put("businessType", operationtype2);
                    CTripOrderUpdateInvoke chenkinginvoke = new CTripOrderUpdateInvoke();
                    chenkinginvoke.setParams(params);
                    chenkinginvoke.execute();
                    this.getView().showMessage(ResManager.loadKDString("携程结算单数据保存成功！！", "TestCorpService_10", "fi-er-business", new Object[0]));
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (TripException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Starts the invoice-detail task through its static entry point and only reports that
            // it was triggered.
            case "getinvoicedetail":
                CTripGetInvoiceDetailTask.executeTask();
                this.getView().showMessage(ResManager.loadKDString("已触发获取发票详情task", "TestCorpService_3", "fi-er-business", new Object[0]));
                break;
            // Business type comes from the "operationtype1" field, which is a different field from
            // the "operationtype" read by the date-range cases.
            case "getcheckorderbybatch":
                String businessType = (String)this.getModel().getValue("operationtype1");
                CorpSync.getCheckingBillByBatchNo(businessType);
                this.getView().showSuccessNotification(ResManager.loadKDString("获取结算数据结束", "TestCorpService_11", "fi-er-business", new Object[0]));
                break;
            // Same lookup-and-push flow as the other push cases, reading "tbillno" and using the
            // service registered as "TTripService".
            case "tpushbill":
                String tbillno = (String) this.getModel().getValue("tbillno");
                DynamicObject tReqbill = BusinessDataServiceHelper.loadSingle("er_tripreqbill", "id", new QFilter[]{new QFilter("billno", "=", tbillno)});
                if (tReqbill == null) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("出差申请单不存在!", "TestCorpService_4", "fi-er-business", new Object[0]));
                    return;
                }

                ITripService tTripService = TripServiceFactory.getTripService("TTripService");
                tTripService.synReqbillToTrip(tReqbill.getPkValue(), "1");
                this.getView().showSuccessNotification(ResManager.loadKDString("申请单推送差旅壹号完成", "TestCorpService_12", "fi-er-business", new Object[0]));
                break;
            case "btnttriporder":
                ITripService tTripServiceOrder = TripServiceFactory.getTripService("TTripService");
                // Start and end values are read through the field keys of the date-range control,
                // not through fixed names; String.valueOf turns them into Date.toString text, not
                // the day pattern, and a missing date becomes the text "null".
                DateRangeEdit daterang = (DateRangeEdit)this.getControl("ttriporderdate");
                Date ttriporderbegindate = (Date)this.getModel().getValue(daterang.getStartDateFieldKey());
                Date ttriporderenddate = (Date)this.getModel().getValue(daterang.getEndDateFieldKey());
                Map<String, String> ttripdatemap = new HashMap();
                ttripdatemap.put("beginDate", String.valueOf(ttriporderbegindate));
                ttripdatemap.put("endDate", String.valueOf(ttriporderenddate));

                try {
                    // Order sync failures are only printed, and this case shows no message on
                    // either outcome.
                    tTripServiceOrder.synOrderFromTrip(ttripdatemap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "btnttripimage":
                ITripService tTripServiceImage = TripServiceFactory.getTripService("TTripService");
                DateRangeEdit dateimage = (DateRangeEdit)this.getControl("ttripimagedate");
                Date ttripimagebegindate = (Date)this.getModel().getValue(dateimage.getStartDateFieldKey());
                Date ttripimageenddate = (Date)this.getModel().getValue(dateimage.getEndDateFieldKey());
                Map<String, String> ttripimagemap = new HashMap();
                // Dates are added only when both ends are set; otherwise an empty map goes to the
                // image sync, and any exception it throws is discarded without output.
                if (null != ttripimagebegindate && null != ttripimageenddate) {
                    ttripimagemap.put("beginDate", String.valueOf(ttripimagebegindate));
                    ttripimagemap.put("endDate", String.valueOf(ttripimageenddate));
                }

                try {
                    tTripServiceImage.synImageFromTrip(ttripimagemap);
                } catch (Exception e) {

                }
                break;
            case "tsaveorderjson":
                try {
                    // Reads the file as GBK, unlike the other file cases, which use the default
                    // charset; String.valueOf turns an empty path field into the file name "null".
                    String data = FileUtils.readFileToString(new File(String.valueOf(this.getModel().getValue("torderpath"))), "GBK");
                    Map<String, String> torderparams = new HashMap();
                    torderparams.put("jsondata", data);
                    torderparams.put("businessType", String.valueOf(this.getModel().getValue("torderoperationtype")));
                    AbstractOrderInvoke<?> orderinvoke = new TTripOrderInvoke();
                    orderinvoke.setParams(torderparams);
                    orderinvoke.execute();
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存差旅壹号订单成功", "TestCorpService_13", "fi-er-business", new Object[0]));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TripException e) {
                    e.printStackTrace();
                }
                break;
            // Mirrors "tsaveorderjson", with the same path and type fields and GBK read, but sends
            // the data to the settlement invoke; being the last case, it needs no break.
            case "tsavecheckingjson":
                try {
                    String data = FileUtils.readFileToString(new File(String.valueOf(this.getModel().getValue("torderpath"))), "GBK");
                    Map<String, String> tcheckingparams = new HashMap();
                    tcheckingparams.put("jsondata", data);
                    tcheckingparams.put("businessType", String.valueOf(this.getModel().getValue("torderoperationtype")));
                    AbstractCheckingInvoke<?> chenkinginvoke = new TTripCheckingInvoke();
                    chenkinginvoke.setParams(tcheckingparams);
                    chenkinginvoke.execute();
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存差旅壹号结算单成功", "TestCorpService_14", "fi-er-business", new Object[0]));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TripException e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * Queries the order ids for the day range and types, then saves each order in list order
     * through getOrder; a null list, from a failed or unsuccessful query, skips the loop and its
     * final log line.
     */
    public void getOrderDataByTimeZone(String date1, String date2, int[] ordertype) {
        JSONArray planeorderJsonArray = queryOrderIdList(date1, date2, ordertype);
        logger.info("商旅集成,获取订单列表:" + JSONArray.toJSONString(planeorderJsonArray));
        if (planeorderJsonArray != null) {
            for(int i = 0; i < planeorderJsonArray.size(); ++i) {
                JSONObject object = planeorderJsonArray.getJSONObject(i);
                // Each element must carry a numeric OrderId, which is turned into its decimal
                // string for getOrder.
                String orderId = object.getLong("OrderId").toString();
                // getOrder handles its own exceptions, so one failing order does not stop the rest
                // of the list.
                this.getOrder(orderId);
            }

            logger.info("商旅集成,订单保存成功！！");
        }

    }

    /**
     * Only the order id varies between calls; the product type, corp id, status and sign are fixed
     * values, so every order is requested as the same product type.
     */
    private void getOrder(String ordernum) {
        Map<String, String> params = new HashMap();
        params.put("productType", "FlightInternational");
        params.put("orderId", ordernum);
        params.put("corpId", "examplecorp");
        params.put("orderStatus", "***");
        params.put("sign", "XXXXX");
        AbstractOrderInvoke<?> orderInvoke = new CTripOrderInvoke();
        orderInvoke.setParams(params);

        try {
            orderInvoke.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // fillInStackTrace returns the same exception, so the view shows its class name and
            // message.
            this.getView().showMessage(e.fillInStackTrace().toString());
        }

    }

    /**
     * Widens the two day strings to cover whole days, so a begin of D1 and an end of D2 become "D1
     * 00:00:00" and "D2 23:59:59", then posts them with the search-type codes and the
     * authentication object. It returns the Data array only when the response reports success, and
     * null otherwise.
     */
    public static JSONArray queryOrderIdList(String beginDate, String endDate, int[] SearchTypes) {
        JSONObject postJson = new JSONObject();
        postJson.put("BeginDate", beginDate + " 00:00:00");
        postJson.put("EndDate", endDate + " 23:59:59");
        postJson.put("SearchTypes", SearchTypes);
        // logged before the credentials are added
        logger.info("商旅集成,postJson:" + postJson);
        postJson.put("Auth", CorpSync.getAuthentification());
        String result = HttpServiceHelper.PostData("https://corpsz.ctrip.com/order/queryOrderIdList", postJson.toJSONString());
        JSONObject backJson = JSONObject.parseObject(result);
        logger.info("商旅集成,backJson:" + backJson);
        if (backJson != null) {
            JSONObject statusJson = backJson.getJSONObject("Status");
            // A response with Success set to false falls through to null, as does a body that
            // parses to null.
            Boolean sucess = (Boolean)statusJson.get("Success");
            if (sucess) {
                return backJson.getJSONArray("Data");
            }
        }

        return null;
    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; the month is shifted by one
     * because Calendar months start at 0, so passing 3 selects index 2. The day is set to the
     * highest value the calendar reports as valid for its current state, and the result is
     * formatted with a literal midnight suffix.
     */
    public static String getLastDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(1, year);
        cal.set(2, month - 1);
        cal.set(5, cal.getActualMaximum(5));
        return (new SimpleDateFormat("yyyy-MM-dd 00:00:00")).format(cal.getTime());
    }

    /**
     * Same year and month handling, with the day set to the calendar minimum, which is 1; for year
     * Y and month 3 the result is "Y-03-01 00:00:00".
     */
    public static String getFirstDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(1, year);
        cal.set(2, month - 1);
        cal.set(5, cal.getMinimum(5));
        return (new SimpleDateFormat("yyyy-MM-dd 00:00:00")).format(cal.getTime());
    }

    /**
     * Adds 15 to the minimum day of 1, so the result is always the 16th, for example "Y-03-16
     * 00:00:00" for month 3.
     */
    public static String getMidDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(1, year);
        cal.set(2, month - 1);
        cal.set(5, cal.getMinimum(5) + 15);
        return (new SimpleDateFormat("yyyy-MM-dd 00:00:00")).format(cal.getTime());
    }

    /**
     * Computes the same day as getLastDayOfMonth but formats it without the time suffix; despite
     * its name it uses the given month and does not step back to the previous one.
     */
    public static String getLastMonthLastDay(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(1, year);
        cal.set(2, month - 1);
        cal.set(5, cal.getActualMaximum(5));
        return (new SimpleDateFormat("yyyy-MM-dd")).format(cal.getTime());
    }

    /**
     * Posts each user payload separately and logs how long each call takes. It expects every
     * response to parse into an object with a "Result" string.
     */
    private String batPushProcess(Object set) {
        Set<JSONObject> userJSONObjectSet = (Set)set;
        // The result starts as "200" and becomes "" after any one successful post, so it stays
        // "200" only when every post fails: three failures give "200", while two failures and one
        // success give "". A null or empty set returns "" at once.
        String code = "200";
        JSONArray errorArray = new JSONArray();
        if (userJSONObjectSet != null && userJSONObjectSet.size() > 0) {
            Iterator<JSONObject> userIterator = userJSONObjectSet.iterator();

            while(userIterator.hasNext()) {
                JSONObject postJson = userIterator.next();
                long startTime = TimeServiceHelper.getTimeStamp();
                logger.info("商旅集成,携程人事同步信息: " + postJson.toJSONString());
                String result = HttpServiceHelper.PostData("https://ct.ctrip.com/corpservice/CorpCustService/SaveCorpCustInfoList", postJson.toJSONString());
                long endTime = TimeServiceHelper.getTimeStamp();
                logger.info("商旅集成,携程人事同步时长: " + (endTime - startTime));
                JSONObject backJson = JSONObject.parseObject(result);
                logger.info("商旅集成,携程人事同步返回: " + backJson.toJSONString());
                String backcode = (String)backJson.get("Result");
                if (!backcode.equals("Success")) {
                    // Each failure replaces the error list, so only the last failure's messages
                    // are kept; they are logged, not returned.
                    errorArray = (JSONArray)backJson.get("ErrorMessageList");
                    logger.info("商旅集成,携程人事同步返回失败:" + errorArray.toJSONString());
                } else {
                    code = "";
                }
            }

            return code;
        } else {
            return "";
        }
    }
}
