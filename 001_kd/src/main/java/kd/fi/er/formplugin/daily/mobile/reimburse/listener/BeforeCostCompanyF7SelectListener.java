/*
 * F7 selection listener for a cost-bearing company field that narrows the choices to the companies
 * linked to one cost department. The company IDs are looked up each time the picker opens, and if
 * none are found the picker is left untouched. Otherwise it asks for leaf orgs only. If the
 * company's parameter is "1", it also limits the list: mobile forms receive the IDs as a range
 * parameter, and other forms receive a QFilter.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse.listener;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 日常费用报销单、出差申请单等单据中费用承担公司的开窗监听
 *
 */
public class BeforeCostCompanyF7SelectListener implements BeforeF7SelectListener {

    private Long costDeptId;
    private Long companyId;

    @Deprecated
    public BeforeCostCompanyF7SelectListener(Long costDeptId) {
        this.costDeptId = costDeptId;
    }

    public BeforeCostCompanyF7SelectListener(Long costDeptId, Long companyId) {
        this.costDeptId = costDeptId;
        this.companyId = companyId;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        FormShowParameter formShowParameter = event.getFormShowParameter();
        List<Long> selectIDs = CoreBaseBillServiceHelper.findCostCompanysByCostDept(costDeptId);
        if (selectIDs == null || selectIDs.isEmpty()) {
            return;
        }

        // Leaf-only display is requested whenever linked companies exist, even if the parameter
        // below adds no range.
        formShowParameter.setCustomParam("isOnlyDisplayOrgLeaves", true);

        if (companyId == null) {
            // A missing company becomes 0 before the parameter is read, and the field keeps that
            // value for later openings.
            companyId = 0L;
        }
        String enableCostCompanyEdit = SystemParamterUtil.enableCostCompanyEdit(companyId);
        if (enableCostCompanyEdit != null && "1".equals(enableCostCompanyEdit)) {
            QFilter qFilter = new QFilter("id", "in", selectIDs);
            // Mobile show parameters get the ID list as a custom range, and all others get an
            // id-in filter on the event.
            if (formShowParameter instanceof MobileFormShowParameter) {
                formShowParameter.setCustomParam("range", selectIDs);
            } else {
                event.getCustomQFilters().add(qFilter);
            }
        }
    }

}
