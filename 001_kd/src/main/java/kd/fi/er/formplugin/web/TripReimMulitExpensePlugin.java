/*
 * Keeps the expense rows of a bill in step with its header, in both PC and mobile views. Each
 * tripentry row holds its own entryentity collection. On PC these rows are addressed by their row
 * index plus the current tripentry index as parent, while the mobile branches address them by row
 * index alone. registerListener attaches F7 filters for expense item, cost dept and cost company.
 * propertyChanged copies the header expense item and date down to every row and recomputes each
 * row's quota control dept. afterAddRow fills new rows from the header.
 */
package kd.fi.er.formplugin.web;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.business.bean.CostDeptF7ChangePram;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostCompanyF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostDeptF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeExpenseItemF7SelectListener;

import org.apache.commons.lang3.StringUtils;

public class TripReimMulitExpensePlugin extends AbstractBillPlugIn {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        setTravelExpenseItemF7Filter();
        setTravelCostDeptF7Filter();
        setTravelCostCompanyF7Filter();
    }

    /**
     * True whenever the view is not an IMobileView; isMobView returns the opposite.
     */
    private boolean isPCView(){
        boolean isPCView = false;
        IFormView view = getView();
        if(!(view instanceof IMobileView)){
            isPCView = true;
        }
        return isPCView;
    }
    private boolean isMobView(){
        boolean isMobView = false;
        IFormView view = getView();
        if(view instanceof IMobileView){
            isMobView = true;
        }
        return isMobView;
    }

    private void setTravelCostCompanyF7Filter(){
        BasedataEdit costCompanyF7 = (BasedataEdit) getControl("travelcostcompany");
        if(costCompanyF7==null){
            return;
        }
        // The cost dept is looked up when the F7 opens, not at registration, so it uses the rows
        // and selection of that moment.
        costCompanyF7.addBeforeF7SelectListener(evt -> {
        DynamicObject costDept = null;
        // On PC the cost dept comes from the selected entryentity row under the selected tripentry
        // row; with no rows or no current row, no filter is added.
        if(isPCView()){
            int tripRowCount = getModel().getEntryRowCount("tripentry");
            int entryRowCount = getModel().getEntryRowCount("entryentity");
            if (tripRowCount < 1 || entryRowCount < 1){
                return;
            }
            int tripIndex = getModel().getEntryCurrentRowIndex("tripentry");
            int entryIndex = getModel().getEntryCurrentRowIndex("entryentity");
            if(tripIndex < 0 || entryIndex < 0){
                return;
            }
            costDept = (DynamicObject) getModel().getValue("travelcostdept",entryIndex,tripIndex);
        }else {
            // On mobile the cost dept is read from row 0 of the entry.
            costDept = (DynamicObject) getModel().getValue("travelcostdept",0);
        }

        Object company = getModel().getValue("company");
        // Without a cost dept and a company there is nothing to filter by, so no filter is
        // applied.
        if(costDept == null || company == null){
            return;
        }
        // Delegates to a listener built for this one selection from the primary keys of the cost
        // dept and the company.
        BeforeCostCompanyF7SelectListener beforeCostCompanyF7SelectListener = new BeforeCostCompanyF7SelectListener(ErCommonUtils.getPk(costDept), ErCommonUtils.getPk(company));
        beforeCostCompanyF7SelectListener.beforeF7Select(evt);
        });

    }

    private void setTravelCostDeptF7Filter(){
        BasedataEdit costDeptF7 = (BasedataEdit) getControl("travelcostdept");
        // Mobile views pass the parent view's model, so the listener there reads the parent's data
        // instead of this view's own model.
        if(costDeptF7!=null){
            IDataModel model = null;
            if(isPCView()){
                model = getModel();
            }else {
                model = getView().getParentView().getModel();
            }
            BeforeCostDeptF7SelectListener beforeCostDeptF7SelectListener = new BeforeCostDeptF7SelectListener(model);
            costDeptF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
        }
    }

    private void setTravelExpenseItemF7Filter(){
        BasedataEdit expenseitemF7 = (BasedataEdit) getControl("travelexpenseitem");
        if(expenseitemF7!=null){
            String number = getView().getEntityId();
            // Unlike the company filter, this check runs only once, at registration, so if either
            // entry has no rows or no current row at that time, no listener is added.
            if(isPCView()){
                int tripRowCount = getModel().getEntryRowCount("tripentry");
                int entryRowCount = getModel().getEntryRowCount("entryentity");
                if (tripRowCount < 1 || entryRowCount < 1){
                    return;
                }
                int tripIndex = getModel().getEntryCurrentRowIndex("tripentry");
                int entryIndex = getModel().getEntryCurrentRowIndex("entryentity");
                if(tripIndex < 0 || entryIndex < 0){
                    return;
                }
            }
            expenseitemF7.addBeforeF7SelectListener(new BeforeExpenseItemF7SelectListener(this.getView(), number, "travelcostdept"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        // Only the first change-set entry is read, so its row index stands for the whole change.
        Object newValue = e.getChangeSet()[0].getNewValue();
        int rowindex = e.getChangeSet()[0].getRowIndex();
        switch (propName){
        // 取消多费用项目时，用表头费用项目和日期回填分录
        case "ismultiexpitem":
            // Only turning the flag off fills the rows; turning it on keeps what the rows already
            // hold. The header values are read from the bill entity as they are now.
            if(Boolean.FALSE.equals(newValue)){
                DynamicObject bill = getModel().getDataEntity(true);
                DynamicObject headexpenseitem = bill.getDynamicObject("headexpenseitem");
                Date headhappendate = bill.getDate("headhappendate");
                setTripEntryColumn("tripexpenseitem",headexpenseitem);
                setTripEntryColumn("triphappendate",headhappendate);
                setTrip2EntryColumn("travelexpenseitem",headexpenseitem);
                setTrip2EntryColumn("travelhappendate",headhappendate);
            }
            break;
        case "headexpenseitem":
            // A header change overwrites this column in every tripentry row and in every nested
            // entryentity row, values entered by hand included.
            setTripEntryColumn("tripexpenseitem",newValue);
            setTrip2EntryColumn("travelexpenseitem",newValue);
            break;
        case "headhappendate":
            setTripEntryColumn("triphappendate",newValue);
            setTrip2EntryColumn("travelhappendate",newValue);
            break;
        //修改 归属部门或费用项目 => 重新计算额度控制部门
        case "travelexpenseitem":
        case "travelcostdept":
            // The quota control dept is recomputed from the row's expense item and cost dept
            // whenever either of them changes. On PC, rowindex is the entryentity row under the
            // current tripentry row.
            if(isPCView()){
                int tripRowIndex = getModel().getEntryCurrentRowIndex("tripentry");
                Long quotaDeptId = QuotaCtrlUtil.getQuotaCtrlDeptId((DynamicObject)getModel().getValue("travelexpenseitem",rowindex,tripRowIndex),
                        (DynamicObject)getModel().getValue("travelcostdept",rowindex,tripRowIndex), this.getModel());
                getModel().setValue("travelquotactldept",quotaDeptId,rowindex,tripRowIndex);
            }else {
                Long quotaCtrlDeptId = QuotaCtrlUtil.getQuotaCtrlDeptId((DynamicObject) getModel().getValue("travelexpenseitem",rowindex),
                        (DynamicObject) getModel().getValue("travelcostdept",rowindex), this.getModel());
                getModel().setValue("travelquotactldept",quotaCtrlDeptId,rowindex);
                // Only the mobile branch also derives the row's cost company from the new cost
                // dept through the account org lookup; a cleared cost dept leaves the cost company
                // as it is.
                if(propName.equals("travelcostdept") && newValue!=null){
                    DynamicObject costDept = (DynamicObject)newValue;
                    DynamicObject company = (DynamicObject) getModel().getValue("company");
                    DynamicObject costCompany = (DynamicObject) getModel().getValue("travelcostcompany",rowindex);
                    CostDeptF7ChangePram costDeptF7ChangePram = new CostDeptF7ChangePram(Boolean.TRUE, costDept, costCompany, company);
                    Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(costDeptF7ChangePram);
                    getModel().setValue("travelcostcompany",costCompanyId,rowindex);
                }
            }
            break;
        // 日期 取值
        case "trip2startdate":
            Date startDate = (Date)newValue;
            // A cleared start date changes nothing.
            if(startDate== null){
                return;
            }
            if(isPCView()){
                int tripRowIndex = getModel().getEntryCurrentRowIndex("tripentry");
                // The start date fills the happen date only when the row has none, so a row with
                // an empty happen date takes the start date and a date already entered is kept.
                if(getModel().getValue("travelhappendate",rowindex,tripRowIndex)==null){
                    getModel().setValue("travelhappendate",startDate,rowindex,tripRowIndex);
                }
            }else {
                if(getModel().getValue("travelhappendate",rowindex)==null){
                    getModel().setValue("travelhappendate",startDate,rowindex);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sets one tripentry column to the same value in every row, writing through the model by row
     * index; a missing or empty collection does nothing.
     */
    private void setTripEntryColumn(String columnName,Object data){
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection tripEntrys = dataEntity.getDynamicObjectCollection("tripentry");
        if (tripEntrys == null || tripEntrys.isEmpty()){
            return;
        }
        for(int i = 0; i< tripEntrys.size(); i++){
            getModel().setValue(columnName,data,i);
        }
    }
    /**
     * Does the same for the entryentity rows nested under each tripentry row, addressed as row j
     * under parent i. A tripentry row with no nested rows is skipped.
     */
    private void setTrip2EntryColumn(String columnName,Object data){
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection tripEntrys = dataEntity.getDynamicObjectCollection("tripentry");
        if (tripEntrys == null || tripEntrys.isEmpty()){
            return;
        }
        for(int i = 0; i< tripEntrys.size(); i++){
            DynamicObject tripEntry = tripEntrys.get(i);
            DynamicObjectCollection entryEntrys = tripEntry.getDynamicObjectCollection("entryentity");
            if (entryEntrys == null || entryEntrys.size() <= 0){
                continue;
            }
            for(int j = 0; j< entryEntrys.size(); j++){
                getModel().setValue(columnName,data,j,i);
            }
        }
    }

    @Override
    public void afterAddRow(final AfterAddRowEventArgs e) {
        super.afterAddRow(e);

        // Only new entryentity rows are filled; new tripentry rows are not touched here.
        String name = e.getEntryProp().getName();
        if (StringUtils.equals(name, "entryentity")) {
            final IDataModel model = this.getModel();
            DynamicObject bill = model.getDataEntity(true);

            DynamicObject costcompany = bill.getDynamicObject("costcompany");
            DynamicObject costdept = bill.getDynamicObject("costdept");
            Date headhappendate = bill.getDate("headhappendate");
            DynamicObject headexpenseitem = bill.getDynamicObject("headexpenseitem");

            // New rows are placed under the current tripentry row. Each one takes the header's
            // cost company, cost dept, happen date and expense item, so a null header value is
            // copied as null.
            int tripRowIndex = model.getEntryCurrentRowIndex("tripentry");

            RowDataEntity[] rowDataEntities = e.getRowDataEntities();

            for (final RowDataEntity row : rowDataEntities) {
                final int rowIndex = row.getRowIndex();
                model.setValue("travelcostcompany", costcompany, rowIndex,tripRowIndex);
                model.setValue("travelcostdept", costdept, rowIndex,tripRowIndex);
                model.setValue("travelhappendate", headhappendate, rowIndex,tripRowIndex);
                model.setValue("travelexpenseitem", headexpenseitem, rowIndex,tripRowIndex);
            }
        }
    }
}
