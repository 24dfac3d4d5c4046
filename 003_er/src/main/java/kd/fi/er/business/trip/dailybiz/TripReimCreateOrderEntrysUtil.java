/*
 * Turns travel-service orders (plane, train, hotel and vehicle bills) into expense detail rows of
 * a trip reimbursement entry, working on the target bill and trip entry in place. initOrderEntrys
 * filters the orders by company parameters, availability and traveler. For each kept order it
 * builds or reuses a detail row through fillTripOrderMonthEntry, which prices tax from the
 * supplier's invoice settings via getInvoiceInfoByOperation and calculateInvoiceSet and copies
 * route, dates and travelers via aboutOrder; qualifying plane tickets also get an invoice header
 * row. fillservicefee can then move order service fees into grouped rows that
 * updateServiceOrderEntrys merges, and deleteServiceOrderEntrys undoes that when an order row goes
 * away. Rows and service fee rows are tied together only by comma-joined "ordernum" and
 * "orderformid" strings, so those strings must stay index-aligned.
 */
package kd.fi.er.business.trip.dailybiz;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.v2.seatstd.TripVhcStdChangeUtils;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.TripReimburseServiceHelper;
import kd.fi.er.business.servicehelper.invoice.GenerateInvoicerAssistant;
import kd.fi.er.business.servicehelper.invoice.Serviceitem;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.tripstd.service.IErTripStdControlService;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdControlServiceImpl;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.utils.BillRelateUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripHighSeasonStandardUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless helper: every method is static, and the only fields are the two attribute-code arrays
 * and the logger.
 */
public class TripReimCreateOrderEntrysUtil {
    /**
     * Expense item "attribute" codes for which fillTripOrderMonthEntry takes the row's control
     * method from the trip standard control level and computes high-season days.
     */
    private static final String[] ACCD_ALLOWANCE_ATTRIBUTE = {"5", "1"};
    /**
     * Expense item "attribute" codes for which fillTripOrderMonthEntry takes the row's control
     * method from the vehicle standard control level instead.
     */
    private static final String[] VEHIC_ATTRIBUTE = {"2", "4", "7"};
    private static final Log logger = LogFactory.getLog(TripReimCreateOrderEntrysUtil.class);

    /**
     * Same as the full overload with pullTravelOrders set to false, so rows keep their own cost
     * company and department and the quota-control defaults are not applied in
     * fillTripOrderMonthEntry.
     */
    public static List<DynamicObject> initOrderEntrys(DynamicObject targetBill,DynamicObject targetTripEntry,Set<Long> travelerIdSet, List<DynamicObject> tripOrders, boolean isShowInvoiceEntry, Map<String, Object> existMontrhEntryMap,DynamicObject reqBill) {
        return initOrderEntrys(targetBill,targetTripEntry,travelerIdSet,tripOrders, isShowInvoiceEntry, false, existMontrhEntryMap,reqBill);
    }

    /**
     * Returns only the orders that were written into detail rows; existMontrhEntryMap maps an
     * order number to a row already on the entry that should be reused, and reqBill, when given,
     * supplies route and day data through the order's "tripid".
     */
    public static List<DynamicObject> initOrderEntrys(DynamicObject targetBill,DynamicObject targetTripEntry,Set<Long> travelerIdSet, List<DynamicObject> tripOrders, boolean isShowInvoiceEntry, boolean pullTravelOrders, Map<String, Object> existMontrhEntryMap,DynamicObject reqBill) {
        List<DynamicObject> successInitOrderBills = new ArrayList<>();
        // With no orders the method returns at once, so the service fee split, the entry total
        // update and the row sort are not run either.
        if (tripOrders == null || tripOrders.isEmpty()) {
            return successInitOrderBills;
        }
        // Both company parameters act as switches: a value of 0 for the first skips plane, train
        // and hotel orders, and a value of 0 for the second skips vehicle orders.
        int ordertripreimburse = SystemParamterUtil.getcheckparamDefaute(ErCommonUtils.getPk(targetBill.getDynamicObject("company")), "ordertripreimburse");
        int carordertripreimburse = SystemParamterUtil.getcheckparamDefaute(ErCommonUtils.getPk(targetBill.getDynamicObject("company")), "carordertripreimburse");
        for (DynamicObject orderBill : tripOrders) {
            String orderFormId = orderBill.getDynamicObjectType().getName();
            if ((StringUtils.equalsIgnoreCase(orderFormId, "er_planebill")
                    || StringUtils.equalsIgnoreCase(orderFormId, "er_trainbill")
                    || StringUtils.equalsIgnoreCase(orderFormId, "er_hotelbill")) && ordertripreimburse == 0) {
                logger.info("商旅集成,botp配置插件中,过滤" + ordertripreimburse + "订单信息 orderBill" + orderBill);
                continue;

            }
            if (StringUtils.equalsIgnoreCase(orderFormId, "er_vehiclebill") && carordertripreimburse == 0) {
                logger.info("商旅集成,botp配置插件中,过滤" + carordertripreimburse + "订单信息 orderBill" + orderBill);
                continue;
            }

            logger.info("商旅集成,botp配置插件中,获取关联订单信息 orderBill" + orderBill);
            // Runs before the availability check, so an existing generated header with the same
            // ticket number and order type is dropped even when this order is skipped below;
            // fillInvoiceHeadEntry may then add a fresh one.
            if (isShowInvoiceEntry && StringUtils.equalsIgnoreCase(orderFormId, "er_planebill")) {
                // 机票订单：先删除同票号、同订单类型的已有发票抬头
                deleteExistMonthInvoiceEntry(targetBill, orderBill, orderBill.getString("ordertype"));
            }

            // 未报销订单
            boolean checkAvailableOrder = TripNotReimbursedOrderUtil.checkAvailableOrder(orderBill);
            if (!checkAvailableOrder) {
                continue;
            }

            Long sourcetravelerId = TripBusinessRelatDailyBusinessUtil.getOrderTravelerId(orderBill);
            // An order is taken when its traveler is in travelerIdSet, or when it has no traveler
            // (null or 0); with an empty or null set only traveler-less orders pass. Example: set
            // {101}, order traveler 202 is skipped, order traveler null is kept.
            if ((travelerIdSet != null && !travelerIdSet.isEmpty() && travelerIdSet.contains(sourcetravelerId))||sourcetravelerId == null || sourcetravelerId.compareTo(0L) == 0) {
                // 填充订单信息到外出费用明细行
                fillTripOrderMonthEntry(orderBill, targetBill, targetTripEntry, existMontrhEntryMap, pullTravelOrders);
                // 生成发票抬头，仅针对机票订单
                fillInvoiceHeadEntry(targetBill, orderBill, isShowInvoiceEntry);

                // Only orders that reached this point are returned, so callers can tell which
                // orders actually produced rows.
                successInitOrderBills.add(orderBill);
            }
        }
        // Receives the full order list, not just the kept orders; it matches orders to rows by
        // exact order number, and isadd true makes it subtract each fee from its order row before
        // the grouped fee rows are added.
        fillservicefee(targetBill,targetTripEntry,tripOrders,pullTravelOrders,true);

        // Must come after the service fee split so the trip entry totals include the new or merged
        // service fee rows.
        TripReimburseServiceHelper.updateTripEntryAmount(targetTripEntry);
        // 外出费用明细排序：订单明细排在前面
        adjuestExpenseDetailOrder(targetTripEntry.getDynamicObjectCollection("entryentity"));

        // 取申请单行程的出发地、目的地和天数
        if (reqBill != null) {
            // The bill field named by this org type supplies the organization used for the trip
            // area lookup below.
            String orgType = ErCommonUtils.getTripAreaOrgType();// 获取使用组织的标识
            DynamicObject areaUseOrg =  targetBill.getDynamicObject(orgType);

            // 申请单行程分录
           DynamicObjectCollection reqBillTripEntrys =  reqBill.getDynamicObjectCollection("tripentry");

            // Indexes this call's orders by order number; two orders sharing an order number make
            // Collectors.toMap throw IllegalStateException.
            Map<String, DynamicObject> newOrderMap =  tripOrders.stream().collect(Collectors.toMap(v -> v.getString("ordernum"), v -> v));
            // Walks every detail row, including rows not created in this call; rows with an empty
            // order number are left alone.
            for (DynamicObject entry : targetTripEntry.getDynamicObjectCollection("entryentity")) {
                String ordernum = entry.getString("ordernum");
                if (StringUtils.isNotEmpty(ordernum)) {
                    // Service fee rows hold several order numbers such as "A1,A2"; only the first,
                    // "A1", is used to reach an order and its tripid.
                    ordernum = ordernum.split(",")[0]; // 1个明细行可能对应多个订单取一个取出tripid
                    // Rows whose order is not in this call's list get no request-bill data and no
                    // cost or quota defaults.
                    DynamicObject order = newOrderMap.get(ordernum);
                    if (null == order) {
                        continue;
                    }

                    //获取tripid
                    String tripId = order.getString("tripid");
                    // The order's tripid is compared with the request trip entry's primary key as
                    // text; the first match wins because of the break.
                    for (DynamicObject srcEntry : reqBillTripEntrys) {
                        String reqTripEntryid = String.valueOf(srcEntry.getPkValue());
                        if (!StringUtils.equals(tripId, reqTripEntryid)) {
                            continue;
                        }

                        Object from = srcEntry.get("from");
                        Object to = srcEntry.get("to");
                        // The cast assumes the request trip entry always carries an Integer
                        // "tripday"; a missing value would fail the unboxing.
                        int tripDay = (Integer) srcEntry.get("tripday");
                        entry.set("trip2from_id", ErCommonUtils.getPk(from));
                        entry.set("trip2to_id", ErCommonUtils.getPk(to));
                        entry.set("daycount", tripDay);

                        // 设置城市区域
                        IErTripStdService stdService = new ErTripStdServiceImp();
                        // The trip area is found from the destination city and the organization
                        // read from the bill field chosen above.
                        DynamicObject tripArea = stdService.getTripAreaByCityIdAndCompanyId(ErCommonUtils.getPk(to), ErCommonUtils.getPk(areaUseOrg));
                        entry.set("triparea_id", ErCommonUtils.getPk(tripArea));
                        break;
                    }

                    // Cost company and department are copied from the trip entry only when the row
                    // has none, so values set from the order (pull mode) are kept; this runs
                    // whether or not a request trip entry matched.
                    DynamicObject tripEntryCostcompany = targetTripEntry.getDynamicObject("entrycostcompany");
                    if (entry.getDynamicObject("travelcostcompany") == null) {
                        entry.set("travelcostcompany", tripEntryCostcompany);
                    }

                    DynamicObject tripEntryCostdept = targetTripEntry.getDynamicObject("entrycostdept");
                    if(entry.getDynamicObject("travelcostdept") == null) {
                        entry.set("travelcostdept", tripEntryCostdept);
                    }

                    // Fills happen date, expense item and quota control department on the row,
                    // again only where they are empty.
                    setExpenseItemLqouotactl(targetBill, targetTripEntry, entry);
                }
            }
        }

        return successInitOrderBills;
    }

