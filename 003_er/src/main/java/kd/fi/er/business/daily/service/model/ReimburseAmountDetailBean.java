/*
 * Describes one bill's use of a reimbursement quota: which form and bill it is (meta key, bill
 * name, id, number and mobile form key), how much it reimbursed and the date it happened. The bean
 * has no logic or constructor arguments; all fields start null and are filled through setters.
 */
package kd.fi.er.business.daily.service.model;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * 报销额度使用详情Bean
 */
public class ReimburseAmountDetailBean {

	private String metaKey;

	private String billName;

	private Long billId;

	private String billno;

	private BigDecimal reimburseAmount;

	/**
	 * A LocalDate, so it holds the day only, with no time or time zone.
	 */
	private LocalDate happenedDate;

	private String mobFormKey;

	public String getMetaKey() {
		return metaKey;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public String getBillName() {
		return billName;
	}

	public void setBillName(String billName) {
		this.billName = billName;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public BigDecimal getReimburseAmount() {
		return reimburseAmount;
	}

	public void setReimburseAmount(BigDecimal reimburseAmount) {
		this.reimburseAmount = reimburseAmount;
	}


	public LocalDate getHappenedDate() {
		return happenedDate;
	}

	public void setHappenedDate(LocalDate happenedDate) {
		this.happenedDate = happenedDate;
	}

    public String getMobFormKey() {
        return mobFormKey;
    }

    public void setMobFormKey(String mobFormKey) {
        this.mobFormKey = mobFormKey;
    }
}
