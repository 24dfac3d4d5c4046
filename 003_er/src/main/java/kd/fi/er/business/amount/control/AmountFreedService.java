package kd.fi.er.business.amount.control;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Yields the share of a quota usable by an organisation and expense item, as a fraction where 1
 * means all of it.
 */
public interface AmountFreedService {
    /**
     * 获取该组织某天单据可用比例
     *
     * @param day           月中的第几天
     * @param orgId         组织Id
     * @param expenseItemId 费用项目Id
     * @return
     */
    BigDecimal getHaveFreededAmount(int day, Long orgId, Long expenseItemId);

    /**
     * 获取该组织当前单据可用比例
     *
     * @param orgId         组织Id
     * @param expenseItemId 费用项目Id
     * @return
     */
    BigDecimal getHaveFreededAmount(Long orgId, Long expenseItemId);

    /**
     * 额度回复规则优先级
     * 1.改组织是否有关联规则
     * 2.最近创建的关联规则
     * 3.无关联的规则使用默认启用使用规则
     *
     * @param orgId
     * @param expenseItemId
     * @return
     */
    DynamicObject getAmountFreed(Long orgId, Long expenseItemId);

}
