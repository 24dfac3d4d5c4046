/*
 * Key that decides which invoice items merge into one expense entry: two keys are equal when goods
 * code, invoice type and expense item are equal and the tax rates compare equal in value. The
 * merge service fills every field with a non-null default before use. hashCode strips trailing
 * zeros so that equal keys land in the same hash bucket.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService;

import java.math.BigDecimal;

/**
 * 发票明细合并的分组键: 税收分类编码、发票类型、费用项目和税率相同的发票明细合并成一条费用明细.
 * The tax rate is compared by value, so 0.13 and 0.130 fall into one group.
 */
public class GroupKey {

    /** 税收分类编码 */
    protected String goodCode;

    /** 发票类型 */
    protected String invoiceType;

    /** 费用项目id, 未映射时为0 */
    protected Long itemId;

    /** 税率 */
    protected BigDecimal taxRate;

    public String getGoodCode() {
        return goodCode;
    }

    /**
     * The fields are mutable and feed hashCode, so a key must not be changed after it is stored in
     * a hash map, or its entry can no longer be found.
     */
    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((goodCode == null) ? 0 : goodCode.hashCode());
        result = prime * result + ((invoiceType == null) ? 0 : invoiceType.hashCode());
        result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
        // stripTrailingZeros keeps the hash in line with the compareTo test in equals.
        result = prime * result + ((taxRate == null) ? 0 : taxRate.stripTrailingZeros().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison makes a subclass instance unequal to a GroupKey even when all
        // fields match.
        if (getClass() != obj.getClass())
            return false;
        GroupKey other = (GroupKey) obj;
        if (goodCode == null) {
            if (other.goodCode != null)
                return false;
        } else if (!goodCode.equals(other.goodCode))
            return false;
        if (invoiceType == null) {
            if (other.invoiceType != null)
                return false;
        } else if (!invoiceType.equals(other.invoiceType))
            return false;
        if (itemId == null) {
            if (other.itemId != null)
                return false;
        } else if (!itemId.equals(other.itemId))
            return false;
        // A null rate equals only another null rate and never a zero rate here, though genGroupKey
        // avoids nulls by substituting zero.
        if (taxRate == null) {
            if (other.taxRate != null)
                return false;
        } else if (other.taxRate == null || taxRate.compareTo(other.taxRate) != 0)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "GroupKey{goodCode=" + goodCode + ", invoiceType=" + invoiceType + ", itemId=" + itemId
                + ", taxRate=" + taxRate + "}";
    }
}
