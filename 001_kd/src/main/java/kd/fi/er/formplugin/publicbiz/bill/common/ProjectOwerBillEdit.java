/*
 * Fills the multi-select stakeholder field of a newly created bill with the primary keys of its
 * applier and creator, right after the new data is built.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 新建单据时，将申请人及提单人带入干系人字段
 */
public class ProjectOwerBillEdit extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        DynamicObject applier = (DynamicObject) model.getValue("applier");
        DynamicObject creator = (DynamicObject) model.getValue("creator");
        // The array always has two entries in the order applier, creator. If they are the same
        // user, the same key appears twice.
        model.setValue("projectower", new Long[]{ErCommonUtils.getPk(applier), ErCommonUtils.getPk(creator)});
    }
}
