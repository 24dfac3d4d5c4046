// Stand-in for the invoice application's FpzsService (imc.rim): it works on the invoices that the invoice service
// holds (the input's "outside": {"invoicecloud": {"invoices": [...]}}): checks, queries, takes them for a bill (status),
// frees them, and records the vouchers sent ("vouchers").
package kd.bos.servicehelper.app;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.InvoiceCloud;

public class FpzsService {

    /** Checks one held invoice: 0000 with it, else why not. */
    public JSONObject check(Map<String, Object> param) {
        JSONObject invoice = InvoiceCloud.invoice((String) param.get("serialNo"));
        return invoice == null ? InvoiceCloud.answer("1001", "发票" + param.get("serialNo") + "不存在", null)
                : InvoiceCloud.answer("0000", "查验通过", new JSONArray().fluentAdd(invoice));
    }

    /** The held invoices of the serial numbers. */
    @SuppressWarnings("unchecked")
    public JSONObject queryVerify(Map<String, Object> param) {
        return InvoiceCloud.answer("0000", "查询成功", InvoiceCloud.invoices((List<String>) param.get("serialNos")));
    }

    /**
     * The bill (ENTITY_ID, as the invoice service keys it) takes its invoices in the status sent; an invoice not held,
     * or another bill's, refuses the whole.
     */
    public JSONObject save(Map<String, Object> param) {
        JSONObject request = (JSONObject) JSON.toJSON(param);
        request.put("bxd_key", request.getString("entityId") + "_" + request.getString("billId"));
        return InvoiceCloud.take(request, request.getJSONArray("invoiceData"));
    }

    /** Frees the invoices of the bill. */
    public JSONObject delete(Map<String, Object> param) {
        InvoiceCloud.release(param.get("entityId") + "_" + param.get("billId"));
        return InvoiceCloud.answer("0000", "删除成功", null);
    }

    /** Records a voucher of the bills' invoices. */
    public JSONObject saveVoucher(Map<String, Object> param) {
        InvoiceCloud.held("vouchers").add(JSON.toJSON(param));
        return InvoiceCloud.answer("0000", "保存成功", null);
    }

    /** Removes the recorded vouchers of the voucher id. */
    public JSONObject deleteVoucher(Map<String, Object> param) {
        InvoiceCloud.held("vouchers").removeIf(v -> ((JSONObject) v).getJSONObject("voucherInfo") != null
                ? param.get("vouchId").equals(((JSONObject) v).getJSONObject("voucherInfo").get("vouchId"))
                : param.get("vouchId").equals(((JSONObject) v).get("vouchId")));
        return InvoiceCloud.answer("0000", "删除成功", null);
    }
}
