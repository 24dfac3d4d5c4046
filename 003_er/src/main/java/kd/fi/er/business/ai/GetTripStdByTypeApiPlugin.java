/*
 * Answers an AI assistant command that asks for the current user's travel standard of one type.
 * doAICommand reads the type code from the command parameters, and getResponseModel branches on
 * it. Subsidy and accommodation codes go through getCurUserAccodationStdByCityName, which groups
 * the user's standard entries by trip area and turns the matching ones into rows for a number
 * card. Airplane and train codes go through getCurUserVehicleStdByType, which turns the allowed
 * cabin list into a text reply. Every lookup uses the user and company ids fixed when the plugin
 * object is built.
 */
package kd.fi.er.business.ai;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.ai.response.ErAiResponseModel;
import kd.fi.er.business.ai.response.model.NumCardModel;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;

import org.apache.commons.lang3.StringUtils;

public class GetTripStdByTypeApiPlugin extends AbstractBillWebApiPlugin {

    private final static Log logger = LogFactory.getLog(GetTripStdByTypeApiPlugin.class);

    private static final String TRIPARE_ANAME = "tripareaname";

    private static final String TRIPSTD_TYPENAME = "tripstdtypename";

    private static final String TRIPSTD_AMOUNTSTR = "tripstdamountstr";

    private IErTripStdService tripStdService = new ErTripStdServiceImp();
    /**
     * The user id and company are resolved once per plugin instance, so every lookup in this
     * object uses the same pair. companyId is 0 when the user has no org.
     */
    private Long userID = Long.valueOf(RequestContext.get().getUserId());
    private Long companyId = getCurrentUserCompanyId();

    @Override
    public void doAICommand(AICommandEvent e) {
        // 记录执行startTime
        long startTime = System.currentTimeMillis();
        logger.info("进入获取差旅标准doAICommand方法，开始执行时间" + startTime);
        AICommand cmd = e.getCommand();
        // 获取入参
        Map<String, Object> param = cmd.getParameter();
        // 获取标准类型参数
        String stdType = (String)param.get("tripStdType");
        ApiResult ret = new ApiResult();
        ErAiResponseModel responseModel = null;

        // 根据标准类型获取标准值
        if (stdType != null) {
            // A null model means either no matching standard or a type code outside the four
            // handled ones. Both cases get the apology text below with success set to false, and
            // the text is still returned as data.
            responseModel = getResponseModel(stdType, param);
            if (responseModel == null) {
                // 提示没有对应的差旅标准
                String content = ResManager.loadKDString("对不起，您目前还没有对应的差旅标准，具体详情请登录PC端查询。",
                    "GetTripStdByTypeApiPlugin_0", "fi-er-business");
                responseModel = ErAiResponseModel.createTextResponse(content);
                ret.setErrorCode(null);
                ret.setMessage(ResManager.loadKDString("未找到相应的差旅标准", "GetTripStdByTypeApiPlugin_1", "fi-er-business"));
                ret.setSuccess(false);
            } else {
                ret.setSuccess(true);
            }
            ret.setData(responseModel);
        } else {
            // With no type parameter, the result carries only the failure message and no data.
            ret.setErrorCode(null);
            ret.setMessage(ResManager.loadKDString("未找到该标准类型", "GetTripStdByTypeApiPlugin_2", "fi-er-business"));
            ret.setSuccess(false);
        }
        e.setResult(ret);
        logger.info("結束获取差旅标准 doAICommand 方法，总共执行时间：" + (System.currentTimeMillis() - startTime));
    }

