/*
 * Finds the er_allorderbill record whose primary key equals the source bill's, then sets
 * needbilling to 0 on the loaded object. A missing record is logged as a warning and skipped.
 */
package kd.fi.er.formplugin.botp.wb.repayment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.dao.factory.ErDaoFactory;

/**
 * @Description: 员工机票订单按单据维度提交还款反写处理
 */
public class RepaymentWbStaffPlaneBillService extends AbstractRepaymentWbService {

    private final static Log logger = LogFactory.getLog(RepaymentWbStaffPlaneBillService.class);

    public RepaymentWbStaffPlaneBillService(String opType) {
        this.opType = opType;
    }

    public void writeBack(DynamicObject sourceBill) {
        Object pk = sourceBill.getPkValue();
        // The source bill's own primary key is reused as the key into the order table.
        DynamicObject allOrder = ErDaoFactory.getInstance("er_allorderbill").queryOne(pk);
        if (allOrder == null) {
            logger.warn("单据id:" + pk + ",在全部订单表中找不到记录");
            return;
        }
        allOrder.set("needbilling", 0);
    }
}
