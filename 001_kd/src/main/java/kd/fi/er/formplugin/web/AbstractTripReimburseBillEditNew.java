/*
 * Base edit plugin for travel reimbursement bills. It attaches F7 filters to head fields at
 * registration and sets the current user as traveller on new bills. It keeps travellers and head
 * expense items in step with head changes. Before save or submit it copies head values, and values
 * from one chosen detail row, into row 0 of tripentry. Subclasses supply the bill type id that is
 * written to stdbilltype when the form id differs from the entity id.
 */
package kd.fi.er.formplugin.web;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.DailyBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;
import kd.fi.er.common.type.RVehicleEnum;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostCompanyF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostDeptF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeExpenseItemF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeProjectF7SelectListener;
import kd.fi.er.formplugin.daily.web.util.TempCheckExpenseItemUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 差旅费用报销单编辑界面插件
 **/
public abstract class AbstractTripReimburseBillEditNew extends AbstractBillPlugIn {


    /**
     * Every F7 filter is attached once at registration. The cost company filter reads cost dept
     * and company values when the F7 is opened.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 头表费用项目过滤
        this.setHeadExpenseItemF7Filter();
        // The project filter reads the applier and company primary keys each time the F7 opens, so
        // both fields must be filled or the casts fail.
        this.setProjectF7Filter();
        //设置成本部门过滤
        this.setCostDeptF7Filter();
        //设置成本公司过滤
        this.setCostCompanyF7Filter();
    }

    //////////////////////////////////////F7过滤//////////////////////////////////////
    /**
     * 设置成本部门过滤
     */
    protected void setCostDeptF7Filter() {
        // The control may be absent from a layout; then no filter is attached.
        BasedataEdit costDeptF7 = (BasedataEdit) this.getControl("costdept");
        if (costDeptF7 != null) {
            BeforeCostDeptF7SelectListener beforeCostDeptF7SelectListener =
                new BeforeCostDeptF7SelectListener(this.getModel());
            costDeptF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
        }
    }

    /**
     * 设置成本公司过滤
     */
    protected void setCostCompanyF7Filter() {
        BasedataEdit costCompanyF7 = (BasedataEdit) this.getControl("costcompany");
        if (costCompanyF7 != null) {
            costCompanyF7.addBeforeF7SelectListener(evt -> {
                Object costDept = this.getModel().getValue("costdept");
                Object company = this.getModel().getValue("company");
                // Without a cost dept no filter is applied; the company value is passed along as
                // is.
                if (costDept != null) {
                    BeforeCostCompanyF7SelectListener beforeCostCompanyF7SelectListener =
                        new BeforeCostCompanyF7SelectListener(ErCommonUtils.getPk(costDept), ErCommonUtils.getPk(company));
                    beforeCostCompanyF7SelectListener.beforeF7Select(evt);
                }
            });
        }
    }

    /**
     * 设置项目F7过滤
     */
    private void setProjectF7Filter() {
        BasedataEdit projectF7 = (BasedataEdit) this.getControl("headproject");
        if (projectF7 != null) {
            projectF7.addBeforeF7SelectListener(evt -> new BeforeProjectF7SelectListener(
                (Long) ((DynamicObject) this.getModel().getValue("applier"))
                    .getPkValue(), (Long) ((DynamicObject) this.getModel().getValue("company"))
                .getPkValue()).beforeF7Select(evt));
        }
    }

    protected void setHeadExpenseItemF7Filter() {
        // The entity id of the view is given to the expense item listener together with the
        // costdept field key.
        String number = this.getView().getEntityId();
        BasedataEdit expenseitemF7 = (BasedataEdit) this.getControl("headexpenseitem");
        if (expenseitemF7 != null) {
            expenseitemF7.addBeforeF7SelectListener(
                new BeforeExpenseItemF7SelectListener(this.getView(), number, "costdept"));
        }
    }

    //////////////////////////////////////事件//////////////////////////////////////

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // Entries are initialised first so that initTravles finds rows to fill.
        DailyBillServiceHelper.initEntryForNewTripReim(this.getModel());

