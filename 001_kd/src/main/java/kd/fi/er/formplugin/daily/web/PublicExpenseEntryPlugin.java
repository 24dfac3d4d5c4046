/*
 * When an expense row's cost company changes, clears that row's std_project so a project from
 * another company is not kept.
 */
package kd.fi.er.formplugin.daily.web;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class PublicExpenseEntryPlugin extends AbstractBillPlugIn {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        int rowIndex = changeSet[0].getRowIndex();
        // The field name is compared without regard to case.
        if(fieldName.equalsIgnoreCase("entrycostcompany")) {
            clearExpenseEntryProject(rowIndex);
        }

    }

    /**
     * Protected so subclasses can clear other fields too.
     */
    protected void clearExpenseEntryProject(int rowIndex) {
        IDataModel model = this.getModel();
        model.setValue("std_project",null,rowIndex);
    }

}