    /**
     * Splits order service fees out of order rows into grouped service fee rows; isadd true
     * subtracts each order's fee and fee tax from its row, isadd false only recomputes the row's
     * derived amounts from its current totals; pulltravelorder is unboxed, so it must not be null.
     */
    public static void fillservicefee(DynamicObject targetBill, DynamicObject targetTripEntry, List<DynamicObject> orderbills, Boolean pulltravelorder,Boolean isadd) {
        //是否 差错价和服务费拆分到明细
        DynamicObject company = targetBill.getDynamicObject("company");
        // A company without a value falls back to id 0; the whole split only runs when the
        // "ticketservicesplit" parameter equals 1.
        Long companyId = company == null ? Long.valueOf(0L) : ErCommonUtils.getPk(company);
        if(!(1 == SystemParamterUtil.getcheckparamDefaute(companyId.longValue(),"ticketservicesplit"))){
            logger.info("商旅集成，服务费未拆分 {}", companyId);
            return;
        }

        // The expense item used for every new service fee row; without one no groups are built and
        // no order row is changed.
        DynamicObject tripItem = TripBusinessRelatDailyBusinessUtil.getExpenseitemByOrder(AbstractOrderModel.OperationType.G.getKey(), companyId);//服务费
        if(tripItem == null){
            logger.info("商旅集成，无服务费类型差旅项目 {}", companyId);
            return;
        }

        DynamicObjectCollection entrys = targetTripEntry.getDynamicObjectCollection("entryentity");

        // Group key to group data: summed fee and fee tax, comma-joined order numbers and form
        // ids, deductible flag, traveler list, and cost company, department and hotel dates taken
        // from the group's first order.
        Map<String, Map<String, Object>> servicefeeMap = Maps.newHashMapWithExpectedSize(0);
        // 是否抵扣
        Boolean isdeductible = false;
        // Each group in servicefeeMap keeps its own traveler list; a traveler is added only once
        // per group.
        List<Long> sourcetravelerids = new ArrayList<>();
        // Deductibility only counts when this monthly offset parameter equals 1.
        int getReimburseMonthlyOffsetValue = SystemParamterUtil.getloancheckparam(companyId, "getreimbursemonthlyoffset");// 月度冲抵参数
        for (DynamicObject entry : entrys) {
            // Rows and orders are paired by exact order number, so a merged service fee row like
            // "A1,A2" never matches an order here.
            for (DynamicObject orderbill : orderbills) {
                if(entry.get("ordernum").equals(orderbill.get("ordernum"))){
                    String server = orderbill.getString("server");
                    String orderFormId = orderbill.getDynamicObjectType().getName();
                    String expcommitcomnum = "";
                    // The cost company's name goes into the group key; an order without one uses
                    // an empty string.
                    if(orderbill.getDynamicObject("expcommitcomnum")!=null) {
                        expcommitcomnum = orderbill.getDynamicObject("expcommitcomnum").getString("name");
                    }
                    Long sourcetravelerId = TripBusinessRelatDailyBusinessUtil.getOrderTravelerId(orderbill);

                    Map<String, Object> invoiceSetMap = null;
                    // Because && binds tighter than ||, the first branch covers plane orders with
                    // status USED or CHANGED plus every hotel, vehicle and train order; plane
                    // REFOUND orders only use SERVICE settings; other plane statuses get no
                    // settings and their rows are left unchanged.
                    if (StringUtils.equals("er_planebill", orderFormId) && (StringUtils.equals(orderbill.getString("ticketstatus"),"USED") || StringUtils.equals(orderbill.getString("ticketstatus"),"CHANGED")) ||
                            StringUtils.equals("er_hotelbill", orderFormId) || StringUtils.equals("er_vehiclebill", orderFormId) || StringUtils.equals("er_trainbill", orderFormId)) {
                        invoiceSetMap = getInvoiceInfoByOperation(orderbill, server, null);
                    }else if (StringUtils.equals("er_planebill", orderFormId) && StringUtils.equals(orderbill.getString("ticketstatus"),"REFOUND")) {
                        invoiceSetMap = getInvoiceInfoByOperation(orderbill, server, Serviceitem.SERVICE);
                    }
                    logger.info("服务费差旅项目，开票设置：{}", JSON.toJSONString(invoiceSetMap));
                    logger.info("服务费差旅项目，orderFormId：{}", orderFormId);
                    if (invoiceSetMap != null) {
                        BigDecimal servicefee =  orderbill.getBigDecimal("servicefee"); //订单服务费
                        // calculateInvoiceSet always stores these keys as BigDecimal, so the
                        // string fallbacks are never reached.
                        BigDecimal serviceDeductrate = (BigDecimal)invoiceSetMap.getOrDefault("serviceDeductrate", "0");
                        BigDecimal serviceamounttax = (BigDecimal)invoiceSetMap.getOrDefault("serviceamounttax", "0");
                        // A group's service fee row is marked as offset when any of its orders is
                        // deductible and monthly offset is on.
                        isdeductible = (Boolean)invoiceSetMap.get("isdeductible") && getReimburseMonthlyOffsetValue == 1;

                        // Orders are grouped by supplier, cost company name and fee tax rate; e.g.
                        // supplier S1, company Co, rate 0.06 gives "S1,Co,0.06". The rate is read
                        // back later as the third comma part, so supplier and company name must
                        // contain no comma.
                        String key = server + "," +expcommitcomnum+ "," + serviceDeductrate; //服务商、费用承担公司、服务商费用承担公司税率 分组
                        logger.info("服务费差旅项目，按服务商费用承担公司税率分组 key:{}", key);
                        // Existing group: fee and fee tax are added, order number and form id are
                        // appended in the same position so the two lists stay aligned, and the
                        // flag becomes true once any order was deductible.
                        if(servicefeeMap.containsKey(key)){
                            Map<String, Object> map = servicefeeMap.get(key);
                            map.put("servicefee",((BigDecimal)map.get("servicefee")).add(servicefee));
                            map.put("serviceamounttax",((BigDecimal)map.get("serviceamounttax")).add(serviceamounttax));
                            map.put("ordernum",map.get("ordernum") + "," + orderbill.get("ordernum"));
                            map.put("formid",map.get("formid") + "," + orderFormId);
                            map.put("isdeductible", (Boolean)map.get("isdeductible") || isdeductible);
                            sourcetravelerids = (List<Long>) map.get("sourcetravelerids");
                            // The traveler list is mutated in place, so each traveler is recorded
                            // once per group even when several of its orders fall into it.
                            if(!sourcetravelerids.contains(sourcetravelerId)){
                                map.put("sourcetravelerids",sourcetravelerids);
                                sourcetravelerids.add(sourcetravelerId);
                            }

                            servicefeeMap.put(key,map);
                        }else{
                            // New group: only here are cost company, department and (for hotels)
                            // check-in and check-out dates stored, so later orders in the group do
                            // not change them.
                            Map<String, Object> map = Maps.newHashMapWithExpectedSize(0);
                            map.put("servicefee",servicefee);
                            map.put("serviceamounttax",serviceamounttax);
                            map.put("ordernum", orderbill.get("ordernum"));
                            map.put("expcommitcomnum", orderbill.getDynamicObject("expcommitcomnum"));
                            map.put("expcommitdepnum", orderbill.getDynamicObject("expcommitdepnum"));
                            if(orderFormId.equals("er_hotelbill")){
                                map.put("checkindate", orderbill.getDate("checkindate"));
                                map.put("checkoutdate", orderbill.getDate("checkoutdate"));
                            }
                            map.put("formid",orderFormId);
                            map.put("isdeductible", isdeductible);
                            sourcetravelerids = new ArrayList<>();
                            map.put("sourcetravelerids",sourcetravelerids);
                            sourcetravelerids.add(sourcetravelerId);
                            servicefeeMap.put(key,map);
                        }

                        // 从订单明细中扣除服务费及其税额
                        BigDecimal taxamount = entry.getBigDecimal("taxamount");
                        BigDecimal totalamount = entry.getBigDecimal("orientryamount");
                        if(isadd) {
                            taxamount = taxamount.subtract(serviceamounttax);
                            totalamount = totalamount.subtract(servicefee);
                        }

                        // Approved and deductible tax are both reset to the row tax, and net
                        // amount, price and current price all become total minus tax.
                        entry.set("taxamount", taxamount);
                        entry.set("approvetax", taxamount);
                        entry.set("deductibletax", taxamount);
                        entry.set("orientryamount", totalamount);
                        entry.set("entryamount", totalamount);
                        entry.set("orientryappamount", totalamount);
                        entry.set("entryappamount",totalamount);
                        entry.set("notaxamount",totalamount.subtract(taxamount));
                        entry.set("price",totalamount.subtract(taxamount));
                        entry.set("curprice",totalamount.subtract(taxamount));

                        // Row tax rate: plane orders of type T use the itinerary refund rate,
                        // other plane orders use the itinerary rate when it is not "0", and
                        // everything else, including plane orders with a zero itinerary rate, uses
                        // the ticket rate.
                        BigDecimal deductrate = BigDecimal.ZERO;
                        if("er_planebill".equals(orderFormId) && AbstractOrderModel.OrderType.T.getKey().equals(orderbill.getString("ordertype"))){
                            deductrate = (BigDecimal) invoiceSetMap.getOrDefault("itineraryRefundDeductrate", "0");
                        }else if("er_planebill".equals(orderFormId) && !"0".equals(invoiceSetMap.getOrDefault("itineraryDeductrate", "0").toString())){
                            deductrate = (BigDecimal) invoiceSetMap.getOrDefault("itineraryDeductrate", "0");
                        }else{
                            deductrate = (BigDecimal) invoiceSetMap.getOrDefault("ticketDeductrate", "0");
                        }
                        logger.info("服务费源单差旅项目，税率：{}", deductrate);
                        // Stored as a percentage, e.g. 0.09 becomes 9.00.
                        entry.set("taxrate", deductrate.multiply(new BigDecimal(100)));
                    }
                }
            }
        }

        // Second pass: each group becomes one service fee row, either merged into a matching
        // existing fee row or appended.
        for (Iterator<Map.Entry<String, Map<String, Object>>> it = servicefeeMap.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, Map<String, Object>> mapEntry = it.next();
            Map<String, Object> map = mapEntry.getValue();
            logger.info("服务费差旅项目，新增服务费项目组：{}", map);
            String key = mapEntry.getKey();
            String server = key.split(",")[0];
            String serviceDeductrate = key.split(",")[2]; // 服务商费用承担公司税率 取值
            BigDecimal servicefee = (BigDecimal)map.get("servicefee");
            // A group whose summed fee is zero produces no row.
            if(servicefee.compareTo(BigDecimal.ZERO) == 0){
                continue;
            }

            BigDecimal serviceamounttax = (BigDecimal)map.get("serviceamounttax");
            DynamicObject expcommitcomnum = (DynamicObject)map.get("expcommitcomnum");
            DynamicObject expcommitdepnum = (DynamicObject)map.get("expcommitdepnum");
            String ordernum = (String)map.get("ordernum");
            String formid = (String)map.get("formid");
            List<Long> sourcetraveleridList = (List)map.get("sourcetravelerids");
            // A group only exists if some row matched an order, so the collection is never empty
            // here and the new row takes that row's type.
            DynamicObject dynamicObject = new DynamicObject(entrys.get(0).getDynamicObjectType()); // 按明细行类型新建服务费行
            // The rate comes back from the key as text, e.g. "0.06" becomes 6.00, which
            // isServicefee later compares with existing fee rows.
            dynamicObject.set("taxrate", new BigDecimal(serviceDeductrate).multiply(new BigDecimal(100)));
            dynamicObject.set("expenseitem",tripItem);
            dynamicObject.set("pic",tripItem.getString("expenseitemicon"));
            dynamicObject.set("offset", map.get("isdeductible"));//服务费总额可抵扣
            // Same fixed currency id, exchange rate and quote type that fillTripOrderMonthEntry
            // writes on order rows.
            dynamicObject.set("entrycurrency_id", 1L);
            dynamicObject.set("exchangerate", BigDecimal.ONE);
            dynamicObject.set("detailquotetype", "0");

            // For a fee row the whole fee is the amount and the fee tax is the tax, so net amount
            // and price are fee minus fee tax.
            BigDecimal totalAmount = servicefee;
            dynamicObject.set("taxamount", serviceamounttax);
            dynamicObject.set("approvetax", serviceamounttax);
            dynamicObject.set("deductibletax", serviceamounttax);
            dynamicObject.set("orientryamount", totalAmount);
            dynamicObject.set("entryamount", totalAmount);
            dynamicObject.set("orientryappamount", totalAmount);
            dynamicObject.set("entryappamount", totalAmount);
            dynamicObject.set("notaxamount", totalAmount.subtract(serviceamounttax));
            dynamicObject.set("price", totalAmount.subtract(dynamicObject.getBigDecimal("deductibletax") == null ? BigDecimal.ZERO : dynamicObject.getBigDecimal("deductibletax")));
            dynamicObject.set("curprice", dynamicObject.getBigDecimal("price"));
            // 单据类型为0时，取行程起止日期
            if(StringUtils.equals("0", targetBill.getString("billkind"))){
                dynamicObject.set("trip2startdate", targetTripEntry.getDate("startdate"));
                dynamicObject.set("trip2enddate", targetTripEntry.getDate("enddate"));
            }
            // Called without an order, so it blanks route, dates, supplier, order number and form
            // id, sets the business-trip source and settlement type "2", and empties the
            // travelers; the order fields are therefore written after this call.
            aboutOrder(companyId, null, dynamicObject); // 与订单关联相关信息、发生操作
            // 与酒店订单关联日期，取出，预定入住、离店日期
            if (formid.equals("er_hotelbill")) {
                // 预定入住、离店日期
                dynamicObject.set("trip2startdate", map.get("checkindate"));
                dynamicObject.set("trip2enddate", map.get("checkoutdate"));
            }
            dynamicObject.set("pulltravelorder", pulltravelorder);
            dynamicObject.set("provider", server);
            dynamicObject.set("ordernum", ordernum);
            dynamicObject.set("orderformid", formid);
            DynamicObjectCollection tripTravlerColl = dynamicObject.getDynamicObjectCollection("trip2travelers");
            logger.info("服务费差旅项目，多出差人:{}", sourcetraveleridList);

            // 清空后，重新增加
            if (tripTravlerColl.size() > 0) {
                tripTravlerColl.clear();
            }
            for (Long aLong : sourcetraveleridList) {
                DynamicObject tripTravler = tripTravlerColl.addNew();
                tripTravler.set("fbasedataid_id", aLong);
            }
            dynamicObject.set("trip2travelerscount", sourcetraveleridList.size());
            // In pull mode cost company and department come from the group's first order, and
            // quota-control defaults are filled.
            if(pulltravelorder){
                dynamicObject.set("travelcostcompany_id", ErCommonUtils.getPk(expcommitcomnum));
                dynamicObject.set("travelcostdept_id", ErCommonUtils.getPk(expcommitdepnum));
                setExpenseItemLqouotactl(targetBill, targetTripEntry, dynamicObject);
            }
            // The new row is merged into each matching fee row, or appended when none matches.
            updateServiceOrderEntrys(targetTripEntry, dynamicObject);
        }
    }

