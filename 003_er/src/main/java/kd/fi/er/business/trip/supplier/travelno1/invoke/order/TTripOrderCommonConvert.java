/*
 * Fills the fields that plane, hotel, car and train order models share, from one supplier order
 * JSON; the car and hotel converters call it before adding their own fields. It sets the supplier,
 * the dates and the enum codes mapped through TTripPropMapping. It then branches on the model's
 * runtime type to set the traveler fields, plus the service-fee payment type and the personal fee
 * for hotel, car and train models. Next it rewrites the order number into "orderId-travelerKey"
 * and derives the parent and original numbers from it. Finally it resolves the settlement company
 * and cost-centre codes against bos_org and stores the matching primary keys on the model.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.model.TrainOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 差旅易行 订单转化公共层
 */
public class TTripOrderCommonConvert {

    /**
     * This uses the same separator as TTripImagePlaneConvert, so composite numbers from both
     * classes line up.
     */
    private static String splitSign = "-";

    /**
     * The order of steps matters. orderNum is first set to the raw orderId and the traveler suffix
     * is appended later. The type O fallback for the parent number therefore has to run after that
     * append, so that it copies the composite value.
     */
    public static void buildOrderCommonData(AbstractOrderModel orderModel,JSONObject orderJson){

        //供应商标识（枚举值）
        orderModel.setServer(Supplier.CHAILVYIHAO.name());
        //下单时间
        orderModel.setOrderDate(TripCommonUtil.convertToDate(orderJson.getString("tradeTime")));
        //订单编号
        orderModel.setOrderNum(orderJson.getString("orderId"));
        //订单类型（枚举值）
        orderModel.setOrderType(TTripPropMapping.getOrderTypeEnumByKey(orderJson.getString("productSubTypeName")));
        //OA流水号
        orderModel.setOaBillNum(orderJson.getString("corporationApplyNo"));
        //订单种类 (枚举值)
        orderModel.setOperationType(TTripPropMapping.getOperationTypeEnumByKey(orderJson.getString("productType")));
        //订单类别 (枚举值)
        orderModel.setOrderSort("2".equalsIgnoreCase(orderJson.getString("productType"))
                ||"4".equalsIgnoreCase(orderJson.getString("productType"))?AbstractOrderModel.OrderSort.B: AbstractOrderModel.OrderSort.A);
        //费用承担方式（枚举值）
        orderModel.setProductType(TTripPropMapping.getPayTypeEnumByKey(orderJson.getString("payType")));
        //订单性质
        orderModel.setOrderNatrue("1".equalsIgnoreCase(orderJson.getString("travelType"))?
                AbstractOrderModel.OrderNatrue.A: AbstractOrderModel.OrderNatrue.B);


        //员工的外部标识镜像，如果有工号，填写工号；如果没有填写登录名。
        //sourceBookedId为预订人编号，传预订人工号或登录名
        //预订人编号 预订人外部系统标识(公司信息里外部单据标识)
        orderModel.setSourceBookedId(orderJson.getString("orderUserOutStaffNo"));
        //乘机人编号(差旅易行乘机人外部工号，没有就取登陆名) 或 行程人编号
        String travelerNo = orderJson.getString("passengerOutStaffNo");
        String travelerNmae = orderJson.getString("passengersName");
        // This key is used only for the composite numbers. The typed traveler-id setters below
        // receive the raw staff number even when it is blank.
        String joinNO = StringUtils.isNotBlank(travelerNo)?travelerNo:travelerNmae;
        //实际付款金额(差旅易行中企业为员工承担多少费用 或 企业支付)
        BigDecimal productRealClearingMoney = orderJson.getBigDecimal("productRealClearingMoney") == null ? BigDecimal.ZERO : orderJson.getBigDecimal("productRealClearingMoney");

        //乘机人 或 行程人
        if(orderModel instanceof PlaneOrderModel){
            ((PlaneOrderModel) orderModel).setSourcetravelerid(travelerNo);
            //乘机人姓名
            ((PlaneOrderModel) orderModel).setTravelername(travelerNmae);
        }
        //住客人编号(差旅易行入住人外部工号，没有就取登陆名)
        if(orderModel instanceof HotelOrderModel){
            ((HotelOrderModel) orderModel).setSourceTravelerId(travelerNo);
            //住客人
            ((HotelOrderModel) orderModel).setTravelerName(travelerNmae);
            //费用归属  服务费支付方式(枚举值)
            orderModel.setServiceFeePaytype(TTripPropMapping.payTypeMap().get(orderJson.getString("serveFeePayType")));
            //个人承担费用  实际付款金额(差旅易行中企业为员工承担多少费用 或 企业支付)
            orderModel.setPersonalFee(productRealClearingMoney);
        }
        //用车人备注是人员编号，可能是OUT_STAFF_NO，也可能是id，之后根据这个备注信息查询得到用车人id。用车人姓名取passengersName. 乘车人
        if(orderModel instanceof VehicleOrderModel){
            ((VehicleOrderModel) orderModel).setPasseger(travelerNo);
            //乘车人姓名
            ((VehicleOrderModel) orderModel).setPassegername(travelerNmae);
            //费用归属  服务费支付方式(枚举值)
            orderModel.setServiceFeePaytype(TTripPropMapping.payTypeMap().get(orderJson.getString("serveFeePayType")));
            //个人承担费用   实际付款金额(差旅易行中企业为员工承担多少费用 或 企业支付)
            orderModel.setPersonalFee(productRealClearingMoney);
        }
        // Hotel, car and train models all get serviceFeePaytype from payTypeMap and personalFee
        // from productRealClearingMoney. Plane models get only the traveler id and name here.
        if(orderModel instanceof  TrainOrderModel){
            //乘车人
            ((TrainOrderModel) orderModel).setPasseger(travelerNo);
            //乘车人名称
            ((TrainOrderModel) orderModel).setPassegername(travelerNmae);
            //费用归属  服务费支付方式(枚举值)
            orderModel.setServiceFeePaytype(TTripPropMapping.payTypeMap().get(orderJson.getString("serveFeePayType")));
            //个人承担费用   实际付款金额(差旅易行中企业为员工承担多少费用 或 企业支付)
            orderModel.setPersonalFee(productRealClearingMoney);
        }
        //总共费用
        BigDecimal totalAmount = orderJson.getBigDecimal("orderMoney").subtract(productRealClearingMoney);
        // The total is orderMoney minus productRealClearingMoney, with a missing value treated as
        // zero. For example, orderMoney 500 and productRealClearingMoney 120 give 380.
        orderModel.setTotalAmount(totalAmount);

        //复合标识 订单编号(体系内具备唯一性) 一次出行唯一的表示
        orderModel.setOrderNum(orderModel.getOrderNum()+splitSign+joinNO);

        // When originalOrderId is present, the parent and original numbers take the same traveler
        // suffix. For example, "A0" with key "E007" becomes "A0-E007", so they match the composite
        // number built for the earlier order.
        String parentNumStr = orderJson.getString("originalOrderId");
        //父订单标识/原订单标识(改签订单、退票订单、退订订单时，该值为原订单标识)
        if(StringUtils.isNotBlank(parentNumStr)){
            orderModel.setParentOrderNum(parentNumStr+splitSign+joinNO);
            //原订单标识/成单标识
            orderModel.setOriOrderNum(parentNumStr+splitSign+joinNO);
        }
        //对于差旅易行订单来说:订单号等于原订单号(父订单标识)
        if(orderModel.getOrderType() == AbstractOrderModel.OrderType.O && StringUtils.isBlank(orderModel.getParentOrderNum())){
            // A type O order with no original id points both numbers at itself, using the order
            // number that is already composite.
            orderModel.setParentOrderNum(orderModel.getOrderNum());
            //原订单标识/成单标识
            orderModel.setOriOrderNum(orderModel.getOrderNum());
        }
        //发生时间
        orderModel.setHappendDate(TripCommonUtil.convertToDate(orderJson.getString("tradeTime")));

        //按结算主体
        queryAndBuildCostOrg(orderModel,orderJson.getString("settleSubjectNumber"),orderJson.getString("costCenterCode"));

    }

