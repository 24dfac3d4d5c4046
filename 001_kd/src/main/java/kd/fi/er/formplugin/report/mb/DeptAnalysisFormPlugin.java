/*
 * Shared mobile-form logic for department reports: it limits the org picker to organizations the
 * current user manages, and it seeds the org and currency fields on new data. registerListener
 * hooks the org F7 so that the managed org ids travel both as a "range" custom parameter and as an
 * id-in list filter. afterCreateNewData calls initOrg, which, when no org is chosen, picks the
 * first managed org and derives the base currency from that org's company and accounting org. Both
 * paths take the id list from getMangedOrgs.
 */
package kd.fi.er.formplugin.report.mb;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;

/**
 * 部门报表公共
 *
 */
public class DeptAnalysisFormPlugin extends AbstractMobFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The org control may be absent on some forms that use this plugin, hence the null check.
        BasedataEdit orgEdit = getControl("org");
        if(orgEdit != null) {
            orgEdit.addBeforeF7SelectListener(beforeF7SelectEvent -> {
                List<Long> mangedOrgs = getMangedOrgs();
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("range", mangedOrgs);
                ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                // The id-in filter narrows the F7 list itself; when the user manages nothing, the
                // placeholder id matches no organization.
                listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id","in", mangedOrgs));
            });
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initOrg();
    }

    private void initOrg() {
        // org is a multi-select field holding a collection, which is why it is set below with an
        // array of ids.
        DynamicObjectCollection value = (DynamicObjectCollection)getModel().getValue("org");
        if(value.isEmpty()){
            List<Long> deptIds = getMangedOrgs();
            if(!deptIds.isEmpty()){
                // Only the first managed org is used; for example, managed ids [10, 20] set org to
                // 10 and derive the currency from org 10.
                Long deptId = deptIds.get(0);
                getModel().setValue("org", new Object[]{deptId});
                Long companyId =  CoreBaseBillServiceHelper.initCompanyByDept(deptId);
                Long costCompanyId =  CoreBaseBillServiceHelper.getAccountOrgId(deptId);
                Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(companyId, costCompanyId);
                // The currency field is set only when a non-zero id comes back; null and 0 leave
                // the field unchanged.
                if(currencyId != null && currencyId != 0) {
                    getModel().setValue("currency", currencyId);
                }
            }
        }
    }

    private List<Long> getMangedOrgs() {
        long curUserId = RequestContext.get().getCurrUserId();
        List<Long> mangedOrgsOfUser = UserServiceHelper.getMangedOrgsOfUser(curUserId);
        // 无管理组织时用不存在的 id 占位
        if(mangedOrgsOfUser.isEmpty()){
            mangedOrgsOfUser.add(-996L);
        }
        return mangedOrgsOfUser;
    }
}
