/*
 * Gathers DiDi settlement bills and turns them into checking bill models, one model per bill with
 * a header and a flat list of vehicle detail rows. process either parses a bills array supplied as
 * "jsondata" or calls the remote API: bill ids for a month are listed, then each bill's summary,
 * order details and transaction details are fetched and wrapped in a DiDiCheckingBillInfo. convert
 * then maps each wrapper through checkingBillHeadConvert and checkingBillDetailConvert, where both
 * detail paths share detailConvert for the common fields. Every remote fetch passes the inherited
 * tripSyncLogParam and tripSyncLogParamList to DiDiServiceUtil.
 */
package kd.fi.er.business.trip.supplier.didi.invoke.checking;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.CheckingBillHeaderModel;
import kd.fi.er.business.trip.model.CheckingBillModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.service.function.AbstractCheckingInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiTripPropMapping;
import kd.fi.er.business.trip.supplier.didi.systemexternal.IOffsetCaculateAble;
import kd.fi.er.business.trip.supplier.didi.systemexternal.TripJSONAnalysisConstruct;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang3.StringUtils;

public class DiDiTripCheckingInvoke extends AbstractCheckingInvoke<JSONObject> {
    private final static Log logger = LogFactory.getLog(DiDiTripCheckingInvoke.class);
    // 滴滴结算账单明细类型
    private static final int[] BILLDETAIL_TYPE = {1,2,3};


    /**
     * Supplier key that ties this invoker and every header and detail row it builds to DiDi.
     */
    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    /**
     * Returns a List of DiDiCheckingBillInfo or null; convert casts the result back to that list
     * type.
     */
    @Override
    protected Object process(Map params) {
        logger.info("商旅集成,滴滴结算单,获取滴滴结算单数据开始-------------");
        // When "jsondata" is supplied, the bills come only from that JSON and no remote call is
        // made; this branch returns before the closing log line.
        if (Objects.nonNull(params) && Objects.nonNull(params.get("jsondata"))) {

            JSONObject paramJson = JSONObject.parseObject((String) params.get("jsondata"));
            if (paramJson.isEmpty()) {
                logger.info("商旅集成,滴滴结算单,集成工具调试参数解析为空！");
                return null;
            } else {
                // Expected shape:
                // {"bills":[{"summary":{...},"detail":[...],"transactionDetail":[...]}]}, with
                // each bill's parts kept in the same order as the array.
                JSONArray bills = paramJson.getJSONArray("bills");
                List<DiDiCheckingBillInfo> re = new ArrayList<>(bills.size());
                for (int i = 0; i < bills.size(); i++) {
                    JSONObject bill = bills.getJSONObject(i);
                    JSONObject summary = bill.getJSONObject("summary");
                    JSONArray detail = bill.getJSONArray("detail");
                    JSONArray transactionDetail = bill.getJSONArray("transactionDetail");
                    DiDiCheckingBillInfo billInfo = new DiDiCheckingBillInfo(summary, detail, transactionDetail);
                    re.add(billInfo);
                }
                return re;
            }

        }
        // Remote path: params may be null here, and getStructrueBillId then lists bills without a
        // period or org filter.
        List<DiDiCheckingBillInfo> result = getDiDiCheckingBillInfo(params);
        logger.info("商旅集成,滴滴结算单,获取滴滴结算单数据结束-------------");
        return result;

    }

    /**
     * Null or an empty list yields null; otherwise the output list has one CheckingBillModel per
     * input bill, in input order.
     */
    @Override
    protected Object convert(Object o) {
        List<DiDiCheckingBillInfo> checkingBillInfoList = (List<DiDiCheckingBillInfo>) o;
        if (checkingBillInfoList == null || checkingBillInfoList.size() < 1) {
            return null;
        }

        logger.info("商旅集成,滴滴结算单,convert滴滴结算单数据开始-------------，结算单数据:" + SerializationUtils.toJsonString(checkingBillInfoList));
        List<CheckingBillModel> checkingBillModelList = new ArrayList<>(checkingBillInfoList.size());
        for (int i = 0; i < checkingBillInfoList.size(); i++) {
            CheckingBillModel carCheckingBillModel = new CheckingBillModel();

            DiDiCheckingBillInfo checkingBillInfo = checkingBillInfoList.get(i);
            JSONObject headInfo = checkingBillInfo.getBillSummaryInfo();
            // The header is built first because both detail converters read its bill number and
            // period start date.
            CheckingBillHeaderModel headerModel = checkingBillHeadConvert(headInfo);
            carCheckingBillModel.setCheckingBillHeaderModel(headerModel);

            List<AbstractCheckingBillDetailModel> carCheckingBillDetailModelList = checkingBillDetailConvert(headerModel, checkingBillInfo.getBillDetailInfo(), checkingBillInfo.getTransactionDetailInfo());
            carCheckingBillModel.setCheckingBillDetailModels(carCheckingBillDetailModelList);

            checkingBillModelList.add(carCheckingBillModel);
        }

        return checkingBillModelList;
    }

