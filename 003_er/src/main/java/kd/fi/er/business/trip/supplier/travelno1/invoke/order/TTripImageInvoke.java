/*
 * Fetches itinerary image records from the travel supplier's HTTP API and turns them into plane
 * order models. process picks one of three paths: it returns supplied "jsondata" unchanged, looks
 * up details for given "orderIds", or runs a paged time-window query. That window comes from
 * explicit beginDate/endDate params, or, for scheduled runs, from the last-sync timestamp stored
 * on the er_biz_info record. Paging recurses until every page is read, and any failed response
 * empties the collected array and sets syncSuccessFlag to false. convert flattens each page's
 * travelInfo entries, and execute stores the window end as the new last-sync time only for
 * scheduled runs that succeeded.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.service.function.AbstractImageInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 商旅集成,差旅壹号行程单影像信息
 */
public class TTripImageInvoke extends AbstractImageInvoke<JSONObject> {
    private static Log logger = LogFactory.getLog(TTripImageInvoke.class);

    public TTripImageInvoke() {
    }

    public TTripImageInvoke(Map<String, ? extends Object> params) {
        super(params);
    }

    /**
     * Starts false and is reset to true only when a windowed query begins; any failed response
     * sets it back to false, and saveLastSyncOrderbilltTamp writes the timestamp only while it is
     * true.
     */
    public AtomicReference<Boolean> syncSuccessFlag = new AtomicReference<>(false);
    /**
     * Together with currSyncImageTamp, sets the beginTime/endTime window sent with every page
     * request.
     */
    private Date lastSyncImageTamp;
    private Date currSyncImageTamp = new Date();

    private static final String LASTSYNCIMAGETAMP_PROP = "lastsyncimagetamp";
    private static final String TTRIPSYNCIMAGESIGN = "TTripSyncImage";
    private static final String TTRIPSYNCIMAGEDETAILSIGN = "TTripSyncImageDetail";

    /**
     * Loaded only on scheduled runs, so it stays null for manual and detail runs, and
     * saveLastSyncOrderbilltTamp then skips the save.
     */
    private DynamicObject bizInfoObject = null;
    /**
     * Defaults to true; process sets it to false only when both beginDate and endDate are
     * supplied.
     */
    private Boolean isScheduledTask = true;

    @Override
    protected String supplier() {
        return Supplier.CHAILVYIHAO.name();
    }

    @Override
    protected Object process(Map params) throws TripException {

        // Supplied data bypasses all HTTP calls; convert casts its input to JSONArray, so this
        // value must be one.
        if (params != null && params.get("jsondata") != null) {
            return params.get("jsondata");
        }

        JSONArray dataArray = new JSONArray();
        if (null != params && null != params.get("orderIds")) {
            //单个影像信息
            queryImageDetailData(dataArray, params);
        } else {
            //影像信息更新的数据
            logger.info("商旅集成,差旅壹号行程单影像信息,query差旅壹号行程单影像信息数据开始-------------");

            if (params != null && params.size() > 0 && params.get("beginDate") != null && params.get("endDate") != null) {
                // The pattern matches Date.toString() output, which has English day and month
                // names, so Locale.US is required whatever the server locale is.
                Date beginNewDate = TripCommonUtil.strToDate(String.valueOf(params.get("beginDate")), "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                Date endNewDate = TripCommonUtil.strToDate(String.valueOf(params.get("endDate")), "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);

                // These explicit bounds replace the stored timestamp, and clearing isScheduledTask
                // stops buildPostParams from overwriting the end bound.
                lastSyncImageTamp = beginNewDate;
                currSyncImageTamp = endNewDate;
                isScheduledTask = false;
            } else {
                isScheduledTask = true;
            }

            queryImageData(dataArray);
            logger.info("商旅集成,差旅壹号行程单影像信息,query差旅壹号行程单影像信息数据结束-------------");
        }
        return dataArray;
    }

