/*
 * Fills a workflow approval-history control for a bill passed in through the form's custom
 * parameters, or shows a default picture and text when no bill is given. setApprove reads the
 * parameters, setApproval finds the control, and setHuJinApprovalCont hands it the bill key and
 * the PC flag.
 */
package kd.fi.er.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.component.IApprovalRecord;

public class TripBillApprovalHistoryHelper {

    private static Log logger = LogFactory.getLog(TripBillApprovalHistoryHelper.class);

    /**
     * 打开页面后触发获取流程审批记录信息
     *
     * @param view 表单view对象
     */
    public static void setApprove(IFormView view) {
        String approveName = ResManager.loadKDString("提交差旅报销单", "TripBillApprovalHistoryHelper_0", "fi-er-business", new Object[0]);
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // Both PkId and EntityName must be present to show history; otherwise the default image
        // and text are shown.
        Object pkId = formShowParameter.getCustomParam("PkId");
        String entityName = (String) formShowParameter.getCustomParam("EntityName");
        if ("er_tripreqbill".equalsIgnoreCase(entityName)) {
            approveName = ResManager.loadKDString("提交出差申请单", "TripBillApprovalHistoryHelper_1", "fi-er-business", new Object[0]);
        }
        if (null != pkId && null != entityName) {
            //审批记录控件赋值
            setApproval(view, pkId);
        } else {
            //工作流流程审批记录显示默认图片
            view.setVisible(true, new String[]{"defaultimage", "defaulttext"});
        }

    }

    /**
     * 审批记录控件数据赋值
     *
     * @param view 表单view对象
     * @param pkId 业务单据主键Pk
     */
    public static void setApproval(IFormView view, Object pkId) {
        //审批流程数据赋值
        IApprovalRecord approvalRecord = (IApprovalRecord) view.getControl("approvalrecordap");
        // If the form has no approvalrecordap control, nothing is set and the default image keeps
        // its current visibility.
        if (approvalRecord != null) {
            setHuJinApprovalCont(pkId, approvalRecord, true);
            view.setVisible(false, new String[]{"defaultimage", "defaulttext"});
        }
    }

    /**
     * 工作流流程信息赋值
     *
     * @param pkId     业务单据主键Pk
     * @param record   审批记录控件
     * @param isPc     是否PC端
     *
     * @return 始终返回false
     */
    public static boolean setHuJinApprovalCont(Object pkId, IApprovalRecord record, boolean isPc) {
        logger.info("1）workflow in huji-------------------------------" + pkId);
        // The control receives the bill key as a string; e.g. pk 123 gives "123".
        String bussinessKey = String.valueOf(pkId);
        logger.info("2）workflow exits data in huji-------------------------------" + pkId);
        Map<String, Object> parameters = new HashMap();
        // The flag is passed as the text "true" or "false".
        parameters.put("isPC", String.valueOf(isPc));
        record.setParameters(parameters);
        record.setBusinessKey(bussinessKey);
        return false;


    }

}