    /**
     * Maps the summary JSON to a header: bill_id becomes the bill number, amount_money the
     * settlement amount, and the status name is fixed to "1".
     */
    private CheckingBillHeaderModel checkingBillHeadConvert(JSONObject headJson) {
        CheckingBillHeaderModel headerModel = new CheckingBillHeaderModel();
        headerModel.setServer(Supplier.DIDI.name());
        headerModel.setBillNo(headJson.getString("bill_id"));

        String billPeriod = headJson.getString("bill_period");
        if (StringUtils.isNotEmpty(billPeriod)) {
            String startDateStr;
            String endDateStr = null;
            // A value shaped yyyy-MM-dd~yyyy-MM-dd (21 characters) splits into characters 0 to 9
            // as the start and index 11 onward as the end, skipping the separator at index 10; a
            // value of 11 characters or fewer is taken whole as the start and the end stays null.
            if (billPeriod.length() > 11) {
                startDateStr = billPeriod.substring(0,10);
                endDateStr = billPeriod.substring(11);
            } else {
                startDateStr = billPeriod;
            }
            headerModel.setPeriodStartDate(TripCommonUtil.convertToDate(startDateStr));
            headerModel.setPeriodEndDate(TripCommonUtil.convertToDate(endDateStr));
        }
        headerModel.setBillstatusname("1");
        headerModel.setSettlementAmount(headJson.getBigDecimal("amount_money"));
        return headerModel;
    }

    /**
     * Returns null when both arrays are null or empty, otherwise order-detail rows followed by
     * transaction-detail rows in one list sized for both.
     */
    private List<AbstractCheckingBillDetailModel> checkingBillDetailConvert(CheckingBillHeaderModel headerModel, JSONArray billDetailInfo, JSONArray transactionDetailInfo) {
        int detailSize = 0;
        if (billDetailInfo != null) {
            detailSize += billDetailInfo.size();
        }
        if (transactionDetailInfo != null) {
            detailSize += transactionDetailInfo.size();
        }
        if (detailSize == 0) {
            return null;
        }

        List<AbstractCheckingBillDetailModel> carCheckingBillDetailModelList = new ArrayList<>(detailSize);

        List<AbstractCheckingBillDetailModel> billDetailModelList = billDetailConvert(headerModel,billDetailInfo);
        List<AbstractCheckingBillDetailModel> transactionlDetailModelList = transactionlDetailConvert(headerModel,transactionDetailInfo);

        if (billDetailModelList != null) {
            carCheckingBillDetailModelList.addAll(billDetailModelList);
        }
        if (transactionlDetailModelList != null) {
            carCheckingBillDetailModelList.addAll(transactionlDetailModelList);
        }
        return carCheckingBillDetailModelList;
    }

