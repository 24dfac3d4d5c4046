/*
 * Pairs a standard amount with a standard cabin string for a trip; both start null and are set
 * freely without checks.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;

public class TripStandardModel {

	/**
	 * 标准金额
	 */
	private BigDecimal amount;

	/**
	 * 标准舱位
	 */
	private String planeType;
	

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getPlaneType() {
		return planeType;
	}

	public void setPlaneType(String planeType) {
		this.planeType = planeType;
	}
}
