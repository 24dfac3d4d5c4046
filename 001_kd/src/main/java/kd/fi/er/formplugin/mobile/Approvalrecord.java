/*
 * Embeds a bill's mobile form inside an approval-record page and relays its result upward. After
 * binding, the Status, billId and EntityName custom params (plus an optional MobileFormId) are
 * used to open the bill in the tabbill container; they also decide whether the printsetting menu
 * item is visible. A printsetting menu click is forwarded to the embedded bill view, found by the
 * page id stored in the page cache under billPageId. When the embedded bill closes, closedCallBack
 * passes its return data to this page's parent and closes this page.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.TrialOrgServiceHelper;
import kd.fi.er.common.model.UserCurrentDeptInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 审批记录插件
 */
public class Approvalrecord extends AbstractMobFormPlugin {
    private static Log logger = LogFactory.getLog(Approvalrecord.class);
    // 关闭回调key
    private static final String CLOSE_CLOSE_KEY = "listChangeBillType";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        IMobileView approvalRecordView = (IMobileView)view;
        FormShowParameter para = view.getFormShowParameter();
        //获取单据信息，构造bill界面
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        Map<String, Object> customParams = para.getCustomParams();
        // The bill opens only when all three required params are present; otherwise the page stays
        // empty.
        if(customParams.size() != 0) {
            if (customParams.get("Status") != null && customParams.get("billId") != null
                    && customParams.get("EntityName") != null) {
                //判断是否启动了“移动打印”，根据实体选择是否显示右上角菜单
                String billEntityName = String.valueOf(customParams.get("EntityName"));
                // The menu item is shown only for trip reimbursement bills, and only when the
                // current user has the printsetting function.
                boolean isOpen = TrialOrgServiceHelper.isHaveFunction(Long.valueOf(RequestContext.get().getUserId()), "printsetting");
                if (billEntityName.equalsIgnoreCase("er_tripreimbursebill") && isOpen) {
                    approvalRecordView.setMenuItemVisible(true, "printsetting");
                    logger.info(" kd.fi.er.formplugin.mobile.Approvalrecord.afterBindData's printsetting aleadyOpen!");
                } else {
                    approvalRecordView.setMenuItemVisible(false, "printsetting");
                }

                String entityName = (String) customParams.get("EntityName");
                String mobileFormId = (String) customParams.get("MobileFormId");

                //优先使用传入的移动端表单标识，否则按实体名拼接
                if(StringUtils.isNoneBlank(mobileFormId)){
                    showParameter.setFormId(mobileFormId);
                }else{
                    showParameter.setFormId(entityName+"_mob");
                }

                showParameter.setParentFormId("er_approvalrecord");
                // Linking the parent page id ties the embedded bill to this page, so its close
                // callback returns here.
                showParameter.setParentPageId(getView().getPageId());
                showParameter.getOpenStyle().setShowType(ShowType.InContainer);
                showParameter.getOpenStyle().setTargetKey("tabbill");
                // The Status param must be an Integer, or the cast fails.
                showParameter.setBillStatusValue((Integer) customParams.get("Status"));
                showParameter.setPkId(customParams.get("billId"));
                // A caption is set only for trip request and trip reimbursement bills; other types
                // keep the form's default caption.
                if("er_tripreqbill".equalsIgnoreCase(entityName)){
                    //出差申请单
                    showParameter.setCaption(ResManager.loadKDString("出差申请单","Approvalrecord_0",
                            "fi-er-formplugin", new Object[0]));
                }else if("er_tripreimbursebill".equalsIgnoreCase(entityName)){
                    //差旅报销单
                    showParameter.setCaption(ResManager.loadKDString("差旅报销单","Approvalrecord_1",
                            "fi-er-formplugin", new Object[0]));
                }
                // 单据界面关闭回调
                showParameter.setCloseCallBack(new CloseCallBack(this, CLOSE_CLOSE_KEY));
                view.showForm(showParameter);
            }
        }
    }


    /**
     * @description: 右上角扩展菜单点击事件
     */
    @Override
    public void contextMenuClick(ContextMenuClickEvent e) {
        super.contextMenuClick(e);
        logger.info("contextMenuClick method of Approvalrecord print-function is running ");
        //打印设置
        if(e.getItemKey().toLowerCase().equals("printsetting")){
            IFormView view = this.getView();
            // 获取单据页面缓存,调用单据的右上角扩展菜单事件
            IPageCache pageCache = view.getService(IPageCache.class);
            String billPageId = pageCache.get("billPageId");
            logger.info("printsetting ->"+billPageId);
            IFormView billView = this.getView().getView(billPageId);
            billView.invokeOperation("printsetting");
            view.sendFormAction(billView);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (CLOSE_CLOSE_KEY.equals(actionId)) {
            // The return data is cast to UserCurrentDeptInfo. It is handed up both through
            // returnDataToParent and as this view's own return data, and the parent's actions are
            // sent before this page closes.
            UserCurrentDeptInfo userInfo = (UserCurrentDeptInfo) closedCallBackEvent.getReturnData();
            this.getView().returnDataToParent(userInfo);
            this.getView().setReturnData(userInfo);
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
    }
}
