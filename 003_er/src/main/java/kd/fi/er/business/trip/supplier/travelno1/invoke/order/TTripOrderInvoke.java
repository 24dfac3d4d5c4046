/*
 * Pulls the supplier's travel orders over HTTP, page by page, for one modification-time window,
 * then turns each JSON record into a plane, hotel, vehicle or train order model. process picks the
 * window. With "jsondata" it uses the supplied records and makes no request. With beginDate and
 * endDate it uses a manual window. Otherwise it runs in scheduled mode and reads the start time
 * stored in er_biz_info. The window bounds, isScheduledTask, syncSuccessFlag and bizInfoObject are
 * instance state shared by process, the paging code and execute. After the base save, execute
 * writes the window end back as the next start, but only in scheduled mode and only when every
 * page succeeded.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.model.TrainOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.service.function.AbstractOrderInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询订单信息
 */
public class TTripOrderInvoke extends AbstractOrderInvoke<JSONObject> {
    private static Log logger = LogFactory.getLog(TTripOrderInvoke.class);

    /**
     * Lower bound of the modification window sent as modifyStartingTime. It comes from beginDate,
     * from the stored er_biz_info value, or from one month before now.
     */
    private Date lastSyncOrderBillTamp;

    /**
     * Upper bound sent as modifyEndTime. In scheduled mode it is reset to now each time a page
     * request is built, and the value from the last page is what gets saved as the next start.
     */
    private Date currSyncOrderBillTamp;

    /**
     * Set to true when paging starts and to false on any failed page. The "jsondata" path also
     * sets it to false, so that run never advances the stored timestamp.
     */
    private AtomicReference<Boolean> syncSuccessFlag;

    private static final String LASTSYNCORDERBILLTAMP_PROP="lastsyncorderbilltamp";

    /**
     * The same key is removed from the app cache before the first page and is then passed to the
     * token lookup for every page request.
     */
    private static final String TTRIPSYNCORDERBILLSIGN = "TTripSyncOrder";

    public TTripOrderInvoke() {
    }

    public TTripOrderInvoke(Map<String, ? extends Object> params) {
        super(params);
    }

    /**
     * The er_biz_info row loaded in scheduled mode. It is kept so execute can write the new
     * timestamp into the same row.
     */
    private DynamicObject bizInfoObject = null;

    /**
     * 是否定时执行
     */
    private Boolean isScheduledTask = true;

    @Override
    protected String supplier() {
        // Also used as the number filter when loading the er_biz_info row that holds the
        // timestamp.
        return Supplier.CHAILVYIHAO.name();
    }

    @Override
    protected Object process(Map params) throws TripException {
        // Supplied JSON skips the HTTP query entirely. Its "data" array goes straight to convert.
        if (params != null && params.get("jsondata") != null) {
            syncSuccessFlag = new AtomicReference<>(false);
            return JSONObject.parseObject((String) params.get("jsondata")).getJSONArray("data");
        }

        logger.info("商旅集成,差旅壹号订单,query差旅壹号订单数据开始-------------");
        // Both dates must be in the Date.toString() pattern with US locale. A manual window sets
        // isScheduledTask to false, so the stored timestamp is neither read nor written back.
        if (params != null && params.size() >0 && params.get("beginDate") != null && params.get("endDate") != null) {
            Date beginNewDate = TripCommonUtil.strToDate(String.valueOf(params.get("beginDate")),"EEE MMM dd HH:mm:ss zzz yyyy",Locale.US);
            Date endNewDate = TripCommonUtil.strToDate(String.valueOf(params.get("endDate")),"EEE MMM dd HH:mm:ss zzz yyyy",Locale.US);
            lastSyncOrderBillTamp = beginNewDate;
            currSyncOrderBillTamp = endNewDate;
            isScheduledTask = false;
        } else {
            isScheduledTask = true;
        }

        JSONArray dataArray = new JSONArray();
        queryOrderData(dataArray);
        logger.info("商旅集成,差旅壹号订单,query差旅壹号订单数据结束-------------");
        return dataArray;
    }

    private void queryOrderData(JSONArray dataArray) {
        // Only scheduled runs read the stored start time. Manual runs keep the window that process
        // set.
        if (isScheduledTask) {
            getTTripLastSyncOrderBillTamp();
        }
        syncSuccessFlag =  new AtomicReference<>(true);
        int index = 1;
        // Page size comes from sync configuration and defaults to 500 records.
        int pageSize = TripSyncConfigUtil.getIntValue("ttrip_sync_orderbill_size",500);
        ErCommonUtils.removeKeyFromAppCache(TTRIPSYNCORDERBILLSIGN);
        startQueryOrderData(index,pageSize,dataArray);
    }

