/*
 * Default department amount service whose two queries ignore every argument, including company,
 * department, expense item, currency, date range, excluded ids and extra parameters.
 */
package kd.fi.er.business.daily.amount.service.impl;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.fi.er.business.daily.amount.service.DeptReimAmountService;

/**
 * 部门已报销额度查询的默认实现，始终返回0
 *
 */
public class DeptReimAmountServiceImpl implements DeptReimAmountService {

    @Override
    public BigDecimal getDeptCurrentInReimbursedAmountBetween(Long companyId, Long deptId, Long expenseItemId,
            Long currencyId, LocalDate beginDate, LocalDate endDate, Map<String, Object> otherParams) {
        // The result depends on no argument, so callers see no in-progress amount.
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getDeptReimbursedAmountBetween(Long companyId, Long deptId, Long expenseItemId, Long currencyId,
            LocalDate beginDate, LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams){
        // The notInIds list is not consulted, so exclusions change nothing.
        return BigDecimal.ZERO;
    }

}