    private ErAiResponseModel getResponseModel(String stdType, Map<String, Object> param) {
        ErAiResponseModel responseModel = null;
        // The trimmed code selects the branch. Any code other than the four compared here leaves
        // responseModel null, which the caller reports as no standard found.
        if (stdType.trim().equals(ErTripExpenseItemConstant.Attribute.Subsidy.getValue())
            || stdType.trim().equals(ErTripExpenseItemConstant.Attribute.Accommodation.getValue())) {
            // 根据类型查询, stdType.equals(Accommodation or Subsidy)
            String cityName = (String)param.get("city");
            // 查询当前用户差旅标准分录表
            List<Map<String, Object>> stdList = getCurUserAccodationStdByCityName(stdType, cityName);
            // No entries matching this type and city means there is nothing to show.
            if (stdList == null || stdList.isEmpty()) {
                return null;
            }
            // 根据stdType和cityName 生成title
            String title;
            // 判断是否有cityName (用于判断是否查询个人差旅标准)
            if (cityName == null) {
                // A null city means the query above ran over every trip area, so the card is
                // titled as the personal standard rather than a city one.
                title = ResManager.loadKDString("个人差旅标准", "GetTripStdByTypeApiPlugin_3", "fi-er-business");
            } else {
                // 默认cityName不为空
                String stdName = "";
                // The label comes from the untrimmed code: "1" gives subsidy, "5" gives
                // accommodation, and anything else gives an empty label. For example, city
                // Shanghai with code 5 yields 您在Shanghai的住宿标准.
                switch (stdType) {
                    case "1":
                        stdName = ResManager.loadKDString("补助", "GetTripStdByTypeApiPlugin_4", "fi-er-business");
                        break;
                    case "5":
                        stdName = ResManager.loadKDString("住宿", "GetTripStdByTypeApiPlugin_5", "fi-er-business");
                        break;
                }
                title = String.format("%1$s%2$s%3$s%4$s%5$s",
                    ResManager.loadKDString("您在", "GetTripStdByTypeApiPlugin_6", "fi-er-business"), cityName,
                    ResManager.loadKDString("的", "GetTripStdByTypeApiPlugin_7", "fi-er-business"), stdName,
                    ResManager.loadKDString("标准", "GetTripStdByTypeApiPlugin_8", "fi-er-business"));
            }

            // Each card row is one map holding the area name, the standard type name and the
            // formatted amount.
            NumCardModel numCardModel = new NumCardModel();
            numCardModel.setTitle(title);
            numCardModel.setCardBody(stdList);
            responseModel = ErAiResponseModel.createnNumCardResponse(numCardModel);
        } else if (stdType.trim().equals(ErTripExpenseItemConstant.Attribute.AirPlane.getValue()) || stdType.trim().equals(ErTripExpenseItemConstant.Attribute.Train.getValue())) {
            String vehicleStd = "";
            String vehicleName = "";
            // Code "2" looks up the air standard and "4" the train one. If neither literal
            // matches, vehicleStd stays the empty string rather than null, so a text reply is
            // still built with an empty seat list.
            switch (stdType){
                case "2":
                    vehicleName = ResManager.loadKDString("飞机", "GetTripStdByTypeApiPlugin_9", "fi-er-business");
                    vehicleStd = getCurUserVehicleStdByType("air");
                    break;
                case "4":
                    vehicleName = ResManager.loadKDString("火车", "GetTripStdByTypeApiPlugin_10", "fi-er-business");
                    vehicleStd = getCurUserVehicleStdByType("train");
                    break;
            }

            // This is null only when the service found no vehicle standard for this user and
            // company.
            if (vehicleStd == null){
                return null;
            }

            // The reply is the vehicle name, then 您可以购买, then the seat list. For example, train
            // with a stored cabinstr of A,B becomes 火车您可以购买A、B.
            String content = String.format("%1$s%2$s%3$s",
                    vehicleName,
                    ResManager.loadKDString("您可以购买", "GetTripStdByTypeApiPlugin_11", "fi-er-business"),
                    vehicleStd);

            responseModel = ErAiResponseModel.createTextResponse(content);
        }
        return responseModel;
    }

    /**
     * Returns the comma-separated cabinstr of the user's vehicle standard rejoined with 、, or null
     * when the service returns no record.
     */
    private String getCurUserVehicleStdByType(String vehicleType){
        // 根据交通工具类型获取用户差旅标准
        DynamicObject vehicleStd = tripStdService.getVehicleStdByUserIdAndVehicleType(userID, vehicleType, companyId);
        if (vehicleStd == null){
            return null;
        }

        // 逗号分隔的舱位/席别
        String cabinStr = vehicleStd.getString("cabinstr");

        // 将逗号分隔改为以、分隔
        return unionArrays(Arrays.asList(cabinStr.split(",")), "、");
    }

    /**
     * Joins the items with split between them. Null or empty input gives null rather than an empty
     * string. Example: [A, B, C] with 、 gives A、B、C.
     */
    private String unionArrays(List<String> paramStr, String split) {
        if (paramStr == null || paramStr.isEmpty()) {
            return null;
        }
        if (paramStr.size() == 1) {
            return paramStr.get(0);
        } else {
            StringBuilder sb = new StringBuilder(paramStr.get(0));
            for (int i = 1; i < paramStr.size(); i++) {
                sb.append(split);
                sb.append(paramStr.get(i));
            }
            return sb.toString();
        }
    }

