/*
 * Holds a three-part key for one bill: expense item, currency, and reimburser, where the
 * reimburser id is either an employee or a department. Value-based equals and hashCode over all
 * three fields let equal keys collapse in hash sets and maps. Null fields count as equal to null
 * fields.
 */
package kd.fi.er.business.reimamountctl.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 公共业务下同一单据下费用项目维度
 */
public class ExpItemCurrencyReimerBO implements Serializable {
    /**
     * 费用项目
     */
    private Long expItemId;
    /**
     * 币别
     */
    private Long currencyId;
    /**
     * 报销人(员工或报销部门)
     */
    private Long userOrDeptId;

    public ExpItemCurrencyReimerBO() {

    }

    public ExpItemCurrencyReimerBO(Long expItemId, Long currencyId, Long userOrDeptId) {
        this.expItemId = expItemId;
        this.currencyId = currencyId;
        this.userOrDeptId = userOrDeptId;
    }

    public Long getExpItemId() {
        return expItemId;
    }

    public void setExpItemId(Long expItemId) {
        this.expItemId = expItemId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getUserOrDeptId() {
        return userOrDeptId;
    }

    public void setUserOrDeptId(Long userOrDeptId) {
        this.userOrDeptId = userOrDeptId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExpItemCurrencyReimerBO that = (ExpItemCurrencyReimerBO) o;
        return Objects.equals(expItemId, that.expItemId) &&
                Objects.equals(currencyId, that.currencyId) && Objects.equals(userOrDeptId, that.userOrDeptId);
    }

    /**
     * The hash depends on every mutable field, so a key changed through a setter after it was put
     * in a hash-based collection can no longer be found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(expItemId, currencyId, userOrDeptId);
    }
}
