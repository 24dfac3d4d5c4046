/*
 * Stops a trip request from being closed while it has downstream travel reimbursement bills in
 * use. Only bills whose formid is er_tripreqbill are checked. For those, it queries
 * er_tripreimbursebill rows whose sourcebillid equals this bill's primary key and reports each one
 * whose status is neither H nor D.
 */
package kd.fi.er.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 申请单关闭校验器，校验下游差旅报销单的单据状态
 */
public class TripRequestCloseBillValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            String formId = bill.getString("formid");
            bill.getString("billno");
            if ("er_tripreqbill".equals(formId)) {
                Long billId = (Long) dataEntity.getBillPkId();
                // The key is passed in its string form, so a key of 123 is matched as "123".
                QFilter billFilter = new QFilter("sourcebillid", "=", billId.toString());

                DynamicObjectCollection reqBills = QueryServiceHelper.query("er_tripreimbursebill", "billstatus",
                        new QFilter[] { billFilter });
                if (reqBills != null && reqBills.size() > 0) {
                    for (DynamicObject reqbill : reqBills) {
                        String billstatus = reqbill.getString("billstatus");
                        // The message is added once for each blocking downstream bill, so two such
                        // bills give it twice; an empty or null result adds nothing.
                        if (!"H".equals(billstatus) && !"D".equals(billstatus)) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("关闭失败，已存在下游单据。",
                                            "TripRequestCloseBillValidator_0",
                                            "fi-er-opplugin", new Object[0]));
                        }
                    }
                }
            }
        }
    }
}
