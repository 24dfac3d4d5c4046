/*
 * Limits the mobile reimburser picker to users with an entry in the parent bill's organization, or
 * in the parent's company and its subordinate organizations, and seeds this form's company and
 * multi-reimburser flag. registerListener attaches the picker hook, and beforeF7Select hands the
 * picker the computed user ids as the "rang" custom parameter. The range and the company are both
 * read from the parent view's model, so a form shown without a parent gets an empty range and a
 * null company.
 */
package kd.fi.er.formplugin.daily.mobile;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.daily.web.DailyReimburseBillSetReimCtlDeptPlugin;

/**
 * @description 日常报销单设置控制部门二次修改插件
 */
public class DailyReimburseBillSetReimCtlDeptSecondMobPlugin extends DailyReimburseBillSetReimCtlDeptPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit control = (BasedataEdit) this.getControl("reimburser");
        if (control != null) {
            control.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if ("reimburser".equals(beforeF7SelectEvent.getProperty().getName())) {
            // The picker receives user primary keys as strings; an empty list is passed when no
            // range can be built.
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("rang", getReimburserRang());
        }
    }

    private List<String> getReimburserRang() {
        List<String> list = Lists.newArrayList();

        IFormView parentView = getView().getParentView();
        if(parentView == null){
            return list;
        }

        Long userId = ErCommonUtils.getPk(getModel().getValue("applier"));
        // The per-user system parameter chooses the scope: true filters by the parent's company
        // tree, false by the parent's organization alone.
        boolean isCompanyMultiReimburser = SystemParamterUtil.getScopeOfMultiReimburserByUser(userId);

        //筛选报销人范围
        String filterProperty = "org";
        if(isCompanyMultiReimburser){
            filterProperty = "company";;
        }
        DynamicObject reimburseOrg = (DynamicObject) parentView.getModel().getValue(filterProperty);
        if (reimburseOrg == null) {
            return list;
        }
        // Default filter: users with an entry whose department master id equals the parent org's
        // master id.
        QFilter qFilter = QFilter.of("entryentity.dpt.masterid=?", reimburseOrg.get("masterid"));
        if(isCompanyMultiReimburser){
            // In company scope the single-department filter is replaced by an IN over the org ids
            // the helper returns for the company's master id.
            List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(1L, Collections.singletonList(Long.valueOf(reimburseOrg.get("masterid").toString())), true);
            qFilter = new QFilter("entryentity.dpt.masterid", "in", allOrgList);
        }
        Map<Object, DynamicObject> reimburserRang = BusinessDataServiceHelper.loadFromCache("bos_user", new QFilter[]{
                qFilter
        });
        if (reimburserRang != null && reimburserRang.size() > 0) {
            // Only the map keys, the user primary keys, are kept; a null or empty result leaves
            // the list empty.
            reimburserRang.forEach((key,value)->list.add(String.valueOf(key)));
        }
        return list;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Company is written before super runs, so the inherited new-data handling already sees
        // it.
        getModel().setValue("company",getCompanyId());
        super.afterCreateNewData(e);
    }

    @Override
    public void afterBindData(EventObject e) {

        //公司取父页面的公司
        getModel().setValue("company",getCompanyId());


        //设置是否多报销人
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object isMultiReimburser = formShowParameter.getCustomParam("ismultireimburser");
        if(isMultiReimburser!=null){
            getModel().setValue("ismultireimburser", isMultiReimburser);
        }
        super.afterBindData(e);
    }


    /**
     * 凭证费用承担公司/报销公司Id
     */
    private Long getCompanyId() {
        IFormView parentView = getView().getParentView();
        if(parentView!=null){
            // A parent whose model has no company property yields null rather than a value read.
            if(parentView.getModel().getProperty("company")!=null){
                Object companyDO = parentView.getModel().getValue("company");
                return ErCommonUtils.getPk(companyDO);
            }
        }
        return null;
    }


}
