/*
 * Per-bill-type amount contract: one method recomputes the cash-pay amount and the other reads the
 * stored value, which validators then compare.
 */
package kd.fi.er.business.domain.amount;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBillAmountService {

    /**
     * 计算付现金额
     */
    BigDecimal calcPayAmount (DynamicObject dataEntity);
    /**
     * 当前单据上的付现金额
     */
    BigDecimal getPayAmountNow (DynamicObject dataEntity);




}
