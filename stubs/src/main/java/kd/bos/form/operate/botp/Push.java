// Stand-in for the platform's Push: the push operation (converts the selected bills into target bills) and the
// helpers that show a push's results.
package kd.bos.form.operate.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.bill.BillShowParameter;

public class Push extends FormOperate {

    public Push(String operateKey, IFormView view) {
        super(operateKey, view);
    }

    /** Takes the view's push settings into the arguments; the stand-in's convert makes one target per source bill. */
    public static void addPushByBillOption(IFormView view, PushArgs pushArgs) {
        pushArgs.setBuildConvReport(true);
    }

    /** Shows the list of the target bills a push made (cached under the result's page ids). */
    public static void showMultiTargetBills(IFormView view, PushArgs pushArgs, ConvertOperationResult result,
                                            boolean showReport) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(pushArgs.getTargetEntityNumber());
        parameter.setCustomParam("cachePageIds", result.getCachePageIds());
        parameter.setCustomParam("showreport", String.valueOf(showReport));
        view.showForm(parameter);
    }

    /** Shows the report of a push. */
    public static void showReport(IFormView view, PushArgs pushArgs, ConvertOperationResult result) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("botp_report");
        parameter.setCustomParam("sourceEntityNumber", pushArgs.getSourceEntityNumber());
        parameter.setCustomParam("targetEntityNumber", pushArgs.getTargetEntityNumber());
        parameter.setCustomParam("message", result.getMessage());
        parameter.setCustomParam("reports", result.getReports());
        view.showForm(parameter);
    }

    /** Shows the one target bill a push made (cached under the result's page id). */
    public static void showTargetBill(IFormView view, PushArgs pushArgs, ConvertOperationResult result,
                                      boolean showReport) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(pushArgs.getTargetEntityNumber());
        if (!result.getCachePageIds().isEmpty()) {
            parameter.setCachePageId(result.getCachePageIds().iterator().next().toString());
        }
        parameter.setCustomParam("showreport", String.valueOf(showReport));
        view.showForm(parameter);
    }
}
