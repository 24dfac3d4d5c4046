/*
 * Sends one trip request bill, found by its bill number, to an external endpoint whose address
 * comes from a standard config key. The static entry method reads that address first and returns
 * quietly when it is blank. Otherwise it loads the bill with its applicant and trip entries, turns
 * it into a JSON body through buildRequest, posts the body and parses the reply. A missing bill,
 * an empty reply, or a reply whose success flag is not true raises a business exception that
 * carries the bill number, and for a failed reply it also carries the raw reply text.
 */
package kd.fi.er.business.externalsystem;

import java.text.SimpleDateFormat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.utils.ErStdConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * 已审核的出差申请单同步到云之家（出差单），接口地址为标准配置 yzj.tripreqbill.syncurl
 */
public class SyncReqBillToYzj {

    private static final Log logger = LogFactory.getLog(SyncReqBillToYzj.class);

    private static final String SYNC_URL_CONFIG = "yzj.tripreqbill.syncurl";

    private SyncReqBillToYzj() {
    }

    /**
     * 按单据编号同步出差申请单
     */
    public static void SyncReqBillToYzj(String billNo) {
        // A blank setting turns syncing off: the method logs and returns without loading the bill
        // or raising an error.
        String url = ErStdConfig.get(SYNC_URL_CONFIG);
        if (StringUtils.isBlank(url)) {
            logger.info("没有配置云之家出差单同步地址（" + SYNC_URL_CONFIG + "），不同步：" + billNo);
            return;
        }
        // The property list names every field that buildRequest reads, including the applicant and
        // trip-entry sub-fields, so a new request field needs its property added here as well.
        DynamicObject reqBill = BusinessDataServiceHelper.loadSingle("er_tripreqbill",
                "id,billno,applier,applier.number,applier.name,description,tripentry,tripentry.from,tripentry.to,"
                        + "tripentry.startdate,tripentry.enddate",
                new QFilter[]{new QFilter("billno", "=", billNo)});
        if (reqBill == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("出差申请单%s不存在。", "SyncReqBillToYzj_0",
                    "fi-er-business"), billNo));
        }
        // An empty reply is not parsed; result stays null and is treated the same as a failed
        // reply.
        String response = HttpServiceHelper.PostData(url, buildRequest(reqBill).toJSONString());
        JSONObject result = StringUtils.isBlank(response) ? null : JSONObject.parseObject(response);
        // getBooleanValue yields false when the success key is missing, so a reply without it also
        // counts as a failure.
        if (result == null || !result.getBooleanValue("success")) {
            throw new KDBizException(String.format(ResManager.loadKDString("出差申请单%1$s同步到云之家失败：%2$s",
                    "SyncReqBillToYzj_1", "fi-er-business"), billNo, response));
        }
    }

    /**
     * Builds the request body from the bill number, the applicant's number and name, and the
     * description sent as reason. It adds one trips element per trip entry, holding the origin and
     * destination names and the start and end dates. A missing applicant, place or date becomes a
     * JSON null rather than an error.
     */
    private static JSONObject buildRequest(DynamicObject reqBill) {
        // A new formatter on each call keeps this static method free of shared SimpleDateFormat
        // state, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject request = new JSONObject();
        request.put("billNo", reqBill.getString("billno"));
        DynamicObject applier = reqBill.getDynamicObject("applier");
        request.put("applierNumber", applier == null ? null : applier.getString("number"));
        request.put("applierName", applier == null ? null : applier.getString("name"));
        request.put("reason", reqBill.getString("description"));
        JSONArray trips = new JSONArray();
        for (DynamicObject trip : reqBill.getDynamicObjectCollection("tripentry")) {
            JSONObject item = new JSONObject();
            DynamicObject from = trip.getDynamicObject("from");
            DynamicObject to = trip.getDynamicObject("to");
            item.put("from", from == null ? null : from.getString("name"));
            item.put("to", to == null ? null : to.getString("name"));
            item.put("startDate", trip.getDate("startdate") == null ? null : format.format(trip.getDate("startdate")));
            item.put("endDate", trip.getDate("enddate") == null ? null : format.format(trip.getDate("enddate")));
            trips.add(item);
        }
        request.put("trips", trips);
        return request;
    }
}
