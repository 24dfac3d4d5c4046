/*
 * Carries the outcome of one reimbursement quota check: whether it is over, the total and
 * remaining quota, the currency, expense item, period and the user or department name. getOverDesc
 * turns an over result into a localized message. To do that it looks up the expense item name and
 * loads CurrencyBO for the currency's name and precision, then rounds and formats the amounts. The
 * isInTable flag decides whether the message also says that no quota data was found.
 */
package kd.fi.er.business.daily.service.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 费用额度控制结果
 *  
 */
public class ReimburseAmountControlResultBO implements Serializable {
	private static final long serialVersionUID = -1877158728709230038L;
	// 是否超额
	private boolean isOver;
	// 额度数据：总额度、可用余额
	private BigDecimal totalAmount;
	private BigDecimal balanceAmount;
	// 币别 主键
	private Long currencyId;
	//费用类型 主键
	private Long expenseItemId;

	private String reimbursePeriod;

	/**
	 * Fills the first placeholder of the over-quota message.
	 */
	private String reimUserOrDeptName;

	/**
	 * True only when the seven-argument constructor is used; the no-arg constructor leaves it
	 * false until setInTable is called.
	 */
	private boolean isInTable;

    private String selfMsg;

	public ReimburseAmountControlResultBO() {
	}

	public ReimburseAmountControlResultBO(boolean isOver, BigDecimal totalAmount, BigDecimal balanceAmount, Long currencyId,
										  Long expenseItemId, String reimbursePeriod, String reimUserOrDeptName) {
		this.isOver = isOver;
		this.totalAmount = totalAmount;
		this.balanceAmount = balanceAmount;
		this.currencyId = currencyId;
		this.expenseItemId = expenseItemId;
		this.reimbursePeriod = reimbursePeriod;
		this.reimUserOrDeptName = reimUserOrDeptName;
		this.isInTable = true;
	}
	public boolean isOver() {
		return isOver;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}

	public BigDecimal getBalanceAmount() {
		return balanceAmount;
	}

	public void setBalanceAmount(BigDecimal balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(Long currencyId) {
		this.currencyId = currencyId;
	}

	public Long getExpenseItemId() { return expenseItemId; }

	public void setExpenseItemId(Long expenseItemId) { this.expenseItemId = expenseItemId; }

	public String getReimbursePeriod() { return reimbursePeriod; }

	public String getReimUserOrDeptName() { return reimUserOrDeptName; }

	public void setReimUserOrDeptName(String reimUserOrDeptName) { this.reimUserOrDeptName = reimUserOrDeptName; }

	public void setReimbursePeriod(String reimbursePeriod) { this.reimbursePeriod = reimbursePeriod; }

	public static String getNoQuotaMsg() {
		return ResManager.loadKDString("未查询到额度数据，请先维护额度。", "ReimburseAmountControlResultBO_3", "fi-er-business", new Object[0]);
	}

	public String getOverDesc() {
		// A result that is not over yields an empty string, with no lookups done.
		if (!isOver) {
			return "";
		}
		String template = ResManager.loadKDString("%1$s|%2$s(%3$s):可用额度%4$s|已报%5$s|可报%6$s%7$s，当前报销超出额度。",
				"ReimburseAmountControlResultBO_1", "fi-er-business", new Object[0]);

		// Reads the expense item name from er_expenseitemedit by expenseItemId.
		DynamicObject expenseitemedit = QueryServiceHelper.queryOne("er_expenseitemedit", "name", new QFilter[]{new QFilter("id", "=", expenseItemId)});
		String expenseItemName = (String) expenseitemedit.get("name");
		CurrencyBO currencyBO = new CurrencyBO(currencyId);
		String currencyName = currencyBO.getName();
		// Both amounts are rounded to the currency precision with HALF_EVEN: at precision 2, a
		// total of 1000.005 becomes 1000.00 and a balance of -20.126 becomes -20.13.
		BigDecimal newTotalAmount = totalAmount.setScale(currencyBO.getPrecision(), RoundingMode.HALF_EVEN);
		BigDecimal newBalanceAmount = balanceAmount.setScale(currencyBO.getPrecision(), RoundingMode.HALF_EVEN);
		// The amount already reimbursed is total minus balance, floored at zero; with the figures
		// above it is 1000.00 - (-20.13) = 1020.13.
		BigDecimal reimbursedAmount = newTotalAmount.subtract(newBalanceAmount).max(BigDecimal.ZERO);

		String noCtrlTips = "";

		// When no quota record backs the result, the no-quota message is appended with a leading
		// full-width comma.
		if (! isInTable) {
			noCtrlTips = "，" + getNoQuotaMsg();
		}

		// Placeholders in order: user or department name, expense item name, currency name, total,
		// amount reimbursed, remaining balance floored at zero (0.00 in the example), and the
		// no-quota tip or an empty string.
		String overDesc = String.format(template, reimUserOrDeptName, expenseItemName, currencyName,
				ErCommonUtils.getFormattedMoneyString(newTotalAmount, currencyBO),
				ErCommonUtils.getFormattedMoneyString(reimbursedAmount, currencyBO),
				ErCommonUtils.getFormattedMoneyString(newBalanceAmount.max(BigDecimal.ZERO), currencyBO),
				noCtrlTips
				);
		return overDesc;
	}

	public boolean isInTable() {
		return isInTable;
	}

	public void setInTable(boolean inTable) {
		isInTable = inTable;
	}

	public String getSelfMsg() {
		return selfMsg;
	}

	public void setSelfMsg(String selfMsg) {
		this.selfMsg = selfMsg;
	}
}
