/*
 * Keeps the quota-control department (reimctldept) of every expense entry row in step with the
 * row's expense item and cost department, as computed by QuotaCtrlUtil. Except on public
 * reimbursement bills, it also defaults each row's reimburser to the header applier. On bind it
 * fills only empty rows and restores the data-changed flag, so the form does not look edited. New
 * rows are filled without raising change events. An organization change recomputes all rows, an
 * item or department change recomputes the changed row, and clearing reimctldept restores its
 * previous value.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

import org.apache.commons.lang3.StringUtils;

public class DailyReimburseBillSetReimCtlDeptPlugin extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        IDataModel model = getModel();
        // 获取数据包
        DynamicObject dataEntity = model.getDataEntity(true);
        // 获取费用明细实体
        DynamicObjectCollection expenseEntries = dataEntity.getDynamicObjectCollection("expenseentryentity");
        // A bill without expense rows needs no defaults.
        if (expenseEntries == null || expenseEntries.size() < 1) {
            return;
        }
        // 获取申请人
        DynamicObject applierDO = (DynamicObject) getModel().getValue("applier");
        // 记录数据变更标志
        boolean oldIsDataChanged = model.getDataChanged();
        // 遍历获取分录
        for (int i = 0; i < expenseEntries.size(); i++) {
            // 遍历分录，对管控承担部门赋值
            if (model.getValue("reimctldept", i) == null) {
                Long quotaDeptId = QuotaCtrlUtil.getQuotaCtrlDeptId((DynamicObject) getModel().getValue("expenseitem", i),
                    (DynamicObject) getModel().getValue("entrycostdept", i), getModel());
                model.setValue("reimctldept",quotaDeptId ,i);
            }
// 遍历分录，设置报销人
if (!ErEntityTypeUtils.isPublicReimburseBill(getModel().getDataEntity().getDynamicObjectType().getName())
    && getModel().getValue("reimburser", i) == null) {
    getModel().setValue("reimburser", ErCommonUtils.getPk(applierDO), i);
}
        }
        // 恢复标志
        getModel().setDataChanged(oldIsDataChanged);
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // 分录名称
        String entryName = e.getEntryProp().getName();
        // 费用明细分录
        if (StringUtils.equals(entryName, "expenseentryentity")) {
            // 获取申请人
            DynamicObject  applierDO = (DynamicObject) getModel().getValue("applier");
            // Init mode keeps these writes from raising propertyChanged, so the item and
            // department handler below does not run for each new row.
            getModel().beginInit();
            // 遍历
            for (RowDataEntity rowDataEntity : e.getRowDataEntities()) {
                // 获取新增行索引
                int  rowIndex = rowDataEntity.getRowIndex();
                Long quotaDeptId = QuotaCtrlUtil.getQuotaCtrlDeptId((DynamicObject) getModel().getValue("expenseitem", rowIndex),
                    (DynamicObject) getModel().getValue("entrycostdept", rowIndex), getModel());
                // 设置管控承担部门
                getModel().setValue("reimctldept", quotaDeptId, rowIndex);
if (!ErEntityTypeUtils.isPublicReimburseBill(getModel().getDataEntity().getDynamicObjectType().getName())) {
    // Written in init mode, so the view is refreshed explicitly to show the reimburser.
    getModel().setValue("reimburser", ErCommonUtils.getPk(applierDO), rowIndex);
    // 更新报销人
    this.getView().updateView("reimburser", rowIndex);
}
            }
            getModel().endInit();


        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        int rowIndex = changeData.getRowIndex();

        IDataModel model = getModel();
        // A new organization can change the control department, so every row is recomputed and
        // existing values are overwritten.
        if (StringUtils.equals(propName, "org")) {
            // 获取数据包
            DynamicObject dataEntity = model.getDataEntity(true);
            // 获取费用明细实体
            DynamicObjectCollection expenseEntries = dataEntity.getDynamicObjectCollection("expenseentryentity");
            // 遍历获取分录
            for (int i = 0; i < expenseEntries.size(); i++) {
                // 遍历分录，对管控承担部门赋值
                Long quotaDeptId = QuotaCtrlUtil.getQuotaCtrlDeptId((DynamicObject) getModel().getValue("expenseitem", i),
                    (DynamicObject) getModel().getValue("entrycostdept", i), getModel());
                model.setValue("reimctldept", quotaDeptId, i);
            }
        }

        if (StringUtils.equals(propName, "expenseitem") || StringUtils.equals(propName, "entrycostdept")) { // 费用项目或分录承担部门变更
            // 获取数据包
            DynamicObject dataEntity = model.getDataEntity(true);
            // 获取费用明细实体
            DynamicObjectCollection expenseEntries = dataEntity.getDynamicObjectCollection("expenseentryentity");
            if (expenseEntries.size() <= 0) {
                return;
            }
            // For example, with three rows the last index is 2, so a change reported for row 3 is
            // ignored.
            int index = expenseEntries.size() - 1;
            if (rowIndex > index) {
                return;
            }
            Long quotaDeptId = QuotaCtrlUtil.getQuotaCtrlDeptId((DynamicObject) getModel().getValue("expenseitem", rowIndex),
                (DynamicObject) getModel().getValue("entrycostdept", rowIndex), getModel());
            model.setValue("reimctldept", quotaDeptId, rowIndex);
        }

        // The restoring write raises a second change with a non-null value, so this branch does
        // not repeat.
        if (StringUtils.equals(propName, "reimctldept") && newValue == null && oldValue != null) {
            model.setValue("reimctldept", oldValue, rowIndex);
        }

    }

}
