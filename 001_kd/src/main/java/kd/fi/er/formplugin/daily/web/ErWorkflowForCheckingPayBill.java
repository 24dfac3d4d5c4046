/*
 * Before data binds, hides the approval panel and applies ErDailyWorkFlowService's no-approval
 * handling whenever the bill has no approval history to show. The check treats as such a saved
 * bill with no approval records, a bill in status "A" not in a workflow, a new bill, and bills
 * opened in the SSC or scene contexts.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ControlTypes;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.formplugin.daily.web.workflow.ErDailyWorkFlowService;

/**
 * 日常收付款单工作流插件
 */
public class ErWorkflowForCheckingPayBill extends AbstractFormPlugin {
    static {
        // The approval record control type is registered once, when the class loads.
        ControlTypes.register(ApprovalRecord.class);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        if (this.isNoApproval()) {
            IFormView view = this.getView();
            CommonServiceHelper.isHiddenApprovalFlex(view, true);
            ErDailyWorkFlowService.noApprovel(view);
        }

    }

    private boolean isNoApproval() {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // Defaults to VIEW when the form was not opened as a bill.
        BillOperationStatus status = BillOperationStatus.VIEW;
        if (view.getFormShowParameter() instanceof BillShowParameter) {
            status = ((BillShowParameter) view.getFormShowParameter()).getBillStatus();
        }

        BillShowParameter billShow = (BillShowParameter) this.getView().getFormShowParameter();
        String billStatus = (String) model.getValue("billstatus");
        Object businessKey = billShow.getPkId();
        boolean isInProcess = false;
        if (businessKey != null) {
            // A saved bill with no approval records returns at once, without the workflow check.
            List<IApprovalRecordGroup> records = WorkflowServiceHelper.getAllApprovalRecord(businessKey.toString());
            if (records.isEmpty()) {
                return true;
            }

            isInProcess = WorkflowServiceHelper.inProcess(businessKey.toString());
        }

        // Reads as (status "A" and not in process) or new or SSC or scene; for example, a saved
        // draft in status "A" outside any workflow counts as having no approval.
        return billStatus != null && "A".equals(billStatus) && !isInProcess || BillOperationStatus.ADDNEW.compareTo(status) == 0 || CommonServiceHelper.isSSC(view) || CommonServiceHelper.isSCENE(view);
    }
}
