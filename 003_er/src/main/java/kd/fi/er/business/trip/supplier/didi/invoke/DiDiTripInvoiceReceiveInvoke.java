/*
 * Matches DiDi invoice records against local er_invoiceorderbill rows keyed by invoicecode. Each
 * DiDi invoice_id's records are rolled into one amount, one status and one comma-joined invoice
 * number, and the matched rows become InvoiceModel objects. process takes one of two inputs:
 * DiDi's records directly under jsondata, from which it loads the matching bills, or bills grouped
 * by key, for which it fetches DiDi's records over their date span through getExternalInvoiceData.
 * getInvoiceBill writes the derived status onto each matched bill, saves and drops those whose
 * status is not 3, and keeps only status-3 bills with amount and number filled in. convert reads
 * that returned map and derives tax and net amounts from the system tax rate.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.trip.model.InvoiceModel;
import kd.fi.er.business.trip.service.function.AbstractInvoiceReceiveInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.supplier.didi.systemexternal.TripJSONAnalysisConstruct;
import kd.fi.er.common.ExternalConstants;

/**
 * <p>滴滴集成接收发票下载接口回调接口</p>
 *
 */
public class DiDiTripInvoiceReceiveInvoke extends AbstractInvoiceReceiveInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(DiDiTripInvoiceReceiveInvoke.class);

    /**
     * Key under which convert hands the whole bill row to handleInvoiceReceiveExtConvert.
     */
    protected static final String EXT_CONVERT = "invoice_bill_ext_convert";

    /**
     * DiDi status texts compared in getInvoiceInfo; a trimmed invoice_status must equal one of
     * them exactly to count.
     */
    private static final String WRITTEN_OFF = "已冲红";

    private static final String REJECTED = "已驳回";

    private static final String INVOICED = "已开票";

    @Override
    protected String supplier() {
        return Supplier.DIDI.getValue();
    }


    /**
     * <p>处理接口数据</p>
     */
    @Override
    protected Object process(Map params) {

        // A null or empty map returns null, so getInvoiceBill is not reached.
        if (params == null || params.isEmpty()){
            return null;
        }
        JSONArray responseArray;
        Map<String, DynamicObject> invoiceBillMap;
        Object data = params.get("jsondata");
        if (data != null) {
            // The jsondata value is cast straight to a JSONArray, and each element is then treated
            // as a JSONObject.
            responseArray = (JSONArray) data;
            if (responseArray.size() == 0) {
                logger.info("滴滴集成测试调用发票接口失败，代用传参为：" + responseArray.toJSONString());
                return null;
            }
            //发票号（滴滴单据ID）
            Set<String> invoiceIdColl =
                    responseArray.stream().filter(response -> ((JSONObject) response).getString("invoice_id") != null)
                            .map(response -> ((JSONObject) response).getString("invoice_id")).collect(Collectors.toSet());
            // Bills are matched on server equal to DiDi and invoicecode among the collected
            // invoice_id values, so a DiDi record without invoice_id can never match a bill.
            QFilter[] filterArray = {new QFilter("server", "=", Supplier.DIDI.getValue()).and(new QFilter("invoicecode", "in", invoiceIdColl))};
            DynamicObject[] invoiceBillArr = BusinessDataServiceHelper.load("er_invoiceorderbill",
                    "id,billno,invoicestatus,invoicecode,trdinvoiceid,invoicenum,invoicestatustime,amountnotax,invoicetax,invoiceamount,invoicetaxrate,systemtaxrate", filterArray);
            invoiceBillMap = new HashMap<>(invoiceBillArr.length);
            for (int i = 0; i < invoiceBillArr.length; i++) {
                DynamicObject invoiceBill = invoiceBillArr[i];
                // If two loaded bills share an invoicecode, the one read last replaces the earlier
                // one in the map.
                invoiceBillMap.put(invoiceBill.getString("invoicecode"), invoiceBill);
            }
        } else {
            // Without jsondata the raw map is read, unchecked, as key to a list of bills; only the
            // first bill of each non-empty list is kept and empty lists are skipped.
            Map<String, List<Object>> param = params;
            invoiceBillMap = new HashMap<>(params.size());
            for (Map.Entry<String, List<Object>> entry : param.entrySet()) {
                List<Object> billValueList = entry.getValue();
                if (billValueList.size() > 0) {
                    DynamicObject invoiceBill = (DynamicObject)billValueList.get(0);
                    invoiceBillMap.put(entry.getKey(), invoiceBill);
                }
            }
            // DiDi's records are fetched over the invoicestatustime span of these bills.
            responseArray = getExternalInvoiceData(invoiceBillMap);
        }
        //获取发票费用单据
        return getInvoiceBill(invoiceBillMap, responseArray);
    }

    private Map<String, DynamicObject> getInvoiceBill(Map<String, DynamicObject> invoiceBillMapping, JSONArray responseArray){

        Map<String, DynamicObject> result = new HashMap<>();
        // An empty side yields an empty map rather than null, so convert still runs and returns an
        // empty list.
        if (invoiceBillMapping.isEmpty() || responseArray.size() == 0){
            return result;
        }
        Map<String, DiDiExternalInvoiceInfo> invoiceInfoMap = getInvoiceInfo(responseArray);
        if (invoiceInfoMap == null || invoiceInfoMap.isEmpty()){
            return result;
        }
        Iterator<Map.Entry<String, DynamicObject>> invoiceIterator = invoiceBillMapping.entrySet().iterator();
        Map.Entry<String, DynamicObject> entry;
        List<DynamicObject> failInvoice = new ArrayList<>();
        while (invoiceIterator.hasNext()){
            entry = invoiceIterator.next();
            String invoiceId = entry.getKey();
            DynamicObject invoiceBill = entry.getValue();
            DiDiExternalInvoiceInfo invoiceInfo = invoiceInfoMap.get(invoiceId);
            if (invoiceInfo != null){
                String invoiceStatus = invoiceInfo.getInvoiceStatus();
                // The derived status is written before the check, so bills that fail are saved
                // carrying it.
                invoiceBill.set("invoicestatus", invoiceStatus);
                // Any status other than 3 moves the bill to the save list and removes it through
                // the iterator, which avoids a ConcurrentModificationException while looping.
                if (!invoiceStatus.equals("3")){
                    failInvoice.add(invoiceBill);
                    invoiceIterator.remove();
                    continue;
                }
                invoiceBill.set("invoiceamount", invoiceInfo.getInvoiceAmount());
                invoiceBill.set("invoicenum", invoiceInfo.getInvoiceNo());
            }else {
                // Bills with no DiDi record are dropped from the result without being saved.
                invoiceIterator.remove();
            }
        }
        if (failInvoice.size() > 0){
            SaveServiceHelper.save(failInvoice.toArray(new DynamicObject[failInvoice.size()]));
        }
        // The input map is changed in place and returned; it now holds only status-3 bills, whose
        // amount and number are set here but not saved.
        return invoiceBillMapping;
    }

    private JSONArray getExternalInvoiceData(Map<String, DynamicObject> invoiceBillMapping){

        JSONArray responseArray = new JSONArray();
        if (invoiceBillMapping == null || invoiceBillMapping.isEmpty()){
            return responseArray;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String invoiceNoGetUrl = (String) ExternalConstants.DIDIURLMAP.get("invoiceChargeKey");
        // The construct gives the data and records keys, the offset parameter, the values 0 and
        // 100 and a default offset calculation, which DiDiServiceUtil uses while fetching
        // repeatedly.
        TripJSONAnalysisConstruct construct = new TripJSONAnalysisConstruct("data",
                "records","offset", 0, 100,
                new TripJSONAnalysisConstruct.DefaultOffsetCaculation());
        Calendar calendar = Calendar.getInstance();
        //最小日期
        Date startDate = invoiceBillMapping.entrySet().stream()
                .filter(entry -> entry.getValue().getDate("invoicestatustime") != null)
                .map(entry -> entry.getValue().getDate("invoicestatustime")).distinct().min((e1, e2) -> e1.compareTo(e2)).orElse(null);
        // No bill has an invoicestatustime, so no request is sent and the empty array is returned.
        if (startDate == null){
            return responseArray;
        }
        //最大日期
        Date endDate = invoiceBillMapping.entrySet().stream().filter(entry -> entry.getValue().getDate("invoicestatustime") != null)
                .map(entry -> entry.getValue().getDate("invoicestatustime")).distinct().max((e1, e2) -> e1.compareTo(e2)).get();
        Map<String, Object> requestParam = new HashMap<>();
        //发票
        requestParam.put("invoice_type", 3);
        //开始日期
        requestParam.put("start_date", dateFormat.format(startDate));
        // end_date is set one day past the latest status time, so records from that last day fall
        // inside the requested range.
        calendar.setTime(endDate);
        //结束日期
        calendar.add(Calendar.DATE, 1);
        requestParam.put("end_date", dateFormat.format(calendar.getTime()));
        // Results are appended into responseArray; the call gets a clone of the shared log
        // parameter together with the shared log list.
        DiDiServiceUtil.getExternalDataByRecure(invoiceNoGetUrl, requestParam, responseArray, construct, tripSyncLogParam.clone(), tripSyncLogParamList);
        return responseArray;
    }

    private Map<String, DiDiExternalInvoiceInfo> getInvoiceInfo(JSONArray responseArray){

        if (responseArray.size() == 0){
            return null;
        }
        //发票号（滴滴单据ID）
        Map<String, List<JSONObject>> invoiceGroup = responseArray.stream().map(response -> (JSONObject) response)
                .filter(response -> response.getString("invoice_id") != null).collect(Collectors.groupingBy(response -> response.getString("invoice_id")));
        Map<String, DiDiExternalInvoiceInfo> result = new HashMap<>(invoiceGroup.size());
        for (Map.Entry<String, List<JSONObject>> entry : invoiceGroup.entrySet()){
            List<JSONObject> invoiceList = entry.getValue();
            //总金额
            BigDecimal invoiceAmount = BigDecimal.ZERO;
            //状态
            String invoiceStatus;
            //状态集合
            Set<String> invoiceStatusSet = new HashSet<>(invoiceList.size());
            //发票号
            StringBuilder invoiceNum = new StringBuilder();
            for (int i = 0; i < invoiceList.size(); i++ ) {
                JSONObject invoice = invoiceList.get(i);
                //滴滴开票状态
                String extenernalStatus = invoice.getString("invoice_status").trim();
                invoiceStatusSet.add(extenernalStatus);
                invoiceAmount = invoiceAmount.add(invoice.getBigDecimal("total_price"));
                String invoiceNo = invoice.getString("invoice_no").trim();
                // Numbers are joined with commas in record order, e.g. A1 then B2 gives A1,B2.
                if (invoiceNum.length() > 0){
                    invoiceNum.append(",");
                }
                invoiceNum.append(invoiceNo);
            }
            // One distinct status gives 3 for INVOICED, 5 for WRITTEN_OFF or REJECTED, else 2; two
            // give 5 only for WRITTEN_OFF with REJECTED, else 2; three or more give 2. E.g.
            // INVOICED plus REJECTED gives 2, so getInvoiceBill saves that bill as failed.
            if (invoiceStatusSet.size() < 3 && !invoiceStatusSet.isEmpty()){
                if (invoiceStatusSet.size() == 2){
                    //状态集合为2
                    if (invoiceStatusSet.contains(WRITTEN_OFF) && invoiceStatusSet.contains(REJECTED)){
                        //已冲红且已驳回，发票状态值为5
                        invoiceStatus = "5";
                    }else {
                        invoiceStatus = "2";
                    }
                }else {
                    if (invoiceStatusSet.contains(INVOICED)){
                        invoiceStatus = "3";
                    }else if (invoiceStatusSet.contains(WRITTEN_OFF) || invoiceStatusSet.contains(REJECTED)){
                        invoiceStatus = "5";
                    }else {
                        invoiceStatus = "2";
                    }
                }
            }else {
                invoiceStatus = "2";
            }
            result.put(entry.getKey(), new DiDiExternalInvoiceInfo(invoiceAmount, invoiceStatus, invoiceNum.toString()));
        }
        return result;
    }

    /**
     * <p>获得发票的交通发票信息</p>
     */
    @Override
    protected Object convert(Object info) {
        // Null passes through unchanged; otherwise info must be the map returned by
        // getInvoiceBill.
        if (info == null) {
            return info;
        }
        Map<String, DynamicObject> invoiceBill = (Map<String, DynamicObject>) info;
        List<InvoiceModel> list = Lists.newArrayListWithExpectedSize(invoiceBill.size());
        for (Map.Entry<String, DynamicObject> entry : invoiceBill.entrySet()){
            DynamicObject invoiceDetail = entry.getValue();
            InvoiceModel model = new InvoiceModel();
            //set公共属性
            //服务商
            model.setServer(supplier());
            //外部发票流水号
            model.setTrdInvoiceId(invoiceDetail.getString("trdinvoiceid"));
            //企业发票ID
            model.setCustInvSequence(invoiceDetail.getString("trdinvoiceid"));
            //发票号
            model.setInvoicenum(invoiceDetail.getString("invoicenum"));
            //发票代码
            model.setInvoicecode(invoiceDetail.getString("invoicecode"));
            BigDecimal invoiceAmount = invoiceDetail.getBigDecimal("invoiceamount");
            //发票含税金额
            model.setInvoiceamount(invoiceAmount);
            //滴滴没有去税价，用总金额-系统计算税额=去税价
            BigDecimal invoiceTaxrate = invoiceDetail.getBigDecimal("systemtaxrate");
            //系统计算的税额
            BigDecimal taxAmount = invoiceAmount.multiply(invoiceTaxrate.divide(BigDecimal.valueOf(100)))
                    .divide(BigDecimal.ONE.add(invoiceTaxrate.divide(BigDecimal.valueOf(100))),2, RoundingMode.HALF_UP);
            BigDecimal noTaxamount = invoiceAmount.subtract(taxAmount);
            model.setTaxamount(taxAmount);
            model.setAmountnotax(noTaxamount);
            // The rate set on the model is systemtaxrate, the same rate used for the tax above.
            model.setInvoicetaxrate(invoiceTaxrate);
            //set扩展属性
            JSONObject invoiceBillDyObj = new JSONObject();
            // The whole bill row is passed under EXT_CONVERT so that the extension hook can read
            // further fields from it.
            invoiceBillDyObj.put(EXT_CONVERT, invoiceDetail);
            handleInvoiceReceiveExtConvert(model, invoiceBillDyObj);
            list.add(model);
        }
        return list;
    }


    /**
     * Holds, for one DiDi invoice_id, the summed amount, the derived status and the comma-joined
     * invoice numbers.
     */
    private static class DiDiExternalInvoiceInfo{

        private BigDecimal invoiceAmount;

        private String invoiceStatus;

        private String invoiceNo;

        public DiDiExternalInvoiceInfo(BigDecimal invoiceAmount, String invoiceStatus, String invoiceNo) {
            this.invoiceAmount = invoiceAmount;
            this.invoiceStatus = invoiceStatus;
            this.invoiceNo = invoiceNo;
        }

        public BigDecimal getInvoiceAmount() {
            return invoiceAmount;
        }

        public void setInvoiceAmount(BigDecimal invoiceAmount) {
            this.invoiceAmount = invoiceAmount;
        }

        public String getInvoiceStatus() {
            return invoiceStatus;
        }

        public void setInvoiceStatus(String invoiceStatus) {
            this.invoiceStatus = invoiceStatus;
        }

        public String getInvoiceNo() {
            return invoiceNo;
        }

        public void setInvoiceNo(String invoiceNo) {
            this.invoiceNo = invoiceNo;
        }
    }
}
