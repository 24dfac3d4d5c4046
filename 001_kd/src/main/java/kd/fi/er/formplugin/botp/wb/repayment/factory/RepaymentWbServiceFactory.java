/*
 * Maps a bill entity name to a newly built repayment write-back service and passes the operation
 * type to its constructor. Four names are recognised; any other name yields null, which the
 * write-back plugin logs and skips.
 */
package kd.fi.er.formplugin.botp.wb.repayment.factory;

import kd.fi.er.formplugin.botp.wb.repayment.service.AbstractRepaymentWbService;
import kd.fi.er.formplugin.botp.wb.repayment.service.RepaymentWbDailyLoanBillService;
import kd.fi.er.formplugin.botp.wb.repayment.service.RepaymentWbStaffHotelBillService;
import kd.fi.er.formplugin.botp.wb.repayment.service.RepaymentWbStaffPlaneBillService;
import kd.fi.er.formplugin.botp.wb.repayment.service.RepaymentWbTripReqBillService;

public class RepaymentWbServiceFactory {

    /**
     * 获取对应的服务类
     *
     * @param entityName 实体标识
     * @param opType 操作类型
     */
    public static AbstractRepaymentWbService getInstance(String entityName, String opType) {
        // 初始化
        AbstractRepaymentWbService service = null;
        // Matching ignores case, so ER_DAILYLOANBILL also matches; a null entityName throws
        // NullPointerException here.
        if (entityName.equalsIgnoreCase("er_dailyloanbill")) {
            // 日常借款单
            service = new RepaymentWbDailyLoanBillService(opType);
        } else if (entityName.equalsIgnoreCase("er_staffplanebill")) {
            // 员工机票订单
            service = new RepaymentWbStaffPlaneBillService(opType);
        } else if (entityName.equalsIgnoreCase("er_tripreqbill")) {
            // 出差申请单
            service = new RepaymentWbTripReqBillService(opType);
        } else if (entityName.equalsIgnoreCase("er_staffhotelbill")) {
            // 员工酒店订单
            service = new RepaymentWbStaffHotelBillService(opType);
        }
        return service;
    }
}
