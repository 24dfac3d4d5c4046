// Stands in for the travel suppliers' servers (ctrip, didi, travelno1, zte) on the outside server: their orders,
// settlements, users, departments, approvals, invoices and images come from the input's "outside" (sections "ctrip",
// "didi", "travelno1", "zte") and change as the project sends them; sign-in and token calls hand out a token.
package kd.bos.launcher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class TripSuppliers {

    private static final AtomicLong TOKENS = new AtomicLong();
    private static final java.util.Set<String> ISSUED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** A replacement's answer to a call's sent. */
    private interface Answer {
        Object apply(JSONObject sent) throws Exception;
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
        OutsideServer.handle("/SwitchAPI/Order/Ticket", request -> new JSONObject(true)
                .fluentPut("Status", new JSONObject().fluentPut("Success", true)).fluentPut("Ticket", token("ctrip")));
        OutsideServer.handle("/corpservice/authorize/getticket", request -> new JSONObject(true)
                .fluentPut("Success", true).fluentPut("Token", token("ctrip")));
        OutsideServer.handle("/flightBaseData/queryCity", request -> new JSONObject(true)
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
    private static Object ctripOrders(OutsideServer.Request request) {
        JSONObject sent = request.json();
        Predicate<Object> wanted = order -> matches(order, sent.getString("OrderID"), "OrderID", "OrderId")
                && inRange(order, sent.getString("DateFrom"), sent.getString("DateTo"), "OrderDate", "CreateTime")
                && matches(order, sent.getString("JourneyNo"), "JourneyNo", "JourneyID", "JouneryID");
        JSONArray itineraries = new JSONArray();
        for (Object held : OutsideServer.held("ctrip", "itineraries")) {
            JSONObject itinerary = ((JSONObject) held).clone();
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
        OutsideServer.handle(path, request -> {
            JSONObject sent = request.json();
            JSONArray rows = select(OutsideServer.held("ctrip", held),
                    row -> matches(row, sent.getString("BatchNo"), "AccCheckBatchNo", "BatchNo")
                            && matches(row, sent.getString("OrderID"), "OrderID", "OrderId")
                            && inRange(row, sent.getString("DateFrom"), sent.getString("DateTo"), "CreateTime",
                            "Createtime"));
            JSONArray accounts = new JSONArray();
            if (!rows.isEmpty()) {
                accounts.add(new JSONObject().fluentPut(detailList, rows));
            }
            return new JSONObject(true).fluentPut("Status", new JSONObject().fluentPut("Success", true))
                    .fluentPut(accountList, accounts);
        });
    }

    /** The held invoices of an account by their sequences; an account of which nothing is held is refused. */
    private static Object ctripInvoices(OutsideServer.Request request) {
        JSONObject sent = request.json();
        String account = sent.getString("AccountID");
        JSONArray ofAccount = select(OutsideServer.held("ctrip", "invoices"),
                item -> matches(item, account, "AccountID"));
        if (ofAccount.isEmpty()) {
            return new JSONObject().fluentPut("Status", new JSONObject().fluentPut("ErrorCode", 102)
                    .fluentPut("Message", "account " + account + " not found"));
        }
        List<String> sequences = sent.getJSONArray("CustInvSequences").toJavaList(String.class);
        return new JSONObject(true).fluentPut("Status", new JSONObject().fluentPut("ErrorCode", 0))
                .fluentPut("InvoiceDetailList", select(ofAccount,
                        item -> holds(item, sequences::contains, "CustInvSequence")));
    }

    /** Users added or edited by employee id; one without a name or with a mobile number not of 11 digits is refused. */
    private static Object ctripUsers(OutsideServer.Request request) {
        JSONArray errors = new JSONArray();
        for (Object record : request.json().getJSONArray("AuthenticationInfoList")) {
            JSONObject info = (JSONObject) record;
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

    /**
     * An approval stored by its number (status 0 cancels it); one for an employee the server doesn't hold is refused.
     */
    private static Object ctripApproval(OutsideServer.Request request) {
        JSONObject approval = request.json().getJSONObject("request");
        JSONArray users = OutsideServer.held("ctrip", "users");
        boolean known = select(users, user -> matches(user, approval.getString("EmployeeID"), "EmployeeID")).size() > 0;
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
        OutsideServer.handle("/river/Auth/authorize", request -> new JSONObject(true)
                .fluentPut("access_token", token("didi")).fluentPut("expires_in", 1800));
        OutsideServer.handle("/river/Auth/getToken", request -> didiAnswer(new JSONObject()
                .fluentPut("open_auth_token", token("didi-open"))));
        OutsideServer.handle("/river/Auth/getStatus", request -> didiAnswer(new JSONObject(true)
                .fluentPut("auth_status", 1).fluentPut("company_id", didiHeld().getString("companyId"))));
        OutsideServer.handle("/river/Login/getLoginEncryptStr", request -> didiSigned(request, sent -> {
            JSONArray members = select(OutsideServer.held("didi", "members"),
                    member -> matches(member, sent.getString("employee_number"), "employee_number"));
            return members.isEmpty() ? didiError(50001, "员工不存在")
                    : didiAnswer(new JSONObject().fluentPut("encrypt_str", token("didi-login")));
        }));
        OutsideServer.handle("/river/Order/get", request -> didiSigned(request, sent -> didiPage(sent, select(
                OutsideServer.held("didi", "orders"),
                record -> inRange(record, sent.getString("start_date"), sent.getString("end_date"), "create_time")))));
        OutsideServer.handle("/river/Invoice/charge", request -> didiSigned(request, sent -> didiPage(sent, select(
                OutsideServer.held("didi", "invoices"),
                item -> inRange(item, sent.getString("start_date"), sent.getString("end_date"), "apply_time")))));
        OutsideServer.handle("/river/Member/get", request -> didiSigned(request, sent -> didiPage(sent, select(
                OutsideServer.held("didi", "members"), member -> matches(member, sent.getString("phone"), "phone")))));
        OutsideServer.handle("/river/Member/single", request -> didiSigned(request, sent -> {
            JSONObject member = JSONObject.parseObject(sent.getString("data"));
            if (!select(OutsideServer.held("didi", "members"),
                    held -> matches(held, member.getString("employee_number"), "employee_number")).isEmpty()) {
                return didiError(50204, "添加员工失败 (员工已存在)");
            }
            if (member.getString("phone") == null || !member.getString("phone").matches("\\d{11}")) {
                return didiError(50202, "手机号格式错误");
            }
            member.put("id", didiId());
            OutsideServer.held("didi", "members").add(member);
            return didiAnswer(new JSONObject().fluentPut("id", member.getString("id")));
        }));
        OutsideServer.handle("/river/Member/edit", request -> didiSigned(request, sent -> {
            JSONObject member = find(OutsideServer.held("didi", "members"), "id", sent.getString("member_id"));
            if (member == null) {
                return didiError(50203, "员工不存在");
            }
            member.putAll(JSONObject.parseObject(sent.getString("data")));
            return didiAnswer(new JSONObject().fluentPut("id", member.getString("id")));
        }));
        OutsideServer.handle("/river/Member/del", request -> didiSigned(request, sent -> {
            List<String> ids = Arrays.asList(sent.getString("member_id").split("_"));
            OutsideServer.held("didi", "members")
                    .removeIf(member -> ids.contains(((JSONObject) member).getString("id")));
            return didiAnswer(new JSONObject());
        }));
        OutsideServer.handle("/river/BudgetCenter/add", request -> didiSigned(request, sent -> {
            JSONObject center = new JSONObject(true).fluentPut("id", didiId()).fluentPut("name", sent.getString("name"))
                    .fluentPut("out_budget_id", sent.getString("out_budget_id")).fluentPut("type", sent.get("type"));
            OutsideServer.held("didi", "budgetCenters").add(center);
            return didiAnswer(new JSONObject().fluentPut("id", center.getString("id")));
        }));
        OutsideServer.handle("/river/BudgetCenter/edit", request -> didiSigned(request, sent -> {
            JSONObject center = find(OutsideServer.held("didi", "budgetCenters"), "id", sent.getString("id"));
            if (center == null) {
                return didiError(50301, "部门不存在");
            }
            center.put("name", sent.getString("name"));
            return didiAnswer(new JSONObject().fluentPut("id", center.getString("id")));
        }));
        OutsideServer.handle("/river/Bill/confirm", request -> didiSigned(request, sent -> {
            JSONObject bill = find(OutsideServer.held("didi", "bills"), "bill_id", sent.getString("bill_id"));
            if (bill == null) {
                return didiError(50501, "账单不存在");
            }
            bill.put("status", "confirmed");
            return didiAnswer(new JSONObject().fluentPut("bill_id", sent.getString("bill_id")));
        }));
        OutsideServer.handle("/river/Approval/create", request -> didiSigned(request, sent -> {
            JSONObject approval = sent.clone();
            approval.put("approval_id", didiId());
            approval.put("status", "valid");
            put(OutsideServer.held("didi", "approvals"), "out_approval_id", approval);
            return didiAnswer(new JSONObject().fluentPut("approval_id", approval.getString("approval_id")));
        }));
        OutsideServer.handle("/river/Approval/cancel", request -> didiSigned(request, sent -> {
            JSONObject approval = find(OutsideServer.held("didi", "approvals"), "approval_id",
                    sent.getString("approval_id"));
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
    private static Object didiSigned(OutsideServer.Request request, Answer answer) throws Exception {
        JSONObject sent = request.body == null || request.body.trim().isEmpty() || !request.body.trim().startsWith("{")
                ? new JSONObject(true) : request.json();
        sent.putAll(request.params);
        if (!ISSUED.contains(sent.getString("access_token"))) {
            return didiError(401, "access_token invalid");
        }
        return answer.apply(sent);
    }

    private static JSONObject didiPage(JSONObject sent, JSONArray rows) {
        int offset = sent.getIntValue("offset");
        int length = sent.getInteger("length") == null ? 100 : sent.getIntValue("length");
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

    /** A new id that no held didi record has yet (the counter is shared by the runs of one process). */
    private static String didiId() {
        String id;
        do {
            id = String.valueOf(1250000000000L + TOKENS.incrementAndGet());
        } while (String.valueOf(OutsideServer.held().get("didi")).contains("\"" + id + "\""));
        return id;
    }


    // ---- travelno1 ----

    private static void travelNo1() {
        OutsideServer.handle("/api/auth/token", request -> ttripAnswer(new JSONObject()
                .fluentPut("access_token", token("ttrip"))));
        OutsideServer.handle("/api/auth/ticket", request -> ttripAnswer(new JSONObject()
                .fluentPut("ticket", token("ttrip-ticket"))));
        OutsideServer.handle("/api/order/query", request -> ttripSigned(request, sent -> {
            JSONObject data = sent.getJSONObject("data");
            JSONArray orders = select(OutsideServer.held("travelno1", "orders"), record -> inRange(record,
                    data.getString("modifyStartingTime"), data.getString("modifyEndTime"), "modifyTime"));
            return ttripAnswer(page(orders, data.getIntValue("pageIndex"), data.getIntValue("pageSize")));
        }));
        OutsideServer.handle("/api/checking/query", request -> ttripSigned(request, sent -> ttripAnswer(select(
                OutsideServer.held("travelno1", "checkings"),
                checking -> matches(checking, sent.getJSONObject("data").getString("beginTime"), "billPeriod")))));
        OutsideServer.handle("/api/checking/confirm", request -> ttripSigned(request, sent -> {
            JSONObject data = sent.getJSONObject("data");
            JSONObject checking = find(OutsideServer.held("travelno1", "checkings"), "billNo",
                    data.getString("billNo"));
            if (checking == null) {
                return ttripError("2001", "账单不存在");
            }
            checking.put("confirmState", data.get("confirmState"));
            checking.put("corpConfirmName", data.get("corpConfirmName"));
            return ttripAnswer(new JSONObject().fluentPut("billNo", data.getString("billNo")));
        }));
        OutsideServer.handle("/api/image/query", request -> ttripSigned(request, sent -> {
            JSONArray images = select(OutsideServer.held("travelno1", "images"),
                    item -> inRange(item, sent.getString("beginTime"), sent.getString("endTime"), "printTime"));
            return ttripAnswer(new JSONObject(true).fluentPut("totalCount", images.size())
                    .fluentPut("travelInfo", ttripImages(page(images, sent.getIntValue("pageIndex"),
                            sent.getIntValue("pageSize")))));
        }));
        OutsideServer.handle("/api/image/detail", request -> ttripSigned(request, sent -> {
            List<String> orderIds = sent.getJSONArray("values").toJavaList(String.class);
            return ttripAnswer(new JSONObject().fluentPut("travelInfo", ttripImages(select(
                    OutsideServer.held("travelno1", "images"), item -> holds(item, orderIds::contains, "orderId")))));
        }));
        OutsideServer.handle("/api/image/fetch", request -> ttripSigned(request, sent -> {
            List<String> batchNos = sent.getJSONArray("data").toJavaList(String.class);
            JSONObject data = new JSONObject(true);
            for (String kind : Arrays.asList("travelInfo", "invoiceInfo")) {
                data.put(kind, select(OutsideServer.held("travelno1", kind),
                        item -> holds(item, batchNos::contains, "batchNo")));
            }
            return ttripAnswer(data);
        }));
        OutsideServer.handle("/ttrip-image/", request -> {
            JSONArray images = select(OutsideServer.held("travelno1", "images"),
                    item -> ((JSONObject) item).getString("imageAddress").endsWith(request.path));
            if (images.isEmpty()) {
                throw new IllegalArgumentException("no image " + request.path);
            }
            return images.getJSONObject(0).getString("content").getBytes(StandardCharsets.UTF_8);
        });
        ttripStaff("/api/dept/add", "depts", "deptNO", true);
        ttripStaff("/api/dept/modify", "depts", "deptNO", false);
        OutsideServer.handle("/api/dept/enable", request -> ttripSigned(request, sent -> ttripDeptStatus(sent, 1)));
        OutsideServer.handle("/api/dept/disable", request -> ttripSigned(request, sent -> ttripDeptStatus(sent, 0)));
        ttripStaff("/api/staff/universalHandle", "staffs", "empID", true);
        ttripStaff("/api/user/add", "staffs", "empID", true);
        ttripStaff("/api/user/modify", "staffs", "empID", false);
        ttripStaff("/api/user/enable", "staffs", "empID", false);
        ttripStaff("/api/staff/modify", "staffs", "empID", false);
        ttripStaff("/api/staff/enable", "staffs", "empID", false);
        ttripStaff("/api/staff/disable", "staffs", "empID", false);
        OutsideServer.handle("/api/approval/travel/add", request -> ttripSigned(request, TripSuppliers::ttripApproval));
        OutsideServer.handle("/api/approval/car/add", request -> ttripSigned(request, TripSuppliers::ttripApproval));
    }

    /**
     * A batch of records added (or, where they are not new, changed) by the value of the key, at any depth of each
     * record; the batch is refused when a record has a phone number not of 11 digits, or changes one not held.
     */
    private static void ttripStaff(String path, String held, String key, boolean adds) {
        OutsideServer.handle(path, request -> ttripSigned(request, sent -> {
            JSONArray list = OutsideServer.held("travelno1", held);
            List<Object> records = records(sent);
            for (Object record : records) {
                String id = value(record, key);
                if (holds(record, value -> !value.isEmpty() && !value.matches("\\d{11}"), "phone")) {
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
    private static Object ttripApproval(JSONObject sent) {
        JSONArray approvals = OutsideServer.held("travelno1", "approvals");
        List<Object> records = records(sent);
        for (Object record : records) {
            String applyId = value(record, "applyId");
            JSONArray booked = select(OutsideServer.held("travelno1", "orders"),
                    order -> applyId.equals(((JSONObject) order).getString("corporationApplyNo")));
            if (find(approvals, "key", applyId) != null && !booked.isEmpty()) {
                JSONArray orderIds = new JSONArray();
                booked.forEach(order -> orderIds.add(((JSONObject) order).getString("orderId")));
                return ttripError("1", "出差申请已有预订: " + applyId).fluentPut("successful", false)
                        .fluentPut("relateOrderList", orderIds);
            }
        }
        for (Object record : records) {
            put(approvals, "key", new JSONObject(true).fluentPut("key", value(record, "applyId"))
                    .fluentPut("record", record));
        }
        return ttripAnswer(null).fluentPut("successful", true);
    }

    private static Object ttripDeptStatus(JSONObject sent, int status) {
        JSONArray depts = OutsideServer.held("travelno1", "depts");
        List<String> numbers = new java.util.ArrayList<>();
        holds(sent.get("data"), value -> !numbers.add(value), "outDeptNO");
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
        for (Object record : images) {
            JSONObject image = ((JSONObject) record).clone();
            byte[] address = image.getString("imageAddress").getBytes(StandardCharsets.UTF_8);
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
    private static Object ttripSigned(OutsideServer.Request request, Answer answer) throws Exception {
        JSONObject sent = request.json();
        String token = sent.containsKey("access_token") ? sent.getString("access_token")
                : request.headers.get("tokenId");
        return ISSUED.contains(token) ? answer.apply(sent) : ttripError("401", "token无效");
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
     * zas.syncdept and zas.syncemployee add or change departments (under a held superior, or none: blank or 0) and
     * employees by code and number, the errand.createbill methods store the approval by its source key.
     */
    private static Object zte(OutsideServer.Request request) throws Exception {
        JSONObject zte = OutsideServer.held().getJSONObject("zte");
        String method = request.param("method");
        String sign = org.apache.commons.codec.digest.DigestUtils.md5Hex((request.param("userName") + method
                + zte.getString("userKey") + request.param("currentTime")).getBytes(StandardCharsets.UTF_8));
        if (!zte.getString("userName").equals(request.param("userName"))
                || !sign.equalsIgnoreCase(request.param("password"))) {
            return zteAnswer(401, "签名错误", null);
        }
        String data = java.net.URLDecoder.decode(request.param("data"), StandardCharsets.UTF_8);
        switch (method) {
            case "login.sso":
                return find(OutsideServer.held("zte", "employees"), "employeeNumber", data) == null
                        ? zteAnswer(500, "员工不存在: " + data, null)
                        : zteAnswer(200, "成功", token("zte-auth"));
            case "zas.syncdept":
                JSONArray depts = OutsideServer.held("zte", "depts");
                JSONArray sentDepts = JSONArray.parseArray(data);
                for (Object record : sentDepts) {
                    String parent = ((JSONObject) record).getString("parentDeptCode");
                    if (!isBlank(parent) && !"0".equals(parent) && find(depts, "deptCode", parent) == null
                            && select(sentDepts, dept -> parent.equals(((JSONObject) dept).getString("deptCode")))
                            .isEmpty()) {
                        return zteAnswer(500, "上级部门不存在: " + parent, null);
                    }
                }
                sentDepts.forEach(record -> put(depts, "deptCode", (JSONObject) record));
                return zteAnswer(200, "成功", null);
            case "zas.syncemployee":
                JSONArray sentEmployees = JSONArray.parseArray(data);
                for (Object record : sentEmployees) {
                    String phone = ((JSONObject) record).getString("mobilePhone");
                    if (phone == null || !phone.matches("\\d{11}")) {
                        return zteAnswer(500, "手机号格式错误: " + ((JSONObject) record).getString("employeeNumber"),
                                null);
                    }
                }
                sentEmployees.forEach(record -> put(OutsideServer.held("zte", "employees"), "employeeNumber",
                        (JSONObject) record));
                return zteAnswer(200, "成功", null);
            case "errand.createbill":
            case "errand.createbillwitherrandpolicy":
                JSONObject approval = JSONObject.parseObject(data);
                JSONArray employees = OutsideServer.held("zte", "employees");
                if (find(employees, "employeeNumber", approval.getString("errandEmpNum")) == null) {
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

    /** The records sent as "data": its items where it is an array, else itself. */
    static List<Object> records(JSONObject sent) {
        return sent.get("data") instanceof JSONArray ? sent.getJSONArray("data") : Arrays.asList(sent.get("data"));
    }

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
        holds(node, value -> found[0] == null && (found[0] = value) != null, key);
        return found[0];
    }

    private static String token(String supplier) {
        String token = supplier + "-token-" + TOKENS.incrementAndGet();
        ISSUED.add(token);
        return token;
    }

    /** The held record whose key has the value, null when there is none. */
    static JSONObject find(JSONArray list, String key, String value) {
        JSONArray found = select(list, record -> value != null && value.equals(((JSONObject) record).getString(key)));
        return found.isEmpty() ? null : found.getJSONObject(0);
    }

    /** Adds the record to the list, in place of the one with the same value of the key. */
    static void put(JSONArray list, String key, JSONObject record) {
        list.removeIf(held -> held instanceof JSONObject && record.get(key) != null
                && String.valueOf(record.get(key)).equals(String.valueOf(((JSONObject) held).get(key))));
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
        return isBlank(from) && isBlank(to) || holds(node, value -> value.length() >= 10
                && (isBlank(from) || value.substring(0, 10).compareTo(from.substring(0, 10)) >= 0)
                && (isBlank(to) || value.substring(0, 10).compareTo(to.substring(0, 10)) <= 0), keys);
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
            for (Object record : (JSONArray) node) {
                if (holds(record, test, keys)) {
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