    /**
     * Called when an order row (dynamicObject) is removed; with type "move" one-to-one fee rows
     * are deleted directly, otherwise their order numbers are added to ordernumList for the
     * caller, and fee rows covering several orders lose this order's share; the same list object
     * is returned.
     */
    public static List<String> deleteServiceOrderEntrys(DynamicObject targetBill, DynamicObject targetTripEntry, DynamicObject dynamicObject, List<String> ordernumList, String type) {
        DynamicObjectCollection entrys = targetTripEntry.getDynamicObjectCollection("entryentity");
        logger.info("删除订单，对应订单信息：{}", dynamicObject.getString("ordernum"));
        // Nothing is done unless the company's "ticketservicesplit" parameter is 1, matching the
        // rule in fillservicefee.
        if(!(1 == SystemParamterUtil.getcheckparamDefaute(ErCommonUtils.getPk(targetBill.getDynamicObject("company")).longValue(),"ticketservicesplit"))){
            return ordernumList;
        }

        if(entrys.size() == 0){
            return ordernumList;
        }
        for (Iterator<DynamicObject> iterator = entrys.iterator(); iterator.hasNext(); ) {
            DynamicObject entry = iterator.next();
            // A removed row without an order number skips every row, so no fee row changes.
            if(null == dynamicObject.getString("ordernum") || dynamicObject.getString("ordernum").isEmpty()){
                continue;
            }else{
                // 明细行订单号包含被删除订单号时，进行服务费处理
                if(entry.getString("ordernum").indexOf(dynamicObject.getString("ordernum")) == -1){
                    continue;
                }else{
                    logger.info("删除订单，同步删除服务费订单，订单号满足条件：{}", entry.getString("ordernum"));
                }
            }

            if(null == entry.getDynamicObject("expenseitem")){
                continue;
            }
            Long id = entry.getDynamicObject("expenseitem").getLong("id");
            // Looks up the row's expense item and keeps only items whose operation type contains
            // the service fee key, the same test isServicefee uses.
            DynamicObject tripexpenseitem = QueryServiceHelper.queryOne("er_tripexpenseitem", "operationtype,id,attribute,expenseitemicon,taxrate", new QFilter[]{new QFilter("id", "=", id)});
            // 订单类型为服务费时
            if (null == tripexpenseitem || tripexpenseitem.getString("operationtype").indexOf(AbstractOrderModel.OperationType.G.getKey()) == -1) {
                continue;
            }else{
                logger.info("删除订单，同步删除服务费订单，服务费满足条件：{}", dynamicObject.getString("ordernum"));
            }

            // Exact equality means the fee row covers only this order.
            if (entry.getString("ordernum").equals(dynamicObject.getString("ordernum"))) { //一对一
                logger.info("删除订单，同步删除服务费订单，iterator.remove();：{}", entry.getString("ordernum"));
                if("move".equals(type)) {
                    iterator.remove();
                } else {
                    ordernumList.add(entry.getString("ordernum"));
                }
            } else { //多对一
                String orderformid = dynamicObject.getString("orderformid");
                // The first load reads only the id; the full order is then loaded by id so its
                // supplier, statuses and fee are available.
                DynamicObject orderbill = BusinessDataServiceHelper.loadSingle(orderformid, "id", new QFilter[]{new QFilter("ordernum", "=", dynamicObject.getString("ordernum"))});
                if(null == orderbill){
                    continue;
                }

                Long orderbillid = orderbill.getLong("id");
                orderbill = BusinessDataServiceHelper.loadSingle(orderbillid, orderformid);
                if(null == orderbill){
                    continue;
                }

                String server = orderbill.getString("server");
                Long sourcetravelerId = TripBusinessRelatDailyBusinessUtil.getOrderTravelerId(orderbill);
                // Same settings choice as fillservicefee, so the subtracted fee tax equals the
                // amount that was added when the row was merged.
                Map<String, Object> invoiceSetMap = null;
                if (StringUtils.equals("er_planebill", orderformid) && (StringUtils.equals(orderbill.getString("ticketstatus"),"USED") || StringUtils.equals(orderbill.getString("ticketstatus"),"CHANGED")) ||
                        StringUtils.equals("er_hotelbill", orderformid) || StringUtils.equals("er_vehiclebill", orderformid) || StringUtils.equals("er_trainbill", orderformid)) {
                    invoiceSetMap = getInvoiceInfoByOperation(orderbill, server, null);
                } else if (StringUtils.equals("er_planebill", orderformid) && StringUtils.equals(orderbill.getString("ticketstatus"),"REFOUND")) {
                    invoiceSetMap = getInvoiceInfoByOperation(orderbill, server, Serviceitem.SERVICE);
                }
                if (invoiceSetMap != null) {
                    BigDecimal servicefee =  orderbill.getBigDecimal("servicefee"); //订单服务费
                    BigDecimal serviceamounttax = (BigDecimal) invoiceSetMap.getOrDefault("serviceamounttax", "0");

                    // The order's fee and fee tax are taken out of every amount; net amount and
                    // price are recomputed as approved amount minus the new tax.
                    entry.set("taxamount", entry.getBigDecimal("taxamount").subtract(serviceamounttax));
                    entry.set("approvetax", entry.getBigDecimal("taxamount"));
                    entry.set("orientryamount",entry.getBigDecimal("orientryamount").subtract(servicefee));
                    entry.set("entryamount",entry.getBigDecimal("entryamount").subtract(servicefee));
                    entry.set("orientryappamount",entry.getBigDecimal("orientryappamount").subtract(servicefee));
                    entry.set("entryappamount",entry.getBigDecimal("entryappamount").subtract(servicefee));
                    entry.set("notaxamount",entry.getBigDecimal("entryappamount").subtract(entry.getBigDecimal("taxamount")) == null ? BigDecimal.ZERO : entry.getBigDecimal("entryappamount").subtract(entry.getBigDecimal("taxamount")));
                    entry.set("price",entry.getBigDecimal("entryappamount").subtract(entry.getBigDecimal("taxamount")));
                    entry.set("curprice",entry.getBigDecimal("price"));
                    entry.set("deductibletax", entry.getBigDecimal("deductibletax").subtract(serviceamounttax));

                    // Rebuilds both comma lists without the removed number, keeping positions
                    // aligned. Example: "A1,A2,A3" minus "A3" yields "A1,A2," and the trailing
                    // comma is trimmed below; minus "A1" yields "A2,A3".
                    String ordernum = entry.getString("ordernum");
                    String formid = entry.getString("orderformid");
                    StringBuilder sbnum = new StringBuilder();
                    StringBuilder sbid = new StringBuilder();
                    String[] nums = ordernum.split(",");
                    String[] ids = formid.split(",");
                    for (int i = 0; i < nums.length; i++) {
                        String num = nums[i];
                        if (!num.equals(dynamicObject.getString("ordernum"))) {
                            sbnum.append(num);
                            sbid.append(ids[i]);
                            if( i != nums.length -1){
                                sbnum.append(",");
                                sbid.append(",");
                            }
                        }
                    }
                    entry.set("ordernum", (sbnum.toString().endsWith(",")? sbnum.substring(0, sbnum.length()-1) : sbnum.toString()));
                    entry.set("orderformid", (sbid.toString().endsWith(",")? sbid.substring(0, sbid.length()-1) : sbid.toString()));

                    DynamicObjectCollection tripTravlerColl = entry.getDynamicObjectCollection("trip2travelers");
                    DynamicObject tripTravler = tripTravlerColl.addNew();
                    tripTravler.set("fbasedataid_id", sourcetravelerId);
                    tripTravlerColl.remove(tripTravler);
                    // The count is this service fee row's own count minus 1.
                    entry.set("trip2travelerscount", entry.getLong("trip2travelerscount") - 1);
                }
            }
        }
        return ordernumList;
    }

