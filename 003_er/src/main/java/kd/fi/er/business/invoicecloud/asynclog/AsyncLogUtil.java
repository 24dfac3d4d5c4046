/*
 * Logs and retries asynchronous requests to the invoice cloud service, using the
 * er_invoiceasynclog entity. writeAsyncLog keeps one row per bill: it deletes the bill's earlier
 * rows and saves a new one, holding both a shortened preview and the full JSON body of the
 * request. updateAsyncLog finds failed rows (reqstatus "0") that came from non-sync bill
 * operations or from workflow. For each row it gets a token for the row's org, posts the stored
 * body to the URL for the row's operation, and records the outcome. Results go back through
 * batched SQL updates, and successful rows older than the previous month's first day are purged
 * first.
 */
package kd.fi.er.business.invoicecloud.asynclog;

import com.alibaba.fastjson.JSON;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.action.TokenAction;
import kd.fi.er.business.invoicecloud.provider.param.req.BillOperationInfo;
import kd.fi.er.business.invoicecloud.provider.param.std.UpdateInvoiceStatusStdResqParam;
import kd.fi.er.business.invoicecloud.v2.util.AllInvoiceUrl;
import kd.fi.er.common.utils.Er;
import kd.fi.er.common.utils.ThrowableHelper;

import org.apache.commons.lang3.StringUtils;

public class AsyncLogUtil {// 发票云异步日志

    /**
     * Used as the algo key for every queryDataSet call in this class.
     */
    private static final String ALGO = AsyncLogUtil.class.getName();

