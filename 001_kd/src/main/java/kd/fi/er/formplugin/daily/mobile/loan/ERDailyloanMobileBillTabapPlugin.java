/*
 * Hosts a loan bill and its approval detail on mobile tabs: after binding it opens the bill given
 * by the FormId, billId and Status custom parameters inside the "tabbill" container. Because this
 * page is passed as the bill's parent, the bill plugin writes "billPageId" into this page's cache,
 * and contextMenuClick reads it to run print settings on that bill view. On new data it fills the
 * approval-record control from workflow history, or falls back to the external approval records
 * when no workflow record exists. Selecting the approve tab hides the parent's toolbar.
 */
package kd.fi.er.formplugin.daily.mobile.loan;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.fi.er.business.servicehelper.TrialOrgServiceHelper;
import kd.fi.er.formplugin.daily.web.workflow.ErDailyWorkFlowService;

import org.apache.commons.lang.StringUtils;

/**
 * 用于加载借款单审批详情控件
 */


public class ERDailyloanMobileBillTabapPlugin extends AbstractMobFormPlugin {

    private static Log logger = LogFactory.getLog(ERDailyloanMobileBillTabapPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        // 切换到审批页签的时候，隐藏父界面菜单栏
        Tab tab = this.getControl("tabap");
        IFormView formView = getView();
        // The listener captures formView and assumes a parent view exists when the approve tab is
        // selected.
        tab.addTabSelectListener(new TabSelectListener() {
            @Override
            public void tabSelected(TabSelectEvent event) {
                String key = event.getTabKey();
                if (StringUtils.equals(key, "tabapprove")) {
                    formView.getParentView().getControl("mtoolbarap");
                    formView.getParentView().setVisible(false, "mtoolbarap");
                }
            }
        });

    }

    @Override
    public void afterBindData(EventObject e) {

        super.afterBindData(e);
        IFormView view = this.getView();
        FormShowParameter para = view.getFormShowParameter();
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        Map<String, Object> customParams = para.getCustomParams();
        /* 客户端表单标识赋值处理 */
        showParameter.setParentFormId("er_dlbill_tabap");
        // This page's id is set as the bill's parent page, and that is what routes the bill's
        // "billPageId" write into this page's cache.
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("tabbill");
        //传给移动端审批详情的表单标识
        String formId = (String) customParams.get("FormId");
        Integer status = (Integer) customParams.get("Status");
        Object pkId = customParams.get("billId");
        showParameter.setCustomParam("hiddenmtoolbarap", customParams.get("hiddenmtoolbarap"));
        showParameter.setCustomParam("isDrawPreViewBill", customParams.get("isDrawPreViewBill"));
        // The embedded bill opens only when a FormId was passed; without it the tab stays empty,
        // but the print menu is still set.
        if (null != formId) {
            if (null != pkId) {
                showParameter.setPkId(pkId);
            }
            if (null != status) {
                showParameter.setBillStatusValue(status);
            }
            showParameter.setFormId(formId);
            view.showForm(showParameter);
        }

        IMobileView approvalRecordView = (IMobileView) view;
        //控制下拉菜单按钮的打印设置
        boolean isOpen = TrialOrgServiceHelper
                .isHaveFunction(Long.valueOf(RequestContext.get().getUserId()), "printsetting");
        if (isOpen) {
            approvalRecordView.setMenuItemVisible(true, "printsetting");
        } else {
            approvalRecordView.setMenuItemVisible(false, "printsetting");
        }

    }


    @Override
    public void afterCreateNewData(EventObject e) {

        // 有审批流时，加载审批详情
        if (!ErDailyWorkFlowService.isNoApproval(getModel(), getView()))
            this.loadApproveDetailTabData();
    }

    protected void loadApproveDetailTabData() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object billId = showParameter.getCustomParam("billId");
        ApprovalRecord approvalRecord = (ApprovalRecord) this.getView().getControl("approvalrecordap");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("isPC", String.valueOf(false));
        approvalRecord.setParameters(parameters);
        // A missing billId becomes the key "null", but the workflow lookup below is skipped for
        // it.
        approvalRecord.setBusinessKey(String.valueOf(billId));
        // 判断billId是否存在流程记录，存在则显示流程图，否则显示走EAS的审批记录
        Object businessKey = billId;
        if (businessKey != null) {
            // With no workflow records the form id is taken from the parent: a mobile list gives
            // its bill form id, and a mobile bill gives the FormId parameter with "_mob" removed,
            // so "x_mob" becomes "x".
            if (WorkflowServiceHelper.getAllApprovalRecord(businessKey.toString()).isEmpty()) {
                // 不存在流程，走EAS的审批记录
                if (this.getView().getParentView().getFormShowParameter() instanceof MobileListShowParameter) {
                    ErDailyWorkFlowService.showApprovelFromEas(this.getView(), ((MobileListShowParameter) this.getView().getParentView().getFormShowParameter()).getBillFormId(), businessKey);
                } else if (this.getView().getParentView().getFormShowParameter() instanceof MobileBillShowParameter) {
                    Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
                    // 查询表单标识
                    String formId = (String) customParam.get("FormId");
                    // 单据标识去掉_mob后缀
                    formId = formId.replace("_mob", "");
                    ErDailyWorkFlowService.showApprovelFromEas(this.getView(), formId, businessKey);
                }
            }
        }
    }

    //审批框中的下拉菜单事件
    @Override
    public void contextMenuClick(ContextMenuClickEvent e) {
        super.contextMenuClick(e);
        logger.info("contextMenuClick method of Approvalrecord print-function is running ");
        // The item key is compared in lower case, so any letter case of "printsetting" matches.
        if (e.getItemKey().toLowerCase().equals("printsetting")) {
            // 通过缓存获取ERDailyloanMobileBillPlugin的View
            IFormView view = this.getView();
            IPageCache pageCache = view.getService(IPageCache.class);
            String billPageId = pageCache.get("billPageId");
            logger.info("printsetting ->" + billPageId);
            // If the cached page id is missing or the bill view is closed, billView is null and
            // nothing happens.
            IFormView billView = this.getView().getView(billPageId);
            if (billView != null) {
                // An app id is filled in only when the bill's show parameter has none, before the
                // print-setting operation runs on the bill view.
                if (billView.getFormShowParameter().getAppId() == null) {
                    billView.getFormShowParameter().setAppId("10MYBGBYHXDU");
                }
                // 调用打印配置
                billView.invokeOperation("printsetting");
                // 刷新单据的界面
                view.sendFormAction(billView);
            }
        }
    }
}