    /**
     * Adds a new service fee row's amounts, order numbers, form ids and travelers to every
     * existing row that isServicefee accepts, not just the first; only when none matches is the
     * new row appended.
     */
    private static void updateServiceOrderEntrys(DynamicObject targetTripEntry, DynamicObject dynamicObject){
        logger.info("服务费差旅项目，更新订单服务费：{}", dynamicObject);
        DynamicObjectCollection entrys = targetTripEntry.getDynamicObjectCollection("entryentity");
        Boolean isUpdate = Boolean.FALSE;
        for (DynamicObject entry:entrys) {
            if(!isServicefee(dynamicObject, entry)){
                continue;
            }else {
                // Each money field, including net amount and prices, is summed so the merged row
                // equals the sum of its parts.
                entry.set("orientryamount",entry.getBigDecimal("orientryamount").add(dynamicObject.getBigDecimal("orientryamount")));
                entry.set("entryamount",entry.getBigDecimal("entryamount").add(dynamicObject.getBigDecimal("entryamount")));
                entry.set("orientryappamount",entry.getBigDecimal("orientryappamount").add(dynamicObject.getBigDecimal("orientryappamount")));
                entry.set("entryappamount",entry.getBigDecimal("entryappamount").add(dynamicObject.getBigDecimal("entryappamount")));
                entry.set("notaxamount",entry.getBigDecimal("notaxamount").add(dynamicObject.getBigDecimal("notaxamount")));
                entry.set("price",entry.getBigDecimal("price").add(dynamicObject.getBigDecimal("price")));
                entry.set("curprice",entry.getBigDecimal("curprice").add(dynamicObject.getBigDecimal("curprice")));
                entry.set("taxamount", entry.getBigDecimal("taxamount").add(dynamicObject.getBigDecimal("taxamount")));
                entry.set("approvetax", entry.getBigDecimal("taxamount"));
                entry.set("deductibletax", entry.getBigDecimal("deductibletax").add(dynamicObject.getBigDecimal("deductibletax")));
                // Order numbers and form ids are appended in the same order, keeping the index
                // pairing that deleteServiceOrderEntrys relies on.
                entry.set("ordernum", entry.getString("ordernum") + "," + dynamicObject.getString("ordernum"));
                entry.set("orderformid", entry.getString("orderformid") + "," + dynamicObject.getString("orderformid"));

                DynamicObjectCollection tripTravlerCollNew = dynamicObject.getDynamicObjectCollection("trip2travelers");
                DynamicObjectCollection tripTravlerColl = entry.getDynamicObjectCollection("trip2travelers");
                // Travelers are added without removing duplicates, and the count is the sum of
                // both rows' counts.
                tripTravlerColl.addAll(tripTravlerCollNew);
                entry.set("trip2travelerscount", entry.getLong("trip2travelerscount") + dynamicObject.getLong("trip2travelerscount"));
                isUpdate = Boolean.TRUE;
            }
        }
        if(!isUpdate){
            entrys.add(dynamicObject);
        }
    }

