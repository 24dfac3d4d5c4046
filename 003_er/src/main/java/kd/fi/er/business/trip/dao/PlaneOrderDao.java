/*
 * Saves plane order rows in two steps. The base AbstractOrderDao.generateData runs first. Then,
 * for every supplier except ZHONGXING, handleCheckingOrderStatus copies the ticket status and
 * itinerary data onto a settlement row already matched by order number. The handleIndividrualData
 * hook resolves the booker and the traveler and guards the statuses of orders already in checking.
 * It keeps a stored non-UNUSED ticket status for ZHONGXING and uploads the itinerary file when the
 * row has no stored path yet. Every lookup comes from the inherited existData.
 */
package kd.fi.er.business.trip.dao;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.fileservice.ErFileServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.IDataModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.ConvertUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 机票订单dao
 *
 */
public class PlaneOrderDao extends  AbstractOrderDao{

    private static final Log logger = LogFactory.getLog(PlaneOrderDao.class);

    @Override
    public void generateData(IDataModel dataModel) throws TripException {
        // The base save runs before the settlement row is touched.
        super.generateData(dataModel);
        PlaneOrderModel orderModel = (PlaneOrderModel) dataModel;
        // The supplier name is compared with the enum name ignoring case, so "zhongxing" also
        // skips the settlement update.
        if(!Supplier.ZHONGXING.name().equalsIgnoreCase(orderModel.getServer())) {
            handleCheckingOrderStatus(orderModel, orderModel.getOrderNum());
        }
    }

    @Override
    protected void handleIndividrualData(AbstractOrderModel orderModel, DynamicObject orderDynamic) {
        PlaneOrderModel planeOrderModel = (PlaneOrderModel) orderModel;
        // The stored ticket status is read before any overwrite, so the ZHONGXING rule below can
        // restore it.
        String ticketStatus = orderDynamic.getString("ticketstatus");

        DynamicObject sourceUser = existData.getUserMapping().get(planeOrderModel.getSourceBookedId());
        if (sourceUser != null) {
            orderDynamic.set("sourcebookedid", sourceUser.getPkValue());
        }
        DynamicObject travelUser = existData.getTravelerMapping().get(planeOrderModel.getTravelername());
        if(travelUser==null) {
            travelUser =  existData.getUserMapping().get(planeOrderModel.getSourcetravelerid());
        }
        if(travelUser!=null){
            orderDynamic.set("sourcetravelerid", travelUser.getPkValue());
            orderDynamic.set("travelerdept",getDept((Long)travelUser.getPkValue()));
            handleAccountOrg(travelUser,orderDynamic);
        }

        // Same cases as for hotel orders, except that both orderstatus and ticketstatus are
        // guarded when the order is existing and in checking.
        if(planeOrderModel.getExistOrder()) {
            // 此次增量更新的订单已经存在
            // 已经确认了出差请求，则不再更新订单状态
            if(!planeOrderModel.getChecking()) {
                orderDynamic.set("orderstatus", planeOrderModel.getOrderStatus().getKey());
                orderDynamic.set("ticketstatus", planeOrderModel.getTicketStatus().getKey());
            }
        } else {
            // 此次增量更新订单之前，订单不存在,则将该订单更新状态
            orderDynamic.set("orderstatus", planeOrderModel.getOrderStatus().getKey());
            orderDynamic.set("ticketstatus", planeOrderModel.getTicketStatus().getKey());
        }
        // 机票订单需要设置订单类型
        orderDynamic.set("ordersort", planeOrderModel.getOrderSort().getKey());
        // ZHONGXING订单已有非UNUSED的使用状态时保留原使用状态
        if (!StringUtils.isEmpty(ticketStatus) && !"UNUSED".equals(ticketStatus)
                && Supplier.ZHONGXING.name().equalsIgnoreCase(orderModel.getServer())) {
            // Example for ZHONGXING: a stored "USED" survives any incoming status, while a stored
            // "UNUSED" or an empty status lets the incoming value stand.
            orderDynamic.set("ticketstatus", ticketStatus);
        }
        //下载链接处理，文件名：供应商+订单号+文件类型
        if(null!=planeOrderModel.getDownloadlink()&&!planeOrderModel.getDownloadlink().trim().isEmpty()&&(null==orderDynamic.getString("kddownloadlink")||orderDynamic.getString("kddownloadlink").trim().isEmpty())) {
        	String type="pdf";
        	String ownloadlink=planeOrderModel.getDownloadlink();
        	// Any occurrence of "jpg" in the link selects jpg, otherwise pdf: for example, a link
        	// ending ".jpg?x=1" gives jpg.
        	if(ownloadlink.indexOf("jpg")!=-1) {
        		type="jpg";
        	}
        	orderDynamic.set("downloadlink", ownloadlink);
        	// The file name is server, underscore, order number and type: server X with order 123
        	// gives X_123.pdf, uploaded under /trip/plane/.
        	String path = ErFileServiceHelper.uploadFile(ownloadlink, existData.getServer()+"_"+planeOrderModel.getOrderNum()+"."+type, "/trip/plane/");
        	logger.info("商旅集成，kddownloadlink:{}",path);
        	// The returned path is stored, and this is what prevents a repeat upload on later
        	// saves.
        	orderDynamic.set("kddownloadlink", path);
    		}
    }

    /*
     * 提前更新结算单使用状态、行程单号、行程单日期、下载链接
     */
    protected void handleCheckingOrderStatus(AbstractOrderModel orderModel, String orderNum) {
        // Returns without change when the map is null or no settlement row matches the order
        // number.
        if (existData.getCheckingOrderMapping() != null) {
            DynamicObject checkingOrder = existData.getCheckingOrderMapping().get(orderNum);
            if (checkingOrder != null) {
                PlaneOrderModel planeOrderModel = (PlaneOrderModel) orderModel;
                String ticketstatus = null;
                // Ticket status is copied for every supplier other than XIECHENG. For XIECHENG, it
                // is copied only when the total amount equals ConvertUtil.getOrderAmountInit();
                // otherwise the row keeps its status and the log shows null.
                if(!Supplier.XIECHENG.name().equalsIgnoreCase(orderModel.getServer()) || planeOrderModel.getTotalAmount().compareTo(ConvertUtil.getOrderAmountInit()) == 0) {
                    ticketstatus = planeOrderModel.getTicketStatus().getKey();
                    checkingOrder.set("ticketstatus", ticketstatus);
                }
                
                // 更新行程单号、行程单日期、下载链接
                String itinerarynum = planeOrderModel.getItinerarynum();
                Date itinerarydate = planeOrderModel.getItinerarydate();
                String downloadlink = planeOrderModel.getDownloadlink();
                logger.info("商旅集成,订单保存,handleCheckingOrderStatus ticketstatus:"+ticketstatus+"_orderNum:"+orderNum+"_itinerarynum:"+itinerarynum+"_itinerarydate:"+itinerarydate);
                // The itinerary number, date and link are set even when they are null, replacing
                // whatever the settlement row held.
                checkingOrder.set("itinerarynum", itinerarynum);
                checkingOrder.set("itinerarydate", itinerarydate);
                checkingOrder.set("downloadlink" , downloadlink);

            }
        }
    }


}