    /**
     * 写异步日志
     *
     * @param billOperationInfo  单据操作信息
     * @param reqTime            请求发票云时间
     * @param invoiceCloudOperEnum 请求发票云的操作类型
     * @param stdReqParamStr     请求参数(标准)字符串
     * @param respStr            响应(处理)结果字符串
     * @param reqStatus          请求状态,true=成功；false=失败
     */
    public static void writeAsyncLog(BillOperationInfo billOperationInfo, Date reqTime, InvoiceCloudOperEnum invoiceCloudOperEnum, String stdReqParamStr, String respStr, boolean reqStatus) {
        // With no bill info, nothing is deleted and nothing is written.
        if (billOperationInfo == null) {
            return ;
        }
        // er_invoiceasynclog
        String asyncLogMetadataNumber = "er_invoiceasynclog";
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(asyncLogMetadataNumber);
        DynamicObject logObj = (DynamicObject) dataEntityType.createInstance();
        logObj.set("reqtime", reqTime);
        // Status is kept as the strings "1" or "0", which are the values that the retry and
        // cleanup filters compare against.
        logObj.set("reqstatus", reqStatus ? "1" : "0");
        logObj.set("xhtraceid", RequestContext.get().getTraceId());
        logObj.set("bizobj", billOperationInfo.getBillMetadataNumber());
        logObj.set("billno", billOperationInfo.getBillNumber());
        logObj.set("billid", billOperationInfo.getBillId());
        logObj.set("billoper", billOperationInfo.getOperationId());
        logObj.set("invoiceCloudOper", invoiceCloudOperEnum.getValue());
        logObj.set("isworkflow", billOperationInfo.isWorkflow());
        String stdReqParamStr_short = stdReqParamStr;
        // stdReqParamStr must not be null. A 60-character body is stored here as its first 47
        // characters plus "...", 50 in all.
        if (stdReqParamStr_short.length() > 47) {
            // 显示前47+...=50个字符
            stdReqParamStr_short = stdReqParamStr_short.substring(0,47) + "...";
        }
        logObj.set("param", stdReqParamStr_short);
        // The full body is kept because updateAsyncLog posts param_tag back to the service
        // unchanged.
        logObj.set("param_tag", stdReqParamStr);
        // respStr must not be null. A 300-character response becomes 252 characters plus "...",
        // 255 in all.
        if (respStr.length() > 255) {
            // 显示前252+...=255个字符
            respStr = respStr.substring(0, 252) + "...";
        }
        logObj.set("response", respStr);
        logObj.set("org", billOperationInfo.getOrgId());
        logObj.set("icp", billOperationInfo.getIcpId());

        // --保存log
        try (TXHandle h = TX.requiresNew()) {
            try {
                // 先删除该单据已经存在的日志
                DeleteServiceHelper.delete(asyncLogMetadataNumber, new QFilter("billid","=",Long.valueOf(billOperationInfo.getBillId())).toArray());
                SaveServiceHelper.save(new DynamicObject[] {logObj});
            } catch (Exception e) {
                // The rollback also undoes the delete, so a failed save leaves the old row in
                // place, and the exception still reaches the caller.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 清除上个月1号以前的远程请求成功的日志(包括工作流提交/审核的日志)
     */
    private static void clearOldLog() {
        LocalDate localDate = LocalDate.now();
        // 只在每月1号执行，其他时间返回
        int dayOfMonth = localDate.getDayOfMonth();
        // Cleanup only runs when called on the first of a month. The cutoff is then the first of
        // the previous month at 00:00, so calling on the first of March deletes successful rows
        // older than the first of February.
        if (dayOfMonth != 1) {
            return;
        } else {
            // 获取上个月
            localDate = localDate.minusMonths(1);
        }

        // 把上个月1日0时0分的localDate转换为java.util.Date
        ZoneId zone = ZoneId.systemDefault();
        // Midnight is taken in the JVM's default time zone.
        Instant instant = localDate.atStartOfDay().atZone(zone).toInstant();
        Date date = Date.from(instant);

        // 删除上个月1号之前的远程请求成功的日志(包括工作流提交/审核的日志)
        String asyncLogMetadataNumber = "er_invoiceasynclog";
        // Only successful rows are removed, so failed rows stay available for retry.
        QFilter[] filters = new QFilter[]{
                new QFilter("reqtime", "<", date),
                new QFilter("reqstatus", "=", "1"),
        };
        DeleteServiceHelper.delete(asyncLogMetadataNumber, filters);
    }

    /**
     * 更新异步log
     *   <br /> 查询er_invoiceasynclog表中请求状态为0的日志，再重新向发票云发起请求.
     */
    public static void updateAsyncLog() {
        String asyncLogMetadataNumber = "er_invoiceasynclog";
        Set<Long> logIds = new HashSet<>();
        // 只查询id
        QFilter[] qFilters = new QFilter[]{
                new QFilter("reqstatus", "=", "0"),
                // 只处理非同步的单据操作或工作流产生的日志
                new QFilter("billoper.sync", "=", false).or("isworkflow", "=", true)
        };
        // Only ids are collected here; the overload applies the same filters again.
        try (DataSet ds = QueryServiceHelper.queryDataSet(ALGO, asyncLogMetadataNumber, "id", qFilters, null)) {
            for (Row row : ds) {
                logIds.add(row.getLong("id"));
            }
        }
        updateAsyncLog(logIds);
    }

    /**
     * 更新指定的(且)需要更新的异步log条目
     * @param logIds 异步log的id集合
     * @return 处理结果返回: {成功条数, 失败条数}
     *         <br /> 如果没有要处理的日志，返回null
     */
    public static int[] updateAsyncLog(Set<Long> logIds) {
        // Cleanup runs on every call, including direct calls with a caller's own id set.
        clearOldLog();
        String asyncLogMetadataNumber = "er_invoiceasynclog";
        String selectFields = "id,org,invoicecloudoper,param_tag";
        QFilter[] filters = new QFilter[]{
                new QFilter("reqstatus", "=", "0"),
                // 只处理非同步的单据操作或工作流产生的日志
                new QFilter("billoper.sync", "=", false).or("isworkflow", "=", true),
                new QFilter("id", "in", logIds)
        };
        List<Object[]> allLogLst = new ArrayList<>();
        try (DataSet ds = QueryServiceHelper.queryDataSet(ALGO, asyncLogMetadataNumber, selectFields, filters, null)) {
            for (Row row : ds) {
                Object[] logObj = new Object[] {
                        row.get("id"),
                        row.get("org"),
                        row.get("invoicecloudoper"),
                        row.get("param_tag")
                };
                allLogLst.add(logObj);
            }
        }
        // Callers get null rather than {0, 0} when no row matched.
        if (allLogLst.isEmpty())
            return null;
        // All rows updated in this run share the current request's trace id.
        String traceId = RequestContext.get().getTraceId();

        List<Object[]> successes = new ArrayList<>();
        List<Object[]> fails = new ArrayList<>();
        for (Object[] logObj : allLogLst) {
            Date reqTime = new Date();
            Object logId = logObj[0];// 日志ID
            try {
                // A null or non-Long org throws inside the try, and that row is recorded as a
                // failure.
                long orgId = (long) logObj[1];
                String token = null;
                // A token is requested again for every row; nothing is cached across rows of the
                // same org.
                TokenAction tokenAction = new TokenAction(orgId);
                String raw_response = tokenAction.execute();
                Map<String, Object> response = (Map<String, Object>) Er.jsonToObj(raw_response, Map.class);
                if (response != null) {
                    Object errcode = response.get("errcode");
                    // Only errcode "0000" counts as a valid token reply, and the token is then
                    // read from access_token.
                    if (errcode != null && errcode.toString().equals("0000")) {
                        token = response.get("access_token").toString();
                    }
                }
                if (token == null) {
                    // Without a token, the row is marked failed and nothing is posted for it.
                    fails.add(new Object[] {reqTime, traceId, String.format(ResManager.loadKDString("获取token失败：%1$s", "AsyncLogUtil_0", "fi-er-business"), raw_response), logId});
                    continue;
                }
                // The stored operation name picks the endpoint, and the token is built into the
                // URL.
                String url = getURL((String) logObj[2], token);
                // post param_tag --标准请求实体的json字符串(http请求body)
                String stdReqParamStr = (String) logObj[3];
                String respStr = APIHelper.post(url, stdReqParamStr, ResManager.loadKDString("执行失败异步日志", "AsyncLogUtil_1", "fi-er-business"));
                // Replies for both update and delete are parsed with the same class, and success
                // means errcode equals "0000".
                UpdateInvoiceStatusStdResqParam stdResp = JSON.parseObject(respStr, UpdateInvoiceStatusStdResqParam.class);
                String errcode = stdResp.getErrcode();
                boolean success = StringUtils.equals(errcode, "0000");
                if (respStr.length() > 255) {
                    // 显示前252+...=255个字符
                    respStr = respStr.substring(0,252) + "...";
                }
                if (success) {
                    // Each array follows the SQL placeholder order: freqtime, fxhtraceid,
                    // fresponse, fid.
                    successes.add(new Object[]{reqTime, traceId, respStr, logId});
                } else {
                    fails.add(new Object[]{reqTime, traceId, respStr, logId});
                }
            } catch (Exception e) {
                String respStr = ThrowableHelper.toString(e);
                if (respStr.length() > 255) {
                    // 显示前252+...=255个字符
                    respStr = respStr.substring(0,252) + "...";
                }
                fails.add(new Object[]{reqTime, traceId, respStr, logId});
            }
        }
        if (!successes.isEmpty()) {
            // These updates write straight to the table rather than through the entity. Only
            // successes set freqstatus to '1'; failures keep '0', so the next run retries them.
            String sql = "update t_er_invoiceasynclog set freqstatus='1',freqtime=?,fxhtraceid=?,fresponse=? where fid=?";
            DB.executeBatch(DBRoute.of("fi"), sql, successes);
        }
        if (!fails.isEmpty()) {
            String sql = "update t_er_invoiceasynclog set freqtime=?,fxhtraceid=?,fresponse=? where fid=?";
            DB.executeBatch(DBRoute.of("fi"), sql, fails);
        }
        // The two counts add up to the number of rows matched by the query.
        return new int[] {successes.size(), fails.size()};
    }
    private static String getURL(String invoiceCloudOperEnumValue, String token) {
        // 上面保存log时起的动作类型的key
        InvoiceCloudOperEnum operEnum = InvoiceCloudOperEnum.valueOf(invoiceCloudOperEnumValue);
        String url = null;
        switch (operEnum) {
            case update:
                url = AllInvoiceUrl.updateInvoiceStatus(token);
                break;
            case delete:
                url = AllInvoiceUrl.delAction(token);
                break;
            // Any enum constant other than update or delete has no endpoint and is rejected.
            default:
                throw new KDBizException(String.format(ResManager.loadKDString("未知的发票云操作类型:%1$s", "AsyncLogUtil_2", "fi-er-business"), invoiceCloudOperEnumValue));
        }
        return url;
    }
}
