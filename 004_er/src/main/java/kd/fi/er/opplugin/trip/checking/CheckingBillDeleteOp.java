/*
 * After a bill's delete transaction, removes the rows in er_allcheckingbill that point back to
 * each deleted bill. endOperationTransaction first runs the base handling and then
 * deleteCheckingBill. deleteCheckingBill matches summary rows on checkingformid (the bill's entity
 * type name) and checkingid (the bill's primary key as text), then deletes every match in one
 * batch.
 */
package kd.fi.er.opplugin.trip.checking;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 单据删除时，同步删除对账汇总表(er_allcheckingbill)中关联的记录
 *
 */
public class CheckingBillDeleteOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(CheckingBillDeleteOp.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        deleteCheckingBill(e);
    }

    /**
     * 按表单id与单据id查询对账汇总记录并删除
     * @param e
     */
    private void deleteCheckingBill(EndOperationTransactionArgs e) {
        // Each deleted bill gets its own query, but the summary ids from all bills are collected
        // into one list so only a single delete call is made.
        DynamicObject[] dataEntities = e.getDataEntities();
        ORM orm = ORM.create();
        List<Long> checkingBillIds = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {

            DynamicObjectType dynamicObjectType = dataEntity.getDynamicObjectType();
            String formId = dynamicObjectType.getName();
            // The key is converted to a String because checkingid is compared against a string
            // value. A bill with no matching summary row simply adds nothing to the list.
            String checkingBillId = String.valueOf(dataEntity.getPkValue());
            logger.info("checking formid:" + formId + " checkingBillId:" + checkingBillId);

            QFilter qFilter = new QFilter("checkingformid", "=", formId);
            qFilter = qFilter.and(new QFilter("checkingid", "=", checkingBillId));

            DynamicObjectCollection checkingBills = QueryServiceHelper.query(
                    "er.checkingbill","er_allcheckingbill","id",
                    new QFilter[] {qFilter},"id");
            for (DynamicObject checkingBill : checkingBills) {
                long allCheckingId = checkingBill.getLong("id");
                logger.info("delete allCheckingId:" + allCheckingId);
                checkingBillIds.add(allCheckingId);
            }
        }

        // When no summary rows matched, the delete call is skipped entirely, so an empty id array
        // is never passed to DeleteServiceHelper.
        if(checkingBillIds.size() > 0){
            DeleteServiceHelper.delete(orm.getDataEntityType("er_allcheckingbill"), checkingBillIds.toArray());
        }
    }
}