    /**
     * Converts order-detail rows; null entries are skipped, and parentordernum always keeps the
     * raw order_id even when the order number gets a suffix.
     */
    private List<AbstractCheckingBillDetailModel> billDetailConvert(CheckingBillHeaderModel headerModel, JSONArray billDetailInfoList) {
        if (billDetailInfoList == null) {
            return null;
        }
        List<AbstractCheckingBillDetailModel> billDetailModelList = new ArrayList<>(billDetailInfoList.size());
        for (int i = 0; i < billDetailInfoList.size(); i++) {
            JSONObject detailInfo = billDetailInfoList.getJSONObject(i);
            if (detailInfo != null) {
                VehicleCheckingBillDetailModel checkingBillDetailModel = detailConvert(headerModel, detailInfo);
                String orderNum = detailInfo.getString("order_id");
                Date payDate = TripCommonUtil.convertToDate(detailInfo.getString("pay_time"));
                checkingBillDetailModel.setParentordernum(orderNum);
                Date periodStartDate = headerModel.getPeriodStartDate();
                if (payDate != null) {
                    // A row paid before the bill period starts is treated as a refund carried into
                    // this period: for order id 123 and a period in month yyyyMM the order number
                    // becomes "123-yyyyMM", the service fee becomes zero and the amounts become
                    // the negated company_real_refund.
                    if (payDate.before(periodStartDate)) {
                        DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
                        orderNum = orderNum + '-' + dateFormat.format(periodStartDate);
                        checkingBillDetailModel.setServiceFee(BigDecimal.ZERO);
                        // This replaces the pay-minus-refund amount set in detailConvert; a refund
                        // of 8 gives total and deal amounts of -8.
                        BigDecimal payAmount = BigDecimal.ZERO.subtract(detailInfo.getBigDecimal("company_real_refund"));
                        checkingBillDetailModel.setTotalAmount(payAmount);
                        checkingBillDetailModel.setDealAmount(payAmount);
                    }
                }
                checkingBillDetailModel.setOrderNum(orderNum);
                billDetailModelList.add(checkingBillDetailModel);
            }
        }

        return billDetailModelList;
    }

    /**
     * Converts transaction (flow) rows; amounts here come from the flow's money in and out rather
     * than the order's pay and refund values.
     */
    private List<AbstractCheckingBillDetailModel> transactionlDetailConvert(CheckingBillHeaderModel headerModel, JSONArray transactionDetailInfo) {
        if (transactionDetailInfo == null) {
            return null;
        }

        List<AbstractCheckingBillDetailModel> billDetailModelList = new ArrayList<>(transactionDetailInfo.size());
        for (int i = 0; i < transactionDetailInfo.size(); i++) {
            JSONObject detailInfo = transactionDetailInfo.getJSONObject(i);
            VehicleCheckingBillDetailModel checkingBillDetailModel = detailConvert(headerModel, detailInfo);
            if (detailInfo != null) {
                StringBuilder orderNum = new StringBuilder();
                String orderId = detailInfo.getString("order_id");
                // Rows with no order id, or an order id of "0", are keyed by transaction_id and
                // never get the period suffix; the parent order number then also holds that
                // transaction id.
                if (StringUtils.isEmpty(orderId) || orderId.equals("0")) {
                    orderId = detailInfo.getString("transaction_id");
                    orderNum = orderNum.append(orderId);
                } else {
                    orderNum.append(orderId);
                    Date periodStartDate = headerModel.getPeriodStartDate();
                    Date payDate = TripCommonUtil.convertToDate(detailInfo.getString("pay_time"));
                    if (payDate != null) {
                        // Same rule as billDetailConvert: payment before the period start appends
                        // "-" and the period start month in yyyyMM form.
                        if (payDate.before(periodStartDate)) {
                            DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
                            orderNum = orderNum.append('-').append(dateFormat.format(periodStartDate));
                        }
                    }
                }
                // Net amount is in_money minus out_money, so in 0 and out 12 gives -12; this
                // overrides the amount set by detailConvert.
                BigDecimal payAmount = detailInfo.getBigDecimal("in_money").subtract(detailInfo.getBigDecimal("out_money"));
                checkingBillDetailModel.setTotalAmount(payAmount);
                checkingBillDetailModel.setDealAmount(payAmount);
                checkingBillDetailModel.setParentordernum(orderId);
                checkingBillDetailModel.setOrderNum(orderNum.toString());
                billDetailModelList.add(checkingBillDetailModel);
            }
        }
        return billDetailModelList;
    }

