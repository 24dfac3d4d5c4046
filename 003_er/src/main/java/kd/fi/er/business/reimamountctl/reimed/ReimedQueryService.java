/*
 * Contract for looking up already-reimbursed amounts and bills against a quota, with person and
 * department variants. Each implementation also exposes the filters it builds, and shares the list
 * of bill statuses that count as reimbursed.
 */
package kd.fi.er.business.reimamountctl.reimed;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;

public interface ReimedQueryService {

    /**
     * 计入已报销的单据业务状态
     */
    List<String> BILL_STATUS_WITH_REIMBURSE = Collections.unmodifiableList(
            Arrays.asList("B", "C", "E", "F", "G", "I"));

    /**
     * 报销单已报销人员金额
     */
    BigDecimal queryEmpReimedAmount(QuotaAmountBO reimAmountBO);

    /**
     * 报销单已报销部门金额
     */
    BigDecimal queryDeptReimedAmount(QuotaAmountBO reimAmountBO);

    /**
     * 报销单已报销人员单据
     **/
    List<ReimburseAmountDetailBean> queryEmpReimedBill(QuotaAmountBO quotaAmountBO);

    /**
     * 报销单已报销部门单据
     **/
    List<ReimburseAmountDetailBean> queryDeptReimedBill(QuotaAmountBO quotaAmountBO);

    /**
     * Builds the person-side filter used by the person amount and bill queries; a caller may also
     * reuse it directly.
     */
    QFilter getEmpQueryFilter(QuotaAmountBO quotaAmountBO);

    /**
     * Builds the department-side filter used by the department amount and bill queries.
     */
    QFilter getDeptQueryFilter(QuotaAmountBO quotaAmountBO);


}