    private void getTTripLastSyncOrderBillTamp() {
        bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info", LASTSYNCORDERBILLTAMP_PROP,
                new QFilter[]{new QFilter("number", "=", supplier())});
        // Throws if no er_biz_info row matches the supplier number.
        lastSyncOrderBillTamp = bizInfoObject.getDate(LASTSYNCORDERBILLTAMP_PROP);
        // Empty stored dates and those before 2000-01-01 count as never synced, and the window
        // starts one month back instead.
        if (lastSyncOrderBillTamp == null
                || lastSyncOrderBillTamp.before(ErCommonUtils.getDateFromLocalDate(LocalDate.of(2000, 1, 1)))) {
            // Falls back to one month before the current time.
            lastSyncOrderBillTamp = TripCommonUtil.delayByMonth(new Date(), -1);
        }
    }

    /**
     * Recursive paging: each full page triggers a request for the next index. For example, with
     * pageSize 500, pages of 500, 500 and 120 records make three requests and collect 1120
     * records. A missing "data" array, or a shorter page, ends the recursion.
     */
    private void startQueryOrderData(int index,int pageSize,JSONArray dataArray) {
        String url = TripCommonUtil.getTravelNoOneApiUrl("queryorderbillurlkey");
        String reqData = buildPostParams(index,pageSize);
        // Cloned per request so each page's URL, request body and response are logged as separate
        // entries.
        TripSyncLogParam currentLog = tripSyncLogParam.clone();
        currentLog.setRequesturl(url);
        currentLog.setRequestdata(reqData);
        String result = HttpServiceHelper.PostData(url,reqData);
        currentLog.setResponsedata(result);
        JSONObject jsonObject = JSONObject.parseObject(result);

        if (jsonObject != null && jsonObject.getString("errcode").equals("0")) {
            tripSyncLogParamList.add(currentLog);
            JSONArray currDataArray = jsonObject.getJSONArray("data");
            if (currDataArray == null) {
                return;
            }
            dataArray.addAll(currDataArray);
            // A page of exactly pageSize may have more behind it. When the total is an exact
            // multiple, one extra request returns a short or empty page and ends the loop.
            if (pageSize == currDataArray.size()) {
                index ++;
                startQueryOrderData(index,pageSize,dataArray);
            }
        } else {
            // On failure, records from earlier pages are dropped and the log entry is marked "B".
            // The cleared flag keeps execute from advancing the timestamp, and recursion stops.
            currentLog.setStatus("B");
            syncSuccessFlag.set(false);
            dataArray.clear();
            logger.info("商旅集成,差旅壹号订单,获取差旅壹号订单数据失败, 报错信息errmsg: %s"+result);
            tripSyncLogParamList.add(currentLog);
        }
    }

    protected String buildPostParams(int index,int pageSize) {
        if (isScheduledTask) {
            // Only scheduled runs move the window end to now. A manual run keeps the endDate it
            // was given.
            currSyncOrderBillTamp = new Date();
        }

        JSONObject dataObject = new JSONObject();
        dataObject.put("pageIndex",index);
        dataObject.put("pageSize",pageSize);
        dataObject.put("modifyStartingTime",TripCommonUtil.DateToStr(lastSyncOrderBillTamp));
        dataObject.put("modifyEndTime",TripCommonUtil.DateToStr(currSyncOrderBillTamp));

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token",TravelNoOneSync.getCacheToken(TTRIPSYNCORDERBILLSIGN));
        jsonObject.put("data",dataObject);

        logger.info("商旅集成,差旅壹号订单,获取差旅壹号订单数据，上送数据postdata: "+jsonObject.toJSONString());
        return jsonObject.toJSONString();
    }

    @Override
    protected Object convert(Object object) {
        // Dispatches on productType: "1" and "2" are planes, "3" and "4" hotels, "5" trains and
        // "6" vehicles. Any other code adds no model. Each record goes through the shared
        // converter and then the matching ext-convert hook. Null or empty input gives an empty
        // list.
        JSONArray billArray = (JSONArray) object;
        if (billArray == null || billArray.size() < 1) {
            return new ArrayList<AbstractOrderModel>();
        }
        logger.info("商旅集成,差旅壹号订单,convert差旅壹号订单数据开始-------------，订单数据："+billArray.toJSONString());
        List<AbstractOrderModel> orderModels = new ArrayList<>();
        for (int i = 0; i < billArray.size(); i++) {
            JSONObject orderJson = billArray.getJSONObject(i);
            String productType = orderJson.getString("productType");
            switch (productType) {
                case "1" :
                case "2"://国际国内机票
                    PlaneOrderModel planeOrderModel = TTripOrderPlaneConvert.convert(orderJson);
                    handlePlaneOrderExtCovert(planeOrderModel,orderJson);
                    orderModels.add(planeOrderModel);
                    break;
                case "3" :
                case "4"://国际国内酒店
                    HotelOrderModel hotelOrderModel = TTripOrderHotelConvert.convert(orderJson);
                    handleHotelOrderExtCovert(hotelOrderModel,orderJson);
                    orderModels.add(hotelOrderModel);
                    break;
                case "6"://用车
                    VehicleOrderModel vehicleOrderModel = TTripOrderCarConvert.convert(orderJson);
                    handleCarOrderExtCovert(vehicleOrderModel,orderJson);
                    orderModels.add(vehicleOrderModel);
                    break;
                case "5"://火车
                    TrainOrderModel trainOrderModel = TTripOrderTrainConvert.convert(orderJson);
                    handleTrainOrderExtCovert(trainOrderModel,orderJson);
                    orderModels.add(trainOrderModel);
                    break;
            }
        }
        logger.info("商旅集成,差旅壹号订单,convert差旅壹号订单数据结束-------------");
        return orderModels;
    }

    @Override
    public void execute() throws TripException {
        logger.info("商旅集成,差旅壹号订单,save差旅壹号订单数据开始-------------");
        // Base processing runs first. The stored timestamp is updated afterwards, and only for
        // scheduled runs.
        super.execute();
        if (isScheduledTask) {
            saveLastSyncOrderbilltTamp();
        }
        logger.info("商旅集成,差旅壹号订单,save差旅壹号订单数据结束-------------");
    }

    /**
     * 查询数据同步成功后，更新同步订单时间戳
     */
    private void saveLastSyncOrderbilltTamp() {
        // Saves only when every page succeeded, so a failed run repeats the same window next time.
        // The end time is stored as text in "yyyy-MM-dd HH:mm:ss" form on the er_biz_info row
        // loaded earlier.
        if (syncSuccessFlag.get()) {
            logger.info("商旅集成,差旅壹号订单,更新同步订单时间戳为："+currSyncOrderBillTamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = sdf.format(currSyncOrderBillTamp);
            bizInfoObject.set(LASTSYNCORDERBILLTAMP_PROP,currentTime);
            SaveServiceHelper.save(new DynamicObject[]{bizInfoObject});
        }
    }

    /**
     * 保存后处理：机票退票订单把原订单的票状态置为退票
     * @param orderMapping  数据库订单对应关系
     */
    @Override
    protected void handleAfterSave(Map<String, Map<String, DynamicObject>> orderMapping) {
        // For each saved plane bill with orderstatus "50302", ticketstatus "REFOUND" and a
        // parentordernum, this loads the bill whose ordernum matches the parent and sets its
        // ticketstatus to "REFOUND". Bills failing any check are skipped.
        if (!Supplier.CHAILVYIHAO.name().equals(supplier())) {
            return;
        }
        Map<String, DynamicObject> planeBillMap = orderMapping.get("er_planebill");
        if (planeBillMap == null || planeBillMap.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, DynamicObject>> entries = planeBillMap.entrySet();
        for (Map.Entry<String, DynamicObject> entry : entries) {
            DynamicObject dynamicObject = entry.getValue();
            if (dynamicObject == null) {
                continue;
            }
            String orderStatus = dynamicObject.getString("orderstatus");
            if (StringUtils.isEmpty(orderStatus) || !"50302".equals(orderStatus)) {
                continue;
            }
            String ticketStatus = dynamicObject.getString("ticketstatus");
            if (StringUtils.isEmpty(ticketStatus) || !"REFOUND".equals(ticketStatus)) {
                continue;
            }
            String parentOrderNum = dynamicObject.getString("parentordernum");
            if (StringUtils.isEmpty(parentOrderNum)) {
                continue;
            }

            // If no bill has that ordernum, the refund order is left alone. Each matching parent
            // is saved on its own.
            DynamicObject planeBillData = BusinessDataServiceHelper.loadSingle("er_planebill",
                    "orderstatus,id,orderstatusname,ticketstatus",
                    new QFilter[]{new QFilter("ordernum", "=", parentOrderNum)});
            if (planeBillData == null) {
                continue;
            }
            planeBillData.set("ticketstatus","REFOUND");
            SaveServiceHelper.save(new DynamicObject[]{ planeBillData});
        }
        return;
    }
}
