/*
 * Supplies the IBillAmountService amounts for a bill from two sources. The computed payable amount
 * is the total of expeapprovecurramount over the expenseentryentity rows, summed by
 * AmountUtils.getEntryAmount. The current payable amount is read straight from the header field
 * approveamount.
 */
package kd.fi.er.business.domain.amount.imp;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.domain.amount.IBillAmountService;
import kd.fi.er.business.utils.AmountUtils;

public class DailyLoanBillAmountServiceImp implements IBillAmountService {

    @Override
    public BigDecimal calcPayAmount(DynamicObject dataEntity) {
        // 取费用明细的核定金额合计
        return AmountUtils.getEntryAmount(dataEntity.getDynamicObjectCollection("expenseentryentity"),
                "expeapprovecurramount");
    }

    @Override
    public BigDecimal getPayAmountNow(DynamicObject dataEntity) {
        return dataEntity.getBigDecimal("approveamount");
    }
}
