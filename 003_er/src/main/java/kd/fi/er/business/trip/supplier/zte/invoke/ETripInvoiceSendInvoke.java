/*
 * Sends a batch of invoice order bills to the travel supplier as an invoice-issue request and
 * records the result on those bills. convert builds one JSON entry per bill with toJsonObject,
 * which also gathers the bill's settlement numbers and order numbers, and puts the entries under
 * "invoices". batPushProcess passes that object to process. process first posts it in
 * submitInvoiceRequest and then calls updateInvoiceBillStatus with the returned code. errorSet is
 * instance state that only submitInvoiceRequest writes.
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.service.function.AbstractInvoiceSendInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Sets;

/**
 * @description 中兴发票开具
 */
public class ETripInvoiceSendInvoke extends AbstractInvoiceSendInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(ETripInvoiceSendInvoke.class);

    /**
     * After a failed submit this holds the keys of the response's data object, and after a
     * successful one it is null.
     */
    private Set<String> errorSet = new HashSet<>();

    public ETripInvoiceSendInvoke(){}

    public ETripInvoiceSendInvoke(DynamicObject[] invoices){
        super(invoices);
    }

    @Override
    protected String supplier() {
        return Supplier.ZHONGXING.getValue();
    }

    @Override
    protected Object getInnerData() {
        return pk;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected JSONObject convert(Object value) {
        DynamicObject[] invoices = (DynamicObject[])value;
        JSONObject convert = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < invoices.length; i++) {
            jsonArray.add(toJsonObject(invoices[i]));
        }
        convert.put("invoices", jsonArray);

        logger.info(String.format("商旅集成,中兴发票开具,转换后的数据为:%s", convert.toJSONString()));
        return convert;
    }

    /**
     * 将发票明细对象转为JsonObject
     * @param invoiceOrderBill
     * @return
     */
    private JSONObject toJsonObject(DynamicObject invoiceOrderBill) {
        JSONObject jsonObject = new JSONObject();
        // The bill id goes into the entry as invoiceorderid, and updateInvoiceBillStatus later
        // reads it back as a string and parses it with Long.valueOf, so it must stay numeric.
        Long invoiceOrderId = (Long) invoiceOrderBill.get("id");
        jsonObject.put("invoiceorderid", invoiceOrderId);
        jsonObject.put("invoiceamount", invoiceOrderBill.getBigDecimal("settleamountwithtax"));
        jsonObject.put("InvoiceType", invoiceOrderBill.getString("invoicetype"));
        jsonObject.put("firmname", invoiceOrderBill.getString("expcommitcomnum.ffirmname"));
        jsonObject.put("taxregnum", invoiceOrderBill.getString("expcommitcomnum.ftaxregnum"));
        jsonObject.put("address", invoiceOrderBill.getString("expcommitcomnum.faddress"));
        jsonObject.put("phone", invoiceOrderBill.getString("expcommitcomnum.phone"));
        jsonObject.put("depositbank", invoiceOrderBill.getString("expcommitcomnum.depositbank"));
        jsonObject.put("bankaccount", invoiceOrderBill.getString("expcommitcomnum.bankaccount"));
        // convertServiceitem maps the service item name to a code; a name missing from
        // serviceitemMap puts null here.
        jsonObject.put("servicetype", convertServiceitem(invoiceOrderBill.getString("serviceitem")));
        // 查询发票明细关联的结算单
        QFilter queryOrderFilter = new QFilter("invoiceid", "=", invoiceOrderId);
        // The relation rows link this invoice id to settlement ids, which are collected as strings
        // for the next "in" filter.
        DynamicObjectCollection orderBills =
            QueryServiceHelper.query("er_invoicesettle_rel", "settleid", new QFilter[] {queryOrderFilter});
        List<String> settleIds = new ArrayList<>();
        for (DynamicObject orderBill : orderBills) {
            Long orderNum = orderBill.getLong("settleid");
            settleIds.add(orderNum.toString());
        }
        // 查询结算单下的结算单号及订单号
        QFilter queryCheckingBillFilter = new QFilter("checkingid", "in", settleIds);
        // Each checking bill whose checkingid is one of those settlement ids gives one pair of
        // checking bill number and order number.
        DynamicObjectCollection checkingBills = QueryServiceHelper.query("er_allcheckingbill", "checkingbillnum,ordernum",
            new QFilter[] {queryCheckingBillFilter});
        // 将结算单与订单号封装
        Multimap<String, String> settlementMap = ArrayListMultimap.create();
        // The pairs are grouped by checking bill number. For example, rows (S1,O1), (S1,O2) and
        // (S2,O3) become S1→[O1,O2] and S2→[O3].
        for (DynamicObject checkingBill : checkingBills) {
            String checkingBillNum = checkingBill.getString("checkingbillnum");
            String orderNum = checkingBill.getString("ordernum");
            settlementMap.put(checkingBillNum, orderNum);
        }

        // 封装结算单号、订单号到发票JSON对象中
        List<Map<String, Object>> settlementBills = Lists.newArrayListWithExpectedSize(settlementMap.size());
        for (String key : settlementMap.keySet()) {
            Map<String, Object> settlementBill = new HashMap<>();
            settlementBill.put("settlementbillnum", key);
            List<String> checkBills = Lists.newArrayListWithExpectedSize(settlementMap.get(key).size());
            for (String orderNum : settlementMap.get(key)) {
                checkBills.add(orderNum);
            }
            settlementBill.put("checkbills", checkBills);
            settlementBills.add(settlementBill);
        }
        // Continuing the example gives settlementbills [{settlementbillnum:S1,
        // checkbills:[O1,O2]}, {settlementbillnum:S2, checkbills:[O3]}].
        jsonObject.put("settlementbills", settlementBills);
        // 添加扩展字段
        handleInvoiceSendExtDataConvert(invoiceOrderBill, jsonObject);
        return jsonObject;
    }

    @Override
    protected String batPushProcess(Object value) {
        return process(value);
    }

    private String process(Object invoiceOrderDatas) {
        JSONObject jsonObject = (JSONObject)invoiceOrderDatas;
        JSONArray invoices = jsonObject.getJSONArray("invoices");
        // The request is submitted before any bill is touched, so the status written to the bills
        // follows from the code the submit returns.
        String code = submitInvoiceRequest(invoices);
        updateInvoiceBillStatus(invoices, code);
        return code;
    }

    private String submitInvoiceRequest(JSONArray invoices) {
        // The service settings supply appkey and appsecurity for signing, and reservedfield1 as
        // the target address.
        Map<String, String> zteLoginInfo = TripCommonUtil.getTripServiceInfo(supplier());

        String kingdeeUserName = zteLoginInfo.get("appkey");
        String kingdeeUserKey = zteLoginInfo.get("appsecurity");

        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The signature is the uppercased MD5 of appkey + "invoice.syncinvoice" + appsecurity +
        // currentTime. The same currentTime string is also sent as a parameter, so both values
        // come from the one format call.
        String password = CommonServiceHelper.getMD5(kingdeeUserName + "invoice.syncinvoice" + kingdeeUserKey + currentTime).toUpperCase();
        // 提交参数
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("userName", kingdeeUserName);
        jsonParam.put("currentTime", currentTime);
        jsonParam.put("password", password);
        jsonParam.put("format", "json");
        jsonParam.put("method", "invoice.syncinvoice");
        // The invoice array is sent as a JSON string inside "data", not as a nested JSON array.
        String paramStr = invoices.toJSONString();
        jsonParam.put("data", paramStr);

        String beeUrl = zteLoginInfo.get("reservedfield1");

        logger.info("商旅集成,中兴发票开具,请求报文:" + beeUrl + "参数：" + jsonParam.toJSONString());
        tripSyncLogParam.setRequestdata(jsonParam);
        tripSyncLogParam.setRequesturl(beeUrl);

        // 提交请求
        JSONObject retJson = HttpServiceHelper.httpPost(beeUrl, jsonParam,  20000);
        tripSyncLogParam.setResponsedata(retJson);

        logger.info("商旅集成,中兴发票开具,返回结果:" + JSONObject.toJSONString(retJson));

        // The result is "300" only when the response code differs from "200" and the response's
        // data object has at least one key; every other case returns "200".
        String code = "200";
        String rtnCode = retJson.getString("code");
        if (code.equals(rtnCode)) {
            errorSet = null;
        } else {
            //获取错误信息
            JSONObject dataJson = retJson.getJSONObject("data");
            if (dataJson != null && dataJson.size() > 0) {
                // The data object's keys are kept as the error set.
                errorSet = dataJson.keySet();
                if (errorSet != null && errorSet.size() > 0) {
                    code = "300";
                    logger.info("商旅集成,中兴发票开具,开票失败信息：" + JSONObject.toJSONString(dataJson));
                }
            }
        }
        return code;
    }


    /**
     *
     * 更新发票明细单状态
     *
     * @param invoices 本次提交的发票数组
     * @param code 提交结果 200 其它表明失败
     */
    private void updateInvoiceBillStatus(JSONArray invoices, String code) {
        int length = invoices.size();
        Set<Long> invoiceOrderIds = Sets.newHashSetWithExpectedSize(length);
        for (int i = 0; i < length; i++) {
            JSONObject invoiceObject = invoices.getJSONObject(i);
            // An entry with an empty invoiceorderid contributes id 0 to the filter.
            Long id = 0L;
            String invoiceorderid = invoiceObject.getString("invoiceorderid");
            if(StringUtils.isNotEmpty(invoiceorderid)){
                id = Long.valueOf(invoiceorderid);
            }
            invoiceOrderIds.add(id);
        }

        // 查询发票明细单
        DynamicObject[] invoiceOrders = BusinessDataServiceHelper.load("er_invoiceorderbill", "invoicestatus, invoicestatustime",
            new QFilter[] {new QFilter("id", "in", invoiceOrderIds)});
        // Bills are keyed by primary key so that each submitted entry can find its loaded bill.
        Map<Long, DynamicObject> invoiceOrderMap = Arrays.stream(invoiceOrders).collect(Collectors.toMap(v -> (Long)v.getPkValue(), v -> v));
        // If none of the ids matches a bill, nothing is updated or saved.
        if (invoiceOrderMap == null || invoiceOrderMap.size() < 1) {
            return;
        }

        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(length);
        for (int i = 0; i < length; i++) {
            JSONObject invoiceObject = invoices.getJSONObject(i);
            String invoiceorderid = invoiceObject.getString("invoiceorderid");
            String invoicestatus;
            // A code of "200" sets status "2", and any other code sets "5" on every bill in the
            // batch.
            if(code.equals("200")){
                invoicestatus = "2";
            }else{
                invoicestatus = "5";
            }
            DynamicObject invoiceOrder = invoiceOrderMap.get(Long.valueOf(invoiceorderid));
            invoiceOrder.set("invoicestatus", invoicestatus);
            // The status time is stamped with the current time, and all bills are saved together
            // in one call.
            invoiceOrder.set("invoicestatustime", new Date());
            resultList.add(invoiceOrder);
        }
        // 保存
        SaveServiceHelper.save(resultList.toArray(new DynamicObject[resultList.size()]));

    }

    // 服务项目名称 -> 传输的服务类型编码
    private static Map<String, String> serviceitemMap = new HashMap<>(5);

    static {
        serviceitemMap.put("票价","2");
        serviceitemMap.put("机票行程单","0");
        serviceitemMap.put("行程单-退票费","1");
        serviceitemMap.put("保险费","4");
        serviceitemMap.put("服务费","3");
    }

    /**
     * The lookup is an exact key match, so an unknown name or a null name returns null.
     */
    private String convertServiceitem(String serviceItem) {
        return serviceitemMap.get(serviceItem);
    }
}
