/*
 * List plugin for daily reimbursement bills. When the list is opened with a custom formId
 * parameter naming one of four query forms, it hides the top panel, filter and toolbar and drops
 * the special data permission filter. Before a bill is opened from the list, it titles the window
 * after the bill's special-bill type, when one is set.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

public class DailyReimburseBillListPlugin extends AbstractListPlugin {

    /**
     * Query forms that show the list embedded, without its own tools and filter.
     */
    private static final List<String> NODISPLAYTOOLSANDFILTER = Collections.unmodifiableList(
        Arrays.asList("er_dept_reimctl_query", "er_finance_amount_query",
            "er_employee_amount_query", "er_employee_dept_query"));

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        if (formId != null && NODISPLAYTOOLSANDFILTER.contains(formId)) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap", "filtercontainerap", "toolbarap");
            // Setting null removes the special data permission filter for these query forms.
            e.setSpecialDataPermQFilter(null);
        }

    }

    /**
     * 判断是特殊单据类型，修改窗口标题名称；
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter parameter = e.getParameter();
        Object pkId = parameter.getPkId();
        // New bills have no pk, so their caption is left unchanged.
        if (pkId != null) {
            setParameter(pkId, parameter);
        }
    }

    private void setParameter(Object pkId, BillShowParameter parameter) {
        DynamicObject reimbursebill = CommonServiceHelper.getObjById("er_dailyreimbursebill", (Long)pkId);
        if (reimbursebill == null) {
            return;
        }
        String specialBill = reimbursebill.getString("specialbill");
        if (!StringUtils.isEmpty(specialBill)) {
            // Takes the display text of the combo item for the stored value and keeps the part
            // before the first comma; for example "A,B" becomes "A".
            String caption = ((ComboProp)reimbursebill.getDynamicObjectType().getProperties().get("specialbill")).getItemByName(specialBill).split(",")[0];
            parameter.setCaption(caption);
        }
    }
}
