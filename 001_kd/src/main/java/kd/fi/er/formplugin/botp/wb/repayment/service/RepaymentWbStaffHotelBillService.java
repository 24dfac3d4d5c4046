/*
 * Staff hotel bill service that keeps every empty hook of the base class.
 */
package kd.fi.er.formplugin.botp.wb.repayment.service;

/**
 * @Description: 员工酒店订单反写服务类
 */
public class RepaymentWbStaffHotelBillService extends  AbstractRepaymentWbService{

    public RepaymentWbStaffHotelBillService(String opType) {

    }
}
