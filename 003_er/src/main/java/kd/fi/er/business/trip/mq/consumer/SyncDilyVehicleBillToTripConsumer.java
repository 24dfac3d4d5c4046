/*
 * Pushes a vehicle request bill to each enabled trip supplier when a queued message reports its
 * audit. The message map supplies billId, operationType and syncStatus, and the bill's number and
 * applier are read from er_dailyvehiclebill. Eligible suppliers are collected from the Supplier
 * enum, and CommonServiceHelper.dailyVehicleBillPush is called once per supplier. Messages with no
 * body, no billId, no matching bill or no eligible supplier are discarded; the rest are
 * acknowledged after every push has been tried.
 */
package kd.fi.er.business.trip.mq.consumer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.log4j.Logger;

/**
 * 用车申请单同步消费者
 */
public class SyncDilyVehicleBillToTripConsumer implements MessageConsumer {
    
    private static Logger logger = Logger.getLogger(SyncDilyVehicleBillToTripConsumer.class);

    @Override
    public void onMessage(Object msgBody, String msgId, boolean resend, MessageAcker ack) {
        if(msgBody == null){
            ack.discard(msgId);
            return;
        }

        //用车申请单同步数据到接口
        logger.info("商旅集成,用车申请单同步,MQ执行开始:" + SerializationUtils.toJsonString(msgBody));
        @SuppressWarnings("unchecked")
        Map<String, Object> msgMap = (Map<String, Object>)msgBody;
        if(msgMap.get("billId") == null){
            ack.discard(msgId);
            return;
        }

        Long paramBillId = (Long)msgMap.get("billId");
        String operationType = (String) msgMap.get("operationType");
        String syncStatus = (String) msgMap.get("syncStatus");

        Set<Long> vehicleBillIds = new HashSet<>();
        vehicleBillIds.add(paramBillId);
        // The single id is wrapped in a set so that an in-filter can be used; the query returns
        // plain rows with only the id, billno and applier fields.
        QFilter qFilter = new QFilter("id", "in", vehicleBillIds);
        DynamicObjectCollection vehicleBills = QueryServiceHelper.query("er_dailyvehiclebill", "id,billno,applier", new QFilter[]{qFilter});
        // 单据不存在则跳过
        if(vehicleBills == null || vehicleBills.size() == 0){
            logger.info("商旅集成,用车申请单同步,用车申请单不存在:" + SerializationUtils.toJsonString(msgBody));
            // Discarded like the empty-message paths above.
            ack.discard(msgId);
            return;
        }

        //比对已启用的服务商
        Set<String> serverSet = new HashSet<>();
        for (Supplier key : Supplier.values()) {
            String server = key.name();
            // A supplier is eligible only for an audit operation with syncStatus "1". For any
            // other operation or status the set stays empty, and the message is discarded below
            // even when suppliers are enabled.
            if("audit".equals(operationType) && "1".equals(syncStatus)){
                if(TripCommonUtil.isEnbleServer(server)){
                    serverSet.add(server);
                }
            }
        }

        //没有指定的服务商则跳过
        if(serverSet.isEmpty()){
            logger.info("商旅集成,用车申请单同步,没有启用的服务商");
            ack.discard(msgId);
            return;
        }

        // Each bill row is combined with each supplier; for example, one bill and two enabled
        // suppliers give two push calls.
        vehicleBills.forEach(vehicle -> {
            //每个单据
            String billNo = vehicle.getString("billno");
            String billId = vehicle.getString("id");
            Long userId = vehicle.getLong("applier");
            serverSet.forEach(serverName -> {
                String server = serverName;
                // A failed push is logged and the loop goes on, so one supplier's error does not
                // stop the others and the message is still acknowledged.
                try{
                    //同步单据至商旅
                    CommonServiceHelper.dailyVehicleBillPush(userId,billNo ,billId, server, syncStatus);
                }catch (Exception e){
                    logger.error("商旅集成,用车申请单同步,MQ执行失败,当前服务商:" + server, e);
                }

            });
        });
        logger.info("商旅集成,用车申请单同步,MQ执行结束");
        ack.ack(msgId);
    }
}
