/*
 * Contract for totalling what an employee has reimbursed for an expense item in one currency
 * between two dates.
 */
package kd.fi.er.business.daily.amount.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;

public interface EmployeeReimAmountService {


    @Deprecated
    BigDecimal getEmployeeCurrentInReimbursedAmountBetween(Long companyId, Long userId, Long expenseItemId,
                                                           Long currencyId, LocalDate beginDate, LocalDate endDate, Map<String, Object> otherParams);

    /**
     * Unlike the deprecated method above, it takes an extra list of ids, notInIds, alongside
     * otherParams.
     */
    BigDecimal getEmployeeReimbursedAmountBetween(Long companyId, Long userId, Long expenseItemId,
                                                  Long currencyId, LocalDate beginDate, LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams);

    /**
     * Implementations that do not override this return Collections.emptyList, which cannot be
     * modified, so callers must not add to the result.
     */
    default List<ReimburseAmountDetailBean> getEmployeeReimbursedAmountDetailBetween(Long companyId, Long userId,
                                                                                     Long expenseItemId, Long currencyId, LocalDate beginDate, LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams) {
        return Collections.emptyList();
    }


}
