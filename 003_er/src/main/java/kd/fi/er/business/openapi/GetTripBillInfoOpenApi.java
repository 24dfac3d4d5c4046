/*
 * Serves a web API call that returns trip request bills matching an applier id and a company id,
 * with an optional bill status. doCustomService rejects calls that carry neither id. getList then
 * builds equality filters from the parameters that are present, loads er_tripreqbill records with
 * a fixed field list, and writes them into the shared ApiResult as a JSON array. Each bill becomes
 * one object with its trip entries nested inside. Failures are logged and rethrown to the caller.
 */
package kd.fi.er.business.openapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 参数样例：{"applier":"1234","company":"1234","billstatus":"D"}
 *
 * 功能：根据申请人/申请单据的公司/单据状态等参数批量获取出差申请单数据
 *
 * */

public class GetTripBillInfoOpenApi implements IBillWebApiPlugin {
    private static final Log logger = LogFactory.getLog(GetTripBillInfoOpenApi.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult ar = new ApiResult();
        String applier = (String) params.get("applier");
        String company = (String) params.get("company");
        // At least one of applier and company is needed, so a caller cannot request every bill by
        // status alone; an empty string counts as missing.
        if((applier == null || applier.isEmpty()) && (company == null || company.isEmpty()))
            return errorResult(ar);
        try {
            // getList fills ar in place and sets success only once loading has finished.
            getList(params, ar);
        } catch (Exception e) {
            logger.error("获取出差申请单失败GetTripBillListPlugIn:{}", e.getMessage());
            // The rethrow needs no throws clause because the try block can raise only unchecked
            // exceptions. Only the message is logged, not the stack trace.
            throw e;
        }

        return ar;
    }

    private void getList(Map<String, Object> params, ApiResult ar) {

        // 获取三个参数
        String applierId = (String)params.get("applier");
        String companyId = (String)params.get("company");
        String status = (String)params.get("billstatus");

        // 查询参数
        List<QFilter> filters = new ArrayList<>();
        // 申请人
        if (null != applierId && !applierId.isEmpty()) {
            // Ids arrive as strings and are converted with Long.valueOf, so a non-numeric id
            // throws NumberFormatException, which reaches the catch in doCustomService.
            QFilter applierFilter = new QFilter("applier", "=", Long.valueOf(applierId));
            filters.add(applierFilter);
        }
        // 申请单据公司
        if (null != companyId && !companyId.isEmpty()) {
            QFilter companyFilter = new QFilter("company", "=", Long.valueOf(companyId));
            filters.add(companyFilter);
        }
        // 单据状态
        if (null != status && !status.isEmpty()) {
            // The status is compared exactly as given. When it is absent or empty, no status
            // filter is added and bills of every status match.
            QFilter statusFilter = new QFilter("billstatus", "=", status);
            filters.add(statusFilter);
        }

        // 返回字段选择：单据的
        String selectFields = "applier,createtime,billno,description,approveamount,billstatus,tripentry,"
                + "from,to,startdate,enddate,vehicle,triporiaccappamount";
        // The field list names both the bill fields and the tripentry entry fields, because the
        // loop below reads both.
        DynamicObject[] tripList = BusinessDataServiceHelper.load("er_tripreqbill",
                selectFields,
                filters.toArray(new QFilter[filters.size()]));

        // 二级容器：单据列表(JSONArray)
        JSONArray jsonArray = new JSONArray();
        // 单据for
        for (DynamicObject trip:tripList) {

            // 一级容器：实体，单据(JSONObject)
            JSONObject dataObject = new JSONObject(new LinkedHashMap());
            // 申请人
            DynamicObject applier = (DynamicObject)trip.get("applier");
            // Reference fields are written as their primary key values, or null when unset.
            dataObject.put("applier", applier==null?null:applier.getPkValue());
            // 申请时间，单据创建时间
            dataObject.put("createtime", trip.get("createtime"));
            // 申请单据编号
            dataObject.put("billno", trip.get("billno"));
            // 申请单据摘要
            dataObject.put("description", trip.get("description"));
            // 申请总金额
            dataObject.put("approveamount", trip.get("approveamount"));
            // 单据状态
            dataObject.put("billstatus", trip.get("billstatus"));

            // 单据体：行程分录
            DynamicObjectCollection tripEntries = trip.getDynamicObjectCollection("tripentry");
            // 二级容器，分录数组(JSONArray)
            JSONArray entryList = new JSONArray();
            // 单据明细for
            for (DynamicObject tripEntry:tripEntries) {
                // 一级容器，实体，分录(JSONObject)
                JSONObject entry = new JSONObject(new LinkedHashMap());
                // 出发地
                DynamicObject from = (DynamicObject)tripEntry.get("from");
                entry.put("from", from==null?null:from.getPkValue());
                // 目的地
                DynamicObject to = (DynamicObject)tripEntry.get("to");
                entry.put("to", to==null?null:to.getPkValue());
                // 出发日期，起始日期
                entry.put("startdate", tripEntry.get("startdate"));
                // 返回日期，截至日期
                entry.put("enddate", tripEntry.get("enddate"));
                // 交通工具
                entry.put("vehicle", tripEntry.get("vehicle"));
                // 行程申请金额
                entry.put("triporiaccappamount", tripEntry.get("triporiaccappamount"));
                // 实体(分录)添加到容器
                entryList.add(entry);
            }
            // A bill with no trip entries still gets an empty tripentry array.
            dataObject.put("tripentry", entryList);
            // 实体(单据)添加到容器
            jsonArray.add(dataObject);
        }

        // When nothing matches, the result is success with an empty array.
        ar.setSuccess(true);
        ar.setData(jsonArray);
    }

    private ApiResult errorResult(ApiResult ar) {
        ar.setSuccess(false);
        // The failure result carries only the flag and this message; no data is set.
        ar.setMessage("at least one of applier and company is needed ");
        return ar;
    }

}