    /**
     * True when the existing row is a service fee item with the same supplier, a compatible cost
     * company and the same tax rate.
     */
    private static boolean isServicefee( DynamicObject dynamicObject,DynamicObject entry) {
        if(null == entry.getDynamicObject("expenseitem")){
            logger.info("未匹配差旅项目");
            return false;
        }
        Long id = entry.getDynamicObject("expenseitem").getLong("id");
        // One query per row checked; a row whose item is missing or whose operation type lacks the
        // service fee key is never merged into.
        DynamicObject tripexpenseitem = QueryServiceHelper.queryOne("er_tripexpenseitem", "operationtype,id,attribute,expenseitemicon,taxrate", new QFilter[]{new QFilter("id", "=", id)});
        if(null == tripexpenseitem || tripexpenseitem.getString("operationtype").indexOf(AbstractOrderModel.OperationType.G.getKey()) == -1){
            logger.info("差旅项目非服务费");
            return false;
        }

        if (!entry.getString("provider").equals(dynamicObject.getString("provider"))) {
            logger.info("非 相同服务商");
            return false;
        }
        // An existing row without a cost company accepts a fee row from any cost company.
        if (null != entry.get("travelcostcompany_id") && !entry.get("travelcostcompany_id").equals(dynamicObject.get("travelcostcompany_id"))) {
            logger.info("非 相同费用承担公司");
            return false;
        }

        // Rates are compared as text, so both rows must hold the rate in the same written form.
        if (!entry.getString("taxrate").equals(dynamicObject.getString("taxrate"))) {
            logger.info("非 相同税率");
            return false;
        }
        return true;
    }

    /**
     * Fills happen date, trip expense item and quota control department on a row only where they
     * are empty, taking them from the trip entry.
     */
    private static void setExpenseItemLqouotactl(DynamicObject targetBill, DynamicObject targetTripEntry, DynamicObject entry) {
        DynamicObject company = targetBill.getDynamicObject("company");
        DynamicObject dept = targetBill.getDynamicObject("org");
        // 明细行未设置的发生日期、差旅项目、预算控制部门取自行程分录
        DynamicObject tripEntryCostdept =  targetTripEntry.getDynamicObject("entrycostdept");
        Date tripEntryHappendate = targetTripEntry.getDate("triphappendate");
        if (entry.getDate("travelhappendate") == null) {
            entry.set("travelhappendate", tripEntryHappendate);
        }

        DynamicObject tripEntryExpenseitem = targetTripEntry.getDynamicObject("tripexpenseitem");
        if (entry.getDynamicObject("travelexpenseitem") == null) {
            entry.set("travelexpenseitem", tripEntryExpenseitem);
        }

        // 预算控制部门
        if (entry.getDynamicObject("travelquotactldept") == null) {
            // The department is computed from the trip entry's expense item, the bill's company
            // and org, and the trip entry's cost department, not from the row's own item.
            Long quotaCtrlDeptId = QuotaCtrlUtil.getQuotaCtrlDeptId(tripEntryExpenseitem, company, dept, tripEntryCostdept);
            entry.set("travelquotactldept_id", quotaCtrlDeptId);
        }

    }

    /**
     * Removes invoice header rows generated from orders (source "3", the value
     * fillInvoiceHeadEntry writes) that have this order's ticket number and order type, so a rerun
     * does not duplicate a ticket's header.
     */
    private static void deleteExistMonthInvoiceEntry(DynamicObject targetBill, DynamicObject orderBill, String orderType) {
        String ticketnum = orderBill.getString("ticketnum");
        DynamicObjectCollection invoiceHeadEntrys = targetBill.getDynamicObjectCollection("invoiceentry");
        Iterator<DynamicObject> invoiceEntrys = invoiceHeadEntrys.iterator();
        // Matches are collected first and removed afterwards so the collection is not changed
        // while it is being iterated.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        while (invoiceEntrys.hasNext()) {
            DynamicObject invoiceEntry = invoiceEntrys.next();
            String invoicefrom = invoiceEntry.getString("invoicefrom");
            if ("3".equals(invoicefrom)
                    && StringUtils.equals(invoiceEntry.getString("invoiceno"), ticketnum)
                    && (invoiceEntry.getString("orderType") != null && invoiceEntry.getString("orderType").equals(orderType))) {
                collection.add(invoiceEntry);
            }
        }

