/*
 * Turns the travel supplier's invoice and itinerary data into InvoiceModel lists for the receive
 * flow inherited from AbstractInvoiceReceiveInvoke. process picks the raw payload in one of three
 * ways: the first element of a "jsondata" array, a pushed "data" list, or a Map fetched over HTTP
 * by getData. convert then sends a List to receiveInvoice and a Map to getInvoice, which fills its
 * list through getTravelInfo and getInvoiceInfo. Each model carries the supplier name and a key
 * built from a business code, a projectType suffix, "&" and a service item. The inherited
 * tripSyncLogParam is filled along the way with request, response, URL and failure status "B".
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.InvoiceModel;
import kd.fi.er.business.trip.service.function.AbstractInvoiceReceiveInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;

public class TTripInvoiceReceiveInvoke extends AbstractInvoiceReceiveInvoke<JSONObject>  {

    private static final Log logger = LogFactory.getLog(TTripInvoiceReceiveInvoke.class);
    // 行程单
    private static final String TRAVEL_ITINERARY = "TRAVEL_ITINERARY";
    // 发票
    private static final String INVOICE = "INVOICE";

    /**
     * The enum name returned here is set as the server on every InvoiceModel this class builds.
     */
    @Override
    protected String supplier() {
        return Supplier.CHAILVYIHAO.name();
    }

    @Override
    protected Object process(Map params) throws TripException {
        if (null != params.get("jsondata")){
            // The value is round-tripped through a JSON string so that any collection form becomes
            // a JSONArray; only the first element is used, and an empty array makes get(0) throw.
            Object res = JSON.parseArray(JSON.toJSONString(params.get("jsondata"))).get(0);
            // A missing data member returns null, which convert logs and answers with an empty
            // list.
            return (Map)JSON.parseObject(JSON.toJSONString(res)).get("data");
        } else {
            if (null != params.get("data")) {
                logger.info("商旅集成,差旅壹号发票接收,入参:" + params.get("data").toString());
                // The pushed payload is recorded as the response in the sync log, because no
                // outbound request is made on this path.
                tripSyncLogParam.setResponsedata(params);
                // The cast throws ClassCastException here if data is not a List.
                return (List<Object>) (params.get("data"));
            } else {
                return this.getData(params);
            }
        }
    }

    /**
     * Requests image data for the batch numbers in batchnos and returns the response's data member
     * as a Map. A login token is fetched on every call. The request body, URL and raw response are
     * stored in tripSyncLogParam before the response is parsed, so a failed fetch still leaves
     * them recorded.
     */
    private Map<String, Object> getData(Map params) {
        JSONObject bodyDataJson = new JSONObject();
        bodyDataJson.put("data", params.get("batchnos"));
        // The formatter is created per call; requestid is the current time as seventeen digits,
        // from year down to milliseconds.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String datestr = dataFormat.format(new Date());
        bodyDataJson.put("requestid", datestr);
        bodyDataJson.put("version", "0.0.1");
        bodyDataJson.put("dataType", "1");
        bodyDataJson.put("mark", "0");
        bodyDataJson.put("withDetail", true);
        String token;
        try {
            token = TravelNoOneSync.getLoginToken();
            bodyDataJson.put("access_token", token);
        } catch (KDBizException e) {
            tripSyncLogParam.setRequesturl(TripCommonUtil.getTravelNoOneApiUrl("tokenurlkey"));
            tripSyncLogParam.setStatus("B");
            throw new KDBizException(new ErrorCode("doPost", String.format("%1$s%2$s", ResManager.loadKDString("执行请求过程中出现异常。", "TTripInvoiceReceiveInvoke_2", "fi-er-business", new Object[0]), e)), new Object[0]);
        }
        // With circular reference detection off, repeated objects are written in full instead of
        // as fastjson reference paths.
        String jsonStr = JSON.toJSONString(bodyDataJson, SerializerFeature.DisableCircularReferenceDetect);
        String url = TripCommonUtil.getTravelNoOneApiUrl("fetchImageInfo");
        tripSyncLogParam.setRequestdata(bodyDataJson);
        tripSyncLogParam.setRequesturl(url);
        String result = HttpServiceHelper.PostData(url, jsonStr);
        tripSyncLogParam.setResponsedata(result);
        logger.info("商旅集成,差旅壹号获取发票,requestJson:" + jsonStr + ",responseJson:" + result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        // A body that parses to null, or one without data, counts as failure: the fetch URL and
        // status B are recorded and a KDBizException is thrown.
        if (jsonObject != null && null != jsonObject.getString("data")) {
            return JSON.parseObject(jsonObject.getString("data"), Map.class);
        } else {
            tripSyncLogParam.setRequesturl(url);
            tripSyncLogParam.setStatus("B");
            throw new KDBizException(new ErrorCode("500", ResManager.loadKDString("差旅壹号获取发票失败。", "TTripInvoiceReceiveInvoke_3", "fi-er-business", new Object[0])), new Object[0]);
        }
    }

    @Override
    protected Object convert(Object value) throws TripException {
        if (value instanceof List) {
            return this.receiveInvoice(value);
        } else if (value instanceof Map) {
            return this.getInvoice(value);
        } else {
            logger.info("发票数据异常：{}", JSON.toJSONString(value));
            return new ArrayList<>();
        }
    }

    /**
     * Models are added in a fixed order: travel itineraries first, then invoiceInfo entries. The
     * summed counts only size the list's initial capacity; the real count can differ, since one
     * entry can yield several models or none.
     */
    private Object getInvoice(Object value) {
        Map<String, Object> objectmap = (Map)value;
        int size = 0;
        if (null != objectmap.get("travelInfo")) {
            List<Object> travelInfos = JSON.parseObject(JSON.toJSONString(objectmap.get("travelInfo")), List.class);
            size += travelInfos.size();
        }

        if (null != objectmap.get("trainInfo")) {
            List<Object> trainInfos = JSON.parseObject(JSON.toJSONString(objectmap.get("trainInfo")), List.class);
            size += trainInfos.size();
        }

        if (null != objectmap.get("invoiceInfo")) {
            List<Object> invoiceInfos = JSON.parseObject(JSON.toJSONString(objectmap.get("invoiceInfo")), List.class);
            size += invoiceInfos.size();
        }

        List<InvoiceModel> invoiceDataList = Lists.newArrayListWithExpectedSize(size);
        if (null != objectmap.get("travelInfo")) {
            this.getTravelInfo(objectmap, invoiceDataList);
        }

        List trainInfo;
        if (null != objectmap.get("trainInfo")) {
            trainInfo = JSON.parseObject(JSON.toJSONString(objectmap.get("trainInfo")), List.class);
        }

        if (null != objectmap.get("invoiceInfo")) {
            this.getInvoiceInfo(objectmap, invoiceDataList);
        }

        // The hook runs once, after all models are in the list, with a JSONObject built from the
        // whole source map.
        this.handleInvoiceGetExtConvert(invoiceDataList, JSON.parseObject(JSON.toJSONString(value)));
        return invoiceDataList;
    }

    /**
     * Each bill must have billNo and infoList; otherwise a KDBizException with the bill's JSON
     * aborts the whole conversion, so models added for earlier bills are never returned. Every
     * info entry becomes one itinerary model keyed by billNo plus "-1" and the localized flight
     * itinerary label, so all entries of one bill share the same key.
     */
    private void getTravelInfo(Map<String, Object> objectmap, List<InvoiceModel> invoiceDataList) {
        List<Object> travelInfos = JSON.parseObject(JSON.toJSONString(objectmap.get("travelInfo")), List.class);
        for (Object bill : travelInfos) {
            Map<String, Object> billMap = JSON.parseObject(JSON.toJSONString(bill), Map.class);
            if (null == billMap.get("billNo")) {
                logger.info("商旅集成，获取发票，发票数据缺失 billNo：{}", JSON.toJSONString(bill));
                throw new KDBizException(new ErrorCode("500", String.format("%1$s%2$s", ResManager.loadKDString("差旅壹号获取发票数据缺失 billNo", "TTripInvoiceReceiveInvoke_4", "fi-er-business", new Object[0]), JSON.toJSONString(bill))), new Object[0]);
            }
            if (null == billMap.get("infoList")) {
                logger.info("商旅集成，获取发票，发票数据缺失 infoList：{}", JSON.toJSONString(bill));
                throw new KDBizException(new ErrorCode("500", String.format("%1$s%2$s", ResManager.loadKDString("差旅壹号获取发票数据缺失 infoList", "TTripInvoiceReceiveInvoke_5", "fi-er-business", new Object[0]), JSON.toJSONString(bill))), new Object[0]);
            }
            String billNo = billMap.get("billNo").toString();
            // The total starts at zero for each bill and keeps growing across its info entries, so
            // each model gets the running sum: ticketTotalMoney values 100 and 50 give models with
            // 100 and then 150.
            BigDecimal invoiceamount = BigDecimal.ZERO;
            List<Object> infoList = JSON.parseObject(JSON.toJSONString(billMap.get("infoList")), List.class);
            for (Object info : infoList) {
                Map<String, Object> infoMap = JSON.parseObject(JSON.toJSONString(info), Map.class);
                String businessCode = billNo + "-1";
                // The cast requires ticketTotalMoney to be a BigDecimal; a missing value makes add
                // throw.
                invoiceamount = invoiceamount.add((BigDecimal)infoMap.get("ticketTotalMoney"));
                String invoicenum = ResManager.loadKDString("行程单", "TTripInvoiceReceiveInvoke_0", "fi-er-business", new Object[0]);
                String serviceitem = ResManager.loadKDString("机票行程单", "TTripInvoiceReceiveInvoke_1", "fi-er-business", new Object[0]);
                InvoiceModel model = new InvoiceModel();
                model.setServer(this.supplier());
                model.setInvoiceamount(invoiceamount);
                model.setCustInvSequence(businessCode + "&" + serviceitem);
                model.setTrdInvoiceId(businessCode + "&" + serviceitem);
                model.setInvoicenum(invoicenum);
                invoiceDataList.add(model);
            }
        }
    }

    /**
     * Walks bill, then invoice, then invoice project, and builds one model per project with its
     * pre-tax amount, tax amount and rate; the invoice's number and code are copied to every
     * project model. A missing billNo, infoList, invoiceCode, invoiceNum, invoiceProjects or
     * projectType throws a KDBizException carrying the whole bill's JSON, not just the failing
     * item.
     */
    private void getInvoiceInfo(Map<String, Object> objectmap, List<InvoiceModel> invoiceDataList) {
        List<Object> invoiceInfos = JSON.parseObject(JSON.toJSONString(objectmap.get("invoiceInfo")), List.class);
        for (Object bill : invoiceInfos) {
            Map<String, Object> billMap = JSON.parseObject(JSON.toJSONString(bill), Map.class);
            if (null == billMap.get("billNo")) {
                logger.info("商旅集成，获取发票，发票数据缺失 billNo：{}", JSON.toJSONString(bill));
                throw new KDBizException(new ErrorCode("500", String.format("%1$s%2$s", ResManager.loadKDString("差旅壹号获取发票数据缺失 billNo", "TTripInvoiceReceiveInvoke_4", "fi-er-business", new Object[0]), JSON.toJSONString(bill))), new Object[0]);
            }
            if (null == billMap.get("infoList")) {
                logger.info("商旅集成，获取发票，发票数据缺失 infoList：{}", JSON.toJSONString(bill));
                throw new KDBizException(new ErrorCode("500", String.format("%1$s%2$s", ResManager.loadKDString("差旅壹号获取发票数据缺失 infoList", "TTripInvoiceReceiveInvoke_5", "fi-er-business", new Object[0]), JSON.toJSONString(bill))), new Object[0]);
            }
            String billNo = billMap.get("billNo").toString();
            List<Object> infoList = JSON.parseObject(JSON.toJSONString(billMap.get("infoList")), List.class);
            for (Object info : infoList) {
                Map<String, Object> infoMap = JSON.parseObject(JSON.toJSONString(info), Map.class);
                if (null == infoMap.get("invoiceCode")) {
                    logger.info("商旅集成，获取发票，发票数据缺失 invoiceCode：{}", JSON.toJSONString(bill));
                    throw new KDBizException(new ErrorCode("500", String.format("%1$s%2$s", ResManager.loadKDString("差旅壹号获取发票数据缺失 invoiceCode", "TTripInvoiceReceiveInvoke_6", "fi-er-business", new Object[0]), JSON.toJSONString(bill))), new Object[0]);
                }
                if (null == infoMap.get("invoiceNum")) {
                    logger.info("商旅集成，获取发票，发票数据缺失 invoiceNum：{}", JSON.toJSONString(bill));
                    throw new KDBizException(new ErrorCode("500", String.format("%1$s%2$s", ResManager.loadKDString("差旅壹号获取发票数据缺失 invoiceNum", "TTripInvoiceReceiveInvoke_7", "fi-er-business", new Object[0]), JSON.toJSONString(bill))), new Object[0]);
                }
                if (null == infoMap.get("invoiceProjects")) {
                    logger.info("商旅集成，获取发票，发票数据缺失 invoiceProjects：{}", JSON.toJSONString(bill));
                    throw new KDBizException(new ErrorCode("500", String.format("%1$s%2$s", ResManager.loadKDString("差旅壹号获取发票数据缺失 invoiceProjects", "TTripInvoiceReceiveInvoke_8", "fi-er-business", new Object[0]), JSON.toJSONString(bill))), new Object[0]);
                }
                String invoiceNum = infoMap.get("invoiceNum").toString();
                String invoiceCode = infoMap.get("invoiceCode").toString();
                List<Object> invoiceProjects = JSON.parseObject(JSON.toJSONString(infoMap.get("invoiceProjects")), List.class);
                for (Object invoiceProject : invoiceProjects) {
                    Map<String, Object> invoiceProjectMap = JSON.parseObject(JSON.toJSONString(invoiceProject), Map.class);
                    // getOrDefault covers only an absent taxRate. The rate is scaled to a
                    // percentage, so 0.06 becomes 6.00.
                    BigDecimal invoicetaxrate = ((BigDecimal)invoiceProjectMap.getOrDefault("taxRate", BigDecimal.ZERO)).multiply(BigDecimal.valueOf(100L));
                    // amountWithOutTax and taxAmount go to the model without a null check.
                    BigDecimal invoiceamount = (BigDecimal)invoiceProjectMap.get("amountWithOutTax");
                    BigDecimal taxAmount = (BigDecimal)invoiceProjectMap.get("taxAmount");
                    if (null == invoiceProjectMap.get("projectType")) {
                        logger.info("商旅集成，获取发票，发票数据缺失 projectType：{}", JSON.toJSONString(bill));
                        throw new KDBizException(new ErrorCode("500", String.format("%1$s%2$s", ResManager.loadKDString("差旅壹号获取发票数据缺失 projectType", "TTripInvoiceReceiveInvoke_9", "fi-er-business", new Object[0]), JSON.toJSONString(bill))), new Object[0]);
                    }
                    // The cast requires projectType to be an Integer; its string form is the key
                    // for the service item lookup.
                    int projectType = (Integer)invoiceProjectMap.get("projectType");
                    String serviceitem = TTripPropMapping.getProjectTypeRelateServiceitemMap().get(String.valueOf(projectType));
                    // Example: billNo B100 with projectType 4 gives B100-3, with 5 gives B100-6,
                    // and with a type outside 0, 1, 4, 5, 7 and 8 it stays B100.
                    String businessCode = billNo;
                    if (projectType == 0 || projectType == 1 || projectType == 7) {
                        businessCode = billNo + "-1";
                    }
                    if (projectType == 4 || projectType == 8) {
                        businessCode = billNo + "-3";
                    }
                    if (projectType == 5) {
                        businessCode = billNo + "-6";
                    }
                    InvoiceModel model = new InvoiceModel();
                    model.setServer(this.supplier());
                    model.setInvoiceamount(invoiceamount);
                    model.setTaxamount(taxAmount);
                    model.setInvoicetaxrate(invoicetaxrate);
                    // Sequence and third-party id get the same key; if the mapping has no entry
                    // for the type, the key ends in "&null".
                    model.setCustInvSequence(businessCode + "&" + serviceitem);
                    model.setTrdInvoiceId(businessCode + "&" + serviceitem);
                    model.setInvoicenum(invoiceNum);
                    model.setInvoicecode(invoiceCode);
                    invoiceDataList.add(model);
                }
            }
        }
    }

    /**
     * Converts pushed detail entries, where each entry's imageType decides whether its imageInfo
     * items become itinerary models or one invoice model per project. Entries, items and project
     * lists are cast to HashMap and ArrayList, so the pushed data must arrive in those concrete
     * types. businessCode is read from the entry, not from the item.
     */
    private Object receiveInvoice(Object value) {
        List<Object> objects = (List)value;
        int length = objects.size();
        List<InvoiceModel> invoiceDataList = Lists.newArrayListWithExpectedSize(length);
        for(int i = 0; i < length; ++i) {
            HashMap<String, Object> invoiceDetailMap = (HashMap)objects.get(i);
            // Models from earlier entries sit before this index.
            int detailModelStart = invoiceDataList.size();
            // For itineraries the amount keeps growing across the entry's imageInfo items, so
            // totalMoney values 80 and 20 give models with 80 and then 100; the invoice branch
            // overwrites it for each project instead.
            BigDecimal invoiceamount = BigDecimal.ZERO;
            String imageType = (String)invoiceDetailMap.get("imageType");
            ArrayList imageInfoList = (ArrayList)invoiceDetailMap.get("imageInfo");
            for(int imageInfoIndex = 0; imageInfoIndex < imageInfoList.size(); ++imageInfoIndex) {
                HashMap<String, Object> imageInfo = (HashMap)imageInfoList.get(imageInfoIndex);
                if (StringUtils.endsWithIgnoreCase(imageType, TRAVEL_ITINERARY)) {
                    String businessCode = invoiceDetailMap.get("businessCode") + "-1";
                    invoiceamount = invoiceamount.add((BigDecimal)imageInfo.get("totalMoney"));
                    String invoicenum = ResManager.loadKDString("行程单", "TTripInvoiceReceiveInvoke_0", "fi-er-business", new Object[0]);
                    String serviceitem = ResManager.loadKDString("机票行程单", "TTripInvoiceReceiveInvoke_1", "fi-er-business", new Object[0]);
                    InvoiceModel model = new InvoiceModel();
                    model.setServer(this.supplier());
                    model.setInvoiceamount(invoiceamount);
                    model.setCustInvSequence(businessCode + "&" + serviceitem);
                    model.setTrdInvoiceId(businessCode + "&" + serviceitem);
                    model.setInvoicenum(invoicenum);
                    invoiceDataList.add(model);
                } else if (StringUtils.endsWithIgnoreCase(imageType, INVOICE)) {
                    ArrayList invoiceProjectList = (ArrayList)imageInfo.get("invoiceProjects");
                    String invoicenum = (String)imageInfo.get("invoiceNum");
                    String invoiceCode = (String)imageInfo.get("invoiceCode");
                    // Every item except the last gets a trailing comma on its number and code. For
                    // example, three items numbered 11, 12 and 13 give their models "11,", "12,"
                    // and "13".
                    if (imageInfoIndex < imageInfoList.size() - 1) {
                        invoicenum = invoicenum + ",";
                        invoiceCode = invoiceCode + ",";
                    }

                    for(int invoiceProjectIndex = 0; invoiceProjectIndex < invoiceProjectList.size(); ++invoiceProjectIndex) {
                        // The code is reset from the entry for each project, so a suffix added for
                        // one project does not carry over to the next.
                        String businessCode = String.valueOf(invoiceDetailMap.get("businessCode"));
                        HashMap<String, Object> invoiceProjectMap = (HashMap)invoiceProjectList.get(invoiceProjectIndex);
                        // taxRate and projectType must both be present here: there is no default
                        // as in getInvoiceInfo, so a missing value throws. A rate of 0.13 becomes
                        // 13.00.
                        BigDecimal invoicetaxrate = ((BigDecimal)invoiceProjectMap.get("taxRate")).multiply(BigDecimal.valueOf(100L));
                        invoiceamount = (BigDecimal)invoiceProjectMap.get("amountWithOutTax");
                        BigDecimal taxAmount = (BigDecimal)invoiceProjectMap.get("taxAmount");
                        int projectType = (Integer)invoiceProjectMap.get("projectType");
                        String serviceitem = TTripPropMapping.getProjectTypeRelateServiceitemMap().get(String.valueOf(projectType));
                        // The suffix follows the same projectType rule as in getInvoiceInfo. Any
                        // other type keeps the bare business code.
                        if (projectType == 0 || projectType == 1 || projectType == 7) {
                            businessCode = invoiceDetailMap.get("businessCode") + "-1";
                        }
                        if (projectType == 4 || projectType == 8) {
                            businessCode = invoiceDetailMap.get("businessCode") + "-3";
                        }
                        if (projectType == 5) {
                            businessCode = invoiceDetailMap.get("businessCode") + "-6";
                        }

                        InvoiceModel model = new InvoiceModel();
                        model.setServer(this.supplier());
                        model.setInvoiceamount(invoiceamount);
                        model.setTaxamount(taxAmount);
                        model.setInvoicetaxrate(invoicetaxrate);
                        model.setCustInvSequence(businessCode + "&" + serviceitem);
                        model.setTrdInvoiceId(businessCode + "&" + serviceitem);
                        model.setInvoicenum(invoicenum);
                        model.setInvoicecode(invoiceCode);
                        invoiceDataList.add(model);
                    }
                }
            }
            // The hook is called for each model built from this detail entry, with that entry's raw map as a JSONObject.
            for (int modelIndex = detailModelStart; modelIndex < invoiceDataList.size(); ++modelIndex) {
                this.handleInvoiceReceiveExtConvert(invoiceDataList.get(modelIndex), JSON.parseObject(JSON.toJSONString(invoiceDetailMap)));
            }
        }

        return invoiceDataList;
    }
}
