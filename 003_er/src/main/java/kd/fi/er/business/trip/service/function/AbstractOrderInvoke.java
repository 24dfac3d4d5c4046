/*
 * Saves a batch of travel orders passed in by the inbound template, with saveInfos wrapping
 * saveOrders in start and end log lines. saveOrders may first check required fields, then calls
 * the validateBeforeSave hook. Under a distributed lock, each order adds its filter to one shared
 * OrderExistDataModel, a single query runs, and each order generates its data. It then calls
 * handleBeforeSave with the order mapping and saves. handleAfterSave runs only after a successful
 * save, once the lock is closed. The empty methods are hooks for subclasses.
 */
package kd.fi.er.business.trip.service.function;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.model.OrderExistDataModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.model.TrainOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.service.function.template.InPutFunctionTemp;
import kd.fi.er.business.trip.service.validate.Validate;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractOrderInvoke<T> extends InPutFunctionTemp {

    private static final Log logger = LogFactory.getLog(AbstractOrderInvoke.class);

    public AbstractOrderInvoke() {
    }

    public AbstractOrderInvoke(Map params) {
        super(params);
    }

    @Override
    protected String supplier() {
        return null;
    }

    @Override
    protected String function() {
        return "orderInvoke";
    }

    @Override
    protected void saveInfos(Object infos) {
        logger.info("商旅集成,订单保存,start");
        saveOrders(infos);
        logger.info("商旅集成,订单保存,end");
    }

    private void saveOrders(Object infos) {
        // infos must be a List of order models. A null or empty list returns before any
        // validation, locking or saving.
        List<? extends AbstractOrderModel> orders = (List<? extends AbstractOrderModel>)infos;
        if (orders == null || orders.size() == 0) return;

        // 按配置校验订单必录项，遇到携程机票订单时停止校验
        if (Boolean.valueOf(TripSyncConfigUtil.getBoolean("trip_sync_orderbill_isverify_mustinput"))) {
            String message;
            // Failures from every checked order are gathered and thrown together, joined with no
            // separator, e.g. "A1:msgA2:msg".
            StringBuilder errBuilder = new StringBuilder();
            for (AbstractOrderModel model : orders) {
                if (Supplier.XIECHENG.name().equalsIgnoreCase(model.getServer())
                    && "er_planebill".equalsIgnoreCase(model.getBillFormId()))
                    break;
                Validate result = model.validate();
                if (!result.result.success) {
                    errBuilder.append(model.getOrderNum()).append(':').append(result.result.message.toString());
                }
            }
            if (StringUtils.isNotBlank(message = errBuilder.toString())) {
                throw new KDBizException(String.format("%1$s%2$s", ResManager.loadKDString("校验出错:", "AbstractOrderInvoke_0", "fi-er-business", new Object[0]), message));
            }
        }

        // 保存操作之前的验证
        validateBeforeSave(orders);

        // 数据准备
        OrderExistDataModel existDataModel = new OrderExistDataModel();
        // The key uses only the first order's number, so two batches lock each other out only when
        // they start with the same order number.
        String lockKey = "fi.er.trip.order" + ((AbstractOrderModel)orders.get(0)).getOrderNum();
        try (DLock dLock = DLock.create(lockKey);) {
            // Waits up to 30000 ms (30 seconds). On timeout the exception text includes the key.
            boolean isLock = dLock.tryLock(30000L);
            if (!isLock) {
                throw new KDBizException(String.format("%1$s%2$s", ResManager.loadKDString("尝试获取锁失败", "AbstractOrderInvoke_1", "fi-er-business", new Object[0]), lockKey));
            }
            // Every order must add its filter before the one query call, and generateData runs
            // only after that query.
            for (AbstractOrderModel orderModel : orders) {
                orderModel.addExistDataFilter(existDataModel);
            }
            existDataModel.query();
            for (AbstractOrderModel orderModel : orders) {
                orderModel.generateData();
            }

            handleBeforeSave( existDataModel.getOrderMapping());

            existDataModel.save();
        } catch (Exception e) {
            // Any failure in the block, the lock timeout included, is logged and rethrown, so
            // handleAfterSave is not reached.
            logger.error("商旅集成,订单保存,失败:", e);
            throw e;
        }
        handleAfterSave(existDataModel.getOrderMapping());
    }


    protected void validateBeforeSave(List<? extends AbstractOrderModel> orders) {

    }

    protected void handleBeforeSave(Map<String, Map<String, DynamicObject>> orderMapping) {

    }

    protected void handleAfterSave(Map<String, Map<String, DynamicObject>> orderMapping) {

    }

    /**
     * Empty hook for copying extra fields from the plane order JSON into its model. The three
     * hooks below do the same for hotel, car and train orders.
     */
    public void handlePlaneOrderExtCovert(PlaneOrderModel planeOrderModel, JSONObject planeOrderJsonInfo) {

    }

    public void handleHotelOrderExtCovert(HotelOrderModel hotelOrderModel, JSONObject hotelOrderJsonInfo) {

    }

    public void handleCarOrderExtCovert(VehicleOrderModel carOrderModel, JSONObject carOrderJsonInfo) {

    }

    public void handleTrainOrderExtCovert(TrainOrderModel trainOrderModel, JSONObject trainOrderJsonInfo) {

    }
}
