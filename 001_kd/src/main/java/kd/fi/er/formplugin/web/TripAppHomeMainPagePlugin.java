/*
 * On the expense home page, checks after binding whether the current user has trip orders needing
 * a reminder and, if so, opens a modal reminder that shows their count. It also handles the
 * close_menupage callback: from the returned user and company info it picks the trip reimbursement
 * form, finds that form's menu node in the app, and opens it with the user info passed along.
 */
package kd.fi.er.formplugin.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.OpenPageUtils;
import kd.fi.er.business.trip.overtime.TripOrderBillOvertimeHelper;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.TripReimOpenTypeUtils;
import kd.fi.er.common.model.UserCurrentDeptInfo;
import kd.fi.er.common.model.trip.TripReimburseOpenType;

/**
 * 首页的待办
 *费控首页检查超时行程提醒
 */
public class TripAppHomeMainPagePlugin extends AbstractFormPlugin {
    private static Log logger = LogFactory.getLog(TripAppHomeMainPagePlugin.class);

    @Override
    public void afterBindData(EventObject e) {
        // 检查超时
        checkOvertimeOrderBill();
    }

    private void checkOvertimeOrderBill() {
        // The request context holds the user id as text, and parseLong throws if it is not
        // numeric.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // 获取有没有需要确认的行程订单
        TripOrderBillOvertimeHelper helper = new TripOrderBillOvertimeHelper();
        List<DynamicObject> overtimeOrderBill = helper.getOrderToRemind(userId);
        // With no orders to remind, no form opens.
        if (! overtimeOrderBill.isEmpty()) {
            // 打开超时提醒表单, 显示订单个数
            Map customParam = new HashMap();
            // Only the count is passed; the reminder form receives no bill ids.
            customParam.put("count", overtimeOrderBill.size());
            Map<String, Object> para = new HashMap<>();
            para.put("formId", "er_overtime_remind_pc");
            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParams(customParam);
            getView().showForm(showParameter);
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        logger.info("关闭差旅报销单后进入closedCallBack");
        String actionId = event.getActionId();
        // Other action ids, and return data of other types, are ignored.
        if ("close_menupage".equals(actionId)) {
            logger.info("关闭差旅报销单进入closedCallBack中if1");
            if(event.getReturnData() instanceof UserCurrentDeptInfo){
                logger.info("关闭差旅报销单进入closedCallBack中if2");
                UserCurrentDeptInfo userInfo = (UserCurrentDeptInfo)event.getReturnData();
                // The open type depends on the old company, the new company and the user, and its
                // form id is passed through getExtTripReimFormId to get the form to open.
                String tripOpenType = TripReimOpenTypeUtils.getTripReimburseOpenType(userInfo.getOldCompanyId(), userInfo.getCompanyId(), userInfo.getUserId());
                String formId = ErStdConfig.getExtTripReimFormId(TripReimburseOpenType.getTripReimburseOpenType(tripOpenType).getFormId());
                String appID = (String) getView().getFormShowParameter().getCustomParam("appid");
                List<AppMenuInfo> list = AppMetadataCache.getAppMenusInfoByAppId(appID);
                // Keeps the menu entries that open this form as a bill, and the first match
                // becomes the selected node.
                List<AppMenuInfo> checkedNodeIDs = list.stream()
                        .filter(
                                menuInfo -> StringUtils.equals(formId, menuInfo.getFormId()) && StringUtils.equals("BillShowParameter", menuInfo.getParamType()))
                        .collect(Collectors.toList());
                // A fixed node id is used when the app has no matching menu entry.
                String checkedNodeID="18X+PXETXUWI";//默认行程报销单位置
                if(!checkedNodeIDs.isEmpty())
                    checkedNodeID = checkedNodeIDs.get(0).getId();
                //获取选中节点信息
                AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appID,checkedNodeID);
                Map<String, Object> map = new HashMap<String, Object>();
                //设置ParentView
                map.put("view", this.getView());
                //设置参数
                map.put("formnumber",formId);
                map.put("parametertype",menu.getParamType());
                // The menu's stored params are parsed as a JSON object for the page parameters.
                map.put("parameter", JSONArray.parseObject(menu.getParams()));
                map.put("menuname",menu.getName());
                map.put("openType",menu.getOpenType());
                map.put("permItem", menu.getPermission());
                //设置子页面传参
                Map<String, Object> customparameters = Maps.newHashMap();
                // The user info goes to the opened page as a JSON string under the key userInfo.
                customparameters.put("userInfo", JSON.toJSONString(userInfo));
                map.put("customparameters", customparameters);
                OpenPageUtils.openApp(appID,checkedNodeID,map,this.getView());
            }
        }
    }
}
