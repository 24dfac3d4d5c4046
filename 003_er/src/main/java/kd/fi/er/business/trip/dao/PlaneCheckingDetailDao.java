/*
 * Plane-ticket hook for AbstractCheckingDetailDao. It resolves the booker and the traveler to user
 * keys, applies the accounting org, and copies order status and order sort. When existData's order
 * detail map holds an entry for the same order number, it also copies that order's ticket status
 * onto the settlement row.
 */
package kd.fi.er.business.trip.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneCheckingBillDetailModel;

/**
 * 机票结算单DAO
 */
public class PlaneCheckingDetailDao extends AbstractCheckingDetailDao {

    private static final Log logger = LogFactory.getLog(PlaneCheckingDetailDao.class);

    @Override
    protected void handleIndividrualData(AbstractCheckingBillDetailModel checkingModel, DynamicObject checkingDynamic) {
        // checkingModel must be a PlaneCheckingBillDetailModel, or the cast throws
        // ClassCastException.
        PlaneCheckingBillDetailModel model = (PlaneCheckingBillDetailModel) checkingModel;
        DynamicObject sourceUser = existData.getUserMapping().get(model.getSourceBookedId());
        if (sourceUser != null) {
            checkingDynamic.set("sourcebookedid", sourceUser.getPkValue());
        }
        // The traveler name is tried first; the source traveler id is used only when the name
        // matches no one.
        DynamicObject travelUser = existData.getTravelerMapping().get(model.getTravelername());
        if(travelUser==null) {
            travelUser =  existData.getUserMapping().get(model.getSourceTravelerId());
        }

        // Without a resolved traveler, sourcetravelerid and the accounting org are left as the row
        // holds them.
        if(travelUser!=null){
            checkingDynamic.set("sourcetravelerid", travelUser.getPkValue());
            handleAccountOrg(travelUser,checkingDynamic);
        }

        //处理订单
        checkingDynamic.set("orderstatus", model.getOrderStatus().getKey());
        checkingDynamic.set("ordersort", model.getOrderSort().getKey());

        //关联到订单时，同步订单的使用状态
        DynamicObject planeOrderDetail = existData.orderDetailMapping.get(model.getOrderNum());
        // The lookup key is the order number; with no matching order detail, the row keeps its
        // current ticketstatus.
        if(planeOrderDetail!=null) {
        	String ticketstatus = planeOrderDetail.getString("ticketstatus");
        	checkingDynamic.set("ticketstatus", ticketstatus);
        	logger.info("商旅集成,结算单保存,结算单对账保存时的使用状态 ticketstatus:"+ticketstatus);
        }
        
    }

}
