// Stands in for the travel suppliers' servers (ctrip, didi, travelno1, zte) on the outside server: their orders,
// settlements, users, departments, approvals, invoices and images come from the input's "outside" (sections "ctrip",
// "didi", "travelno1", "zte") and change as the project sends them; sign-in and token calls hand out a token.
package kd.bos.launcher;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class TripSuppliers {

    private static final AtomicLong TOKENS = new AtomicLong();
    private static final java.util.Set<String> ISSUED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private TripSuppliers() {
    }

    /** Registers the suppliers' paths on the outside server. */
    static void register() {
        ctrip();
        didi();
    }

    // ---- ctrip ----

    private static void ctrip() {
        OutsideServer.handle("/SwitchAPI/Order/Ticket", r -> new JSONObject(true)
                .fluentPut("Status", new JSONObject().fluentPut("Success", true)).fluentPut("Ticket", token("ctrip")));
        OutsideServer.handle("/corpservice/authorize/getticket", r -> new JSONObject(true)
                .fluentPut("Success", true).fluentPut("Token", token("ctrip")));
        OutsideServer.handle("/flightBaseData/queryCity", r -> new JSONObject(true)
                .fluentPut("status", new JSONObject().fluentPut("errorCode", "0"))
                .fluentPut("datas", OutsideServer.held("ctrip", "cities")));
        OutsideServer.handle("/switchapi/Order/SearchOrder", TripSuppliers::ctripOrders);
        ctripSettlements("/switchapi/FlightOrderSettlement/GetCorpAccountFlightOrderSettlements", "flightSettlements",
                "FlightOrderAccountSettlementList", "OrderSettlementList");
        ctripSettlements("/switchapi/SettlementHltOrder/SearchSettlementHltOrderDetail", "hotelSettlements",
                "LstHtlSettlement", "LstHotelSettlementDetail");
        ctripSettlements("/switchapi/CarOrderSettlement/SearchSettlementCarOrderDetail", "carSettlements",
                "CarOrderAccountSettlementList", "CarSettlementDetailList");
        ctripSettlements("/switchapi/SettlementTrainOrder/SearchSettlementTrainOrderDetail", "trainSettlements",
                "LstTrainSettlement", "LstTrainSettlementDetail");
        OutsideServer.handle("/SwitchApi/CorpSettlement/GetInvoiceDetail", TripSuppliers::ctripInvoices);
        OutsideServer.handle("/corpservice/CorpCustService/SaveCorpCustInfoList", TripSuppliers::ctripUsers);
        OutsideServer.handle("/switchapi/approval.svc/rest/setapproval", TripSuppliers::ctripApproval);
    }

    /** Itineraries holding the orders asked for (by order id, journey number, order date range). */
    private static Object ctripOrders(OutsideServer.Request r) {
        JSONObject q = r.json();
        Predicate<Object> wanted = order -> matches(order, q.getString("OrderID"), "OrderID", "OrderId")
                && inRange(order, q.getString("DateFrom"), q.getString("DateTo"), "OrderDate", "CreateTime")
                && matches(order, q.getString("JourneyNo"), "JourneyNo", "JourneyID", "JouneryID");
        JSONArray itineraries = new JSONArray();
        for (Object held : OutsideServer.held("ctrip", "itineraries")) {
            JSONObject itinerary = (JSONObject) ((JSONObject) held).clone();
            boolean any = false;
            for (String list : Arrays.asList("HotelOrderInfoList", "FlightOrderInfoList", "CarQuickOrderInfoList")) {
                JSONArray orders = select(itinerary.getJSONArray(list), wanted);
                itinerary.put(list, orders);
                any |= !orders.isEmpty();
            }
            if (any) {
                itineraries.add(itinerary);
            }
        }
        return new JSONObject(true).fluentPut("Status", new JSONObject().fluentPut("Success", true))
                .fluentPut("ItineraryList", itineraries);
    }

    /** A settlement search: the held rows of the batch, order or date range asked for, in one account list. */
    private static void ctripSettlements(String path, String held, String accountList, String detailList) {
        OutsideServer.handle(path, r -> {
            JSONObject q = r.json();
            JSONArray rows = select(OutsideServer.held("ctrip", held),
                    row -> matches(row, q.getString("BatchNo"), "AccCheckBatchNo", "BatchNo")
                            && matches(row, q.getString("OrderID"), "OrderID", "OrderId")
                            && inRange(row, q.getString("DateFrom"), q.getString("DateTo"), "CreateTime", "Createtime"));
            JSONArray accounts = new JSONArray();
            if (!rows.isEmpty()) {
                accounts.add(new JSONObject().fluentPut(detailList, rows));
            }
            return new JSONObject(true).fluentPut("Status", new JSONObject().fluentPut("Success", true))
                    .fluentPut(accountList, accounts);
        });
    }

    /** The held invoices of an account by their sequences; an account of which nothing is held is refused. */
    private static Object ctripInvoices(OutsideServer.Request r) {
        JSONObject q = r.json();
        String account = q.getString("AccountID");
        JSONArray ofAccount = select(OutsideServer.held("ctrip", "invoices"), i -> matches(i, account, "AccountID"));
        if (ofAccount.isEmpty()) {
            return new JSONObject().fluentPut("Status", new JSONObject().fluentPut("ErrorCode", 102)
                    .fluentPut("Message", "account " + account + " not found"));
        }
        List<String> sequences = q.getJSONArray("CustInvSequences").toJavaList(String.class);
        return new JSONObject(true).fluentPut("Status", new JSONObject().fluentPut("ErrorCode", 0))
                .fluentPut("InvoiceDetailList", select(ofAccount,
                        i -> holds(i, sequences::contains, "CustInvSequence")));
    }

    /** Users added or edited by employee id; one without a name or with a mobile number not of 11 digits is refused. */
    private static Object ctripUsers(OutsideServer.Request r) {
        JSONArray errors = new JSONArray();
        for (Object o : r.json().getJSONArray("AuthenticationInfoList")) {
            JSONObject info = (JSONObject) o;
            JSONObject user = info.getJSONObject("Authentication");
            String mobile = user.getString("MobilePhone");
            if (isBlank(user.getString("Name")) || (!isBlank(mobile) && !mobile.matches("\\d{11}"))) {
                errors.add(new JSONObject(true).fluentPut("Sequence", info.get("Sequence"))
                        .fluentPut("EmployeeID", user.getString("EmployeeID"))
                        .fluentPut("ErrorMessage", "invalid name or mobile phone"));
            } else {
                put(OutsideServer.held("ctrip", "users"), "EmployeeID", user);
            }
        }
        return errors.isEmpty() ? new JSONObject().fluentPut("Result", "Success")
                : new JSONObject(true).fluentPut("Result", "Failed").fluentPut("ErrorMessageList", errors);
    }

    /** An approval stored by its number (status 0 cancels it); one for an employee the server doesn't hold is refused. */
    private static Object ctripApproval(OutsideServer.Request r) {
        JSONObject approval = r.json().getJSONObject("request");
        JSONArray users = OutsideServer.held("ctrip", "users");
        boolean known = select(users, u -> matches(u, approval.getString("EmployeeID"), "EmployeeID")).size() > 0;
        JSONObject status = new JSONObject(true).fluentPut("Success", known);
        if (known) {
            put(OutsideServer.held("ctrip", "approvals"), "ApprovalNumber", approval);
        } else {
            status.put("Message", "employee " + approval.getString("EmployeeID") + " not found");
        }
        return new JSONObject().fluentPut("SetApprovalResult", new JSONObject().fluentPut("Status", status));
    }


    // ---- didi ----

    private static void didi() {
        OutsideServer.handle("/river/Auth/authorize", r -> new JSONObject(true)
                .fluentPut("access_token", token("didi")).fluentPut("expires_in", 1800));
        OutsideServer.handle("/river/Auth/getToken", r -> didiAnswer(new JSONObject()
                .fluentPut("open_auth_token", token("didi-open"))));
        OutsideServer.handle("/river/Auth/getStatus", r -> didiAnswer(new JSONObject(true)
                .fluentPut("auth_status", 1).fluentPut("company_id", didiHeld().getString("companyId"))));
        OutsideServer.handle("/river/Login/getLoginEncryptStr", r -> didiSigned(r, q -> {
            JSONArray members = select(OutsideServer.held("didi", "members"),
                    m -> matches(m, q.getString("employee_number"), "employee_number"));
            return members.isEmpty() ? didiError(50001, "员工不存在")
                    : didiAnswer(new JSONObject().fluentPut("encrypt_str", token("didi-login")));
        }));
        OutsideServer.handle("/river/Order/get", r -> didiSigned(r, q -> didiPage(q, select(
                OutsideServer.held("didi", "orders"),
                o -> inRange(o, q.getString("start_date"), q.getString("end_date"), "create_time")))));
        OutsideServer.handle("/river/Invoice/charge", r -> didiSigned(r, q -> didiPage(q, select(
                OutsideServer.held("didi", "invoices"),
                i -> inRange(i, q.getString("start_date"), q.getString("end_date"), "apply_time")))));
        OutsideServer.handle("/river/Member/get", r -> didiSigned(r, q -> didiPage(q, select(
                OutsideServer.held("didi", "members"), m -> matches(m, q.getString("phone"), "phone")))));
        OutsideServer.handle("/river/Member/single", r -> didiSigned(r, q -> {
            JSONObject member = JSONObject.parseObject(q.getString("data"));
            if (!select(OutsideServer.held("didi", "members"),
                    m -> matches(m, member.getString("employee_number"), "employee_number")).isEmpty()) {
                return didiError(50204, "添加员工失败 (员工已存在)");
            }
            if (member.getString("phone") == null || !member.getString("phone").matches("\\d{11}")) {
                return didiError(50202, "手机号格式错误");
            }
            member.put("id", didiId());
            OutsideServer.held("didi", "members").add(member);
            return didiAnswer(new JSONObject().fluentPut("id", member.getString("id")));
        }));
        OutsideServer.handle("/river/Member/edit", r -> didiSigned(r, q -> {
            JSONObject member = find(OutsideServer.held("didi", "members"), "id", q.getString("member_id"));
            if (member == null) {
                return didiError(50203, "员工不存在");
            }
            member.putAll(JSONObject.parseObject(q.getString("data")));
            return didiAnswer(new JSONObject().fluentPut("id", member.getString("id")));
        }));
        OutsideServer.handle("/river/Member/del", r -> didiSigned(r, q -> {
            List<String> ids = Arrays.asList(q.getString("member_id").split("_"));
            OutsideServer.held("didi", "members").removeIf(m -> ids.contains(((JSONObject) m).getString("id")));
            return didiAnswer(new JSONObject());
        }));
        OutsideServer.handle("/river/BudgetCenter/add", r -> didiSigned(r, q -> {
            JSONObject center = new JSONObject(true).fluentPut("id", didiId()).fluentPut("name", q.getString("name"))
                    .fluentPut("out_budget_id", q.getString("out_budget_id")).fluentPut("type", q.get("type"));
            OutsideServer.held("didi", "budgetCenters").add(center);
            return didiAnswer(new JSONObject().fluentPut("id", center.getString("id")));
        }));
        OutsideServer.handle("/river/BudgetCenter/edit", r -> didiSigned(r, q -> {
            JSONObject center = find(OutsideServer.held("didi", "budgetCenters"), "id", q.getString("id"));
            if (center == null) {
                return didiError(50301, "部门不存在");
            }
            center.put("name", q.getString("name"));
            return didiAnswer(new JSONObject().fluentPut("id", center.getString("id")));
        }));
        OutsideServer.handle("/river/Approval/create", r -> didiSigned(r, q -> {
            JSONObject approval = (JSONObject) q.clone();
            approval.put("approval_id", didiId());
            approval.put("status", "valid");
            put(OutsideServer.held("didi", "approvals"), "out_approval_id", approval);
            return didiAnswer(new JSONObject().fluentPut("approval_id", approval.getString("approval_id")));
        }));
        OutsideServer.handle("/river/Approval/cancel", r -> didiSigned(r, q -> {
            JSONObject approval = find(OutsideServer.held("didi", "approvals"), "approval_id", q.getString("approval_id"));
            if (approval == null) {
                return didiError(50401, "审批单不存在");
            }
            approval.put("status", "cancelled");
            return didiAnswer(new JSONObject().fluentPut("approval_id", approval.getString("approval_id")));
        }));
    }

    private static JSONObject didiHeld() {
        OutsideServer.held("didi", "members");
        return OutsideServer.held().getJSONObject("didi");
    }

    /** Answers a call whose access token the server handed out (query or JSON parameters); refuses others. */
    private static Object didiSigned(OutsideServer.Request r, java.util.function.Function<JSONObject, Object> answer) {
        JSONObject q = r.body == null || r.body.trim().isEmpty() || !r.body.trim().startsWith("{")
                ? new JSONObject(true) : r.json();
        q.putAll(r.params);
        if (!ISSUED.contains(q.getString("access_token"))) {
            return didiError(401, "access_token invalid");
        }
        return answer.apply(q);
    }

    private static JSONObject didiPage(JSONObject q, JSONArray rows) {
        int offset = q.getIntValue("offset");
        int length = q.getInteger("length") == null ? 100 : q.getIntValue("length");
        JSONArray page = new JSONArray();
        page.addAll(rows.subList(Math.min(offset, rows.size()), Math.min(offset + length, rows.size())));
        return didiAnswer(new JSONObject(true).fluentPut("total", rows.size()).fluentPut("records", page));
    }

    private static JSONObject didiAnswer(JSONObject data) {
        return new JSONObject(true).fluentPut("errno", 0).fluentPut("errmsg", "SUCCESS").fluentPut("data", data);
    }

    private static JSONObject didiError(int errno, String message) {
        return new JSONObject(true).fluentPut("errno", errno).fluentPut("errmsg", message);
    }

    private static String didiId() {
        return String.valueOf(1250000000000L + TOKENS.incrementAndGet());
    }

    // ---- helpers ----

    private static String token(String supplier) {
        String token = supplier + "-token-" + TOKENS.incrementAndGet();
        ISSUED.add(token);
        return token;
    }

    /** The held record whose key has the value, null when there is none. */
    static JSONObject find(JSONArray list, String key, String value) {
        JSONArray found = select(list, o -> value != null && value.equals(((JSONObject) o).getString(key)));
        return found.isEmpty() ? null : found.getJSONObject(0);
    }

    /** Adds the record to the list, in place of the one with the same value of the key. */
    static void put(JSONArray list, String key, JSONObject record) {
        list.removeIf(o -> o instanceof JSONObject && record.get(key) != null
                && String.valueOf(record.get(key)).equals(String.valueOf(((JSONObject) o).get(key))));
        list.add(record);
    }

    /** The rows the test accepts (none of a null list). */
    static JSONArray select(JSONArray rows, Predicate<Object> test) {
        JSONArray selected = new JSONArray();
        if (rows != null) {
            rows.stream().filter(test).forEach(selected::add);
        }
        return selected;
    }

    /** Whether no value is asked for, or the node holds it (at any depth) under one of the keys. */
    static boolean matches(Object node, String value, String... keys) {
        return isBlank(value) || holds(node, value::equals, keys);
    }

    /** Whether no range is asked for, or the node holds a date (yyyy-MM-dd...) within it under one of the keys. */
    static boolean inRange(Object node, String from, String to, String... keys) {
        return isBlank(from) && isBlank(to) || holds(node, v -> v.length() >= 10
                && (isBlank(from) || v.substring(0, 10).compareTo(from.substring(0, 10)) >= 0)
                && (isBlank(to) || v.substring(0, 10).compareTo(to.substring(0, 10)) <= 0), keys);
    }

    /** Whether the node holds, at any depth, a value under one of the keys whose text the test accepts. */
    static boolean holds(Object node, Predicate<String> test, String... keys) {
        if (node instanceof JSONObject) {
            for (java.util.Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
                if (Arrays.asList(keys).contains(e.getKey()) && e.getValue() != null
                        && !(e.getValue() instanceof JSONObject) && test.test(String.valueOf(e.getValue()))
                        || holds(e.getValue(), test, keys)) {
                    return true;
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) {
                if (holds(o, test, keys)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
