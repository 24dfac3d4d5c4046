/*
 * Fills the fields shared by every checking detail type from one supplier bill line and its bill
 * head. Order numbers get the traveler's staff number, or the traveler's name when that is blank,
 * appended, so each traveler on an order gets a distinct number. Traveler and personal-fee fields
 * are set for each concrete model type. Amounts are copied, and the total is order money minus the
 * personal share. Last, queryAndBuildCostOrg resolves the settlement subject and cost center codes
 * to org ids.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.checking;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneCheckingBillDetailModel;
import kd.fi.er.business.trip.model.TrainCheckingBillDetailModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

public class TTripCheckingCommonConvert {

	private static String splitSign = "-";
	private static final Log logger = LogFactory.getLog(TTripCheckingCommonConvert.class);
	
	public static void buildCheckingCommonData(AbstractCheckingBillDetailModel checkingModel, JSONObject checkingJson,
            JSONObject headJson) {
        checkingModel.setServer(Supplier.CHAILVYIHAO.name());
        checkingModel.setOrderNum(checkingJson.getString("orderId"));
        // Uses billNo-productType, the same format the header converter uses for its bill number,
        // which ties details to their header.
        checkingModel.setBatchno(checkingJson.getString("billNo") + "-" + checkingJson.getString("productType"));
        checkingModel.setOaBillNum(checkingJson.getString("corporationApplyNo"));
        checkingModel.setOrderDate(TripCommonUtil.convertToDate(checkingJson.getString("tradeTime")));
        // When the flag is on, the happened date is the trade time; otherwise it is derived from
        // the head's bill period.
        if (TripSyncConfigUtil.getBoolean("ttrip_period_value")) {
            checkingModel.setHappendDate(TripCommonUtil.convertToDate(checkingJson.getString("tradeTime")));
        }else {
            checkingModel.setHappendDate(TripCommonUtil.getLastMonthFirstDayByStr(headJson.getString("billPeriod")));
        }

        checkingModel.setOrderType(TTripPropMapping.getOrderTypeEnumByKey(checkingJson.getString("productSubTypeName")));
        checkingModel.setOperationType(TTripPropMapping.getOperationTypeEnumByKey(checkingJson.getString("productType")));
        checkingModel.setProductType(TTripPropMapping.getPayTypeEnumByKey(checkingJson.getString("payType")));
		
		// travelType "1" gives nature A and any other value, null included, gives B.
		checkingModel.setOrderNatrue("1".equalsIgnoreCase(checkingJson.getString("travelType")) ? AbstractOrderModel.OrderNatrue.A : AbstractOrderModel.OrderNatrue.B);
		// productType 3, 1 or 6 gives sort A and anything else gives B.
		checkingModel.setOrderSort("3".equalsIgnoreCase(checkingJson.getString("productType")) || "1".equalsIgnoreCase(checkingJson.getString("productType")) || "6".equalsIgnoreCase(checkingJson.getString("productType")) ? AbstractCheckingBillDetailModel.OrderSort.A : AbstractCheckingBillDetailModel.OrderSort.B);
		
		checkingModel.setSourceBookedId(checkingJson.getString("orderUserOutStaffNo"));
		checkingModel.setBookedname(checkingJson.getString("orderUserName"));
		
        String travelerNo = checkingJson.getString("passengerOutStaffNo");
        String travelerName = checkingJson.getString("passengersName");
        //员工员工编号为空，取姓名
        String joinNO = StringUtils.isNotBlank(travelerNo) ? travelerNo : travelerName;
        //个人自费
        BigDecimal productRealClearingMoney = checkingJson.getBigDecimal("productRealClearingMoney") == null ? BigDecimal.ZERO : checkingJson.getBigDecimal("productRealClearingMoney");
      
        // Plane details get traveler ids but no personal fee; hotel, train and vehicle details get
        // both.
        if (checkingModel instanceof PlaneCheckingBillDetailModel) {
			((PlaneCheckingBillDetailModel)checkingModel).setSourceTravelerId(travelerNo);
			((PlaneCheckingBillDetailModel)checkingModel).setTravelername(travelerName);
        }
        if (checkingModel instanceof HotelCheckingBillDetailModel) {
			((HotelCheckingBillDetailModel)checkingModel).setSourcetravelerid(travelerNo);
			((HotelCheckingBillDetailModel)checkingModel).setTravelername(travelerName);
			checkingModel.setPersonalFee(productRealClearingMoney);
        }
        if (checkingModel instanceof TrainCheckingBillDetailModel) {
			((TrainCheckingBillDetailModel)checkingModel).setPasseger(travelerNo);
			((TrainCheckingBillDetailModel)checkingModel).setPassegername(travelerName);
			checkingModel.setPersonalFee(productRealClearingMoney);
        }
        if (checkingModel instanceof VehicleCheckingBillDetailModel) {
			((VehicleCheckingBillDetailModel)checkingModel).setPasseger(travelerNo);
			((VehicleCheckingBillDetailModel)checkingModel).setPassegerName(travelerName);
			checkingModel.setPersonalFee(productRealClearingMoney);
        }
        // With orderId 8801 and staff number E07, the number becomes 8801-E07; a blank staff
        // number puts the traveler name in its place.
        checkingModel.setOrderNum(checkingModel.getOrderNum() + splitSign + joinNO);
        String parentNumStr =  checkingJson.getString("originalOrderId");
        if (StringUtils.isNotBlank(parentNumStr)) {
        	//原订单号
        	checkingModel.setParentordernum(parentNumStr+ splitSign + joinNO);
        }
        if (AbstractOrderModel.OrderType.O == checkingModel.getOrderType()  && StringUtils.isBlank(checkingModel.getParentordernum())) {
        	//单独计一组
        	checkingModel.setParentordernum(checkingModel.getOrderNum());
        }
        // Only plane and hotel details map a product subtype.
        if (checkingModel instanceof PlaneCheckingBillDetailModel || checkingModel instanceof HotelCheckingBillDetailModel) {
        	//飞机和酒店产品小类
        	checkingModel.setProductsontype(TTripPropMapping.getProductsontypeEnumByKey(checkingJson.getString("productSonTypeName")));
        }
        
        checkingModel.setOrderamounttax(checkingJson.getBigDecimal("reBackMoney"));
        checkingModel.setServeOughtPayMoney(checkingJson.getBigDecimal("serveOughtPayMoney"));
        checkingModel.setReceiptMoneyTotal(checkingJson.getBigDecimal("receiptMoneyTotal"));
        checkingModel.setServeReceiptMoney(checkingJson.getBigDecimal("serveReceiptMoney"));
        checkingModel.setServeActualPayMoney(checkingJson.getBigDecimal("serveActualPayMoney"));
        // With orderMoney 500 and productRealClearingMoney 120, the total is 380.
        checkingModel.setTotalAmount(checkingJson.getBigDecimal("orderMoney").subtract(productRealClearingMoney));
        logger.info("商旅集成,差旅壹号结算单,buildCheckingCommonData reBackMoney:" + checkingJson.getBigDecimal("reBackMoney"));
        queryAndBuildCostOrg(checkingModel, checkingJson.getString("settleSubjectNumber"),checkingJson.getString("costCenterCode"));
	}

	

	/**
	 * Does nothing when both codes are blank; when one code is blank, the number-matching path is
	 * used. With both codes numeric and the sync flag off, codes are treated as org ids: for 1001
	 * and 2002, the org with id 1001 becomes settlemain "1001". In every other case the codes are
	 * matched against org numbers.
	 */
	private static void queryAndBuildCostOrg(AbstractCheckingBillDetailModel checkingModel, String costcompanyNo,
	        String costdeptNo) {
	    if (StringUtils.isBlank(costcompanyNo) && StringUtils.isBlank(costdeptNo)) {
	        return;
	    }
	    boolean isTtrpReqSyncId = TripSyncConfigUtil.getBoolean("ttrip_issyncorg_num");
	    QFilter noFilter = null;
	    if (NumberUtils.isNumber(costdeptNo) && NumberUtils.isNumber(costcompanyNo)) {
	        if (isTtrpReqSyncId) {
	            List<String> orgNos = new ArrayList<String>();
	            orgNos.add(costcompanyNo);
	            orgNos.add(costdeptNo);
	            noFilter = new QFilter("number", "in", orgNos);
	        }else {
	            List<Long> orgIds = new ArrayList<Long>();
	            if (StringUtils.isNotBlank(costcompanyNo)) {
	                orgIds.add(Long.parseLong(costcompanyNo));
	            }
	            if (StringUtils.isNotBlank(costdeptNo)) {
	                orgIds.add(Long.parseLong(costdeptNo));
	            }
	            noFilter = new QFilter("id", "in", orgIds);
	        }
	    } else {
	        List<String> orgNos = new ArrayList<String>();
	        orgNos.add(costcompanyNo);
	        orgNos.add(costdeptNo);
	        noFilter = new QFilter("number", "in", orgNos);
	    }
	    QFilter[] qFilters = { noFilter };
	    Map<Object, DynamicObject> costOrgDO =
	            BusinessDataServiceHelper.loadFromCache("bos_org", "id, number", qFilters);
	    if (costOrgDO == null || costOrgDO.size() <= 0) {
	        return;
	    }
	    // Each loaded org is checked against both codes, so one org matching both sets settlemain
	    // and settledept; an org matching neither is skipped.
	    costOrgDO.forEach((key, value) -> {
	        if (NumberUtils.isNumber(costdeptNo) && NumberUtils.isNumber(costcompanyNo)) {
	            if (isTtrpReqSyncId) {
	                // Number comparison ignores case.
	                if (value != null && value.get("number") != null && StringUtils.isNotBlank(costcompanyNo) && value.getString("number").equalsIgnoreCase(costcompanyNo)) {
	                    checkingModel.setSettlemain(value.getPkValue().toString());
	                }
	                if (value != null && value.get("number") != null && StringUtils.isNotBlank(costdeptNo) && value.getString("number").equalsIgnoreCase(costdeptNo)) {
	                    checkingModel.setSettledept(value.getPkValue().toString());
	                }
	            }else {
	                if (value != null && value.getPkValue() != null && StringUtils.isNotBlank(costcompanyNo) && ((Long) value.getPkValue()).compareTo(Long.parseLong(costcompanyNo)) == 0) {
	                    checkingModel.setSettlemain(value.getPkValue().toString());
	                }
	                if (value != null && value.getPkValue() != null && StringUtils.isNotBlank(costdeptNo) && ((Long) value.getPkValue()).compareTo(Long.parseLong(costdeptNo)) == 0) {
	                    checkingModel.setSettledept(value.getPkValue().toString());
	                }
	            }
	        }else {
	            if (value != null && value.get("number") != null && StringUtils.isNotBlank(costcompanyNo) && value.getString("number").equalsIgnoreCase(costcompanyNo)) {
	                checkingModel.setSettlemain(value.getPkValue().toString());
	            }
	            if (value != null && value.get("number") != null && StringUtils.isNotBlank(costdeptNo) && value.getString("number").equalsIgnoreCase(costdeptNo)) {
	                checkingModel.setSettledept(value.getPkValue().toString());
	            }
	        }
	    });
	}
	
}
