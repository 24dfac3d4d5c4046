/*
 * Hotel-order hook for AbstractOrderDao. It resolves the booker and the guest to user keys through
 * the existData maps, then sets the traveler department and the accounting org. An order that
 * already exists and is in checking keeps its stored status. New orders, and existing orders not
 * in checking, take the incoming status. Order sort is always written.
 */
package kd.fi.er.business.trip.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;

/**
 * 酒店订单dao
 */
public class HotelOrderDao extends  AbstractOrderDao{

    private static final Log logger = LogFactory.getLog(HotelOrderDao.class);

    @Override
    protected void handleIndividrualData(AbstractOrderModel orderModel, DynamicObject orderDynamic) {
        // Logs the order number each time an order reaches this hook.
        logger.info("商旅集成,订单保存,HotelOrderDao-35: i am here "+orderModel.getOrderNum());
        HotelOrderModel hotelOrderModel = (HotelOrderModel)orderModel;
        handleBookedPerson(orderDynamic, hotelOrderModel);
        // Worked cases: new order, status written; existing order with getChecking false, status
        // written; existing order with getChecking true, the row keeps its stored status.
        if (hotelOrderModel.getExistOrder()) {
            if(!hotelOrderModel.getChecking()) {
                orderDynamic.set("orderstatus", hotelOrderModel.getOrderStatus().getKey());
            }
        }else {
            orderDynamic.set("orderstatus", hotelOrderModel.getOrderStatus().getKey());
        }
        
        // Order sort is overwritten whether or not the order exists or is in checking.
        orderDynamic.set("ordersort", hotelOrderModel.getOrderSort().getKey());
    }

    /**
     * Writes sourcebookedid, sourcetravelerid and travelerdept only when a lookup matches; a miss
     * leaves those fields as they are on the row.
     */
    private void handleBookedPerson(DynamicObject orderDynamic, HotelOrderModel hotelOrderModel) {
        DynamicObject sourceUser = existData.getUserMapping().get(hotelOrderModel.getSourceBookedId());
        if (sourceUser != null) {
            orderDynamic.set("sourcebookedid", sourceUser.getPkValue());
        }

        //出差人可能为空
        //首先根据出差人姓名关联员工表获取PK，再根据id关联用户表获取PK
        logger.info("商旅集成,订单保存,酒店订单入住人姓名："+hotelOrderModel.getTravelerName());
        // A guest name found in the traveler map wins over the source traveler id, which is tried
        // only when the name misses.
        DynamicObject travelUser = existData.getTravelerMapping().get(hotelOrderModel.getTravelerName());
        if (travelUser == null) {
            travelUser = existData.getUserMapping().get(hotelOrderModel.getSourceTravelerId());
        }

        if (travelUser != null) {
            logger.info("商旅集成,订单保存,出差人不为空："+travelUser.getPkValue());
            orderDynamic.set("sourcetravelerid", travelUser.getPkValue());
            // The user pk is cast to Long, so user keys must be Long values; getDept turns that
            // key into the department stored on the order.
            orderDynamic.set("travelerdept",getDept((Long)travelUser.getPkValue()));
            handleAccountOrg(travelUser,orderDynamic);
        }
    }

}
