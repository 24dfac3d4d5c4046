/*
 * Holds one reimbursement entry's amounts for checking against a trip standard: the claimed
 * amount, the standard amount, and the trip standard row index with its expense item and currency.
 * Entries are combined by calling add on an accumulator item. Each add sums the reimbursed amounts
 * and copies the other fields from the entry being added. The over-standard remark flag starts as
 * true and becomes false as soon as any merged entry has it false.
 */
package kd.fi.er.business.tripstd.model;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class TripReimEntryValidateItem {

    private DynamicObject tripExpenseItem;

    private Long companyId;

    private BigDecimal stdAmount;

    private BigDecimal reimAmount;

    private DynamicObject entryCurrency;
    /**
     * 出差标准表体序号
     */
    private int tripIndex;
    /**
     * 差旅费用类型名称
     */
    private String tripExpenseName;
    /**
     * 超标备注
     */
    private Boolean hasOverDesc;

    public TripReimEntryValidateItem() {
        // Starts true so that an empty accumulator counts as remarked until an entry without a
        // remark is merged in.
        this.hasOverDesc = true;
    }

    public TripReimEntryValidateItem(DynamicObject tripExpenseItem, Long companyId, BigDecimal stdAmount,
                                     BigDecimal reimAmount, DynamicObject entryCurrency, int tripIndex) {
        this.tripExpenseItem = tripExpenseItem;
        this.companyId = companyId;
        this.stdAmount = stdAmount;
        this.reimAmount = reimAmount;
        this.entryCurrency = entryCurrency;
        this.tripIndex = tripIndex;
        // Set to true here as well, because this constructor takes no flag.
        this.hasOverDesc = true;
    }

    public int getTripIndex() {
        return tripIndex;
    }

    public void setTripIndex(int tripIndex) {
        this.tripIndex = tripIndex;
    }

    public DynamicObject getTripExpenseItem() {
        return tripExpenseItem;
    }

    public void setTripExpenseItem(DynamicObject tripExpenseItem) {
        this.tripExpenseItem = tripExpenseItem;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public BigDecimal getStdAmount() {
        return stdAmount;
    }

    public void setStdAmount(BigDecimal stdAmount) {
        this.stdAmount = stdAmount;
    }

    public BigDecimal getReimAmount() {
        return reimAmount;
    }

    public void setReimAmount(BigDecimal reimAmount) {
        this.reimAmount = reimAmount;
    }

    public DynamicObject getEntryCurrency() {
        return entryCurrency;
    }

    public void setEntryCurrency(DynamicObject entryCurrency) {
        this.entryCurrency = entryCurrency;
    }

    public String getTripExpenseName() {
        return tripExpenseName;
    }

    public void setTripExpenseName(String tripExpenseName) {
        this.tripExpenseName = tripExpenseName;
    }

    public Boolean getHasOverDesc() {
        return hasOverDesc;
    }

    public void setHasOverDesc(Boolean hasOverDesc) {
        this.hasOverDesc = hasOverDesc;
    }

    /**
     * Merges item into this one. Only reimAmount is summed; for example 100 then 50 gives 150. The
     * index, standard amount, company, expense item and name are replaced by item's values, so the
     * last merged entry wins. entryCurrency is never taken from item.
     */
    public void add(TripReimEntryValidateItem item) {
        // A null amount, as left by the no-argument constructor, is treated as zero so the first
        // merge can add to it.
        if (this.reimAmount == null) {
            this.reimAmount = BigDecimal.ZERO;
        }
        // item's reimAmount must be non-null, since BigDecimal.add is called on it.
        this.reimAmount = this.reimAmount.add(item.reimAmount);
        this.tripIndex = item.tripIndex;
        this.stdAmount = item.stdAmount;
        this.companyId = item.companyId;
        this.tripExpenseItem = item.getTripExpenseItem();
        this.tripExpenseName = item.getTripExpenseName();
        // 有一条没有填写，则都没有填写
        if (!item.hasOverDesc) {
            this.hasOverDesc = false;
        }
    }
}
