/*
 * Answers an AI command by offering the four travel-standard types as a selection list, in this
 * order: airplane, train, accommodation and subsidy. Each option's value is the Attribute code
 * that GetTripStdByTypeApiPlugin branches on, and its label is a localised name.
 */
package kd.fi.er.business.ai;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.SelectsModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;

public class GetTripStdTypeApiPlugin extends AbstractBillWebApiPlugin {
    private static Log logger = LogFactory.getLog(GetTripStdTypeApiPlugin.class);

    @Override
    public void doAICommand(AICommandEvent aiCommandEvent) {
        // 记录执行startTime
        long startTime = System.currentTimeMillis();
        logger.info("进入获取差旅标准类型 doAICommand方法，开始执行时间" + startTime);
        // The prompt and the options go into one selects response. The command always succeeds,
        // because nothing is looked up.
        SelectsModel selects = new SelectsModel(
                ResManager.loadKDString("请您选择其中一项差旅标准", "GetTripStdTypeApiPlugin_0", "fi-er-business"),
                getStdTypeList());
        ResponseModel response = ResponseModel.createSelectsResponse(selects);
        ApiResult ret = new ApiResult();
        ret.setData(response);
        ret.setSuccess(true);
        aiCommandEvent.setResult(ret);
        logger.info("結束获取差旅标准类型 doAICommand 方法，总共执行时间：" + (System.currentTimeMillis() - startTime));
    }

    /**
     * The order here is the order shown to the user. A new type added here would also need a
     * branch in getResponseModel, or it returns no standard.
     */
    private List<SelectsModel.SelectItem> getStdTypeList() {
        List<SelectsModel.SelectItem> result = new ArrayList<>();
        result.add(new SelectsModel.SelectItem(ErTripExpenseItemConstant.Attribute.AirPlane.getValue(),
            ResManager.loadKDString("飞机", "GetTripStdTypeApiPlugin_1", "fi-er-business")));
        result.add(new SelectsModel.SelectItem(ErTripExpenseItemConstant.Attribute.Train.getValue(),
            ResManager.loadKDString("火车", "GetTripStdTypeApiPlugin_2", "fi-er-business")));
        result.add(new SelectsModel.SelectItem(ErTripExpenseItemConstant.Attribute.Accommodation.getValue(),
            ResManager.loadKDString("住宿", "GetTripStdTypeApiPlugin_3", "fi-er-business")));
        result.add(new SelectsModel.SelectItem(ErTripExpenseItemConstant.Attribute.Subsidy.getValue(),
            ResManager.loadKDString("补助", "GetTripStdTypeApiPlugin_4", "fi-er-business")));
        return result;
    }

}
