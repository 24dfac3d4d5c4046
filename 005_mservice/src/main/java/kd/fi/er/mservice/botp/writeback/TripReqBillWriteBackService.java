/*
 * Adds encashamount to the daily loan write-back's source fields, appended after the parent's
 * list.
 */
package kd.fi.er.mservice.botp.writeback;

public class TripReqBillWriteBackService extends DailyLoanBillWriteBackService {


    /**
     * 查询源单字段集合
     */
    @Override
    public String getSelectFileds() {
        return super.getSelectFileds() + ",encashamount";
    }
    

}