    /**
     * Builds one row per standard entry whose type attribute matches stdType and whose trip area
     * lists cityName. The type match ignores case, and a null stdType matches every type. A null
     * or empty city matches every area. Returns an empty list, not null, when nothing matches.
     */
    private List<Map<String, Object>> getCurUserAccodationStdByCityName(String stdType, String cityName) {
        List<Map<String, Object>> result = new ArrayList<>();

        // Entries missing a standard type or trip area are filtered out before grouping by the
        // area's primary key, because both are dereferenced below.
        List<DynamicObject> stdEntryList = tripStdService.getTripStdEntryByUserIdAndCompanyId(userID, companyId);
        // 按出差地区分组
        Map<Long, List<DynamicObject>> stdGroupByTripAreaMap = stdEntryList.stream()
            .filter(t -> t.get("tripstandardtype") != null && t.get("triparea") != null)
            .collect(Collectors.groupingBy(v -> (Long)v.getDynamicObject("triparea").getPkValue()));

        Iterator<Map.Entry<Long, List<DynamicObject>>> iterator = stdGroupByTripAreaMap.entrySet().iterator();

        while (iterator.hasNext()) {
            List<DynamicObject> curAreaStdEntryList = iterator.next().getValue();

            // Every entry in a group shares the same area, so the first one supplies its name and
            // city list.
            DynamicObject tripArea = curAreaStdEntryList.get(0).getDynamicObject("triparea");

            // 比较cityName 是否包含在tripArea.getString("citystr")
            String citysStr = tripArea.getString("citystr");
            // This is a plain substring test on the area's city string, so city Su matches any
            // area whose list contains Su anywhere.
            if (!StringUtils.isNotEmpty(cityName) || citysStr.contains(cityName)) {
                // 获取tripAreaName
                String tripAreaName = tripArea.getLocaleString("name").getLocaleValue();
                for (DynamicObject stdEntry : curAreaStdEntryList) {
                    DynamicObject stdTypeObj = stdEntry.getDynamicObject("tripstandardtype");
                    if (stdType == null || StringUtils.equalsIgnoreCase(stdType, stdTypeObj.getString("attribute"))) {
                        // 获取差旅类型
                        String tripStdTypeName = stdTypeObj.getLocaleString("name").getLocaleValue();
                        // 获取标准金额
                        BigDecimal tripStdAmount = stdEntry.getBigDecimal("standardamount");
                        // 组合成100元/天
                        CurrencyBO currency = new CurrencyBO((Long)stdEntry.getDynamicObject("currency").getPkValue());
                        // The amount is formatted with the currency's symbol and precision in the
                        // user's money format, then suffixed with /天. A two-decimal currency
                        // therefore shows 300 as 300.00 next to its symbol.
                        String tripStdAmountStr = String.format("%1$s%2$s",
                            AmountUtils.formatMoneyByUser(userID, currency.getSymbol(),
                                currency.getPrecision().intValue(), tripStdAmount),
                            ResManager.loadKDString("/天", "GetTripStdByTypeApiPlugin_12", "fi-er-business"));

                        Map<String, Object> detail = new HashMap<>();
                        detail.put(TRIPARE_ANAME, tripAreaName);
                        detail.put(TRIPSTD_TYPENAME, tripStdTypeName);
                        detail.put(TRIPSTD_AMOUNTSTR, tripStdAmountStr);
                        result.add(detail);
                    }
                }
            }
        }
        return result;
    }

    public static Long getCurrentUserCompanyId() {
        // This uses getOrCreate, unlike the field initialiser, to read the user id before
        // delegating.
        String userId = RequestContext.getOrCreate().getUserId();
        return getComanyIdByUserId(Long.valueOf(userId));
    }

    /**
     * Reads the user's org from the user map and asks the org service for the company containing
     * it. Returns 0 when the map has no org.
     */
    public static Long getComanyIdByUserId(Long userId) {
        // 获取当前用户信息
        Map<String, Object> userMap = CommonServiceHelper.getUserMap(userId);

        DynamicObject dept = (DynamicObject)userMap.get("org");

        Long companyId = 0L;

        if (dept != null) {
            // Expects the org service to return a map holding the company under id.
            Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(dept.getLong("id"));
            companyId = (Long)companyfromOrg.get("id");
        }

        return companyId;
    }
}
