/*
 * Base for receiving plane itinerary image data. Under a distributed lock keyed on the first order
 * number, it copies incoming download links and itinerary numbers onto existing er_planebill
 * orders and uploads each newly linked file. It then copies the order's link, uploaded path and
 * itinerary number onto matching er_planecheckingbill details and saves both kinds in a new
 * transaction. Only records that already exist for the first order's server are updated; nothing
 * is created. handleBeforeSave and handleAfterSave are declared but not called here.
 */
package kd.fi.er.business.trip.service.function;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.fileservice.ErFileServiceHelper;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.service.function.template.InPutFunctionTemp;

/**
 * 影像信息接收抽象类
 * 
 */
public abstract class AbstractImageInvoke<T> extends InPutFunctionTemp {
    private static final Log logger = LogFactory.getLog(AbstractImageInvoke.class);

    public AbstractImageInvoke() {

    }

    public AbstractImageInvoke(Map params)  {
        super(params);
    }

    @Override
    protected String supplier() {
        return null;
    }

    @Override
    protected String function() {
        return "imageInvoke";
    }

    @Override
    protected void saveInfos(Object infos) {
        logger.info("商旅集成,影像信息保存,start");
        saveImages(infos);
        logger.info("商旅集成,影像信息保存,end");
    }

    private void saveImages(Object infos) {
        List<? extends PlaneOrderModel> orders = (List<? extends PlaneOrderModel>) infos;

        // Null or empty input returns before any lock or query.
        if (orders == null || orders.size() == 0) {
            return;
        }

        // 先校验参数
        this.validateBeforeSave(orders);

        // The key uses only the first order's number, so two batches contend for the lock only
        // when they begin with the same order.
        String lockKey = "fi.er.trip.image" + orders.get(0).getOrderNum();
        // try-with-resources closes the lock when the block exits, including before the outer
        // catch runs on failure.
        try (DLock dLock = DLock.create(lockKey)) {
            // Waits up to 30000 ms; on timeout a KDBizException naming the key is thrown.
            boolean isLock = dLock.tryLock(30000L);
            if (!isLock) {//加锁失败，抛出异常
                throw new KDBizException(String.format("%1$s%2$s",
                        ResManager.loadKDString("尝试获取锁失败","AbstractImageInvoke_0","fi-er-business",new Object[0]),
                        lockKey));
            }
            // 收集订单号，只更新已存在的订单
            Set<String> allOrderFilter = new HashSet<>(orders.size());

            // The batch is treated as one server: both queries match only records stored under
            // this first order's server.
            String server = orders.get(0).getServer();

            for (AbstractOrderModel orderModel : orders) {
                allOrderFilter.add(orderModel.getOrderNum());
            }
            Map<String, DynamicObject> orderMapping = new HashMap<>();

            Map<String, DynamicObject> checkingOrderMapping = new HashMap<>();

            // 查询飞机业务订单单据
            IErDao orderdao = ErDaoFactory.getInstance("er_planebill");
            DynamicObject[] planorders = orderdao.query(new QFilter("ordernum", "in", allOrderFilter)
                    .and(new QFilter("server", "=", server)));
            // Collectors.toMap throws IllegalStateException on a repeated order number, so a batch
            // must not contain the same order twice.
            Map<String, PlaneOrderModel> orderModelMap = orders.stream()
                    .collect(Collectors.toMap(AbstractOrderModel::getOrderNum, Function.identity()));

            // Stored orders without a matching incoming model are skipped and not saved.
            for (DynamicObject order:planorders){
                PlaneOrderModel orderModel = orderModelMap.get(order.getString("ordernum"));
                if (null!=orderModel) {
                    // 订单尚无下载链接而入参有时，上传文件并记录链接
                    if((null == order.getString("downloadlink")||order.getString("downloadlink").isEmpty())&&(null!=orderModel.getDownloadlink()&&!orderModel.getDownloadlink().isEmpty())) {
                        String type ="pdf";
                        String ownloadlink = orderModel.getDownloadlink();
                        // The type is pdf unless the link contains "jpg" anywhere. For example,
                        // server S, order 123 and a link with "jpg" give the file name S_123.jpg
                        // under tripplane/.
                        if (ownloadlink.indexOf("jpg") != -1) {
                            type = "jpg";
                        }
                        order.set("downloadlink",orderModel.getDownloadlink());
                        String path = ErFileServiceHelper.uploadFile(orderModel.getDownloadlink(),
                                orderModel.getServer() + "_" + orderModel.getOrderNum()+"." + type,
                                "tripplane/");
                        order.set("kddownloadlink", path);
                    }
                    // Set even when no link was copied, so every matched order is queued for
                    // saving.
                    order.set("itinerarynum", orderModel.getItinerarynum());
                    orderMapping.put(order.getString("ordernum"), order);
                }

            }

            //查询业务订单关联的结算单
            QFilter checkingFilter = (new QFilter("orderNum", "in", allOrderFilter))
                    .and(new QFilter("server", "=", server)).and(new QFilter("operationtype", "=", "2"));
            IErDao checkingDetailDao = ErDaoFactory.getInstance("er_planecheckingbill");
            // Only these fields are loaded for the detail records that may be saved.
            DynamicObject[] checkingDetailBillDynamics = checkingDetailDao.query("id, orderNum, ticketstatus,itinerarynum,itinerarydate,downloadlink,kddownloadlink", checkingFilter);

            for (DynamicObject checkingDetail : checkingDetailBillDynamics) {
                String orderNum = checkingDetail.getString("orderNum");
                // A detail is updated only if its order was matched above and that order now has a
                // download link, whether that link is new or was already stored.
                DynamicObject order = orderMapping.get(checkingDetail.getString("ordernum"));
                if(null!=order&&null!=order.getString("downloadlink")&&!order.getString("downloadlink").isEmpty()) {
                    checkingDetail.set("downloadlink", order.getString("downloadlink"));
                    checkingDetail.set("kddownloadlink", order.getString("kddownloadlink"));
                    checkingDetail.set("itinerarynum", order.getString("itinerarynum"));
                    checkingOrderMapping.put(orderNum, checkingDetail);
                }

            }

            try {
                // 新开事务保存订单及结算单明细
                try (TXHandle txHandle = TX.requiresNew()) {
                    try {
                        if (orderMapping != null && orderMapping.size() > 0) {
                            SaveServiceHelper.save(orderMapping.values().toArray(new DynamicObject[orderMapping.size()]));
                        }
                        if (checkingOrderMapping != null && checkingOrderMapping.size() > 0) {
                            SaveServiceHelper.save(checkingOrderMapping.values().toArray(new DynamicObject[checkingOrderMapping.size()]));
                        }
                    } catch (Exception e) {
                        txHandle.markRollback();
                        throw new RuntimeException(e);
                    }
                }
            } catch (Exception e) {
                // Wraps again, so the original error sits two RuntimeException layers deep when it
                // reaches the outer catch.
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            // Failures to lock, query or save are all logged here and rethrown.
            logger.error("商旅集成,行程单影像信息保存,失败:", e);
            throw e;
        }

    }

    /**
     * Called before locking; the only one of these three hooks that this class invokes.
     */
    protected void validateBeforeSave(List<? extends AbstractOrderModel> orders) {
        return;
    }

    protected void handleBeforeSave(Map<String, Map<String, DynamicObject>> orderMapping) {
        return;
    }

    protected void handleAfterSave(Map<String, Map<String, DynamicObject>> orderMapping) {
        return;
    }

    /**
     * 获取不同飞机票的扩展单据业务参数转换
     *
     * @param planeOrderModel
     * @param planeJsonInfo
     */
    public void handlePlaneImageExtCovert(PlaneOrderModel planeOrderModel, JSONObject planeJsonInfo) {
        return;
    }

}
