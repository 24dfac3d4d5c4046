/*
 * Edit-form plugin for a daily vehicle bill that reacts to edits of header fields. A cleared cost
 * department or cost company is put back to its previous value. A cost department change then
 * derives the accounting company through CoreBaseBillServiceHelper, writes it to costcompany and
 * refreshes the matching text labels. Edits to the vehicle type or to any of the date fields
 * recompute vehiclenumber when the type is the HOVERTIME code.
 */
package kd.fi.er.formplugin.trip.dailybiz;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadListener;
import kd.fi.er.business.bean.CostDeptF7ChangePram;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.CarTypeEnum;
import kd.fi.er.formplugin.daily.web.AbstractExpenseBaseBillPlugin;

public class DailyVehicleBillEdit extends AbstractExpenseBaseBillPlugin implements ClickListener, UploadListener {

    protected IPageCache pageCache;
    /**
     * Multiplier per vehicle day, and also the value used when no dates are filled. If
     * calcVehicleDays returns 3, vehiclenumber becomes 6.
     */
    private static int VEHICLE_COUNT = 2;
    @Override
    public void initialize() {
        super.initialize();
        pageCache = getPageCache();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    /**
     * Only the first entry of the change set is read, so the new and old values both come from
     * valueSet[0].
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();

        switch (propName) {
            case "costdept": {
                // The old value is restored between beginInit and endInit, and propValue is
                // swapped for it, so costDeptChange runs again for the previous department. If the
                // old value was also empty, costDeptChange returns at once.
                if (propValue == null) { //清空时恢复原值
                    getModel().beginInit();
                    propValue = valueSet[0].getOldValue(); //回改
                    getModel().setValue("costdept", ErCommonUtils.getPk(valueSet[0].getOldValue()));
                    getModel().endInit();
                }
                costDeptChange(propName, (DynamicObject) propValue);
                break;
            }
            case "costcompany": {
                if (propValue == null ) { //清空时恢复原值
                    getModel().beginInit();
                    getModel().setValue(propName,valueSet[0].getOldValue());
                    getModel().endInit();
                }
                break;
            }
            case "vehicletype":
            case "startdate":
            case "vehicledate":
            case "enddate":{

                // A change that clears the field leaves vehiclenumber as it was. Type and dates
                // are read from the data entity, not from propValue, so the result is the same
                // whichever of the four fields triggered the event.
                if (null != propValue) {
                    Date startdate = getModel().getDataEntity(true).getDate("startdate");
                    Date enddate = getModel().getDataEntity(true).getDate("enddate");
                    String vehicletype = getModel().getDataEntity(true).getString("vehicletype");
                    // 按用车天数--开始日期、结束日期都填
                    if (null !=vehicletype && CarTypeEnum.HOVERTIME.getCode().equals(vehicletype) && null != startdate && null != enddate) {
                        Long dates = CommonServiceHelper.calcVehicleDays(startdate, enddate);
                        getModel().setValue("vehiclenumber", dates * VEHICLE_COUNT);
                    }
                    // With the HOVERTIME type and neither date filled, vehiclenumber falls back to
                    // VEHICLE_COUNT, which is 2. If only one date is filled, neither branch
                    // matches and the old number stays.
                    if (startdate==null && enddate==null && CarTypeEnum.HOVERTIME.getCode().equals(vehicletype)){
                        getModel().setValue("vehiclenumber", VEHICLE_COUNT);
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * Called from propertyChanged with the new or restored department; a null department is
     * ignored.
     */
    protected void costDeptChange(String propName, DynamicObject costDept){

        if (costDept == null) return;

        IDataModel model = this.getModel();

        refreshBaseInfoLabel(propName, costDept);//刷新部门信息展示

        // The department, the bill company and the current cost company go into the parameter, and
        // getAccountOrgId returns the id that is stored in costcompany.
        DynamicObject company = (DynamicObject) model.getValue("company");
        DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");
        CostDeptF7ChangePram costDeptF7ChangePram = new CostDeptF7ChangePram(true,costDept,costCompany,company);
        Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(costDeptF7ChangePram);

        model.setValue("costcompany",costCompanyId);
        // Read again after setValue so the label gets the loaded company object rather than the
        // raw id.
        costCompany = (DynamicObject) model.getValue("costcompany");
        refreshBaseInfoLabel("costcompany",costCompany);//刷新公司信息展示

        // A null or zero id stops here; any other id sets expensesassumeshowtypes to "1".
        if (costCompanyId == null || costCompanyId.compareTo(Long.valueOf("0")) == 0) {
            return;
        } else {
            model.setValue("expensesassumeshowtypes", "1");
        }
    }

    /**
     * Writes display text into the label whose key is propName plus "V"; for example, costdept
     * goes to costdeptV. A DynamicObject shows its localized name and a String shows as is.
     * Anything else, null included, sets the text to null. A form without that label is left
     * untouched.
     */
    protected void refreshBaseInfoLabel(String propName, Object propValue){
        String propStr = null;
        if (propValue instanceof DynamicObject) {
            ILocaleString name = ((DynamicObject)propValue).getLocaleString("name");
            propStr = name.getLocaleValue();
        } else if (propValue instanceof String) {
            propStr = (String) propValue;
        }

        Label propControl = this.getControl(propName + "V");
        if (propControl != null) {
            propControl.setText(propStr);
        }
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);

    }
}
