/*
 * Gives the computed payable amount as the total of tripaccappamount over the tripentry rows,
 * summed by AmountUtils.getEntryAmount. The current payable amount is read directly from the
 * header field approveamount, so the two values are independent reads and need not agree.
 */
package kd.fi.er.business.domain.amount.imp;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.domain.amount.IBillAmountService;
import kd.fi.er.business.utils.AmountUtils;

public class TripReqBillAmountServiceImp implements IBillAmountService {

    @Override
    public BigDecimal calcPayAmount(DynamicObject dataEntity) {
        // 取申请金额
        return AmountUtils.getEntryAmount(dataEntity.getDynamicObjectCollection("tripentry"), "tripaccappamount");
    }

    @Override
    public BigDecimal getPayAmountNow(DynamicObject dataEntity) {
        return dataEntity.getBigDecimal("approveamount");
    }
}
