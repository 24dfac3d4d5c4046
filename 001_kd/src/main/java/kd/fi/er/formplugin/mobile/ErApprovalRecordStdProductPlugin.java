/*
 * Shows approval history in the approvalrecordap control of a mobile form after it is created,
 * unless ErDailyWorkFlowService reports no approval. The bill id and entity name come from the
 * form's custom parameters. When the workflow holds no record for that bill and a parent list view
 * exists, records from an external system are shown instead.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.IApprovalRecord;
import kd.fi.er.business.servicehelper.ApproveRecoderServiceHelper;
import kd.fi.er.formplugin.daily.web.workflow.ErDailyWorkFlowService;

public class ErApprovalRecordStdProductPlugin extends AbstractMobFormPlugin {


	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		if (!ErDailyWorkFlowService.isNoApproval(getModel(), getView())) {
			loadApproveDetailTabData();
		}

	}

	private void loadApproveDetailTabData() {
		IFormView view = this.getView();
		FormShowParameter para = view.getFormShowParameter();
		Map<String, Object> customParams = para.getCustomParams();
		// A missing billId becomes the text null, which the check below treats like an empty key.
		String bussinessKey = String.valueOf(customParams.get("billId"));

		String entityName = (String) customParams.get("EntityName");
		IApprovalRecord approvalRecord = (IApprovalRecord) this.getControl("approvalrecordap");

		Map<String, Object> parameters = new HashMap<>();
		parameters.put("isPC", "false");
		// Parameters and business key are set before the early return, so the control gets them
		// even when share parameters are skipped.
		approvalRecord.setParameters(parameters);
		approvalRecord.setBusinessKey(bussinessKey);
		if (StringUtils.isEmpty(entityName) || StringUtils.isEmpty(bussinessKey) || bussinessKey.equalsIgnoreCase("null")) {
			return;
		}
		approvalRecord.setShareParams(ApproveRecoderServiceHelper.setParamBeaforeShareReqBill(entityName, bussinessKey));

		// 本系统无审批记录时，展示外部系统的审批信息
		if (WorkflowServiceHelper.getAllApprovalRecord(bussinessKey).isEmpty() && this.getView().getParentView() != null) {
			// The parent view's show parameter is cast to a mobile list parameter to read its bill
			// form id.
			ErDailyWorkFlowService.showApprovelFromEas(this.getView(),
					((MobileListShowParameter) this.getView().getParentView().getFormShowParameter()).getBillFormId(),
					bussinessKey);
		}

	}



}
