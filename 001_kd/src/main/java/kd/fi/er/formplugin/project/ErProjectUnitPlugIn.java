/*
 * Keeps material type "wltype" and unit "wlunit" in step between the bill header and the rows of
 * "expenseentryentity". It also sets "unitshowtypes" from a company-level system parameter. On
 * load, blank header values are copied from the first row. In head-unit mode, header values are
 * pushed down to every row on row add and header edits. Row edits are passed up through
 * PublicBillUtil.setHeadUnit. Each bulk write sits between beginInit and endInit, and updateView
 * is called for the touched fields.
 */
package kd.fi.er.formplugin.project;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.er.business.pub.PublicBillUtil;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.sysparam.UnitShowTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 物料单位带入
 */
public class ErProjectUnitPlugIn extends AbstractBillPlugIn {
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        this.setFirstErItem("wltype");
        this.setFirstErProjectItem("wlunit");
    }

    /**
     * Copies a string value only when the header's is blank, taking it from the first row's
     * property that PublicBillUtil.getProp gives for the key. For example, with a blank header
     * "wltype" and a first row holding a type, the header gets that type. With no rows nothing
     * changes.
     */
    public void setFirstErItem(String type) {
        DynamicObject total = this.getModel().getDataEntity(true);
        String wltype = total.getString(type);
        if (StringUtils.isBlank(wltype)) {
            DynamicObjectCollection expenseentryentity = total.getDynamicObjectCollection("expenseentryentity");
            if (expenseentryentity.size() > 0) {
                String item = expenseentryentity.get(0).getString(PublicBillUtil.getProp(type));
                if (!Objects.isNull(item)) {
                    this.getModel().setValue(type, item);
                }
            }

        }
    }

    /**
     * Same as setFirstErItem for a basedata field: the header is set by the first row's primary
     * key, and only when the header is empty.
     */
    public void setFirstErProjectItem(String type) {
        DynamicObject total = this.getModel().getDataEntity(true);
        DynamicObject wltype = total.getDynamicObject(type);
        if (Objects.isNull(wltype)) {
            DynamicObjectCollection expenseentryentity = total.getDynamicObjectCollection("expenseentryentity");
            if (expenseentryentity.size() > 0) {
                DynamicObject item = expenseentryentity.get(0).getDynamicObject(PublicBillUtil.getProp(type));
                if (!Objects.isNull(item)) {
                    this.getModel().setValue(type, item.getPkValue());
                }
            }
        }

    }

    @Override
    public void beforeBindData(EventObject e)
    {
        super.beforeBindData(e);
        DynamicObject company = (DynamicObject)getModel().getValue("company");
        refreshUnitShow(company);
    }
    private void refreshUnitShow(DynamicObject company)
    {
        // With no company the parameter lookup runs with id 0.
        UnitShowTypeEnum type = SystemParamterUtil
                .getUnitShowTypes(company == null ? Long.valueOf(0l) : (Long)company.getPkValue());

        // Forms without a "unitshowtypes" property, or companies with no configured type, are left
        // as they are.
        if ((getModel().getProperty("unitshowtypes") == null) || type == null) {
            return;
        }

        getModel().setValue("unitshowtypes", type.getValue());
    }
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);

        String entryProp = e.getEntryProp().getName();
        // Only new expense rows are filled, and only in head-unit mode.
        if (entryProp.equals("expenseentryentity") && PublicBillUtil.isHeadUnit(getModel())) {
            this.refreshEntryUnitByHead();
        }
    }

    private void refreshEntryUnitByHead() {
        this.setEntryUnit("wlunit",getModel().getValue("wlunit"));
        this.setEntryUnit("wltype",getModel().getValue("wltype"));
    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first change is used for the new value and row.
        Object newValue = changeSet[0].getNewValue();
        int rowIndex = changeSet[0].getRowIndex();
        switch (key){
            case "company":
                refreshUnitShow((DynamicObject)newValue);
                // After the show mode is refreshed, the header unit and type are written into
                // every row.
                refreshEntryUnitByHead();
                break;
            case "entrywlunit":
            case "entrywltype":
                PublicBillUtil.setHeadUnit(rowIndex, this.getView(), newValue, key);
                if("entrywltype".equals(key)) { //改单据头
                    this.getModel().beginInit();
                    // Only a type change on the first row blanks the header unit.
                    if(rowIndex == 0) { //首行
                        this.getModel().setValue("wlunit" ,"");
                        this.getView().updateView("wlunit");
                    }
                    this.getModel().endInit();
                }

                break;
            case "wlunit":
            case "wltype":
                //头对行的数据进行传递
                if(PublicBillUtil.isHeadUnit(getModel())) {
                    this.setEntryUnit(key,newValue);
                }
                // This runs after setEntryUnit. A header type change therefore leaves each row
                // with the new type and an empty "entrywlunit".
                if("wltype".equals(key) && PublicBillUtil.isHeadUnit(getModel())) { //清空分录单位
                    this.getModel().beginInit();
                    int count = this.getModel().getEntryRowCount("expenseentryentity");
                    for(int index = 0; index < count ; index++){
                        this.getModel().setValue("entrywlunit" ,"",index);
                        this.getView().updateView("entrywlunit",index);
                    }
                    this.getModel().endInit();
                }
                break;
            default:
        }
    }
    /**
     * Writes the same value into the row property mapped from key for every expense row; with zero
     * rows only the init calls run.
     */
    private void setEntryUnit(String key,Object newValue) {
        this.getModel().beginInit();
        int count = this.getModel().getEntryRowCount("expenseentryentity");
        for(int index = 0; index < count ; index++){
            this.getModel().setValue(PublicBillUtil.getProp(key),newValue,index);
            this.getView().updateView(PublicBillUtil.getProp(key),index);
        }
        this.getModel().endInit();
    }
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        DynamicObject company = (DynamicObject)getModel().getValue("company");
        UnitShowTypeEnum type = SystemParamterUtil
                .getUnitShowTypes(company == null ? Long.valueOf(0l) : (Long)company.getPkValue());

        // After deleting rows that include index 0, the header is refilled from the new first row.
        // For example, deleting row 0 of three moves the old row 1 to index 0, and its type and
        // unit are copied to the header. This happens only when rows remain, the show type value
        // is "0" and that row has a type.
        if ("expenseentryentity".equals(entryName)) {

            int[] rowIndexs = e.getRowIndexs();
            for(int row : rowIndexs){
                if(row == 0){
                    int count = this.getModel().getEntryRowCount("expenseentryentity");
                    if(count > 0 && type != null && StringUtils.equals(type.getValue(),"0")){
                        Object entrywltype = this.getModel().getValue("entrywltype",0);
                        Object entrywlunit = this.getModel().getValue("entrywlunit",0);
                        if(entrywltype != null){
                            this.getModel().beginInit();
                            this.getModel().setValue("wltype" ,entrywltype);
                            this.getModel().setValue("wlunit" ,entrywlunit);
                            this.getModel().endInit();
                            this.getView().updateView("wltype");
                            this.getView().updateView("wlunit");
                        }
                    }
                    // The refill is done once at most, even if several deleted indexes are listed.
                    break;
                }
            }
        }
    }
}
