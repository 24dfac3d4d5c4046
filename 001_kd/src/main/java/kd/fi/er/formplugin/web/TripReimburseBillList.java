/*
 * List plugin for trip reimbursement bills that decides which form a bill opens in. When a page
 * opened from this list closes and returns user and department info, that info is stored as JSON
 * in the page cache and the new operation is triggered. beforeShowBill then reads the JSON, picks
 * the form id from the resolved open type, passes the JSON on as a custom parameter, and clears
 * the cache. A copy of a single selected bill opens in the form of its bill type's layout
 * solution. The toolbar shows either a card or a grid entry button, depending on a system
 * parameter.
 */
package kd.fi.er.formplugin.web;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.Copy;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.form.IFormController;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripReimOpenTypeUtils;
import kd.fi.er.common.model.UserCurrentDeptInfo;
import kd.fi.er.common.model.trip.TripReimburseOpenType;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅报销单列表
 *      新增单据按钮监听
 */
public class TripReimburseBillList extends CoreBaseBillList{
    /**
     * Action id attached to every bill page opened from this list; closedCallBack uses it to
     * recognise that page's return.
     */
    private static final String CLOSE_CLOSE_KEY = "listNewOperationCreateBill";

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter billShowParameter = e.getParameter();
        Object billId = billShowParameter.getPkId();
        // An existing bill (non-null primary key) is flagged as opened from the list, and the
        // parent handling runs only in this case.
        if(billId != null){
            billShowParameter.setCustomParam("edit-from-list", true);
            super.beforeShowBill(e);
        }

        // 新建单据的时候
        String parameterStr = this.getView().getPageCache().get("userInfo");
        // Present only after closedCallBack has stored return data. The form id is then chosen
        // from the open type resolved for the old company, the current company and the user.
        if(parameterStr != null) {
            UserCurrentDeptInfo userInfo = JSON.parseObject(parameterStr, UserCurrentDeptInfo.class);
            String tripOpenType = TripReimOpenTypeUtils.getTripReimburseOpenType(userInfo.getOldCompanyId(), userInfo.getCompanyId(), userInfo.getUserId());
            String formId = ErStdConfig.getExtTripReimFormId(TripReimburseOpenType.getTripReimburseOpenType(tripOpenType).getFormId());
            billShowParameter.setFormId(formId);

            billShowParameter.setCustomParam("userInfo", parameterStr);
            // 及时清空用过的userinfo
            this.getView().getPageCache().remove("userInfo");
        }
        billShowParameter.setCloseCallBack(new CloseCallBack(getClass().getName(), CLOSE_CLOSE_KEY));
    }

    @Override
    public void afterBindData(EventObject e) {

        String tripReimType = SystemParamterUtil.getTripReimburseTypeByCurrentUser();
        // Any other parameter value leaves both toolbar items as the layout defines them.
        if (StringUtils.equals(tripReimType, "card")) {
            this.getView().setVisible(Boolean.TRUE, "baritemap");
            this.getView().setVisible(Boolean.FALSE, "bar_newtripreim");
        }else if (StringUtils.equals(tripReimType, "grid")) {
            this.getView().setVisible(Boolean.FALSE, "baritemap");
            this.getView().setVisible(Boolean.TRUE, "bar_newtripreim");
        }
    }

    /**

     *复制单据时按单据类型的布局方案设置单据界面

     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e)
    {
        super.beforeDoOperation(e);
        FormOperate source = (FormOperate) e.getSource();
        ListSelectedRowCollection listSelectedData = e.getListSelectedData();
        // Only a copy of exactly one selected bill is redirected. Every other operation, including
        // a copy of several bills, falls through to the print-preview check.
        if (source instanceof Copy && listSelectedData!=null &&listSelectedData.size() == 1)
        {
            Copy copy = (Copy) source;
            if (StringUtils.equals(copy.getOperateKey(), "copy"))
            {
                Long billTypeID = listSelectedData.get(0).getBillTypeID();
                // A null or zero bill type id leaves nothing to look up, so the copy keeps its
                // default form.
                if (billTypeID != null && !Objects.equals(billTypeID, 0L))
                {
                    DynamicObject billTypeDO = BusinessDataServiceHelper.loadSingleFromCache(billTypeID, "bos_billtype", "id,layoutsolution");
                    String layoutMetadatFormId = null;
                    // The assignment inside the condition captures the layout solution id, which
                    // is then turned into a form number.
                    if (billTypeDO != null && StringUtils.isNotBlank(layoutMetadatFormId = billTypeDO.getString("layoutsolution")))
                    {
                        String formId = getNumberByMetadataId(layoutMetadatFormId);
                        if (formId != null)
                        {
                            copy.setViewBillFormId(formId);
                        }
                    }
                }
            }
        } else {
            // 打印预览时设置自定义审计值
            if (StringUtils.equals(source.getOperateKey(), "printpreview")) {
                OperateOption printOp = source.getOption();
                printOp.setVariableValue("BOS_AUDIT_CUSTOMAUDITVALUE", "E,F,G,H,I");
            }
        }
    }

    private static String getNumberByMetadataId(String metadataId)
    {
        DynamicObject metadata = BusinessDataServiceHelper.loadSingleFromCache(metadataId, "bos_formmeta", "id,number");
        // Returns null when no form metadata exists for the id, which makes the caller keep the
        // default form.
        return metadata == null ? null : metadata.getString("number");
    }


    /*
     *创建页面回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // Only returns from pages opened by this list are forwarded to the New operation's list
        // handler through the form controller, with this list's page id and data entity primary
        // key.
        if (CLOSE_CLOSE_KEY.equals(actionId)) {
            CloseCallBack closeCallBack = new CloseCallBack("kd.bos.form.operate.New","listoperation");
            CloseCallBackWraper closeCallBackWraper = new CloseCallBackWraper(this.getView().getPageId(),closeCallBack,this.getModel().getDataEntity().getPkValue(),true);
            IFormController formController = this.getView().getService(IFormController.class);
            formController.formClosedCallBack(closeCallBackWraper);

            // 关闭弹框回调，调用新增操作
            UserCurrentDeptInfo userInfo = (UserCurrentDeptInfo) closedCallBackEvent.getReturnData();
            // Non-null return data is cached as JSON and the new operation is invoked, which leads
            // back to beforeShowBill to pick the form.
            if (userInfo != null) {
                this.getView().getPageCache().put("userInfo", JSON.toJSONString(userInfo));
                this.getView().invokeOperation("new");
            }
        }
        // The list is refreshed after every close callback, whatever its action id.
        this.getView().invokeOperation("refresh");
    }

}
