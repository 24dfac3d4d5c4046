/*
 * Decides whether switching the main organisation on a child form needs user confirmation, by
 * comparing it against the values held in the parent view's model. isChange and objEquals compare
 * two base-data values by primary key, and isChange goes on to compare their base currencies.
 * confirmMessage returns a localized prompt when the new organisation changes the base currency,
 * or, on trip bills with travelers, when the applier or department differs from the parent's; it
 * returns null when no prompt is needed.
 */
package kd.fi.er.business.utils;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;

public class ChangeMainOrgUtil {
    /**
     * True only when the primary keys differ and the base currencies looked up for them also
     * differ; equal keys skip both currency lookups. For example, two orgs that share one base
     * currency give false.
     */
    public static boolean isChange(Object newValue, Object oldValue) {
        boolean changed = false;
        if (!objEquals(newValue, oldValue)) {
            Long oldCurrency = BaseCurrencyServiceHelper.getBaseCurrencyId(ErCommonUtils.getPk(oldValue));
            Long newCurrency = BaseCurrencyServiceHelper.getBaseCurrencyId(ErCommonUtils.getPk(newValue));
            changed = !Objects.equals(oldCurrency, newCurrency);
        }
        return changed;
    }

    /**
     * Both sides go through ErCommonUtils.getPk, so two values whose keys are both null count as
     * equal.
     */
    public static boolean objEquals(Object newValue, Object oldValue) {
        return Objects.equals(ErCommonUtils.getPk(oldValue), ErCommonUtils.getPk(newValue));
    }

    public static String confirmMessage(IDataModel model, IFormView view) {
        // Parent views of the vehicle-bill entity never get a prompt.
        if ("er_dailyvehiclebill".equals(view.getParentView().getEntityId())) {
            return null;
        }
        IDataModel parentModel = view.getParentView().getModel();
        Long currencyId = ErCommonUtils.getPk(parentModel.getValue("currency"));
        // Without a parent currency there is nothing to compare the new base currency against.
        if (currencyId == null) {
            return null;
        }

        DynamicObject dept = (DynamicObject) model.getValue("org");
        // The form's org must be set, because its key is cast and read directly; company and
        // accounting org are both derived from this department.
        Long companyId = CoreBaseBillServiceHelper.initCompanyByDept((Long) dept.getPkValue());
        Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(true, (Long) dept.getPkValue());
        DynamicObject applier = (DynamicObject) model.getValue("applier");
        Long newCurrencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(companyId, costCompanyId);
        // The currency check runs first, so its message wins over the traveler messages below.
        if (!currencyId.equals(newCurrencyId)) {
            return ResManager.loadKDString("申请人发生变更导致本位币改变，已填写信息会清空，是否确定切换？", "ChangeMainOrgUtil_3", "fi-er-business");
        }
        String formId = view.getParentView().getEntityId();
        if (ErEntityTypeUtils.isTripReqBill(formId) || ErEntityTypeUtils.isTripReimburseBill(formId)) {
            // The parent's istravelers value is unboxed, so it must not be null on trip bills.
            boolean istravelers = (Boolean) view.getParentView().getModel().getValue("istravelers");
            if (istravelers) {
                if (!objEquals(applier, view.getParentView().getModel().getValue("applier"))) {
                    return ResManager.loadKDString("申请人已变化，出差人需重新选择，是否确定切换？", "ChangeMainOrgUtil_1", "fi-er-business");
                }
                // A department change alone is not enough; needRecoverTravels must also agree,
                // given the parent's company and the newly derived company.
                if (!objEquals(dept, view.getParentView().getModel().getValue("org"))
                    && TripBillTravelerUtils.needRecoverTravels(ErCommonUtils.getPk(view.getParentView().getModel().getValue("company")), companyId)) {
                    return ResManager.loadKDString("申请人部门发生变化，出差人需重新选择，是否确定切换？", "ChangeMainOrgUtil_2", "fi-er-business");
                }
            }
        }
        return null;
    }
}