    /**
     * 单个单据影像信息
     */
    private void queryImageDetailData(JSONArray dataArray, Map params) {
        ErCommonUtils.removeKeyFromAppCache(TTRIPSYNCIMAGEDETAILSIGN);

        String url = TripCommonUtil.getTravelNoOneApiUrl("queryimagedetailurlkey");
        Map<String, Object> bodyObject = new JSONObject();
        bodyObject.put("type", 2);
        // Round-tripping through JSON turns whatever collection was passed into a list of strings
        // for the "values" field.
        bodyObject.put("values", JSON.parseArray(JSON.toJSONString(params.get("orderIds")), String.class));
        Map<String, String> headMap = new HashMap<>();
        headMap.put("tokenId", TravelNoOneSync.getCacheToken(TTRIPSYNCIMAGESIGN));
        // Each request gets its own clone of the shared log template, so request and response data
        // of separate calls do not overwrite each other.
        TripSyncLogParam currentLog = tripSyncLogParam.clone();
        currentLog.setRequesturl(url);
        currentLog.setRequestdata(bodyObject);
        String jsonStr = JSON.toJSONString(bodyObject, SerializerFeature.DisableCircularReferenceDetect);
        logger.info("商旅集成,差旅壹号行程单影像信息,获取差旅壹号行程单影像信息数据,请求url:{},请求参数：{}", url, jsonStr);
        String result = HttpServiceHelper.doPost(url, headMap, jsonStr);
        logger.info("商旅集成,差旅壹号行程单影像信息,获取差旅壹号行程单影像信息数据,返回数据：{}", result);
        currentLog.setResponsedata(result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        // Success requires errcode to be the string "0"; a null body or any other code goes to the
        // failure branch.
        if (jsonObject != null && null != jsonObject.getString("errcode") && jsonObject.getString("errcode").equals("0")) {
            tripSyncLogParamList.add(currentLog);
            JSONObject currData = jsonObject.getJSONObject("data");
            // A success response without "data" adds nothing but is still logged as a success.
            if (currData == null) {
                return;
            }
            dataArray.add(currData);
        } else {
            currentLog.setStatus("B");
            syncSuccessFlag.set(false);
            dataArray.clear();
            logger.info("商旅集成,差旅壹号行程单影像信息,获取差旅壹号行程单影像信息数据失败, 报错信息errmsg: %s" + result);
        }
    }

    private void queryImageData(JSONArray dataArray) {
        if (isScheduledTask) {
            // Manual runs already set both bounds in process, so only scheduled runs read the
            // stored start time.
            getTTripLastSyncImageTamp();
        }
        syncSuccessFlag = new AtomicReference<>(true);
        int index = 1;
        // Falls back to 500 records per page when the setting is absent.
        int pageSize = TripSyncConfigUtil.getIntValue("ttrip_sync_orderbill_size", 500);
        ErCommonUtils.removeKeyFromAppCache(TTRIPSYNCIMAGESIGN);
        startQueryImageData(index, pageSize, dataArray);
    }


    private void getTTripLastSyncImageTamp() {
        bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info", LASTSYNCIMAGETAMP_PROP, new QFilter[]{
                new QFilter("number", "=", supplier())
        });
        lastSyncImageTamp = bizInfoObject.getDate(LASTSYNCIMAGETAMP_PROP);