        this.initTravles();

        // Only entities that define billkind are set to "1" and may get a bill type.
        Object value = this.getModel().getProperty("billkind");
        if (value != null) {
            this.getModel().setValue("billkind", "1");

            BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();

            // Only when the form was opened under a form id other than the entity id is
            // stdbilltype taken from the subclass.
            if (!StringUtils.equals(formShowParameter.getFormId(), this.getView().getEntityId())) {
                this.getModel().setValue("stdbilltype", this.getBillTypeId());
            }
        }

    }

    protected abstract String getBillTypeId();

    private void initTravles() {
        // The rows are counted for entryentity, but each write targets parent row 0, so only the
        // first trip's detail rows get the current user as traveller.
        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
        if (entryRowCount > 0) {
            // 第一条行程的明细行默认出行人为当前用户
            Object[] objects = {CommonServiceHelper.getCurrentUserID()};
            for (int i = 0; i < entryRowCount; i++) {
                this.getModel().setValue("trip2travelers", objects, i, 0);

            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change in the change set is read.
        Object newValue = e.getChangeSet()[0].getNewValue();

        switch (propName) {
            case "istravelers":
                Boolean isMultiTravelers = (Boolean) newValue;
                // Turning multiple travellers off resets every detail row of every trip to the
                // applier alone; turning it on leaves the travellers as they are.
                if (!isMultiTravelers) {
                    IDataModel model = this.getModel();

                    Long applierId = ErCommonUtils.getPk(model.getValue("applier"));
                    Object[] applierIds = {applierId};
                    DynamicObject dataEntity = model.getDataEntity(true);
                    DynamicObjectCollection tripEntryDOs = dataEntity.getDynamicObjectCollection("tripentry");
                    for (int tripEntryIndex = 0; tripEntryIndex < tripEntryDOs.size(); tripEntryIndex++) {
                        DynamicObjectCollection tripItemEntryDOs = tripEntryDOs.get(tripEntryIndex).getDynamicObjectCollection("entryentity");
                        for (int tripItemEntryIndex = 0; tripItemEntryIndex < tripItemEntryDOs.size(); tripItemEntryIndex++) {
                            // The last two arguments are the detail row and its parent trip row.
                            model.setValue("trip2travelers", applierIds, tripItemEntryIndex, tripEntryIndex);
                        }
                    }
                }
                break;
            case "costdept":
                // A new cost dept triggers a recheck of the head expense item against it.
                TempCheckExpenseItemUtils.checkExpenseItemTripHead((DynamicObject) newValue, this.getModel(), this.getView());
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Only Save and Submit rebuild the trip entry; other operations pass through.
        if (args.getSource() instanceof Save || args.getSource() instanceof Submit) {
            this.buildTripEntry();
        }
    }

    /**
     * 在保存或提交时根据明细信息构建出行信息的单据体
     */
    protected void buildTripEntry() {

        // The copies below are made between beginInit and endInit.
        this.getModel().beginInit();

        // 费用类型要从界面控件中读取
        this.setValueFromHead("tripexpenseitem", "headexpenseitem");
        this.setValueFromHead("entrycostdept", "costdept");
        //成本公司，获取单据头成本公司的值，将其设置给出行分录
        this.setValueFromHead("entrycostcompany", "costcompany");
        // The source row is the first qualifying detail of trip 0, or its row 0, or null when trip
        // 0 has no details.
        DynamicObject entry = this.getHadValueEntry();

        if (entry != null) {
            this.setValueFromEntry("startdate", "trip2startdate", entry);
            this.setValueFromEntry("enddate", "trip2enddate", entry);
            this.setValueFromEntry("from", "trip2from", entry);
            this.setValueFromEntry("to", "trip2to", entry);
            this.setValueFromEntry("tripentryarea", "triparea", entry);

            // 以费用类型为主，根据费用类型中的属性值确定交通工具字段值
            String vehicle = this.getVehicleByTripExpense();
            // The same vehicle value goes to both the vehicle and vehicles fields of trip row 0.
            this.getModel().setValue("vehicle", vehicle, 0);
            this.getModel().setValue("vehicles", vehicle, 0);
        }
        this.getModel().endInit();
    }

    /**
     * 根据费用类型取交通工具值
     */
    private String getVehicleByTripExpense() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true); //取出界面数据
        DynamicObjectCollection tripEntryDOs = dataEntity.getDynamicObjectCollection("tripentry"); //取出tripentry行集合
        // Only the first trip's details are scanned, so tripentry must have at least one row.
        DynamicObjectCollection entryColl = tripEntryDOs.get(0).getDynamicObjectCollection("entryentity"); //取出明细信息entryentity行集合
        if (!entryColl.isEmpty()) {
            for (DynamicObject entry : entryColl) {
                // The first positive-amount row whose expense item has a vehicle attribute decides
                // the result. For example, rows of a taxi item at 0 and a train item at 200 give
                // TRAIN.
                if (entry.getBigDecimal("orientryamount").compareTo(BigDecimal.ZERO) > 0) {
                    DynamicObject tripExpenseItem = entry.getDynamicObject("expenseitem"); //获取费用类型
                    if (tripExpenseItem == null) {
                        continue;
                    }
                    Object attribute = tripExpenseItem.get("attribute");
                    if (ErTripExpenseItemConstant.Attribute.getVehicleLst().contains(attribute)) {
                        return getVehicle(attribute);
                    }
                }
            }
        }
        // OTHER is returned when no positive-amount row carries a vehicle attribute.
        return RVehicleEnum.OTHER.getValue();
    }

    private String getVehicle(Object attribute) {
        if (ErTripExpenseItemConstant.Attribute.AirPlane.getValue().equals(attribute)) {
            return RVehicleEnum.AIR.getValue();
        } else if (ErTripExpenseItemConstant.Attribute.Train.getValue().equals(attribute)) {
            return RVehicleEnum.TRAIN.getValue();
        } else if (ErTripExpenseItemConstant.Attribute.Car.getValue().equals(attribute)) {
            return RVehicleEnum.CAR.getValue();
        } else if (ErTripExpenseItemConstant.Attribute.Ship.getValue().equals(attribute)) {
            return RVehicleEnum.SHIP.getValue();
        }
        // null is returned when the attribute matches none of the four listed kinds.
        return null;
    }

    /**
     * 从首个发生的记录中获取表单参数
     *
     * @param tripEntryProp 出行单据体字段key
     * @param entryProp     明细信息单据体字段key
     * @param entry         明细信息单据体行
     */
    private void setValueFromEntry(String tripEntryProp, String entryProp, DynamicObject entry) {
        this.getModel().setValue(tripEntryProp, entry.get(entryProp), 0);
    }

    private DynamicObject getHadValueEntry() {

        DynamicObject dataEntity = this.getModel().getDataEntity(true); //取出界面数据
        DynamicObjectCollection tripEntryDOs = dataEntity.getDynamicObjectCollection("tripentry"); //取出tripentry行集合
        DynamicObjectCollection entryColl = tripEntryDOs.get(0).getDynamicObjectCollection("entryentity"); //取出明细信息entryentity行集合

        // A row qualifies when its amount is positive and both trip2enddate and trip2to are set.
        // For example, rows A with amount 0 and B with 300, an end date and a destination give B;
        // if no row qualifies, A is used.
        if (!entryColl.isEmpty()) {
            for (int i = 0; i < entryColl.size(); i++) {
                DynamicObject entry = entryColl.get(i);
                if (entry.getBigDecimal("orientryamount").compareTo(BigDecimal.ZERO) > 0) {
                    if (entry.get("trip2enddate") != null && entry.get("trip2to") != null) {
                        return entry;
                    }
                }
            }
            return entryColl.get(0);
        }
        return null;
    }

    /**
     * 从单据头中获取参数值
     *
     * @param tripEntryProp 出行单据体字段key
     * @param headProp      单据头字段数据
     */
    private void setValueFromHead(String tripEntryProp, String headProp) {
        this.getModel().setValue(tripEntryProp, this.getModel().getValue(headProp), 0);
    }
}