    /**
     * 滴滴明细处理数据
     * @param headerModel
     * @return
     */
    private VehicleCheckingBillDetailModel detailConvert(CheckingBillHeaderModel headerModel, JSONObject  detailInfo) {
        // Fills the fields shared by order and transaction rows from one DiDi JSON row; a null row
        // gives null.
        if (detailInfo == null) {
            return null;
        }
        String billId = headerModel.getBillNo();
        VehicleCheckingBillDetailModel detail = new VehicleCheckingBillDetailModel();

        detail.setBillPeriod(headerModel.getPeriodStartDate());
        // The pay type maps to a product type; key "1" gives order nature A, any other non-empty
        // key gives B, and an unmapped pay type leaves the nature unset.
        detail.setProductType(DiDiTripPropMapping.getPayTypeEnumByKey(detailInfo.getString("pay_type")));
        String productType = detail.getProductType() == null?"":detail.getProductType().getKey();
        if (org.apache.commons.lang.StringUtils.equals(productType, "1")) {
            detail.setOrderNatrue(AbstractOrderModel.OrderNatrue.A);
        } else if(StringUtils.isNotEmpty(productType)){
            detail.setOrderNatrue(AbstractOrderModel.OrderNatrue.B);
        }
        detail.setBatchno(billId);
        detail.setOaBillNum(detailInfo.getString("approval_id"));

        detail.setOrderDate(TripCommonUtil.convertToDate(detailInfo.getString("create_time")));
        detail.setHappendDate(TripCommonUtil.convertToDate(detailInfo.getString("pay_time")));

        detail.setSourceBookedId(detailInfo.getString("employee_number"));
        detail.setBookedname(detailInfo.getString("member_name"));
        // The passenger is matched to a bos_user record by phone, and only a match sets the
        // passenger number; the name is always copied from the row.
        DynamicObject passegarUser = CommonServiceHelper.getObjByProp("bos_user", "phone", detailInfo.getString("passenger_phone"));
        if(null!=passegarUser){
            detail.setPasseger(String.valueOf(passegarUser.getString("number")));
        }
        detail.setPassegerName(detailInfo.getString("passenger_name"));
        String statusPram = detailInfo.getString("status");
        if (StringUtils.isNotEmpty(statusPram)) {
            // status must be an integer string when present, since it is parsed with
            // Integer.parseInt before being mapped to an order status key.
            detail.setOrderstatus(DiDiTripPropMapping.setOrderStatus(Integer.parseInt(statusPram)).getKey());
        }
        // Default amounts are company_real_pay minus company_real_refund, for example 30 minus 5
        // gives 25 for both total and deal amount.
        BigDecimal payAmount = detailInfo.getBigDecimal("company_real_pay").subtract(detailInfo.getBigDecimal("company_real_refund"));
        detail.setTotalAmount(payAmount);
        detail.setDealAmount(payAmount);
        detail.setServiceFee(detailInfo.getBigDecimal("discount_after_price"));
        detail.setPersonalFee(detailInfo.getBigDecimal("personal_real_pay"));
        detail.setCityName(detailInfo.getString("city"));
        detail.setDepartAddress(detailInfo.getString("actual_start_name"));
        detail.setArriveAddress(detailInfo.getString("actual_end_name"));
        detail.setUseTime(detailInfo.getDate("begin_charge_time"));
        detail.setDistance(detailInfo.getString("normal_distance"));
        detail.setTravelWays(detailInfo.getString("rule_name"));
        String  budgetId = detailInfo.getString("budget_id");
        // budget_id serves as the settlement department and must be numeric, because it is parsed
        // as a Long to look up the owning company, whose id becomes the settlement entity.
        if(StringUtils.isNotEmpty(budgetId)){
            detail.setSettledept(budgetId);
            Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(Long.valueOf(budgetId));
            detail.setSettlemain(String.valueOf(companyfromOrg.get("id")));
        }
        detail.setServer(Supplier.DIDI.name());

        AbstractOrderModel.OrderType orderType = AbstractOrderModel.OrderType.O;
        // Status "3" or "7" marks the row with order type T; every other status, including none,
        // keeps type O.
        if("3".equals(statusPram) || "7".equals(statusPram)){
            orderType = AbstractOrderModel.OrderType.T;
        }
        detail.setOrderType(orderType);
        detail.setOrderSort(AbstractCheckingBillDetailModel.OrderSort.A);
        // Vendor name is loaded as a localized resource string under key DiDiTripCheckingInvoke_1.
        detail.setVendorname(ResManager.loadKDString("滴滴","DiDiTripCheckingInvoke_1", "fi-er-business", new Object[0]));
        detail.setOperationType(AbstractOrderModel.OperationType.C);
        // Subclass extension point, called last so it sees every field already set on the detail.
        handleCarCheckingExtCovert(detail, detailInfo);
        return detail;
    }
    /**
     * 按月获取滴滴结算单中结算单基础数据信息、订单明细数据 、流水明细数据
     * @param params
     * @return
     */
    private List<DiDiCheckingBillInfo> getDiDiCheckingBillInfo(Map params) {
        List<String> billIdList = getStructrueBillId(params);
        List<DiDiCheckingBillInfo> resultList = new ArrayList<>(billIdList.size());
        for (int i = 0; i < billIdList.size(); i++) {
            String billId = billIdList.get(i);
            JSONObject billSummmaryInfo = getBillSummaryInfoByBillId(billId);
            JSONArray billDetailInfo = getBillDetailInfoByBillId(billId);
            JSONArray transationDetailInfo = getTransactionDetailInfoByBillId(billId);

            resultList.add(new DiDiCheckingBillInfo(billSummmaryInfo, billDetailInfo, transationDetailInfo));
        }

        return resultList;
    }
        /**
         * 根据结算单id获取结算单基本信息
         * @param billId
         * @return
         */
    private JSONObject getBillSummaryInfoByBillId(String billId) {
        JSONObject result = null;
        if(StringUtils.isEmpty(billId)){
            return result;
        }
        Map<String,Object> bizParam = new HashMap<>(16);
        bizParam.put("bill_id",billId);

        String url = (String) ExternalConstants.DIDIURLMAP.get("billSummaryGetKey");
        JSONArray resultArr = new JSONArray();
        DiDiServiceUtil.getExternalDataByRecure(url, bizParam, resultArr, new TripJSONAnalysisConstruct("data", null, null,0, 1, null),tripSyncLogParam,tripSyncLogParamList);
        if (resultArr.size() > 0) {
            result = resultArr.getJSONObject(0);
        } else {
            // An empty object rather than null lets checkingBillHeadConvert read fields from it
            // without a null check.
            result = new JSONObject();
        }
        return result;
    }

