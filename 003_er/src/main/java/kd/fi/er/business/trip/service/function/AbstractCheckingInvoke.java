/*
 * Base for saving inbound settlement bills, run by the template through saveInfos. The received
 * data is cast to a list of CheckingBillModel and optionally validated for mandatory fields. Each
 * model then registers its filter on one shared CheckingBillExistDataModel, a single query runs,
 * each model generates its data, and the shared model saves. Subclasses customize through the
 * empty validate and handle hooks, while supplier() returns null and function() names the
 * operation "checkingInvoke".
 */
package kd.fi.er.business.trip.service.function;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.CheckingBillExistDataModel;
import kd.fi.er.business.trip.model.CheckingBillHeaderModel;
import kd.fi.er.business.trip.model.CheckingBillModel;
import kd.fi.er.business.trip.model.HotelCheckingBillDetailModel;
import kd.fi.er.business.trip.model.PlaneCheckingBillDetailModel;
import kd.fi.er.business.trip.model.TrainCheckingBillDetailModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.business.trip.service.function.template.InPutFunctionTemp;
import kd.fi.er.business.trip.service.validate.Validate;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 结算单制单处理抽象类
 * 
 */
public abstract class AbstractCheckingInvoke<T> extends InPutFunctionTemp {
    private static final Log logger = LogFactory.getLog(AbstractCheckingInvoke.class);

    public AbstractCheckingInvoke() {

    }

    public AbstractCheckingInvoke(Map params)  {
        super(params);
    }

    @Override
    protected String supplier() {
        return null;
    }

    @Override
    protected String function() {
        return "checkingInvoke";
    }

    /**
     * The end line is not logged when saving throws.
     */
    @Override
    protected void saveInfos(Object infos) {
        logger.info("商旅集成,结算单保存,start");
        saveCheckingBill(infos);
        logger.info("商旅集成,结算单保存,end");
    }

    private void saveCheckingBill(Object infos) {
        // infos must be a List of CheckingBillModel; a non-List fails on this cast, while a wrong
        // element type fails only when the loop reaches it.
        List<? extends CheckingBillModel> checkingModels = (List<? extends CheckingBillModel>) infos;

        // Null or empty input returns with nothing saved and no hooks called.
        if (checkingModels == null || checkingModels.size() < 1) {
            return;
        }

        //校验 根据开关进行校验
        if (TripSyncConfigUtil.getBoolean("trip_sync_orderbill_isverify_mustinput")) {
            StringBuilder message = new StringBuilder();
            for (CheckingBillModel checkingBillModel : checkingModels) {
                Validate result = checkingBillModel.validate();
                if (!result.result.success) {
                    message.append(checkingBillModel.getCheckingBillHeaderModel().getBillNo()).append(':').append(result.result.message.toString());
                }
            }

            if (StringUtils.isNotBlank(message.toString())) {
                throw new KDBizException(String.format("%1$s%2$s",
                        ResManager.loadKDString("校验出错:","AbstractCheckingInvoke_0","fi-er-business",new Object[0]),
                        message));
            }
        }
        // Runs whether or not the switch-controlled check ran, and before any query.
        this.validateBeforeSave(checkingModels);

        // 引入已经存在的结算单的数据
        CheckingBillExistDataModel model = new CheckingBillExistDataModel();

        // Each model must add its filter to the shared model before the single query. generateData
        // is called only after that query has run.
        try {
            // 收集条件，查询初始化时已经存在的数据
            for (CheckingBillModel checkingModel : checkingModels) {
                checkingModel.addExistDataFilter(model);
            }

            // 进行当前订单的查询
            model.query();

            // 组装结算单数据
            for (CheckingBillModel checkingModel : checkingModels) {
                checkingModel.generateData();
            }

            // Subclasses get the shared detail mapping here and may change entries before
            // model.save persists them.
            this.handleBeforeSave(model.getCheckingbillDetailMapping());

            model.save();
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so handleAfterSave is skipped.
            logger.error("商旅集成,结算单保存,失败:", e);
            throw e;
        }

        // Reached only after model.save has returned normally.
        this.handleAfterSave(model.getCheckingbillDetailMapping());
    }

    /**
     * Default no-op hooks; a subclass overrides the one it needs.
     */
    protected void validateBeforeSave(List<? extends CheckingBillModel> checkingModels) {
        return;
    }

    protected void handleBeforeSave(Map<String, DynamicObject> checkingbillDetailMapping) {
        return;
    }

    protected void handleAfterSave(Map<String, DynamicObject> checkingbillDetailMapping) {
        return;
    }

    /**
     * 获取不同结算单的扩展单据业务参数转换
     *
     * @param headerCheckingModel
     * @param headerCheckingJsonInfo
     */
    protected void handleHeadCheckingExtCovert(CheckingBillHeaderModel headerCheckingModel, JSONObject headerCheckingJsonInfo) {
        return;
    }

    /**
     * 获取不同飞机票结算单明细的扩展单据业务参数转换
     *
     * @param planeCheckingModel
     * @param planeCheckingJsonInfo
     */
    protected void handlePlaneCheckingExtCovert(PlaneCheckingBillDetailModel planeCheckingModel, JSONObject planeCheckingJsonInfo) {
        return;
    }

    /**
     * 获取不同酒店结算单明细的扩展单据业务参数转换
     *
     * @param hotelCheckingModel
     * @param hotelCheckingJsonInfo
     */
    protected void handleHotelCheckingExtCovert(HotelCheckingBillDetailModel hotelCheckingModel, JSONObject hotelCheckingJsonInfo) {
        return;
    }

    /**
     * 获取不同用车结算单明细的扩展单据业务参数转换
     *
     * @param carCheckingModel
     * @param carCheckingJsonInfo
     */
    protected void handleCarCheckingExtCovert(VehicleCheckingBillDetailModel carCheckingModel, JSONObject carCheckingJsonInfo) {
        return;
    }

    /**
     * 获取不同火车票结算单明细的扩展单据业务参数转换
     *
     * @param trainCheckingModel
     * @param trainCheckingJsonInfo
     */
    protected void handleTrainCheckingExtCovert(TrainCheckingBillDetailModel trainCheckingModel, JSONObject trainCheckingJsonInfo) {
        return;
    }
}
