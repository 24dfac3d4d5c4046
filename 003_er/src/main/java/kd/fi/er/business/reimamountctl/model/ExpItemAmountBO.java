/*
 * Holds one bill amount together with its happen date and currency. equals and hashCode use all
 * three fields, but compareTo orders only by the year-month of the happen date. Sorting therefore
 * groups amounts by month, while equality still tells them apart.
 */
package kd.fi.er.business.reimamountctl.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Objects;

/**
 * 费用项目 此业务下单据金额模型
 */
public class ExpItemAmountBO implements Serializable, Comparable {
    /**
     * 单据发生日期
     */
    private LocalDate happenDate;
    /**
     * 金额
     */
    private BigDecimal amount;
    /**
     * 币别
     */
    private Long currencyId;

    public ExpItemAmountBO() {

    }

    public ExpItemAmountBO(LocalDate happenDate, BigDecimal amount, Long currencyId) {
        this.happenDate = happenDate;
        this.amount = amount;
        this.currencyId = currencyId;
    }

    public LocalDate getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(LocalDate happenDate) {
        this.happenDate = happenDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExpItemAmountBO that = (ExpItemAmountBO) o;
        return Objects.equals(happenDate, that.happenDate) &&
                Objects.equals(amount, that.amount) && Objects.equals(currencyId, that.currencyId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(happenDate, amount, currencyId);
    }

    /**
     * Compares only year and month, so the 5th and the 28th of the same month give 0 even when the
     * amounts differ, and any day in February sorts before any day in March. The argument must be
     * another instance of this class with a non-null date, and this object's date must also be
     * non-null, or the call fails.
     */
    @Override
    public int compareTo(Object o) {
        return YearMonth.from(this.getHappenDate()).compareTo(YearMonth.from(((ExpItemAmountBO) o).getHappenDate()));
    }
}
