/*
 * Scheduled task that awards points for used plane tickets. It finds plane orders whose ticket
 * status is USED and whose points flag is 0, and writes one point record per order, scored by the
 * price saving. It then credits that score to the user through IntegralServiceHelper and sets the
 * flag on every bill with the same order number. Orders are handled one at a time, so an exception
 * part-way leaves the earlier orders already credited and flagged.
 */
package kd.fi.er.business.trip.task.common;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.IntegralServiceHelper;

/**
* @description 生成积分的定时任务[已废弃]
*/
@Deprecated
public class GenOrderIntegralTask extends AbstractTask{

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        //飞机订单生成积分
        DynamicObjectCollection planeTripBillInfos = getPlaneTripBillInfo();
        // An empty result skips the loop, and nothing is written.
        if(planeTripBillInfos.size()>0){
            for(DynamicObject planeTripBillInfo : planeTripBillInfos){
                DynamicObject integralRecord = insertPlaneIntegralRecord(planeTripBillInfo);
                // The record's integral field holds the traveller's user id set in
                // insertPlaneIntegralRecord, so the points go to that user.
                Long integralId = integralRecord.getLong("integral");//向人员添加积分
                Long integralscore = integralRecord.getLong("integralscore");//积分分值
                // The score is stored as a BigDecimal, read back as a Long, then parsed into an
                // int for the helper.
                IntegralServiceHelper.insertUserScore(integralId, Integer.parseInt(integralscore.toString()), false, false);
                String ordernum = planeTripBillInfo.getString("ordernum");
                // The flag is set only after the points are credited; until the save below
                // completes, the order still matches this task's query.
                changeBillIsaddintegral(ordernum, "er_planebill");//将订单改为已经添加积分状态
            }
        }
    }

    /**
     * 查询已使用且未添加积分的飞机订单,已废弃
    * @return : kd.bos.dataentity.entity.DynamicObjectCollection
    */
    private static DynamicObjectCollection getPlaneTripBillInfo(){
        ORM orm = ORM.create();
        QFilter isBatch = new QFilter("ticketstatus","=","USED");//行程状态
        QFilter isaddintegral = new QFilter("isaddintegral","=","0");//是否添加积分
        QFilter[] qFilters = {isBatch,isaddintegral};
        // sourcetravelerid is selected under the alias userid, which insertPlaneIntegralRecord
        // reads back as the user id.
        String selectFields = "id,sourcetravelerid userid,totalamount,standprice,ticketprice,orderdate,isaddintegral,ticketstatus,ordernum";
        DynamicObjectCollection tripBillInfos = orm.query("er_planebill", selectFields, qFilters);
        return tripBillInfos;
    }

    /**
     * 已废弃
    * @param ordernum
    * @param orderName
    * @return : void
    */
    private void changeBillIsaddintegral(String ordernum, String orderName) {
        QFilter orderNumFilter = new QFilter("ordernum","=",ordernum);
        QFilter[] qFilters = {orderNumFilter};
        // All bills sharing the order number are loaded and flagged, not only the row that was
        // credited.
        DynamicObject[] billTripOrders = BusinessDataServiceHelper.load(orderName,"id,isaddintegral",qFilters);
        for(DynamicObject billTripOrder : billTripOrders){
            billTripOrder.set("isaddintegral",true);
        }
        SaveServiceHelper.save(billTripOrders);
    }

    /**
     * 已废弃
    * @description : 为飞机  插入积分值
    * @param planeTripBillInfo
    * @return : 积分记录
    */
    private static DynamicObject insertPlaneIntegralRecord(DynamicObject planeTripBillInfo) {
        String user = planeTripBillInfo.getString("userid");//订单关联人员
        // userid must hold a numeric string, because Long.valueOf throws NumberFormatException
        // otherwise.
        Long userId = Long.valueOf(user);//订单关联人员
        BigDecimal totalAmount = planeTripBillInfo.getBigDecimal("totalamount");//订单总金额
        Date orderdate = planeTripBillInfo.getDate("orderdate");//订单日期
        BigDecimal standprice = planeTripBillInfo.getBigDecimal("standprice");//行程标准价
        BigDecimal ticketprice = planeTripBillInfo.getBigDecimal("ticketprice");//行程订单价
        ORM orm = ORM.create();
        DynamicObject integralRecord = orm.newDynamicObject("er_integralrecord");
        integralRecord.set("integral",userId);
        integralRecord.set("standprice",standprice);
        integralRecord.set("ticketprice",ticketprice);
        integralRecord.set("happendate",orderdate);
        BigDecimal integralScore = BigDecimal.ZERO;
        // The score is the saving below the standard price and is never negative. A standard price
        // of 800 and a ticket price of 650 give 150, while a ticket price of 900 gives 0. Both
        // prices must be non-null, or compareTo throws.
        if (standprice.compareTo(ticketprice) >= 0) {
            integralScore = standprice.subtract(ticketprice);
        }
        integralRecord.set("integralscore",  integralScore);
        // Type 2, not vital and part-time are the same constants for every plane record.
        integralRecord.set("integraltype",2);
        integralRecord.set("isvital",false);
        integralRecord.set("isparttime",true);
        // The record is inserted before it is returned, so points are credited only for a stored
        // record.
        orm.insert(integralRecord);
        return integralRecord;
    }
}
