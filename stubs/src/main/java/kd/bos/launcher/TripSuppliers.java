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

    /** A replacement's answer to a call's parameters. */
    private interface Answer {
        Object apply(JSONObject parameters) throws Exception;
    }

    private TripSuppliers() {
    }

    /** Registers the suppliers' paths on the outside server. */
    static void register() {
        ctrip();
        didi();
        travelNo1();
        OutsideServer.handle("/zte/", TripSuppliers::zte);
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
        OutsideServer.handle("/river/Bill/confirm", r -> didiSigned(r, q -> {
            JSONObject bill = find(OutsideServer.held("didi", "bills"), "bill_id", q.getString("bill_id"));
            if (bill == null) {
                return didiError(50501, "账单不存在");
            }
            bill.put("status", "confirmed");
            return didiAnswer(new JSONObject().fluentPut("bill_id", q.getString("bill_id")));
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
    private static Object didiSigned(OutsideServer.Request r, Answer answer) throws Exception {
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


    // ---- travelno1 ----

    private static void travelNo1() {
        OutsideServer.handle("/api/auth/token", r -> ttripAnswer(new JSONObject()
                .fluentPut("access_token", token("ttrip"))));
        OutsideServer.handle("/api/auth/ticket", r -> ttripAnswer(new JSONObject().fluentPut("ticket", token("ttrip-ticket"))));
        OutsideServer.handle("/api/order/query", r -> ttripSigned(r, q -> {
            JSONObject d = q.getJSONObject("data");
            JSONArray orders = select(OutsideServer.held("travelno1", "orders"), o -> inRange(o,
                    d.getString("modifyStartingTime"), d.getString("modifyEndTime"), "modifyTime"));
            return ttripAnswer(page(orders, d.getIntValue("pageIndex"), d.getIntValue("pageSize")));
        }));
        OutsideServer.handle("/api/checking/query", r -> ttripSigned(r, q -> ttripAnswer(select(
                OutsideServer.held("travelno1", "checkings"),
                c -> matches(c, q.getJSONObject("data").getString("beginTime"), "billPeriod")))));
        OutsideServer.handle("/api/checking/confirm", r -> ttripSigned(r, q -> {
            JSONObject d = q.getJSONObject("data");
            JSONObject checking = find(OutsideServer.held("travelno1", "checkings"), "billNo", d.getString("billNo"));
            if (checking == null) {
                return ttripError("2001", "账单不存在");
            }
            checking.put("confirmState", d.get("confirmState"));
            checking.put("corpConfirmName", d.get("corpConfirmName"));
            return ttripAnswer(new JSONObject().fluentPut("billNo", d.getString("billNo")));
        }));
        OutsideServer.handle("/api/image/query", r -> ttripSigned(r, q -> {
            JSONArray images = select(OutsideServer.held("travelno1", "images"),
                    i -> inRange(i, q.getString("beginTime"), q.getString("endTime"), "printTime"));
            return ttripAnswer(new JSONObject(true).fluentPut("totalCount", images.size())
                    .fluentPut("travelInfo", ttripImages(page(images, q.getIntValue("pageIndex"), q.getIntValue("pageSize")))));
        }));
        OutsideServer.handle("/api/image/detail", r -> ttripSigned(r, q -> {
            List<String> orderIds = q.getJSONArray("values").toJavaList(String.class);
            return ttripAnswer(new JSONObject().fluentPut("travelInfo", ttripImages(select(
                    OutsideServer.held("travelno1", "images"), i -> holds(i, orderIds::contains, "orderId")))));
        }));
        OutsideServer.handle("/api/image/fetch", r -> ttripSigned(r, q -> {
            List<String> batchNos = q.getJSONArray("data").toJavaList(String.class);
            JSONObject data = new JSONObject(true);
            for (String kind : Arrays.asList("travelInfo", "invoiceInfo")) {
                data.put(kind, select(OutsideServer.held("travelno1", kind), i -> holds(i, batchNos::contains, "batchNo")));
            }
            return ttripAnswer(data);
        }));
        OutsideServer.handle("/ttrip-image/", r -> {
            JSONArray images = select(OutsideServer.held("travelno1", "images"),
                    i -> ((JSONObject) i).getString("imageAddress").endsWith(r.path));
            if (images.isEmpty()) {
                throw new IllegalArgumentException("no image " + r.path);
            }
            return images.getJSONObject(0).getString("content").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        });
        ttripStaff("/api/dept/add", "depts", "deptNO", true);
        ttripStaff("/api/dept/modify", "depts", "deptNO", false);
        OutsideServer.handle("/api/dept/enable", r -> ttripSigned(r, q -> ttripDeptStatus(q, 1)));
        OutsideServer.handle("/api/dept/disable", r -> ttripSigned(r, q -> ttripDeptStatus(q, 0)));
        ttripStaff("/api/staff/universalHandle", "staffs", "empID", true);
        ttripStaff("/api/user/add", "staffs", "empID", true);
        ttripStaff("/api/user/modify", "staffs", "empID", false);
        ttripStaff("/api/user/enable", "staffs", "empID", false);
        ttripStaff("/api/staff/modify", "staffs", "empID", false);
        ttripStaff("/api/staff/enable", "staffs", "empID", false);
        ttripStaff("/api/staff/disable", "staffs", "empID", false);
        OutsideServer.handle("/api/approval/travel/add", r -> ttripSigned(r, TripSuppliers::ttripApproval));
        OutsideServer.handle("/api/approval/car/add", r -> ttripSigned(r, TripSuppliers::ttripApproval));
    }

    /**
     * A batch of records added (or, where they are not new, changed) by the value of the key, at any depth of each
     * record; the batch is refused when a record has a phone number not of 11 digits, or changes one not held.
     */
    private static void ttripStaff(String path, String held, String key, boolean adds) {
        OutsideServer.handle(path, r -> ttripSigned(r, q -> {
            JSONArray list = OutsideServer.held("travelno1", held);
            List<Object> records = q.get("data") instanceof JSONArray ? q.getJSONArray("data") : Arrays.asList(q.get("data"));
            for (Object record : records) {
                String id = value(record, key);
                if (holds(record, v -> !v.isEmpty() && !v.matches("\\d{11}"), "phone")) {
                    return ttripError("1001", "手机号格式错误: " + id);
                }
                if (!adds && find(list, "key", id) == null) {
                    return ttripError("1002", "不存在: " + id);
                }
            }
            for (Object record : records) {
                JSONObject entry = new JSONObject(true).fluentPut("key", value(record, key)).fluentPut("path", path);
                entry.put("record", record);
                put(list, "key", entry);
            }
            return ttripAnswer(null);
        }));
    }

    /**
     * Approvals stored by their apply id; one already held that orders were booked against can no longer be
     * changed or withdrawn: the answer names those orders.
     */
    private static Object ttripApproval(JSONObject q) {
        JSONArray approvals = OutsideServer.held("travelno1", "approvals");
        List<Object> records = q.get("data") instanceof JSONArray ? q.getJSONArray("data") : Arrays.asList(q.get("data"));
        for (Object record : records) {
            String applyId = value(record, "applyId");
            JSONArray booked = select(OutsideServer.held("travelno1", "orders"),
                    o -> applyId.equals(((JSONObject) o).getString("corporationApplyNo")));
            if (find(approvals, "key", applyId) != null && !booked.isEmpty()) {
                JSONArray orderIds = new JSONArray();
                booked.forEach(o -> orderIds.add(((JSONObject) o).getString("orderId")));
                return ttripError("1", "出差申请已有预订: " + applyId).fluentPut("successful", false)
                        .fluentPut("relateOrderList", orderIds);
            }
        }
        for (Object record : records) {
            put(approvals, "key", new JSONObject(true).fluentPut("key", value(record, "applyId")).fluentPut("record", record));
        }
        return ttripAnswer(null).fluentPut("successful", true);
    }

    private static Object ttripDeptStatus(JSONObject q, int status) {
        JSONArray depts = OutsideServer.held("travelno1", "depts");
        List<String> numbers = new java.util.ArrayList<>();
        holds(q.get("data"), v -> !numbers.add(v), "outDeptNO");
        for (String number : numbers) {
            if (find(depts, "key", number) == null) {
                return ttripError("1002", "部门不存在: " + number);
            }
        }
        numbers.forEach(number -> find(depts, "key", number).put("status", status));
        return ttripAnswer(null);
    }

    /**
     * The images as sent: each address encrypted (RSA, Base64) with the customer's public key the section holds
     * ("publicKey", Base64 X.509).
     */
    private static JSONArray ttripImages(JSONArray images) throws Exception {
        String publicKey = OutsideServer.held().getJSONObject("travelno1").getString("publicKey");
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, java.security.KeyFactory.getInstance("RSA").generatePublic(
                new java.security.spec.X509EncodedKeySpec(java.util.Base64.getDecoder().decode(publicKey))));
        JSONArray sent = new JSONArray();
        for (Object o : images) {
            JSONObject image = (JSONObject) ((JSONObject) o).clone();
            byte[] address = image.getString("imageAddress").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            java.io.ByteArrayOutputStream encrypted = new java.io.ByteArrayOutputStream();
            for (int at = 0; at < address.length; at += 245) {
                encrypted.write(cipher.doFinal(address, at, Math.min(245, address.length - at)));
            }
            image.put("imageAddress", java.util.Base64.getEncoder().encodeToString(encrypted.toByteArray()));
            sent.add(image);
        }
        return sent;
    }

    /** Answers a call whose access token (body) or tokenId (header) the server handed out; refuses others. */
    private static Object ttripSigned(OutsideServer.Request r, Answer answer) throws Exception {
        JSONObject q = r.json();
        String token = q.containsKey("access_token") ? q.getString("access_token") : r.headers.get("tokenId");
        return ISSUED.contains(token) ? answer.apply(q) : ttripError("401", "token无效");
    }

    private static JSONObject ttripAnswer(Object data) {
        return new JSONObject(true).fluentPut("errcode", "0").fluentPut("errmsg", "成功").fluentPut("data", data);
    }

    private static JSONObject ttripError(String code, String message) {
        return new JSONObject(true).fluentPut("errcode", code).fluentPut("errmsg", message);
    }

    // ---- zte ----

    /**
     * The form calls of zte, dispatched on "method", each signed with MD5(userName + method + userKey + currentTime)
     * of the user name and key the section holds: login.sso hands out an authentication code for a held employee,
     * zas.syncdept and zas.syncemployee add or change departments and employees by code and number, the
     * errand.createbill methods store the approval by its source key.
     */
    private static Object zte(OutsideServer.Request r) throws Exception {
        JSONObject zte = OutsideServer.held().getJSONObject("zte");
        String method = r.param("method");
        String sign = org.apache.commons.codec.digest.DigestUtils.md5Hex((r.param("userName") + method
                + zte.getString("userKey") + r.param("currentTime")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (!zte.getString("userName").equals(r.param("userName")) || !sign.equalsIgnoreCase(r.param("password"))) {
            return zteAnswer(401, "签名错误", null);
        }
        String data = java.net.URLDecoder.decode(r.param("data"), java.nio.charset.StandardCharsets.UTF_8);
        switch (method) {
            case "login.sso":
                return find(OutsideServer.held("zte", "employees"), "employeeNumber", data) == null
                        ? zteAnswer(500, "员工不存在: " + data, null) : zteAnswer(200, "成功", token("zte-auth"));
            case "zas.syncdept":
                JSONArray depts = OutsideServer.held("zte", "depts");
                JSONArray sentDepts = JSONArray.parseArray(data);
                for (Object o : sentDepts) {
                    String parent = ((JSONObject) o).getString("parentDeptCode");
                    if (!isBlank(parent) && find(depts, "deptCode", parent) == null
                            && select(sentDepts, d -> parent.equals(((JSONObject) d).getString("deptCode"))).isEmpty()) {
                        return zteAnswer(500, "上级部门不存在: " + parent, null);
                    }
                }
                sentDepts.forEach(o -> put(depts, "deptCode", (JSONObject) o));
                return zteAnswer(200, "成功", null);
            case "zas.syncemployee":
                JSONArray sentEmployees = JSONArray.parseArray(data);
                for (Object o : sentEmployees) {
                    String phone = ((JSONObject) o).getString("mobilePhone");
                    if (phone == null || !phone.matches("\\d{11}")) {
                        return zteAnswer(500, "手机号格式错误: " + ((JSONObject) o).getString("employeeNumber"), null);
                    }
                }
                sentEmployees.forEach(o -> put(OutsideServer.held("zte", "employees"), "employeeNumber", (JSONObject) o));
                return zteAnswer(200, "成功", null);
            case "errand.createbill":
            case "errand.createbillwitherrandpolicy":
                JSONObject approval = JSONObject.parseObject(data);
                if (find(OutsideServer.held("zte", "employees"), "employeeNumber", approval.getString("errandEmpNum")) == null) {
                    return zteAnswer(500, "员工不存在: " + approval.getString("errandEmpNum"), null);
                }
                put(OutsideServer.held("zte", "approvals"), "sourceKey", approval);
                return zteAnswer(200, "成功", approval.getString("sourceKey"));
            default:
                return zteAnswer(404, "未知方法: " + method, null);
        }
    }

    private static JSONObject zteAnswer(int code, String message, Object data) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("message", message).fluentPut("data", data);
    }

    // ---- helpers ----

    /** One page (numbered from 1) of the rows. */
    static JSONArray page(JSONArray rows, int index, int size) {
        JSONArray page = new JSONArray();
        int from = Math.max(index - 1, 0) * size;
        page.addAll(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        return page;
    }

    /** The first value under the key at any depth of the node, as text. */
    static String value(Object node, String key) {
        String[] found = new String[1];
        holds(node, v -> found[0] == null && (found[0] = v) != null, key);
        return found[0];
    }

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
