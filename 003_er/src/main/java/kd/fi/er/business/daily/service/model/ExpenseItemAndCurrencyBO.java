/*
 * Groups an expense item id, a currency id and a reimbursing user id into one value key. Equality
 * and hashing cover all three ids, so instances can key hash maps or sets.
 */
package kd.fi.er.business.daily.service.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 费用类型 和 币别
 * 
 * 
 */
public class ExpenseItemAndCurrencyBO implements Serializable {
	private static final long serialVersionUID = 7559078006280316499L;

	private Long expenseItemId;
	private Long currencyId;
	private Long reimburseUserId;

	public ExpenseItemAndCurrencyBO(Long expenseItemId, Long currencyId, Long reimburseUserId) {
		this.expenseItemId = expenseItemId;
		this.currencyId = currencyId;
		this.reimburseUserId = reimburseUserId;
	}
    /**
     * Leaves all three ids null until the setters fill them.
     */
    public ExpenseItemAndCurrencyBO() {
	}

    public Long getExpenseItemId() {
		return expenseItemId;
	}

	public void setExpenseItemId(Long expenseItemId) {
		this.expenseItemId = expenseItemId;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(Long currencyId) {
		this.currencyId = currencyId;
	}

	public Long getReimburseUserId() {
		return reimburseUserId;
	}

	public void setReimburseUserId(Long reimburseUserId) {
		this.reimburseUserId = reimburseUserId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ExpenseItemAndCurrencyBO that = (ExpenseItemAndCurrencyBO) o;
		// Two keys are equal only when their runtime classes match exactly and all three ids
		// match, with two null ids counting as equal.
		return Objects.equals(expenseItemId, that.expenseItemId) && Objects.equals(currencyId, that.currencyId)
				&& Objects.equals(reimburseUserId, that.reimburseUserId);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so changing any id while the object
		// sits in a hash map or set makes it unfindable there.
		return Objects.hash(expenseItemId, currencyId, reimburseUserId);
	}
}
