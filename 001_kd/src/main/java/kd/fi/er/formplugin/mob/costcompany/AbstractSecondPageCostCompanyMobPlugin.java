/*
 * Serves the second mobile page, whose model holds entry fields while the header sits in the
 * parent view's model. It adds F7 filters for entrycostdept and entrycostcompany. It also sets
 * whether entrycostcompany can be edited, from the company's enablecostcompanyedit parameter. On
 * an entry department or company change, it writes derived values back to the parent header
 * according to the parent's show type. The index custom parameter and the parent's expense row
 * count decide when header fields are overwritten.
 */
package kd.fi.er.formplugin.mob.costcompany;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.bean.CostDeptF7ChangePram;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostCompanyF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostDeptF7SelectListener;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSecondPageCostCompanyMobPlugin extends AbstractFormPlugin implements ICostCompanyProp {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        costDeptF7Filter();
        setCostCompanyF7Filter();
    }
    /**
     * 设置“承担部门”F7参数
     */
    protected void costDeptF7Filter(){
        BasedataEdit entrycostDeptF7 = this.getControl("entrycostdept");
        if (entrycostDeptF7 != null) {
            // Built on the parent model, because the header fields the listener reads are not in
            // this page's model.
            BeforeCostDeptF7SelectListener beforeCostDeptF7SelectListener = new BeforeCostDeptF7SelectListener(this.getView().getParentView().getModel());
            entrycostDeptF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
        }
    }

    /**
     * 设置“分录承担公司”F7参数
     */
    protected void setCostCompanyF7Filter(){
        BasedataEdit costCompanyF7 = this.getControl("entrycostcompany");
        if (costCompanyF7 != null) {
            // Reimbursement-control apply bills get no company filter.
            if(this.getView().getEntityId()!=null&&ErEntityTypeUtils.isReimCtlApplyBill(this.getView().getEntityId())){
                return;
            }
            costCompanyF7.addBeforeF7SelectListener(evt -> {
                Object costDept = this.getModel().getValue("entrycostdept");
                Object company = this.getView().getParentView().getModel().getValue("company");
                // Only the department is checked here; the parent company is passed on as found.
                if (costDept != null) {
                    new BeforeCostCompanyF7SelectListener(ErCommonUtils.getPk(costDept), ErCommonUtils.getPk(company)).beforeF7Select(evt);
                }
            });
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel pModel = this.getView().getParentView().getModel();
        String billStatus = (String) pModel.getValue("billstatus");
        Object company = pModel.getValue("company");
        // Only in bill status "A" is editability set here, and only for row 0; rows added later
        // get it in afterAddRow.
        if(billStatus!=null&&StringUtils.equals(billStatus,"A")){
            setCostCompanyEnable(company, 0);
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Uses the first added row's index only. When several rows arrive at once, only that row
        // is set.
        int index = e.getRowDataEntities()[0].getRowIndex();
        IDataModel pModel = this.getView().getParentView().getModel();
        Object company = pModel.getValue("company");
        setCostCompanyEnable(company, index);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        String name = e.getProperty().getName();
        IDataModel pModel = this.getView().getParentView().getModel();
        String costCompanyshowType = CommonServiceHelper.getBillCostOrgShowType(this.getView().getParentView());
        Object newValue = e.getChangeSet()[0].getNewValue();
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        Integer index = (Integer)customParams.get("index");
        int expenseEntryRowCount = pModel.getEntryRowCount(this.getExpenseEntryName());
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        // Clearing an entry department or company puts back the old value and stops. A first fill
        // from null still goes on.
        if((StringUtils.equals(name,"entrycostdept")||StringUtils.equals(name,"entrycostcompany"))
                &&newValue==null&&e.getChangeSet()[0].getOldValue()!=null){
            model.setValue(name,e.getChangeSet()[0].getOldValue(),rowIndex);
            return;
        }
        switch (name){
            case "entrycostdept":
                // Falls back to the header cost company when the row has none. These values, with
                // the new department, go to getAccountOrgId to derive the row's company.
                DynamicObject costCompany = (DynamicObject)model.getValue("entrycostcompany");
                if(costCompany == null){
                    costCompany = (DynamicObject)pModel.getValue("costcompany");
                }
                DynamicObject company = (DynamicObject) pModel.getValue("company");
                CostDeptF7ChangePram costDeptF7ChangePram = new CostDeptF7ChangePram(Boolean.TRUE,newValue,costCompany,company);
                Long costCompanyID = CoreBaseBillServiceHelper.getAccountOrgId(costDeptF7ChangePram);
                // Outside show type "3", the derived company overwrites the row's
                // entrycostcompany. That write runs this method again under the entrycostcompany
                // case.
                if(!StringUtils.equals(costCompanyshowType,"3")){//控制同时改分录承担公司
                    model.setValue("entrycostcompany",costCompanyID,rowIndex);
                }else{ //如果是控制到分录，只有改第一行才会改表头承担部门
                    // && binds tighter than ||. This means row 0 and either no index with an empty
                    // expense entry, or index 0.
                    if(rowIndex==0&&(index==null&&expenseEntryRowCount==0||index!=null&&index==0)){ //只有第一个事由修改了，才修改表头承担部门
                        pModel.setValue("costdept",newValue);
                        pModel.updateCache();
                    }
                }
                // Show type "2" on row 0 makes the row the header's department and company, for
                // index 0 or when no expense rows exist. For example, index 2 leaves the header
                // untouched.
                if(StringUtils.equals(costCompanyshowType, "2")&&(Objects.equals(index, 0)||expenseEntryRowCount <= 0)
                        && rowIndex == 0){ // 单公司多部门，如果是从详情编辑页面可以直接修改第一行，如果从列表编辑页面，只能修改事由转移动态加载
                    pModel.setValue("costdept",newValue);
                    pModel.setValue("costcompany",costCompanyID);
                    pModel.updateCache();
                    processWhenFirstCostCompayChanged(costCompanyID,rowIndex);
                }
                // Runs on every department change, whatever the show type.
                checkExpenseItem((DynamicObject)newValue,rowIndex);
                break;
            case "entrycostcompany":
                // Uses the same condition as type "2" above. A company picked directly on row 0
                // becomes the header company, and the amount label is refreshed.
                if (Objects.equals(index, 0) || expenseEntryRowCount <= 0) { // 单公司多部门，如果是从详情编辑页面可以直接修改第一行，如果从列表编辑页面，只能修改事由转移动态加载
					if (StringUtils.equals(costCompanyshowType, "2") && rowIndex == 0){
						pModel.setValue("costcompany",newValue);
						pModel.updateCache();
						processWhenFirstCostCompayChanged(ErCommonUtils.getPk(newValue),rowIndex);
                        AmountChangeUtil.updateExpenseDetailAmountLabelForMob(this.getView(), this.getModel());
                    }
				}
				break;
            default:
                break;
        }
    }

    protected abstract void checkExpenseItem(DynamicObject costDept,int rowIndex);

    @Override
    public abstract String getExpenseEntryName() ;
    /**
     * 当第一笔分录的费用承担公司改变时处理
     */
    protected void processWhenFirstCostCompayChanged(Long costCompanyID, int rowIndex){

    }

    private void setCostCompanyEnable(Object company,int index){
        String enableCostCompanyEdit = (String) ErCommonUtils.getEMParameter(ErCommonUtils.getPk(company),"enablecostcompanyedit");
        // Editing stays on unless the parameter is exactly "0"; a null or any other value leaves
        // it enabled.
        if(!StringUtils.equals("0",enableCostCompanyEdit)){
            this.getView().setEnable(Boolean.TRUE,index,"entrycostcompany");
        }else{
            this.getView().setEnable(Boolean.FALSE,index,"entrycostcompany");
        }
    }
}
