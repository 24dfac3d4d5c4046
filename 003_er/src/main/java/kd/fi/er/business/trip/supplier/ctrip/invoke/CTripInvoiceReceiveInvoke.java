/*
 * Fetches invoice details from the Ctrip corporate settlement API and turns them into InvoiceModel
 * objects. process either wraps data passed under "jsondata", or treats each params entry as an
 * account ID with its invoice sequence list. For each entry it posts one GetInvoiceDetail request
 * and keeps the responses whose Status.ErrorCode is 0. It records one cloned sync log per account
 * in tripSyncLogParamList. convert then flattens each kept response's InvoiceDetailList into
 * models.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.model.InvoiceModel;
import kd.fi.er.business.trip.service.function.AbstractInvoiceReceiveInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 携程发票接收，实际为发票详情获取
 *
 */
public class CTripInvoiceReceiveInvoke extends AbstractInvoiceReceiveInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(CTripInvoiceReceiveInvoke.class);

    public CTripInvoiceReceiveInvoke() {
    }

    public CTripInvoiceReceiveInvoke(Map<String, List<Object>> params) {
        super(params);
    }

    @Override
    protected String supplier() {
        return Supplier.XIECHENG.name();
    }

    @Override
    protected Object process(Map params) throws TripException {
        // A null or empty map sends no request and adds no log entry.
        if (params == null || params.isEmpty()) {
            return null;
        }

        // 取出临时存放的数据
        Object data = params.get("jsondata");
        // When data is already supplied under "jsondata", it is returned under "invoices" as is,
        // with no HTTP call and no logging.
        if (null != data) {
            JSONObject ret = new JSONObject();
            ret.put("invoices", data);
            return ret;
        }



        // Clears the app-cache entry under the same key that getInvoiceDetail passes to
        // CorpSync.getCacheAuthentification, once per call and before any request.
        ErCommonUtils.removeKeyFromAppCache("CTripInvoiceReceiveInvoke");

        // 发票接收以accountID为基础来判断同步
        Map<String,List<Object>> maps = params;

        JSONArray array = new JSONArray();
        for(Map.Entry<String,List<Object>> entry : maps.entrySet()){
            String accountId = entry.getKey();
            List<Object> invoiceOrderIds = entry.getValue();

            logger.info(String.format("商旅集成,携程发票接收,accountid:[%s],invoiceOrderIds:[%s]",accountId,invoiceOrderIds));

            // Each account gets its own copy of the shared log template, so a status set for one
            // account does not leak into another.
            TripSyncLogParam currentLog = tripSyncLogParam.clone();

            JSONObject invoiceDetail =  getInvoiceDetail(accountId,invoiceOrderIds,currentLog);
            // Only responses with ErrorCode 0 reach the result. A failing account just marks its
            // log "B" and is dropped, and the loop goes on with the next account.
            if(0 ==invoiceDetail.getJSONObject("Status").getInteger("ErrorCode")){
                array.add(invoiceDetail);
            }else{
                currentLog.setStatus("B");
                logger.info("商旅集成,携程发票接收,获取发票出错:" + invoiceDetail.getJSONObject("Status").getInteger("ErrorCode"));
            }

            tripSyncLogParamList.add(currentLog);
        }

        JSONObject ret = new JSONObject();
        ret.put("invoices",array);

        logger.info("商旅集成,携程发票接收,返回结果ret:" + ret);

        return ret;
    }

    /**
     * 获取发票详情
     * @param accountID 关联ID
     * @param invoiceOrderIds 发票序列号
     * @param currentLog 日志记录
     * @return 返回结果
     */
    private JSONObject getInvoiceDetail(String accountID,List<Object> invoiceOrderIds,TripSyncLogParam currentLog) {

        // All requests in one process call use the authentication fetched under this class's cache
        // key.
        JSONObject auth = CorpSync.getCacheAuthentification("CTripInvoiceReceiveInvoke");

        JSONObject paramJson = new JSONObject();
        paramJson.put("Auth", auth);
        paramJson.put("AccountID", accountID);

        paramJson.put("CustInvSequences", invoiceOrderIds);


        String jsonStr = paramJson.toJSONString();
        logger.info("商旅集成,携程发票接收,入参:" + jsonStr);

        currentLog.setBillid(accountID);
        // The log copy has Auth removed so credentials are not stored in the request data, while
        // the full paramJson is still what gets posted.
        JSONObject logJson = paramJson.clone();
        logJson.remove("Auth");
        currentLog.setRequestdata(logJson);
        currentLog.setRequesturl("https://ct.ctrip.com/SwitchApi/CorpSettlement/GetInvoiceDetail");
        JSONObject retJson = HttpServiceHelper.doPost("https://ct.ctrip.com/SwitchApi/CorpSettlement/GetInvoiceDetail",jsonStr,JSONObject.class);
        currentLog.setResponsedata(retJson);
        logger.info("商旅集成,携程发票接收,返回结果:" + retJson);

        return retJson;
    }

    @Override
    protected Object convert(Object t) throws TripException {
        List<InvoiceModel> list = new ArrayList<>();

        JSONArray jsonArray = ((JSONObject)t).getJSONArray("invoices");
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONArray invoiceDetails = jsonArray.getJSONObject(i).getJSONArray("InvoiceDetailList");
            for(int k = 0;k<invoiceDetails.size();k++){
                JSONObject invoiceDetail = invoiceDetails.getJSONObject(k).getJSONObject("InvoiceInfo");
                JSONArray invoiceItemInfos = invoiceDetails.getJSONObject(k).getJSONArray("InvoiceItemInfoList");

                // 构建发票实体
                InvoiceModel model = new InvoiceModel();
                model.setServer(supplier());

                // CustInvSequence fills both the third-party invoice ID and custInvSequence.
                model.setTrdInvoiceId(invoiceDetail.getString("CustInvSequence"));
                model.setInvoicenum(invoiceDetail.getString("InvNr"));
                model.setInvoicecode(invoiceDetail.getString("InvCode"));
                model.setCustInvSequence(invoiceDetail.getString("CustInvSequence"));
                // getTaxAmount is evaluated twice: index 1 is the summed amount and index 0 the
                // summed tax. For example, items with Tax 6 and 3 and Amount 100 and 50 give an
                // invoice amount of 150 and a tax amount of 9.
                model.setInvoiceamount(getTaxAmount(invoiceItemInfos)[1]);
                model.setTaxamount(getTaxAmount(invoiceItemInfos)[0]);

                // The raw InvoiceInfo is handed to the inherited extension hook after the standard
                // fields are set, so the hook can read or override them.
                handleInvoiceReceiveExtConvert(model, invoiceDetail);
                list.add(model);
            }
        }
        return list;
    }

    /**
     *
     * @param invoiceItemInfos 发票明细行
     * @return 返回一个数组 0:税额  1：金额
     */
    private BigDecimal[] getTaxAmount(JSONArray invoiceItemInfos ) {
        // 累计合计
        BigDecimal[] result = new BigDecimal[] {BigDecimal.ZERO,BigDecimal.ZERO};
        // An empty item list leaves both totals at zero.
        for(int i= 0 ; i< invoiceItemInfos.size(); i++) {

            result[0] = result[0].add(invoiceItemInfos.getJSONObject(i).getBigDecimal("Tax"));
            result[1] = result[1].add(invoiceItemInfos.getJSONObject(i).getBigDecimal("Amount"));
        }

        return result;
    }
}
