/*
 * Syncs trip request bills to the enabled trip suppliers when a queued message reports a bill
 * operation. The message names a bill by billType and billId. A travel reimbursement bill is first
 * traced back to its source er_tripreqbill bills, and each request bill is then loaded in full.
 * Suppliers are chosen from the Supplier enum by operationType, syncStatus and whether they are
 * enabled. Each non-loan bill is pushed to each chosen supplier through CommonServiceHelper, with
 * approveType deciding which push is used. Apart from an empty body, which is discarded, all
 * returns acknowledge the message.
 */
package kd.fi.er.business.trip.mq.consumer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.log4j.Logger;

/**
 * 出差申请单同步消费者
 */
public class SyncReqBillToTripConsumer implements MessageConsumer {
    
    private static Logger logger = Logger.getLogger(SyncReqBillToTripConsumer.class);

    @Override
    public void onMessage(Object msgBody, String msgId, boolean resend, MessageAcker ack) {
        if(msgBody == null){
            ack.discard(msgId);
            return;
        }

        //出差同步数据到接口
        logger.info("商旅集成,出差申请单同步,MQ执行开始:" + SerializationUtils.toJsonString(msgBody));
        @SuppressWarnings("unchecked")
        Map<String, Object> msgMap = (Map<String, Object>)msgBody;
        String billtype = (String) msgMap.get("billType");
        Long paramBillId = (Long)msgMap.get("billId");
        String operationType = (String) msgMap.get("operationType");
        String approveType = (String) msgMap.get("approveType");
        String syncStatus = (String) msgMap.get("syncStatus");

        Set<Long> reqBillIds = new HashSet<>();
        reqBillIds.add(paramBillId);
        // For a reimbursement bill, the message id is replaced by the ids of its upstream
        // er_tripreqbill bills found through the bill tracking service. A missing entry for that
        // key gives null, which the next check treats as nothing to sync.
        if("er_tripreimbursebill".equals(billtype)){
            Map<String, HashSet<Long>> sourceBillMap = BFTrackerServiceHelper.findSourceBills("er_tripreimbursebill",new Long[]{paramBillId});
            if(sourceBillMap == null || sourceBillMap.size() < 1){
                ack.ack(msgId);
                return;
            }
            reqBillIds = sourceBillMap.get("er_tripreqbill");
        }

        if(reqBillIds == null || reqBillIds.size() < 1){
            ack.ack(msgId);
            return;
        }

        // Full bill objects are loaded here so that the isloan flag and the applier reference can
        // be read.
        DynamicObject[] reqBills = BusinessDataServiceHelper.load(reqBillIds.toArray(), EntityMetadataCache.getDataEntityType("er_tripreqbill"));

        // 单据不存在则跳过
        if(reqBills == null || reqBills.length == 0){
            logger.info("商旅集成,出差申请单同步,出差申请单不存在:" + SerializationUtils.toJsonString(msgBody));
            ack.ack(msgId);
            return;
        }

        //比对已启用的服务商
        Set<String> serverSet = new HashSet<>();
        for (Supplier key : Supplier.values()) {
            String server = key.name();
            // CHAILVYIHAO is left out for unaudit, closebill, unsubmit and invalidbtn operations,
            // and ZHONGXING is left out unless syncStatus is "1". Any other supplier only needs to
            // be enabled. For example, an unaudit with syncStatus "0" can reach only suppliers
            // other than these two.
            if(("unaudit".equals(operationType) || "closebill".equals(operationType) || "unsubmit".equals(operationType) || "invalidbtn".equals(operationType)) && Supplier.CHAILVYIHAO.name().equals(server)){
                //该服务商不同步反审核、关闭、反提交和作废
                continue;
            }
            if(Supplier.ZHONGXING.name().equals(server) && !"1".equals(syncStatus)){
                //该服务商只同步状态为1的单据
                continue;
            }
            if(TripCommonUtil.isEnbleServer(server)){
                serverSet.add(server);
            }
        }

        //没有指定的服务商则跳过
        if(serverSet.isEmpty()){
            logger.info("商旅集成,出差申请单同步,没有启用的服务商");
            ack.ack(msgId);
            return;
        }

        for(DynamicObject reqBill : reqBills){
            String billNo = reqBill.getString("billno");
            //判断是否差旅借款，是差旅借款则不同步至商旅
            if(reqBill.getBoolean("isloan")){
                logger.info("商旅集成,出差申请单同步,同步的单据为出差借款单,出差单编号:" + billNo);
                continue;
            }

            String billId = reqBill.getString("id");
            DynamicObject userObject = reqBill.getDynamicObject("applier");
            // The applier reference's primary key is used as the user id and must be a Long for
            // this cast.
            Long userId = (Long) userObject.getPkValue();
            serverSet.forEach(serverName -> {
                String server = serverName;
                // Errors are caught per supplier, so they do not stop the remaining suppliers or
                // bills.
                try{
                    // Only checkIsVip and alreadyApproved lead to a push; any other approveType
                    // pushes nothing, yet the message is still acknowledged.
                    if("checkIsVip".equals(approveType)){
                        //无需审批的单据推送
                        CommonServiceHelper.noApprovalPush(userId,billNo ,billId, server, syncStatus);
                    }else if("alreadyApproved".equals(approveType)){
                        //已审批的单据推送
                        CommonServiceHelper.approvalAndCloseBillPush(userId,billNo,billId,server,syncStatus);
                    }
                }catch (Exception e){
                    logger.error("商旅集成,出差申请单同步,MQ执行失败,当前服务商:" + server, e);
                }

            });
        }
        ack.ack(msgId);
        logger.info("商旅集成,出差申请单同步,MQ执行结束");
    }
}
