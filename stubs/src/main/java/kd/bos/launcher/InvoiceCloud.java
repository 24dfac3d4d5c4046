// Stands in for the invoice service on the outside server, with the image system's and the app's notices: it holds the
// input's "outside": {"invoicecloud": {"invoices": [...], "attachments": [...]}} (an invoice in the shape the service
// answers, serialNo, invoiceNo, totalAmount, buyerTaxNo..., with its bill: bxd_key, billNumber, invoiceStatus; an
// attachment with the expenseId of its bill, its file's localUrl and content) and records what it is sent
// ("vouchers") and the user keys it hands out for a bill ("userKeys"). The invoice platform's FpzsService works on the
// same invoices. Its paths, which the er_stdconfig keys invoicecloud.* name: /invoicecloud/token, userkey, authcode,
// query, status, delete, validate, upload (the invoices held with the image's "uploadUrl" collected for the user key's
// bill), voucher/save, voucher/delete, attachments, files/ (an attachment's file); any other path under /invoicecloud/,
// /imgsys/ (the image system) and /yzj/ (the app) is a notice, recorded in the "notices" of that section.
package kd.bos.launcher;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class InvoiceCloud {

    private static final int UNUSED = 1;

    private InvoiceCloud() {
    }

    /** Registers the service's paths on the outside server. */
    static void register() {
        OutsideServer.handle("/invoicecloud/token", r -> answer("0000", "", null).fluentPut("access_token",
                "token-" + r.json().getString("client_id")));
        OutsideServer.handle("/invoicecloud/userkey", r -> answer("0000", "", new JSONObject(true).fluentPut("userKey",
                userKey(r.json()))));
        OutsideServer.handle("/invoicecloud/authcode", r -> answer("0000", "", null).fluentPut("auth_code", "auth-" + r.param("eid")));
        OutsideServer.handle("/invoicecloud/query", r -> answer("0000", "", invoices(List.of(r.json().getString("serialNo").split(",")))));
        OutsideServer.handle("/invoicecloud/status", r -> take(r.json(), r.json().get("invoiceData") instanceof String
                ? List.of(r.json().getString("invoiceData").split(",")).stream().map(n -> new JSONObject().fluentPut("serialNo", n))
                        .collect(JSONArray::new, JSONArray::add, JSONArray::addAll) : r.json().getJSONArray("invoiceData")));
        OutsideServer.handle("/invoicecloud/delete", r -> {
            release(r.json().getString("billNumber"));
            return answer("0000", "", null);
        });
        OutsideServer.handle("/invoicecloud/validate", r -> validate(r.json()));
        OutsideServer.handle("/invoicecloud/upload", r -> upload(r.json()));
        OutsideServer.handle("/invoicecloud/voucher/save", r -> {
            held("vouchers").add(r.json());
            return answer("0000", "", null);
        });
        OutsideServer.handle("/invoicecloud/voucher/delete", r -> {
            held("vouchers").removeIf(v -> Objects.equals(r.json().get("vouchId"),
                    ((JSONObject) v).getJSONObject("voucherInfo").get("vouchId")));
            return answer("0000", "", null);
        });
        OutsideServer.handle("/invoicecloud/attachments", r -> answer("0000", "", held("attachments").stream()
                .filter(a -> Objects.equals(((JSONObject) a).getString("expenseId"), r.json().getString("expenseId")))
                .collect(JSONArray::new, JSONArray::add, JSONArray::addAll)));
        OutsideServer.handle("/invoicecloud/files/", r -> held("attachments").stream()
                .filter(a -> ((JSONObject) a).getString("localUrl").endsWith(r.path)).findFirst()
                .map(a -> ((JSONObject) a).getString("content").getBytes(StandardCharsets.UTF_8))
                .orElseThrow(() -> new IllegalArgumentException("no file " + r.path)));
        for (String section : new String[] {"invoicecloud", "imgsys", "yzj"}) {
            OutsideServer.handle("/" + section + "/", r -> {
                OutsideServer.held(section, "notices").add(new JSONObject(true).fluentPut("path", r.path).fluentPut("body", r.body));
                return answer("0000", "", null).fluentPut("success", true);
            });
        }
    }

    /** The service's answer: errcode, description and data. */
    public static JSONObject answer(String errcode, String description, Object data) {
        return new JSONObject(true).fluentPut("errcode", errcode).fluentPut("description", description).fluentPut("data", data);
    }

    /** The held list of the name (empty where the input holds none). */
    public static synchronized JSONArray held(String name) {
        return OutsideServer.held() == null ? new JSONArray() : OutsideServer.held("invoicecloud", name);
    }

    /** The held invoice of the serial number, or null. */
    public static JSONObject invoice(String serialNo) {
        return (JSONObject) held("invoices").stream().filter(i -> Objects.equals(serialNo, ((JSONObject) i).getString("serialNo")))
                .findFirst().orElse(null);
    }

    /** The held invoices of the serial numbers (those not held left out). */
    public static JSONArray invoices(List<String> serialNos) {
        JSONArray found = new JSONArray();
        serialNos.stream().map(InvoiceCloud::invoice).filter(Objects::nonNull).forEach(found::add);
        return found;
    }

    /**
     * The bill of the request (bxd_key or billId, billNumber or billNo) takes the invoices in its status (invoiceStatus
     * or status; 1 frees them); refused, changing none, where one is not held or another bill holds it. The status path
     * takes invoiceData as rows of serialNo or as the serial numbers joined by commas.
     */
    public static synchronized JSONObject take(JSONObject request, JSONArray invoiceData) {
        String bill = request.containsKey("bxd_key") ? request.getString("bxd_key") : request.getString("billId");
        String status = request.containsKey("invoiceStatus") ? request.getString("invoiceStatus") : request.getString("status");
        for (Object data : invoiceData) {
            String serialNo = ((JSONObject) data).getString("serialNo");
            JSONObject invoice = invoice(serialNo);
            if (invoice == null) {
                return answer("1002", "发票" + serialNo + "不存在", null);
            }
            if (invoice.getString("bxd_key") != null && !invoice.getString("bxd_key").equals(bill)) {
                return answer("1003", "发票" + serialNo + "已被单据" + invoice.getString("billNumber") + "使用", null);
            }
        }
        for (Object data : invoiceData) {
            JSONObject invoice = invoice(((JSONObject) data).getString("serialNo"));
            boolean free = Integer.parseInt(status) == UNUSED;
            invoice.put("invoiceStatus", Integer.valueOf(status));
            invoice.put("bxd_key", free ? null : bill);
            invoice.put("billNumber", free ? null : request.containsKey("billNumber") ? request.getString("billNumber") : request.getString("billNo"));
        }
        return answer("0000", "", null);
    }

    /** Frees the invoices of the bill. */
    public static synchronized void release(String bill) {
        for (Object held : held("invoices")) {
            JSONObject invoice = (JSONObject) held;
            if (bill.equals(invoice.getString("bxd_key"))) {
                invoice.put("invoiceStatus", UNUSED);
                invoice.put("bxd_key", null);
                invoice.put("billNumber", null);
            }
        }
    }

    /** A user's key; one asked for a bill (bxd_key) is that bill's, recorded with it ("userKeys"). */
    private static synchronized String userKey(JSONObject request) {
        String key = "userkey-" + (request.containsKey("cid") ? request.getString("cid") : request.getString("userId"));
        String bill = request.getString("bxd_key");
        if (bill == null) {
            return key;
        }
        held("userKeys").removeIf(k -> (key + "-" + bill).equals(((JSONObject) k).getString("userKey")));
        held("userKeys").add(new JSONObject(true).fluentPut("userKey", key + "-" + bill).fluentPut("bxd_key", bill));
        return key + "-" + bill;
    }

    /**
     * The invoices collected from the image at the uploadUrl (the held ones of that "uploadUrl") go to the bill of the
     * user key and are answered; refused, changing none, for a key not handed out, an image with no invoice or an
     * invoice another bill holds.
     */
    private static synchronized JSONObject upload(JSONObject request) {
        JSONObject key = (JSONObject) held("userKeys").stream()
                .filter(k -> Objects.equals(request.getString("userKey"), ((JSONObject) k).getString("userKey"))).findFirst().orElse(null);
        if (key == null) {
            return answer("1005", "userKey" + request.getString("userKey") + "无效", null);
        }
        JSONArray collected = held("invoices").stream()
                .filter(i -> Objects.equals(request.getString("uploadUrl"), ((JSONObject) i).getString("uploadUrl")))
                .collect(JSONArray::new, JSONArray::add, JSONArray::addAll);
        if (collected.isEmpty()) {
            return answer("1006", "影像" + request.getString("uploadUrl") + "中未采集到发票", null);
        }
        for (Object held : collected) {
            JSONObject invoice = (JSONObject) held;
            if (invoice.getString("bxd_key") != null && !invoice.getString("bxd_key").equals(key.getString("bxd_key"))) {
                return answer("1003", "发票" + invoice.getString("serialNo") + "已被单据" + invoice.getString("billNumber") + "使用", null);
            }
        }
        collected.forEach(i -> ((JSONObject) i).put("bxd_key", key.getString("bxd_key")));
        return answer("0000", "", collected);
    }

    /** An invoice passes when it is held and was issued to the buyer checking it. */
    private static JSONObject validate(JSONObject request) {
        JSONObject invoice = invoice(request.getString("serialNo"));
        if (invoice == null) {
            return answer("1001", "发票" + request.getString("serialNo") + "不存在", null);
        }
        if (!Objects.equals(invoice.getString("buyerTaxNo"), request.getString("checkBuyerTaxNo"))) {
            return answer("1004", "发票" + request.getString("serialNo") + "的购方税号不是" + request.getString("checkBuyerTaxNo"), null);
        }
        return answer("0000", "查验通过", invoice);
    }
}