    /**
     * 按结算主体
     * @param orderModel
     * @param costcompanyNo
     * @param costdeptNo
     */
    private static void queryAndBuildCostOrg(AbstractOrderModel orderModel,String costcompanyNo,String costdeptNo){
        // When both codes are blank, the whole lookup is skipped and the expense company and
        // department stay unset.
        if(StringUtils.isNotBlank(costcompanyNo) || StringUtils.isNotBlank(costdeptNo)){
            // For numeric codes only, this config flag decides whether they are matched against
            // org numbers (true) or against primary-key ids (false).
            boolean isTtrpReqSyncId = TripSyncConfigUtil.getBoolean("ttrip_issyncorg_num");
            QFilter noFilter =null;
            // NumberUtils.isNumber returns false for null or blank input, so id matching needs
            // both codes numeric. For example, company "1001" with a blank department falls to the
            // number branch.
            if (NumberUtils.isNumber(costdeptNo) && NumberUtils.isNumber(costcompanyNo)) {
                if (isTtrpReqSyncId) {
                    List<String> orgNos = new ArrayList<>();
                    orgNos.add(costcompanyNo);
                    orgNos.add(costdeptNo);
                    noFilter = new QFilter("number", "in", orgNos);
                } else {
                    List<Long> orgIds = new ArrayList<>();
                    if (StringUtils.isNotBlank(costcompanyNo)) {
                        // setScale(0) without a rounding mode accepts integral values such as
                        // "1001" or "1001.0" as 1001. It throws ArithmeticException for a
                        // fractional value such as "1001.5".
                        orgIds.add(new BigDecimal(costcompanyNo).setScale(0).longValue());
                    }
                    if (StringUtils.isNotBlank(costdeptNo)) {
                        orgIds.add(new BigDecimal(costdeptNo).setScale(0).longValue());
                    }
                    noFilter = new QFilter("id", "in", orgIds);
                }
            }else{
                // Non-numeric or mixed codes are always matched against the org number field.
                List<String> orgNos = new ArrayList<>();
                orgNos.add(costcompanyNo);
                orgNos.add(costdeptNo);
                noFilter = new QFilter("number", "in", orgNos);
            }
            QFilter[] qFilters= {noFilter};
            // This returns the matching bos_org rows as a map, with only the id and number fields
            // loaded.
            Map<Object, DynamicObject> costOrgDO= BusinessDataServiceHelper.loadFromCache( "bos_org", "id, number" , qFilters );
            if(costOrgDO!=null&&costOrgDO.size()>0){
                // Each row is tested against both codes separately, so one row may set the
                // company, the department or both. If several rows match the same code, the last
                // row visited wins.
                costOrgDO.forEach((key,value)->{
                    // This repeats the query-time branch, so each row is compared the same way it
                    // was fetched: by number or by primary key.
                    if(NumberUtils.isNumber(costdeptNo) && NumberUtils.isNumber(costcompanyNo)){
                        if (isTtrpReqSyncId) {
                            if (value != null && value.get("number") != null &&  StringUtils.isNotBlank(costcompanyNo)
                                    && value.getString("number").equalsIgnoreCase(costcompanyNo))
                                orderModel.setExpcommitcomnum(value.getPkValue().toString());
                            if (value != null && value.get("number") != null &&  StringUtils.isNotBlank(costdeptNo) && value.getString("number").equalsIgnoreCase(costdeptNo))
                                orderModel.setExpcommitdepnum(value.getPkValue().toString());
                        }else{
                            // Id mode compares the row's Long primary key with the code parsed as
                            // a long. In every branch the model stores the primary key as a
                            // string, never the code itself.
                            if (value != null && value.getPkValue() != null &&  StringUtils.isNotBlank(costcompanyNo)
                                    && ((Long)value.getPkValue()).compareTo(Long.parseLong(costcompanyNo)) == 0)
                                orderModel.setExpcommitcomnum(value.getPkValue().toString());
                            if (value != null && value.getPkValue() != null &&  StringUtils.isNotBlank(costdeptNo) && ((Long)value.getPkValue()).compareTo(Long.parseLong(costdeptNo)) == 0)
                                orderModel.setExpcommitdepnum(value.getPkValue().toString());
                        }
                    }else{
                        if (value != null && value.get("number") != null &&  StringUtils.isNotBlank(costcompanyNo)
                                && value.getString("number").equalsIgnoreCase(costcompanyNo))
                            orderModel.setExpcommitcomnum(value.getPkValue().toString());
                        if (value != null && value.get("number") != null &&  StringUtils.isNotBlank(costdeptNo) && value.getString("number").equalsIgnoreCase(costdeptNo))
                            orderModel.setExpcommitdepnum(value.getPkValue().toString());
                    }
                });
            }
        }
    }


}