        // A missing or implausibly old stored time, before the year 2000, is replaced by a window
        // that starts one month before now.
        if (lastSyncImageTamp == null
                || lastSyncImageTamp.before(ErCommonUtils.getDateFromLocalDate(LocalDate.of(2000, 1, 1)))) {
            lastSyncImageTamp = TripCommonUtil.delayByMonth(new Date(), -1);
        }

    }

    private void startQueryImageData(int index, int pageSize, JSONArray dataArray) {
        String url = TripCommonUtil.getTravelNoOneApiUrl("queryimageurlkey");

        Map<String, Object> reqData = buildPostParams(index, pageSize);
        Map<String, String> headMap = new HashMap<>();
        headMap.put("tokenId", TravelNoOneSync.getCacheToken(TTRIPSYNCIMAGESIGN));
        TripSyncLogParam currentLog = tripSyncLogParam.clone();
        currentLog.setRequesturl(url);
        currentLog.setRequestdata(reqData);
        String jsonStr = JSON.toJSONString(reqData, SerializerFeature.DisableCircularReferenceDetect);
        logger.info("商旅集成,差旅壹号行程单影像信息,获取差旅壹号行程单影像信息数据,请求url:{},请求参数：{}", url, jsonStr);
        String result = HttpServiceHelper.doPost(url, headMap, jsonStr);
        logger.info("商旅集成,差旅壹号行程单影像信息,获取差旅壹号行程单影像信息数据,返回数据：{}", result);
        currentLog.setResponsedata(result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        if (jsonObject != null && null != jsonObject.getString("errcode") && jsonObject.getString("errcode").equals("0")) {
            tripSyncLogParamList.add(currentLog);
            JSONObject currData = jsonObject.getJSONObject("data");
            if (currData == null) {
                return;
            }
            dataArray.add(currData);
            // Example: with pageSize 500 and totalCount 1200, page 1 checks 500 < 1200 and page 2
            // checks 1000 < 1200. Page 3 checks 1500, which is not below 1200, so three requests
            // are made. Recursion depth equals the page count.
            if (index * pageSize < currData.getInteger("totalCount")) {
                index++;
                startQueryImageData(index, pageSize, dataArray);
            }

        } else {
            currentLog.setStatus("B");
            syncSuccessFlag.set(false);
            // A failure on any page also discards pages already collected, so convert receives an
            // empty array and nothing from this run is saved.
            dataArray.clear();
            logger.info("商旅集成,差旅壹号行程单影像信息,获取差旅壹号行程单影像信息数据失败, 报错信息errmsg: %s" + result);
        }

    }


    protected Map<String, Object> buildPostParams(int index, int pageSize) {

        // 定时任务时，同步结束时间取配置项，未配置则取当前时间
        if (isScheduledTask) {
            String imagetime = TripSyncConfigUtil.getTripsyncSettingByKey("ctrip_image_info_time");
            if (null == imagetime || imagetime.trim().length() == 0) {
                currSyncImageTamp = new Date();
            } else {
                // The configured end time must use the yyyy-MM-dd HH:mm:ss pattern.
                currSyncImageTamp = TripCommonUtil.strToDate(imagetime, "yyyy-MM-dd HH:mm:ss");
            }
        }

        Map<String, Object> bodyObject = new JSONObject();
        bodyObject.put("pageIndex", index);
        bodyObject.put("pageSize", pageSize);
        bodyObject.put("beginTime", TripCommonUtil.date2TimeStamp(lastSyncImageTamp, "yyyy-MM-dd HH:mm:ss"));
        bodyObject.put("endTime", TripCommonUtil.date2TimeStamp(currSyncImageTamp, "yyyy-MM-dd HH:mm:ss"));

        logger.info("商旅集成,差旅壹号行程单影像信息,获取差旅壹号行程单影像信息数据，上送数据postdata: " + JSON.toJSONString(bodyObject));
        return bodyObject;
    }


    @Override
    protected Object convert(Object object) {
        JSONArray billArray = (JSONArray) object;
        // An empty result yields an empty model list rather than null.
        if (billArray == null || billArray.size() < 1) {
            return new ArrayList<AbstractOrderModel>();
        }

        logger.info("商旅集成,差旅壹号行程单影像信息,convert差旅壹号行程单影像信息数据开始-------------，行程单影像信息数据：" + billArray.toJSONString());

        List<AbstractOrderModel> orderModels = new ArrayList<>();

        for (int i = 0; i < billArray.size(); i++) {
            // Each element is one page's "data" object, and reparsing it from its string form
            // gives a JSONObject whatever the element's stored type is.
            JSONObject orderJson = JSON.parseObject(billArray.getString(i));
            JSONArray travelInfo = orderJson.getJSONArray("travelInfo");
            if (null == travelInfo || travelInfo.isEmpty()) {
                continue;
            }
            // Every travelInfo entry becomes its own PlaneOrderModel, so one page can yield many
            // models.
            for (Object travel : travelInfo) {
                JSONObject image = JSON.parseObject(JSON.toJSONString(travel));
                PlaneOrderModel planeOrderModel = TTripImagePlaneConvert.convert(image);
                handlePlaneImageExtCovert(planeOrderModel, image);
                orderModels.add(planeOrderModel);
            }
        }
        logger.info("商旅集成,差旅壹号行程单影像信息,convert差旅壹号行程单影像信息数据结束-------------");
        return orderModels;
    }


    @Override
    public void execute() throws TripException {
        logger.info("商旅集成,差旅壹号行程单影像信息,save差旅壹号行程单影像信息数据开始-------------");
        super.execute();
        // The timestamp is written only after the base execution returns; an exception from it
        // propagates and leaves the stored start time unchanged, so the next scheduled run repeats
        // the window.
        if (isScheduledTask) {
            saveLastSyncOrderbilltTamp();
        }
        logger.info("商旅集成,差旅壹号行程单影像信息,save差旅壹号行程单影像信息数据结束-------------");
    }

    private void saveLastSyncOrderbilltTamp() {

        // Both conditions are needed: the flag rules out failed pages, and the null check excludes
        // manual runs, which never load the record.
        if (syncSuccessFlag.get() && null != bizInfoObject) {
            logger.info("商旅集成,差旅壹号行程单影像信息,更新同步行程单影像信息时间戳为：" + currSyncImageTamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = sdf.format(currSyncImageTamp);
            // The property is set from a formatted yyyy-MM-dd HH:mm:ss string, not from the Date
            // itself.
            bizInfoObject.set(LASTSYNCIMAGETAMP_PROP, currentTime);
            SaveServiceHelper.save(new DynamicObject[]{bizInfoObject});
        }
    }
}