        if (collection.size() > 0) {
            invoiceHeadEntrys.removeAll(collection);
        }
    }

    /**
     * Builds one detail row from an order, reusing the row in montrhEntryMap for that order number
     * when present; the row is taken out of the collection and re-added at the end, and the later
     * sort restores its position.
     */
    private static void fillTripOrderMonthEntry(DynamicObject orderBill, DynamicObject targetBill, DynamicObject targetTripEntry, Map<String, Object> montrhEntryMap, boolean pullTravelOrdrs) {
        targetTripEntry.set("isexistmonthly", true);
        Object tripCurrency = orderBill.get("currency"); // 订单币别
        // When several orders are processed, the last non-null currency is what the trip entry
        // keeps.
        if (tripCurrency != null) {
            targetTripEntry.set("tripcurrency", tripCurrency);
        }

        DynamicObjectCollection entrys = targetTripEntry.getDynamicObjectCollection("entryentity"); // 明细数据
        DynamicObject entry;
        if (montrhEntryMap != null && montrhEntryMap.get(orderBill.getString("ordernum")) != null) {
            // 已经存在的外出费用明细行
            entry = (DynamicObject) montrhEntryMap.get(orderBill.getString("ordernum"));
            entrys.remove(entry); // 移除
        } else {
            // 新建的外出费用明细行
            entry = ORM.create().newDynamicObject("er_tripreimbursebill.tripentry.entryentity");
        }

        DynamicObject company = targetBill.getDynamicObject("company");
        Long companyId = company == null ? Long.valueOf(0L) : ErCommonUtils.getPk(company);
        String operationType = orderBill.getString("operationtype");
        // 按订单业务类型和公司取差旅项目
        DynamicObject tripItem = TripBusinessRelatDailyBusinessUtil.getExpenseitemByOrder(operationType, companyId);
        if (null != tripItem) {
            entry.set("expenseitem", tripItem);
            entry.set("pic", tripItem.getString("expenseitemicon"));//设置图标
        }

        if (null != tripItem) {
            if (Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(tripItem.getString("attribute"))) {
                // 费用控制标准：住宿补助类型
                String tripStandardControlMethod = SystemParamterUtil.getTripStandardControlLevel(companyId).getValue();
                entry.set("controlmethod", tripStandardControlMethod);
            } else if (Arrays.asList(VEHIC_ATTRIBUTE).contains(tripItem.getString("attribute"))) {
                // 设置费用控制标准
                String vehicleConType = SystemParamterUtil.getVehicleStdControlLevel(companyId).getValue();
                entry.set("controlmethod", vehicleConType);
            }
        }

        //设置座位等级多选值
        DynamicObjectCollection mulseatgradeCol = getTripOrderBillMulSeatGrage(targetTripEntry, orderBill, entry);
        if(mulseatgradeCol != null){
            entry.set("mulseatgrade", mulseatgradeCol);
        }
        String server = orderBill.getString("server"); // 供应商
        String orderFormId = orderBill.getDynamicObjectType().getName(); // 订单类型

        BigDecimal totalTax = BigDecimal.ZERO;
        Map<String, Object> invoiceSetMap = null;
        // Same order-status rule as fillservicefee; a plane order in another status gets no
        // settings, so its tax stays zero in the sums below.
        if (StringUtils.equals("er_planebill", orderFormId) && (StringUtils.equals(orderBill.getString("ticketstatus"),"USED") || StringUtils.equals(orderBill.getString("ticketstatus"),"CHANGED")) ||
                StringUtils.equals("er_hotelbill", orderFormId) || StringUtils.equals("er_vehiclebill", orderFormId) || StringUtils.equals("er_trainbill", orderFormId)) {
            invoiceSetMap = getInvoiceInfoByOperation(orderBill, server, null);
        } else if (StringUtils.equals("er_planebill", orderFormId) && StringUtils.equals(orderBill.getString("ticketstatus"),"REFOUND")) {
            invoiceSetMap = getInvoiceInfoByOperation(orderBill, server, Serviceitem.SERVICE);
        }

        if (invoiceSetMap != null) {
            // Total tax is the ticket tax plus the service fee tax from calculateInvoiceSet;
            // deductible and approved tax are set to the same value.
            totalTax = (BigDecimal)invoiceSetMap.get("totalTax");
            entry.set("taxamount",totalTax);
            entry.set("approvetax", entry.getBigDecimal("taxamount"));
            entry.set("deductibletax",totalTax);
            entry.set("approvetax",totalTax);

            int getReimburseMonthlyOffsetValue = SystemParamterUtil.getloancheckparam(companyId, "getreimbursemonthlyoffset");// 月度冲抵参数
            Boolean isdeductible = false;
            // The row is marked for offset only when the monthly offset parameter is 1 and a
            // considered setting is deductible.
            if(getReimburseMonthlyOffsetValue == 1) {
                isdeductible = (Boolean)invoiceSetMap.get("isdeductible");
            }

            entry.set("offset", isdeductible);
        }

        entry.set("entrycurrency_id", 1L);
        entry.set("exchangerate", BigDecimal.ONE);
        entry.set("detailquotetype", "0");

        // Example: order total 1060 with tax 60 gives net amount and price 1000.
        BigDecimal totalAmount = orderBill.getBigDecimal("totalamount");
        entry.set("orientryamount",totalAmount);
        entry.set("entryamount",totalAmount);
        entry.set("orientryappamount",totalAmount);
        entry.set("entryappamount",totalAmount);
        entry.set("notaxamount",totalAmount.subtract(totalTax));
        entry.set("price",totalAmount.subtract(entry.getBigDecimal("deductibletax") == null ? BigDecimal.ZERO : entry.getBigDecimal("deductibletax")));
        entry.set("curprice",entry.getBigDecimal("price"));
        //设置外出日期
        if(StringUtils.equals("0", targetBill.getString("billkind"))){
            entry.set("trip2startdate", targetTripEntry.getDate("startdate"));
            entry.set("trip2enddate", targetTripEntry.getDate("enddate"));
        }
        // 设置天数
        int dayCount = targetTripEntry.getInt("tripday");
        entry.set("daycount", dayCount);
        BigDecimal calDaycount = BigDecimal.valueOf(dayCount);
        // Runs before aboutOrder because its hotel branch reads the "highseason" flag and
        // "triparea" that this step writes.
        if( null != tripItem &&
                Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(tripItem.getString("attribute"))){
            caculHighDayByOrder(targetTripEntry, entry, companyId, tripItem);
        }
        // 设置结算天数
        if (null != tripItem && tripItem.getString("attribute").equals("1")) {
            IErTripStdControlService erTripStdControlService = new ErTripStdControlServiceImpl();
            calDaycount = erTripStdControlService.calDaycount(dayCount, companyId);
        }
        entry.set("caldaycount", calDaycount);

        // For hotels this overwrites "caldaycount" with the number of nights.
        aboutOrder(companyId, orderBill, entry); // 与订单关联相关信息、发生操作
        entry.set("pulltravelorder", pullTravelOrdrs);
        // In pull mode cost company and department come from the order, and quota-control defaults
        // are filled.
        if(pullTravelOrdrs){
            entry.set("travelcostcompany_id", ErCommonUtils.getPk(orderBill.get("expcommitcomnum")));
            entry.set("travelcostdept_id", ErCommonUtils.getPk(orderBill.get("expcommitdepnum")));
            setExpenseItemLqouotactl(targetBill, targetTripEntry, entry);
        }

        entrys.add(entry);
    }

    /**
     * Computes high-season days from the trip entry's start and end dates and area; when the days
     * are above zero the row is flagged "1" and the area is written back to the trip entry, and
     * the row always gets the area.
     */
    private static void caculHighDayByOrder(DynamicObject targetTripEntry, DynamicObject entry, Long companyId, DynamicObject tripItem) {
        // 计算旺季天数
        Date begin = targetTripEntry.getDate("startdate");
        Date end = targetTripEntry.getDate("enddate");
        DynamicObject area = targetTripEntry.getDynamicObject("tripentryarea");
        if (area == null) {
            // 取目的城市对应的区域
            IErTripStdService stdService = new ErTripStdServiceImp();
            // Without an area on the trip entry, the destination city's area for the company is
            // used.
            area = stdService.getTripAreaByCityIdAndCompanyId(ErCommonUtils.getPk(targetTripEntry.getDynamicObject("to")), companyId);
        }
        BigDecimal originHighDay = TripHighSeasonStandardUtil.getHighSeasonDays(companyId, begin, end, area, tripItem);
        if (originHighDay != null && originHighDay.compareTo(BigDecimal.ZERO) > 0) {
            entry.set("highseason", "1");
            entry.set("originhighseasondays", originHighDay);
            targetTripEntry.set("tripentryarea",area); // 如果抬头没选行政区域，那么取目的城市的行政区域
        }
        entry.set("triparea", area);
    }

    /**
     * Copies route, dates, supplier, order number and traveler from an order onto a row; with a
     * null order every such field is set empty and the traveler list is left empty, which is how
     * fillservicefee prepares fee rows.
     */
    private static void aboutOrder(Long companyId, DynamicObject orderBill, DynamicObject entry) {
        logger.info("处理订单相关信息:{},{}", companyId, orderBill);
        String formCity = "";
        String toCity = "";
        String checkinDate = "";
        String checkoutDate = "";
        String orderFormId = "";
        String server = "";
        String ordernum = "";
        String iscancel = "";
        Long sourcetravelerId = 0L;
        if(null != orderBill) {
            orderFormId = orderBill.getDynamicObjectType().getName();
            server = orderBill.getString("server");
            ordernum = orderBill.getString("ordernum");
            iscancel = orderBill.getString("ordertype");
            sourcetravelerId = TripBusinessRelatDailyBusinessUtil.getOrderTravelerId(orderBill);
            if (orderFormId.equals("er_planebill")) {
                formCity = orderBill.getString("fromcityname");
                toCity = orderBill.getString("tocityname");
                checkinDate = orderBill.getString("takeofftime");
                // Keeps the characters at indexes 5 to 9 of the takeoff time text; a non-null
                // value shorter than 10 characters would throw. Arrival uses the same value.
                checkinDate = (checkinDate != null) ? checkinDate.substring(5, 10) : checkinDate;
                checkoutDate = checkinDate;
                // 记录机场建设费
                BigDecimal airportprice = orderBill.getBigDecimal("airportprice");
                entry.set("airportconstructionfee", airportprice);
                // ordersort为1且已使用的机票，记录票号
                if (StringUtils.equals(orderBill.getString("ordersort"), "1") && StringUtils.equals(orderBill.getString("ticketstatus"), "USED")){
                    entry.set("invoiceno_entry",orderBill.getString("ticketnum"));
                }
            } else if (orderFormId.equals("er_hotelbill")) {
                // 入住、离店日期
                Date sDate = orderBill.getDate("checkindate");
                Date eDate = orderBill.getDate("checkoutdate");
                // The settlement day count for a hotel row is the night count between check-in and
                // check-out.
                Long hotelNightDays = CommonServiceHelper.calcHotelNightDays(sDate, eDate);
                entry.set("caldaycount", hotelNightDays);

                formCity = orderBill.getString("cityname");
                toCity = formCity;
                // Unlike the plane branch, these date strings are not null-checked before taking
                // the substring.
                checkinDate = orderBill.getString("checkindate").substring(5, 10);
                checkoutDate = orderBill.getString("checkoutdate").substring(5, 10);
                // 带入订单说明
                entry.set("overdesc", orderBill.getString("overdesc"));
                entry.set("trip2startdate", sDate);
                entry.set("trip2enddate", eDate);

                // Recomputes high-season days over the actual stay, using the area and item
                // written earlier by caculHighDayByOrder.
                if (entry.getBoolean("highseason")) { // 旺季时按入住、离店日期计算旺季天数
                    DynamicObject expenseItem = entry.getDynamicObject("expenseitem");
                    DynamicObject area = entry.getDynamicObject("triparea");
                    BigDecimal originHighDay = TripHighSeasonStandardUtil.getHighSeasonDays(companyId, sDate,
                            eDate, area, expenseItem);
                    entry.set("highseasondaycount", originHighDay);
                }
            }else if (orderFormId.equals("er_vehiclebill")) {
                formCity = orderBill.getString("departaddress");
                toCity = orderBill.getString("arriveaddress");
                checkinDate = orderBill.getString("usetime").substring(5, 10);
                checkoutDate = checkinDate; //新增时默认都是同一天
            }else if (orderFormId.equals("er_trainbill")) {
                formCity = orderBill.getString("departaddress");
                toCity = orderBill.getString("arriveaddress");
                // Train dates are only read when present, so a missing time leaves the field
                // empty.
                if(StringUtils.isNotBlank(orderBill.getString("departtime"))){
                    checkinDate = orderBill.getString("departtime").substring(5, 10);
                }
                if(StringUtils.isNotBlank(orderBill.getString("arrivetime"))){
                    checkoutDate = orderBill.getString("arrivetime").substring(5, 10);
                }
            }
        }

        entry.set("orderformid", orderFormId);
        entry.set("fromcity", formCity);
        entry.set("tocity", toCity);
        entry.set("checkindate", checkinDate);
        entry.set("checkoutdate", checkoutDate);
        entry.set("itemfrom", ItemFrom.TripBusiness.getValue()); // 来源：商旅
        entry.set("provider", server);
        entry.set("orderformid", orderFormId);
        entry.set("ordernum", ordernum);
        // Settlement type "2" marks order rows; adjuestExpenseDetailOrder sorts rows with this
        // value first.
        entry.set("settlementtype", "2");// 结算方式
        // 订单类型为T时标记
        if("T".equalsIgnoreCase(iscancel)){
            entry.set("iscancelorder",true);
        }
        DynamicObjectCollection tripTravlerColl = entry.getDynamicObjectCollection("trip2travelers");
        // 清空后，重新增加
        if (tripTravlerColl.size() > 0) {
            tripTravlerColl.clear();
        }

        // Only an order row gets its single traveler and a count of 1; fee rows fill their
        // travelers afterwards.
        if (null != orderBill) {
            DynamicObject tripTravler = tripTravlerColl.addNew();
            tripTravler.set("fbasedataid_id", sourcetravelerId);
            entry.set("trip2travelerscount", 1);
        }
    }

    /**
     * Derives the row's seat grade values from a plane cabin class or a train seat code; other
     * order kinds pass null name and attribute to the matcher.
     */
    private static DynamicObjectCollection getTripOrderBillMulSeatGrage(DynamicObject targetTripEntry, DynamicObject orderBill, DynamicObject entry) {
        String orderFormId = orderBill.getDynamicObjectType().getName();
        String attribute = null;
        String vhcName = null;
        DynamicObjectCollection mulseatgradeCol = null;
        if(StringUtils.equals(orderFormId, "er_planebill")){
            vhcName = orderBill.getString("cabinclass");//订单舱位
            attribute = "2";
        }
        if(StringUtils.equals(orderFormId, "er_trainbill")){
            String vhcNumber = orderBill.getString("trainseat");
            // The mapping is searched by value; the key of the matching entry becomes the seat
            // name, and if several keys share a value the last one iterated wins.
            Map<String, String> trainSeatMap = TTripPropMapping.trainSeatMap();
            for (Map.Entry<String, String> trainSeatEntry : trainSeatMap.entrySet()) {
                String trainSeatValue = trainSeatEntry.getValue();
                if(StringUtils.equals(trainSeatValue, vhcNumber)){
                    vhcName = trainSeatEntry.getKey();
                }
            }
            attribute = "4";
        }
        String[] vhcSeatGradeArr = TripVhcStdChangeUtils.getFuzzyMatchingVhcSeatGrade(vhcName, attribute);
        // A null or empty match leaves the result null; otherwise elements 0 and 1 identify the
        // seat grade base data.
        if(vhcSeatGradeArr != null && vhcSeatGradeArr.length > 0){ // 允许匹配结果为空
            DynamicObject mulseatgrade = TripVhcStdChangeUtils.getMulSeatGradeBasedataId(vhcSeatGradeArr[0] ,vhcSeatGradeArr[1]);
            if(mulseatgrade != null){
                mulseatgradeCol = BillRelateUtils.generateMultiPropValue(targetTripEntry, entry, "mulseatgrade", mulseatgrade);
            }
        }
        return mulseatgradeCol;
    }

    /**
     * Adds an invoice header only for plane orders with "ordersort" 1 and status USED or CHANGED,
     * and only when the bill shows invoice rows.
     */
    private static void fillInvoiceHeadEntry(DynamicObject targetBill,DynamicObject orderBill,boolean isShowInvoiceEntry) {
        if (!isShowInvoiceEntry) {// 不显示发票分录时不生成抬头
            return;
        }

        DynamicObjectCollection invoiceHeadEntrys = targetBill.getDynamicObjectCollection("invoiceentry");
        DynamicObject invoiceHeadEntry = new DynamicObject(invoiceHeadEntrys.getDynamicObjectType());

        String orderFormId = orderBill.getDynamicObjectType().getName();
        if(StringUtils.equals("er_planebill",orderFormId) && StringUtils.equals(orderBill.getString("ordersort"), "1") && StringUtils.equalsAny(orderBill.getString("ticketstatus"), "USED","CHANGED")){
            // 仅ordersort为1的已使用或已改签机票生成抬头
            invoiceHeadEntry.set("invoicetype", "10");
            Date itinerarydate = orderBill.getDate("itinerarydate");
            invoiceHeadEntry.set("invoicedate", itinerarydate);
            // Without an itinerary date the code is "-", otherwise the date formatted with pattern
            // yyyyMMdd by TripCommonUtil.
            if(itinerarydate == null){
                invoiceHeadEntry.set("invoicecode", "-");
            }else{
                invoiceHeadEntry.set("invoicecode", TripCommonUtil.date2TimeStamp(itinerarydate, "yyyyMMdd"));
            }
            String ticketnum = orderBill.getString("ticketnum");
            if(StringUtils.isBlank(ticketnum)){
                ticketnum = "-";
            }
            invoiceHeadEntry.set("invoiceno", ticketnum);
            invoiceHeadEntry.set("invoiceordernum", orderBill.getString("ordernum"));
            // 根据开票设置动态计算金额
            BigDecimal servicefee =  orderBill.getBigDecimal("servicefee"); //订单上的服务费总额
            BigDecimal totalamount = orderBill.getBigDecimal("totalamount");//订单总额
            // The header amount excludes the service fee; a result of zero or less means no header
            // is added.
            totalamount = totalamount.subtract(servicefee);
            if(totalamount.compareTo(BigDecimal.ZERO) <= 0){
                return;
            }

            invoiceHeadEntry.set("totalamount", totalamount);
            invoiceHeadEntry.set("passengername", orderBill.getString("travelername"));

            Map<String, Object> invoiceSetMap = getInvoiceInfoByOperation(orderBill, orderBill.getString("server"), null);
            // 抬头显示的是整单的行程单税率
            int itineraryDeductrate = ((BigDecimal)invoiceSetMap.get("itineraryDeductrate")).multiply(new BigDecimal(100)).intValue();//行程单税率
            invoiceHeadEntry.set("alltaxrate", itineraryDeductrate);

            BigDecimal ticketprice = orderBill.getBigDecimal("ticketprice");//票面价
            BigDecimal fuelprice = orderBill.getBigDecimal("fuelprice"); //燃油
            // Tax is taken out of the gross fare: ticket 980 plus fuel 80 = 1060 at rate 0.06
            // gives 1060 × 0.06 / 1.06 = 60.00, rounded half up to 2 places.
            BigDecimal totalTax = ticketprice.add(fuelprice).multiply((BigDecimal)invoiceSetMap.get("itineraryDeductrate"))
                    .divide(BigDecimal.ONE.add((BigDecimal)invoiceSetMap.get("itineraryDeductrate")), 2, RoundingMode.HALF_UP);
            invoiceHeadEntry.set("taxamount_invoice", totalTax);

            int getReimburseMonthlyOffsetValue = SystemParamterUtil.getloancheckparam(ErCommonUtils.getPk(targetBill.getDynamicObject("company")), "getreimbursemonthlyoffset");
            Boolean isdeductible = false;
            if(getReimburseMonthlyOffsetValue == 1) {
                isdeductible = (Boolean)invoiceSetMap.get("isdeductible");
            }

            invoiceHeadEntry.set("offset_invoice", isdeductible );
            // The offset amount is the full tax when deductible, otherwise zero.
            if(isdeductible){
                invoiceHeadEntry.set("offsetamount", totalTax);
            }else{
                invoiceHeadEntry.set("offsetamount", BigDecimal.ZERO);
            }
            invoiceHeadEntry.set("count", 1);
            invoiceHeadEntry.set("frominvoicecloud", Boolean.FALSE);
            // Source "3" is the value deleteExistMonthInvoiceEntry looks for when removing old
            // headers.
            invoiceHeadEntry.set("invoicefrom", "3");
            invoiceHeadEntry.set("orderType", orderBill.get("orderType"));
            invoiceHeadEntry.set("invoiceairportconstfee", orderBill.getBigDecimal("airportprice"));
            invoiceHeadEntry.set("invoicecurrency", orderBill.get("currency")); // 订单币别
            invoiceHeadEntry.set("invoicecurrency_id",ErCommonUtils.getPk(orderBill.get("currency")));
            invoiceHeadEntrys.add(invoiceHeadEntry); // 全部赋值后再加入分录
        }
    }

    /**
     * Loads the supplier's invoice settings, keeps those whose operation type equals the order's,
     * and prices them against the order's fare base; when no settings match, all rates and taxes
     * come out zero.
     */
    private static Map<String, Object> getInvoiceInfoByOperation(DynamicObject orderBill, String server, Serviceitem serviceitem) {
        List<Map<String, String>> invoiceSetting = GenerateInvoicerAssistant.getInvoiceSetting(server, null);
        Map<Object, List<Map<String, String>>> invoiceSetGroup = invoiceSetting.stream().collect(Collectors.groupingBy(v -> v.get("operationtype")));
        List<Map<String, String>> invoiceSetByOperation = invoiceSetGroup.get(orderBill.getString("operationtype"));

        BigDecimal totalTax = BigDecimal.ZERO;
        BigDecimal ticketAmount = BigDecimal.ZERO;
        Map<String, Object> invoiceSetMap;
        String orderFormId = orderBill.getDynamicObjectType().getName();
        switch (orderFormId) {
            case "er_planebill":
                BigDecimal ticketprice = orderBill.getBigDecimal("ticketprice");//票面价
                BigDecimal fuelprice = orderBill.getBigDecimal("fuelprice"); //燃油
                // 根据开票设置动态计算金额
                ticketAmount = ticketprice.add(fuelprice);
                invoiceSetMap = calculateInvoiceSet(orderBill, invoiceSetByOperation, ticketAmount, totalTax, serviceitem);

                break;
            case "er_hotelbill":
            case "er_vehiclebill":
                String producttype = orderBill.getString("producttype");// 产品类型
                // Hotel and vehicle base is total minus service fee, but only for product type
                // "1"; otherwise the base stays zero and only service fee tax can be non-zero.
                if(producttype.equals("1")){
                    ticketAmount = orderBill.getBigDecimal("totalamount").subtract(orderBill.getBigDecimal("servicefee"));

                }
                invoiceSetMap = calculateInvoiceSet(orderBill, invoiceSetByOperation, ticketAmount, totalTax, serviceitem);
                break;
            case "er_trainbill":
                String tproducttype = orderBill.getString("producttype");// 产品类型
                // Train base is ticket price minus personal fee for product type "1", else zero.
                if(tproducttype.equals("1")){
                    ticketAmount = orderBill.getBigDecimal("ticketprice").subtract(orderBill.getBigDecimal("personalfee"));
                }
                invoiceSetMap = calculateInvoiceSet(orderBill, invoiceSetByOperation, ticketAmount, totalTax, serviceitem);
                break;
            default:
                // Any other order form raises a business exception naming the form.
                throw new KDBizException(String.format(ResManager.loadKDString("不存在的订单类型Key: %1$s", "TripReimCreateOrderEntrysUtil_0", "fi-er-business", new Object[0]), orderFormId));
        }

        logger.info("根据订单类型获取开票设置信息invoiceSetMap:{}", JSON.toJSONString(invoiceSetMap));
        return invoiceSetMap;
    }

    /**
     * Returns the tax rates and amounts for one order; with item given only settings of that
     * service item count. The totalTax argument is overwritten, not added to.
     */
    private static Map<String, Object>  calculateInvoiceSet( DynamicObject orderBill, List<Map<String, String>> invoiceSetByOperation,  BigDecimal ticketAmount, BigDecimal totalTax,  Serviceitem item) {
        Map<String, Object> invoiceSetMap = new HashMap<>();
        BigDecimal orderamounttax = BigDecimal.ZERO;
        BigDecimal itineraryRefundamounttax = BigDecimal.ZERO;
        BigDecimal serviceamounttax = BigDecimal.ZERO;
        BigDecimal itineraryDeductrate = BigDecimal.ZERO;
        BigDecimal serviceDeductrate = BigDecimal.ZERO;
        BigDecimal ticketDeductrate = BigDecimal.ZERO;
        BigDecimal itineraryRefundDeductrate = BigDecimal.ZERO;
        boolean isdeductible = false;

        if (invoiceSetByOperation != null) {
            for (Map<String, String> invoiceSet : invoiceSetByOperation) {
                Serviceitem serviceItem = Serviceitem.getItem(invoiceSet.get("serviceitem"));
                if(item != null && !serviceItem.equals(item)){
                    continue;
                }

                // The deductible flag turns true once any considered setting says "true" and then
                // stays true.
                if(!isdeductible){
                    isdeductible = Boolean.parseBoolean(invoiceSet.get("isdeductible"));
                }

                if (Serviceitem.ITINERARY.equals(serviceItem)) {
                    itineraryDeductrate = new BigDecimal(invoiceSet.getOrDefault("deductrate", "0"));
                    // Tax is taken out of the gross amount: 1060 at 0.06 gives 60.00. ITINERARY
                    // and TICKET settings both write orderamounttax, so the later one in the list
                    // wins.
                    orderamounttax = ticketAmount.multiply(itineraryDeductrate).divide(BigDecimal.ONE.add(itineraryDeductrate), 2, RoundingMode.HALF_UP);
                    logger.info("商旅集成,行程单税率和税额,calculateInvoiceSet ITINERARY：" + ticketAmount + "itineraryDeductrate:" + itineraryDeductrate + "orderamounttax:" + orderamounttax);
                }else if (Serviceitem.SERVICE.equals(serviceItem)) {
                    serviceDeductrate = new BigDecimal(invoiceSet.getOrDefault("deductrate", "0"));
                    BigDecimal servicefee =  orderBill.getBigDecimal("servicefee"); //订单服务费
                    // Example: service fee 53 at rate 0.06 gives 53 × 0.06 / 1.06 = 3.00.
                    serviceamounttax = servicefee.multiply(serviceDeductrate).divide(BigDecimal.ONE.add(serviceDeductrate), 2, RoundingMode.HALF_UP);
                    logger.info("商旅集成,服务费税率和税额,calculateInvoiceSet SERVICE：" + servicefee + "serviceDeductrate:" + serviceDeductrate + "orderamounttax:" + serviceamounttax);

                } else if (Serviceitem.TICKET.equals(serviceItem)) {
                    ticketDeductrate = new BigDecimal(invoiceSet.getOrDefault("deductrate", "0"));
                    orderamounttax = ticketAmount.multiply(ticketDeductrate).divide(BigDecimal.ONE.add(ticketDeductrate), 2, RoundingMode.HALF_UP);
                    logger.info("商旅集成,票价税率和税额,calculateInvoiceSet TICKET：" + ticketAmount + "ticketDeductrate:" + ticketDeductrate + "orderamounttax:" + orderamounttax);
                } else if (Serviceitem.TICKREFUND.equals(serviceItem)) {
                    itineraryRefundDeductrate = new BigDecimal(invoiceSet.getOrDefault("deductrate", "0"));
                    // Refund tax only feeds totalItineraryRefundTax, not totalTax.
                    itineraryRefundamounttax = ticketAmount.multiply(itineraryRefundDeductrate).divide(BigDecimal.ONE.add(itineraryRefundDeductrate), 2, RoundingMode.HALF_UP);
                    logger.info("商旅集成,行程单退票税率和税额,calculateInvoiceSet TICKREFUND：" + ticketAmount + "itineraryRefundDeductrate:" + itineraryRefundDeductrate + "itineraryRefundamounttax:" + itineraryRefundamounttax);
                }
            }
        }

        // With item SERVICE (plane refunds) only the service setting is read, so totalTax is just
        // the service fee tax.
        totalTax = orderamounttax.add(serviceamounttax);
        BigDecimal totalItineraryRefundTax = itineraryRefundamounttax.add(serviceamounttax);
        invoiceSetMap.put("totalTax", totalTax); // 票款税额与服务费税额合计
        invoiceSetMap.put("totalItineraryRefundTax", totalItineraryRefundTax);
        invoiceSetMap.put("isdeductible", isdeductible);
        invoiceSetMap.put("itineraryDeductrate", itineraryDeductrate);
        invoiceSetMap.put("ticketDeductrate", ticketDeductrate);
        invoiceSetMap.put("serviceDeductrate", serviceDeductrate);
        invoiceSetMap.put("serviceamounttax", serviceamounttax);
        invoiceSetMap.put("itineraryRefundDeductrate", itineraryRefundDeductrate);
        logger.info(String.format("商旅集成,开票设置,invoiceSetMap totalTax=%s,isdeductible=%s,totalItineraryRefundTax=%s", totalTax, isdeductible, totalItineraryRefundTax));
        logger.info(String.format("商旅集成,开票设置,invoiceSetMap itineraryDeductrate=%s,ticketDeductrate=%s,itineraryRefundDeductrate=%s", itineraryDeductrate, ticketDeductrate, itineraryRefundDeductrate));

        return invoiceSetMap;
    }

    /**
     * 外出费用明细排序
     * <p>
     * 结算方式为2的订单明细排在前面，并按订单类型排序，其余按结算方式排序
     */
    private static void adjuestExpenseDetailOrder(DynamicObjectCollection entrys) {
        entrys.sort((a, b) -> {
            // Blank settlement types count as "1"; rows of type "2" come first and are ordered
            // among themselves by their form id text, and the rest by settlement type text.
            String aSettlement = StringUtils.defaultIfBlank(a.getString("settlementtype"), "1");
            String bSettlement = StringUtils.defaultIfBlank(b.getString("settlementtype"), "1");
            if (StringUtils.equalsIgnoreCase(aSettlement, bSettlement) && StringUtils.equalsIgnoreCase(aSettlement, "2")) {
                String aOrderFormId = StringUtils.defaultIfBlank(a.getString("orderformid"), "");
                String bOrderFormId = StringUtils.defaultIfBlank(b.getString("orderformid"), "");
                // Fee rows compare by their whole joined form id string, e.g.
                // "er_planebill,er_trainbill" sorts between "er_planebill" and "er_trainbill".
                return aOrderFormId.compareTo(bOrderFormId);
            } else {
                if (aSettlement.equalsIgnoreCase("2")) {
                    return -1;
                }

                if (bSettlement.equalsIgnoreCase("2")) {
                    return 1;
                }

                return aSettlement.compareTo(bSettlement);
            }
        });

        // Sequence numbers are rewritten from 1 so they follow the new order.
        for (int i = 0; i < entrys.size(); i++) {
            DynamicObject entry = entrys.get(i);
            entry.set("seq", i + 1);
        }
    }
}
