/*
 * Keeps a mobile bill's header cost department and cost company in step with the same columns of
 * its expense entry. The rules follow the show type from
 * CommonServiceHelper.getBillCostOrgShowType. Subclasses give the entry and expense-item keys
 * through ICostCompanyProp and supply checkExpenseItem. F7 listeners are added at registration.
 * New, loaded or bound data fills expensesassumeshowtypes from the company. Header edits are
 * copied down to the entries. Submit is blocked while required cost fields are empty. Deleting the
 * first entry row copies the new first row back to the header.
 */
package kd.fi.er.formplugin.mob.costcompany;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Submit;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostCompanyF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostDeptF7SelectListener;

import org.apache.commons.lang3.StringUtils;

/**
 * 申请单费用承担部门插件（第一页）
 */
public abstract class AbstractFirstPageCostCompanyMobPlugin extends AbstractBillPlugIn implements ICostCompanyProp {
    /**
     * Maps each header cost field to its entry column. A hit in propertyChanged marks the change
     * as a header cost edit.
     */
    private final static Map<String,String> entryKeyByHeads = new HashMap<>();
    static {
        entryKeyByHeads.put("costdept","entrycostdept");
        entryKeyByHeads.put("costcompany","entrycostcompany");
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        setCostDeptF7Filter();
        setCostCompanyF7Filter();
    }
    /**
     * 设置“承担部门”F7参数
     */
    protected void setCostDeptF7Filter(){
        // The control is null-checked, so forms without a costdept field get no listener.
        BasedataEdit costDeptF7 = this.getControl("costdept");
        if (costDeptF7 != null) {
            BeforeCostDeptF7SelectListener beforeCostDeptF7SelectListener = new BeforeCostDeptF7SelectListener(this.getModel());
            costDeptF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
        }
    }
    /**
     * 设置“分录承担公司”F7参数
     */
    protected void setCostCompanyF7Filter(){
        BasedataEdit costCompanyF7 = this.getControl("costcompany");
        if (costCompanyF7 != null) {
            // The lambda reads costdept and company when the F7 opens, not at registration, so it
            // sees the current values. If either is empty, this listener adds no filter.
            costCompanyF7.addBeforeF7SelectListener(evt -> {
                Object costDept = this.getModel().getValue("costdept");
                Object company = this.getModel().getValue("company");
                if (costDept != null && company != null) {
                    new BeforeCostCompanyF7SelectListener(ErCommonUtils.getPk(costDept), ErCommonUtils.getPk(company)).beforeF7Select(evt);
                }
            });
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // setCostCompanyShowType writes a field during binding. Saving and restoring the dirty
        // flag keeps a just-opened bill from looking edited.
        boolean dataChanged = this.getModel().getDataChanged();
        setCostCompanyShowType();
        this.getModel().setDataChanged(dataChanged);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        setCostCompanyShowType();
    }

    @Override
    public void afterLoadData(EventObject e) {
        setCostCompanyShowType();
    }
    /**
     * 设置字段可见性
     */
    private void setCostCompanyShowType(DynamicObject company){
        // Without a company no show type can be found, so the user sees an error and
        // expensesassumeshowtypes keeps its old value.
        if (company == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先填写申请人公司", "AbstractFirstPageCostCompanyMobPlugin_1", "fi-er-formplugin", new Object[0]));
            return;
        }
        // Expects the company's primary key to be a Long, because of the cast.
        int costCompanyshowType = ErCommonUtils.getExpenseAssumeShowTypes((Long) company.getPkValue());
        this.getModel().setValue("expensesassumeshowtypes", costCompanyshowType);
    }

    private void setCostCompanyShowType(){
        IDataModel model = this.getModel();
        DynamicObject company = (DynamicObject) model.getValue("company");
        setCostCompanyShowType(company);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        String name = e.getProperty().getName();
        String costCompanyshowType = CommonServiceHelper.getBillCostOrgShowType(this.getView());
        Object newValue = e.getChangeSet()[0].getNewValue();
        // This is null for fields not in entryKeyByHeads, such as company or entrycostdept, which
        // go to the later branches.
        String entrycost_property = entryKeyByHeads.get(name);
        if(entrycost_property!=null){
            // A cleared header value is put back to the old one; that write copies it to the
            // entries again.
            if(newValue == null){
                model.setValue(name,e.getChangeSet()[0].getOldValue());
                return;
            }
            DynamicObject newCostDO = (DynamicObject)newValue;
            Object newValueId = newCostDO==null?newCostDO:(Long)newCostDO.getPkValue();
            int entryRowCount = model.getEntryRowCount(this.getExpenseEntryName());
            // Show type "1" copies the header value to every row. For example, with three rows a
            // new costdept sets entrycostdept on rows 0, 1 and 2.
            if(StringUtils.equals(costCompanyshowType,"1")){
                for(int i=0;i<entryRowCount;i++){
                    model.setValue(entrycost_property,newValueId,i);
                }
            }else if(StringUtils.equals(costCompanyshowType,"2")){
                // Show type "2" copies only to the first row, and only when the entry has at least
                // one row.
                if(entryRowCount>0){
                    model.setValue(entrycost_property,newValueId,0);
                }
            }else if(StringUtils.equals(costCompanyshowType,"3")){//承担公司改了同时改分录承担公司
                // Under show type "3", a header costdept change is not copied to the entries.
                if(StringUtils.equals("costcompany",name)){
                    for(int i=0;i<entryRowCount;i++){
                        model.setValue("entrycostcompany",newValueId,i);
                    }
                }
            }
        }else if(StringUtils.equals(name, "company")){
            // A company change recomputes the show-type field from the new company. A null company
            // brings up the error notification instead.
            setCostCompanyShowType((DynamicObject) newValue);
        }
        // Runs after the branches above, so the subclass can check the row's expense item against
        // the new department.
        if ("entrycostdept".equals(name)) {
            checkExpenseItem((DynamicObject) e.getChangeSet()[0].getNewValue(),e.getChangeSet()[0].getRowIndex());
        }
    }

    /**
     * Subclass hook that validates the expense item on rowIndex against costDept.
     */
    protected abstract void checkExpenseItem(DynamicObject costDept, int rowIndex) ;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        StringBuilder sb = new StringBuilder();
        // Only a Submit with key "submit" is checked. Each message ends with ';' so all missing
        // fields are gathered before one notification.
        if ((source instanceof Submit) && ((Submit)source).getOperateKey().equals("submit")) {
            this.getModel();
            String costCompanyshowType = CommonServiceHelper.getBillCostOrgShowType(this.getView());
            // Show type "1" checks only the two header fields; any other type checks both columns
            // on every entry row.
            if (StringUtils.equals(costCompanyshowType, "1")) {//单部门单公司
                Object costDept = this.getModel().getValue("costdept");
                Object costCompany = this.getModel().getValue("costcompany");
                if(costDept==null){
                    sb.append(ResManager.loadKDString("请填写\"费用承担部门\";", "AbstractFirstPageCostCompanyMobPlugin_6", "fi-er-formplugin",
                            new Object[0]));
                }
                if(costCompany==null){
                    sb.append(ResManager.loadKDString("请填写\"费用承担公司\";", "AbstractFirstPageCostCompanyMobPlugin_7", "fi-er-formplugin",
                            new Object[0]));
                }
            } else {
                int entryRowCount = this.getModel().getEntryRowCount(this.getExpenseEntryName());
                for(int i=0;i<entryRowCount;i++){
                    Object costDept = this.getModel().getValue("entrycostdept",i);
                    Object costCompany = this.getModel().getValue("entrycostcompany",i);
                    if(costDept==null){
                        // Row numbers in messages start at 1, so index 0 is reported as row 1.
                        sb.append(String.format(ResManager.loadKDString("请填写分录第%d行上的“%s”字段;", "AbstractFirstPageCostCompanyMobPlugin_0", "fi-er-formplugin", new Object[0])
                                ,i+1,
                                ResManager.loadKDString("费用承担部门", "AbstractFirstPageCostCompanyMobPlugin_4", "fi-er-formplugin",
                                        new Object[0])));
                    }
                    if(costCompany==null){
                        sb.append(String.format(ResManager.loadKDString("请填写分录第%d行上的“%s”字段;", "AbstractFirstPageCostCompanyMobPlugin_0", "fi-er-formplugin", new Object[0])
                                ,i+1,
                                ResManager.loadKDString("费用承担公司", "AbstractFirstPageCostCompanyMobPlugin_5", "fi-er-formplugin",
                                        new Object[0])));
                    }
                }
            }
            if(sb.length()>0){
                // Drops the final ';'. For example, two empty header fields give one notification
                // with both texts joined by a single ';'.
                String msg = sb.substring(0,sb.length()-1);
                args.setCancel(true);
                this.getView().showErrorNotification(msg);
            }
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e){
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        if(this.getExpenseEntryName().equals(entryName)){
            int[] rowIndexs = e.getRowIndexs();
            for(int row:rowIndexs){
                // Acts only when row 0 was deleted. Once row 0 is found the method returns, so the
                // remaining indexes are not looked at.
                if(row==0){
                    int count = this.getModel().getEntryRowCount(this.getExpenseEntryName());
                    if(count>0){
                        Object costDept = this.getModel().getValue("entrycostdept",0);
                        Object costCompany = this.getModel().getValue("entrycostcompany",0);
                        // The header is refreshed only when the new first row has both a
                        // department and a company.
                        if(costDept!=null&&costCompany!=null){
                            String costCompanyshowType = CommonServiceHelper.getBillCostOrgShowType(this.getView());
                            if(StringUtils.equalsAny(costCompanyshowType, "2","3")){
                                // costdept is set inside beginInit/endInit so no change event runs
                                // for it and nothing is pushed back into the entries; updateView
                                // then shows it. costcompany is set normally, so its change event
                                // does run.
                                this.getModel().beginInit();
                                this.getModel().setValue("costdept",((DynamicObject)costDept).getPkValue());
                                this.getModel().endInit();
                                this.getView().updateView("costdept");
                                this.getModel().setValue("costcompany",((DynamicObject)costCompany).getPkValue());
                            }
                        }
                    }
                    return;
                }
            }
        }
    }
}