    /**
     * 根据结算单id 获取结算单 流水明细
     * @param billId
     * @return
     */
    private JSONArray getTransactionDetailInfoByBillId(String billId) {
        JSONArray resultArr = new JSONArray();
        if (StringUtils.isEmpty(billId)) {
            return resultArr;
        }
        Map<String, Object> bizParam = new HashMap<>(16);
        bizParam.put("bill_id", billId);

        String url = (String) ExternalConstants.DIDIURLMAP.get("transactionDetailKey");
        // The next page offset is taken only from the response's last_id; the initial offset and
        // maximum length passed in are ignored.
        IOffsetCaculateAble offsetCaculate = new IOffsetCaculateAble() {
            @Override
            public Object caculateOffset(Object initOffset, int maxLength, JSONObject data) {
                return data.getLong("last_id");
            }
        };
        // Called for its effect before the fetch; its return value is not used.
        TripCommonUtil.getTripServiceInfo(supplier());
        DiDiServiceUtil.getExternalDataByRecure(url, bizParam, resultArr,new TripJSONAnalysisConstruct("data","transaction_list", "last_id", 0,100,offsetCaculate), tripSyncLogParam, tripSyncLogParamList);
        return resultArr;
    }

    /**
     * 根据结算单id获取结算单订单明细
     * @param billId
     * @return
     */
    private JSONArray getBillDetailInfoByBillId(String billId) {
        JSONArray resultArr = new JSONArray();
        if (StringUtils.isEmpty(billId)) {
            return resultArr;
        }
        Map<String, Object> bizParam = new HashMap<>(16);
        bizParam.put("bill_id", billId);

        String url = (String) ExternalConstants.DIDIURLMAP.get("billDetailGetKey");
        IOffsetCaculateAble offsetCaculate = new IOffsetCaculateAble() {
            @Override
            public Object caculateOffset(Object initOffset, int maxLength, JSONObject data) {
                return data.getLong("last_id");
            }
        };
        // bizParam is reused, and each pass overwrites "type" before the paged fetch of "orders"
        // runs.
        for (int type : BILLDETAIL_TYPE){
            bizParam.put("type", type);
            DiDiServiceUtil.getExternalDataByRecure(url, bizParam, resultArr,new TripJSONAnalysisConstruct("data","orders", "last_id", 0,100,offsetCaculate), tripSyncLogParam, tripSyncLogParamList);
        }
        return resultArr;
    }

