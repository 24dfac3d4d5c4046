/*
 * Serializable value that pairs a reimbursement amount with the date the expense happened. Both
 * fields are set through the two-argument constructor or the setters, and neither is checked, so
 * either may be null.
 */
package kd.fi.er.business.daily.service.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * 一笔要控制额度的报销金额：金额与费用发生日
 */
public class ReimburseAmountBO implements Serializable {

    /**
     * A fixed serial version lets objects serialized earlier still be read; changing it breaks
     * that.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 报销金额
     */
    private BigDecimal amount;

    /**
     * 费用发生日
     */
    private LocalDate happenDate;

    public ReimburseAmountBO() {
    }

    public ReimburseAmountBO(BigDecimal amount, LocalDate happenDate) {
        this.amount = amount;
        this.happenDate = happenDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public LocalDate getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(LocalDate happenDate) {
        this.happenDate = happenDate;
    }
}
