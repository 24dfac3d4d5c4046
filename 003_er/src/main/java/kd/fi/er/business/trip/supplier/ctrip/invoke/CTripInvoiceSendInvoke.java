/*
 * Submits invoice applications for invoice expense bills. getInvoiceData turns pk into loaded
 * bills. convert groups those bills into one application per account. batPushProcess posts each
 * account's application, records one log entry per account, and then updates the bills' invoice
 * status in two batches. pk, tripSyncLogParam and tripSyncLogParamList are inherited state.
 * batPushProcess expects exactly the object that convert returns.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.service.function.AbstractInvoiceSendInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;

/**
 * 携程发票开具申请：发票费用单据按携程客户ID分组提交，企业侧发票序列号为发票费用单据的id；
 * 提交成功的单据置为已申请（2），之后由发票接收按序列号取回发票详情
 */
public class CTripInvoiceSendInvoke extends AbstractInvoiceSendInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(CTripInvoiceSendInvoke.class);

    /**
     * Every account's application is posted to this single endpoint, and the same address is
     * stored as the request URL in every log entry.
     */
    private static final String APPLY_URL = "https://ct.ctrip.com/SwitchApi/CorpSettlement/ApplyInvoice";

    public CTripInvoiceSendInvoke() {
    }

    public CTripInvoiceSendInvoke(DynamicObject[] invoices) {
        super(invoices);
    }

    @Override
    protected String supplier() {
        return Supplier.XIECHENG.getValue();
    }

    /**
     * The pk handed over by the service is the array of invoice bill ids; the bills are loaded
     * with the fields the application needs.
     */
    @Override
    protected Object getInnerData() {
        // With no pk there is nothing to load, and the null passes through convert and
        // batPushProcess unchanged.
        if (pk == null) {
            return null;
        }
        // Bills that are already loaded are passed on as they are, without reloading the listed
        // fields.
        if (pk instanceof DynamicObject[]) {
            return pk;
        }
        // Otherwise pk must be an array of bill ids, because it is cast to Object[]. The
        // expcommitcomnum reference is loaded so that convert can read the company header fields
        // through it.
        return BusinessDataServiceHelper.load("er_invoiceorderbill",
                "id,accountid,invoicetype,settleamountwithtax,serviceitem,expcommitcomnum,trdinvoiceid",
                new QFilter[] {new QFilter("id", "in", (Object[]) pk)});
    }

    /**
     * One application per Ctrip account: {"accounts": [{"AccountID": .., "InvoiceApplyList": [..]}]}
     */
    @Override
    protected JSONObject convert(Object value) {
        if (value == null) {
            return null;
        }
        DynamicObject[] invoices = (DynamicObject[]) value;
        // accounts works as a map keyed by account id, so bills of the same account share one
        // entry. For example, bills 11 and 12 under account A and bill 13 under account B give two
        // entries: A with two applications and B with one.
        JSONObject accounts = new JSONObject();
        for (DynamicObject invoice : invoices) {
            String accountId = invoice.getString("accountid");
            JSONObject account = accounts.getJSONObject(accountId);
            if (account == null) {
                account = new JSONObject();
                account.put("AccountID", accountId);
                account.put("InvoiceApplyList", new JSONArray());
                accounts.put(accountId, account);
            }
            JSONObject apply = new JSONObject();
            // The bill id is sent as CustInvSequence. batPushProcess parses it back with
            // Long.valueOf, so it must remain a numeric id.
            apply.put("CustInvSequence", invoice.getString("id"));
            apply.put("InvoiceType", invoice.getString("invoicetype"));
            apply.put("ServiceItem", invoice.getString("serviceitem"));
            apply.put("Amount", invoice.getBigDecimal("settleamountwithtax"));
            apply.put("InvoiceTitle", invoice.getString("expcommitcomnum.ffirmname"));
            apply.put("TaxpayerNumber", invoice.getString("expcommitcomnum.ftaxregnum"));
            apply.put("Address", invoice.getString("expcommitcomnum.faddress"));
            apply.put("Phone", invoice.getString("expcommitcomnum.phone"));
            apply.put("DepositBank", invoice.getString("expcommitcomnum.depositbank"));
            apply.put("BankAccount", invoice.getString("expcommitcomnum.bankaccount"));
            // The hook runs after the standard fields are set, so it can add fields to each
            // application or overwrite them.
            handleInvoiceSendExtDataConvert(invoice, apply);
            account.getJSONArray("InvoiceApplyList").add(apply);
        }
        JSONObject result = new JSONObject();
        // Only the grouped values are sent. The keys can be dropped because each value carries its
        // own AccountID.
        result.put("accounts", new JSONArray(new ArrayList<>(accounts.values())));
        logger.info(String.format("商旅集成,携程发票开具,转换后的数据为:%s", result.toJSONString()));
        return result;
    }

    /**
     * Posts each account's application and sets the bills of a successful one to status 2
     * (applied) and of a failed one to status 5; returns "200" only when every account succeeds.
     */
    @Override
    protected String batPushProcess(Object value) {
        if (value == null) {
            return null;
        }
        // code starts at 200 and changes to 300 as soon as any account fails. It never goes back
        // to 200.
        String code = "200";
        JSONArray accounts = ((JSONObject) value).getJSONArray("accounts");
        // One authentication object is fetched and shared by the requests for all accounts.
        JSONObject auth = CorpSync.getAuthentification();
        Set<Object> successIds = new HashSet<>();
        Set<Object> failIds = new HashSet<>();
        for (int i = 0; i < accounts.size(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            // Each account logs on its own clone of the shared log parameters, so the entries do
            // not overwrite each other.
            TripSyncLogParam logParam = tripSyncLogParam.clone();
            logParam.setBillid(account.getString("AccountID"));
            logParam.setRequesturl(APPLY_URL);
            logParam.setRequestdata(account);
            // Auth is added to a clone, so the account object stored as request data in the log
            // does not contain the authentication.
            JSONObject request = account.clone();
            request.put("Auth", auth);
            String responseStr = null;
            JSONObject response = null;
            try {
                responseStr = HttpServiceHelper.PostData(APPLY_URL, request.toJSONString());
                logParam.setResponsedata(responseStr);
                logger.info("商旅集成,携程发票开具,返回结果:" + responseStr);
                response = JSONObject.parseObject(responseStr);
            } catch (Exception e) {
                logger.error("商旅集成,携程发票开具,请求或解析异常", e);
                if (responseStr == null) {
                    responseStr = e.getMessage();
                }
            }
            Set<Object> ids = new HashSet<>();
            JSONArray applyList = account.getJSONArray("InvoiceApplyList");
            for (int j = 0; j < applyList.size(); j++) {
                // The bill ids are rebuilt from CustInvSequence as Long values so that they match
                // the id filter used in updateInvoiceStatus.
                ids.add(Long.valueOf(applyList.getJSONObject(j).getString("CustInvSequence")));
            }
            JSONObject status = response == null ? null : response.getJSONObject("Status");
            // Success requires a Status whose ErrorCode equals 0. A missing Status, a missing
            // ErrorCode or any other code counts as failure. For example, ErrorCode 0 puts the
            // account's bills into successIds, while ErrorCode 1 puts them into failIds and sets
            // code to 300.
            if (status != null && Integer.valueOf(0).equals(status.getInteger("ErrorCode"))) {
                logParam.setStatus("A");
                successIds.addAll(ids);
            } else {
                logParam.setStatus("B");
                // When there is no Status, the raw response text or the exception message becomes
                // the log message.
                logParam.setMessage(status == null ? responseStr : status.getString("Message"));
                failIds.addAll(ids);
                code = "300";
            }
            tripSyncLogParamList.add(logParam);
        }
        // Statuses are written only after every account has been posted. An empty set makes no
        // database call.
        updateInvoiceStatus(successIds, "2");
        updateInvoiceStatus(failIds, "5");
        return code;
    }

    /**
     * Loads only the two status fields of the given bills, stamps them all with one shared time,
     * and saves them in a single call.
     */
    private void updateInvoiceStatus(Set<Object> ids, String status) {
        if (ids.isEmpty()) {
            return;
        }
        DynamicObject[] invoiceBills = BusinessDataServiceHelper.load("er_invoiceorderbill",
                "invoicestatus,invoicestatustime", new QFilter[] {new QFilter("id", "in", ids)});
        Date now = new Date();
        for (DynamicObject invoiceBill : invoiceBills) {
            invoiceBill.set("invoicestatus", status);
            invoiceBill.set("invoicestatustime", now);
        }
        SaveServiceHelper.save(invoiceBills);
    }
}