    /**
     * 获取滴滴待确认结算单id集合
     *
     * @return 结算单ID集合(string)
     */
    private List<String> getToBeConfirmedBillId() {
        List<String> toBeConfirmedIdList = new ArrayList<>();
        Map<String, Object> bizParam = new HashMap<>(16);
        // 1:待确认
        bizParam.put("bill_status", 1);
        JSONArray resultArr = new JSONArray();
        TripJSONAnalysisConstruct construct = new TripJSONAnalysisConstruct("data", "records", "offset", 0, 100, new TripJSONAnalysisConstruct.DefaultOffsetCaculation());
        String url = (String) ExternalConstants.DIDIURLMAP.get("billListGetKey");
        // A clone of the log parameter is passed so this listing call does not share the instance
        // used by the per-bill fetches.
        DiDiServiceUtil.getExternalDataByRecure(url, bizParam, resultArr, construct, tripSyncLogParam.clone(),tripSyncLogParamList);
        for (int i = 0; i < resultArr.size(); i++) {
            JSONObject didiBillInfo = (JSONObject) resultArr.get(i);
            String billId = didiBillInfo.getString("bill_id");
            if (StringUtils.isNotEmpty(billId)) {
                toBeConfirmedIdList.add(billId);
            }
        }

        return toBeConfirmedIdList;
    }


    /**
     * 根据日期获取结算单据ID集合
     *
     * @return 结算单ID集合(string)
     */
    private List<String> getStructrueBillId(Map<String, Object> params) {
        List<String> toBeConfirmedIdList = new ArrayList<>();
        Map<String, Object> bizParam = new HashMap<>(16);
        // Without a perioddate no payment_period is sent, so the listing is not limited to a
        // month.
        if(null != params && null!=params.get("perioddate")){
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) params.get("perioddate"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Moves the calendar to the first and then the last day of the given month, giving
            // payment_period in the form yyyy-MM-dd~yyyy-MM-dd.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DATE));
            String startDate = format.format(cal.getTime());
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
            String endDate = format.format(cal.getTime());
            bizParam.put("payment_period", startDate+"~"+endDate);

        }
        JSONArray resultArr = new JSONArray();
        TripJSONAnalysisConstruct construct = new TripJSONAnalysisConstruct("data", "list", "offset", 0, 100, new TripJSONAnalysisConstruct.DefaultOffsetCaculation());
        String  url = (String) ExternalConstants.DIDIURLMAP.get("getBillStructure");
        DiDiServiceUtil.getExternalDataByRecure(url, bizParam, resultArr, construct, tripSyncLogParam.clone(),tripSyncLogParamList);
        for (int i = 0; i < resultArr.size(); i++) {
            JSONObject didiBillInfo = (JSONObject) resultArr.get(i);
            String billId = didiBillInfo.getString("bill_id");
            // With an org param, only bills whose out_budget_id equals the org's string form are
            // kept; bills with an empty bill_id are always dropped.
            if ((null == params || null==params.get("org")
                    || params.get("org").toString().equals(didiBillInfo.getString("out_budget_id")))
                    && StringUtils.isNotEmpty(billId)) {
                toBeConfirmedIdList.add(billId);
            }
        }

        return toBeConfirmedIdList;
    }


    /**
     * Holds the three raw JSON parts of one DiDi bill between process and convert; any part may be
     * null or empty, and the converters allow for that.
     */
    private static class DiDiCheckingBillInfo {
        private JSONObject billSummaryInfo;
        private JSONArray billDetailInfo;
        private JSONArray transactionDetailInfo;

        public DiDiCheckingBillInfo(JSONObject billSummaryInfo, JSONArray billDetailInfo, JSONArray transactionDetailInfo) {
            this.billDetailInfo = billDetailInfo;
            this.billSummaryInfo = billSummaryInfo;
            this.transactionDetailInfo = transactionDetailInfo;
        }

        public JSONObject getBillSummaryInfo() {
            return billSummaryInfo;
        }

        public void setBillSummaryInfo(JSONObject billSummaryInfo) {
            this.billSummaryInfo = billSummaryInfo;
        }
        public JSONArray getBillDetailInfo() {
            return billDetailInfo;
        }

        public void setBillDetailInfo(JSONArray billDetailInfo) {
            this.billDetailInfo = billDetailInfo;
        }

        public JSONArray getTransactionDetailInfo() {
            return transactionDetailInfo;
        }

        public void setTransactionDetailInfo(JSONArray transactionDetailInfo) {
            this.transactionDetailInfo = transactionDetailInfo;
        }
    }
}
