package kd.fi.er.common.model.invoice.bo;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.fi.er.common.model.invoice.merge.ItemEnum;

/**
 * Serializable carrier for one invoice detail line on its way into a bill: the line's amounts, the
 * invoice head it belongs to, the expense (or trip) item it was mapped to and the expense row it
 * ends up in. It is kept in the page cache as fastjson text, so the links to the head and the
 * expense row are written as references.
 */
public class InvoiceItemEntryBO implements Serializable {

    /**
     * Keep this fixed unless serialized forms from earlier builds are allowed to break.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发票头
     */
    private InvoiceEntryBO invoiceEntryBO;

    /**
     * 关联的费用明细
     */
    private ExpenseEntryBO expenseEntryBO;

    /**
     * 费用项目id，未映射时为null
     */
    private Long expenseItemId;

    /**
     * 费用项目类型（费用项目或差旅项目）
     */
    private ItemEnum itemEnum;

    /**
     * 税收分类编码
     */
    private String goodsCode;

    /**
     * 货物或应税劳务名称
     */
    private String gootsName;

    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 税额
     */
    private BigDecimal taxAmount;

    /**
     * 不含税金额
     */
    private BigDecimal excludedTaxAmount;

    /**
     * 价税合计
     */
    private BigDecimal totalAmount;

    /**
     * 是否可抵扣
     */
    private boolean isOffset;

    /**
     * 可抵扣金额
     */
    private BigDecimal offsetAmount;

    /**
     * Setting the head here does not add this line to the head's invoiceItemEntryBOs; callers keep
     * both sides in step.
     */
    public InvoiceEntryBO getInvoiceEntryBO() {
        return invoiceEntryBO;
    }

    public void setInvoiceEntryBO(InvoiceEntryBO invoiceEntryBO) {
        this.invoiceEntryBO = invoiceEntryBO;
    }

    public ExpenseEntryBO getExpenseEntryBO() {
        return expenseEntryBO;
    }

    public void setExpenseEntryBO(ExpenseEntryBO expenseEntryBO) {
        this.expenseEntryBO = expenseEntryBO;
    }

    public Long getExpenseItemId() {
        return expenseItemId;
    }

    public void setExpenseItemId(Long expenseItemId) {
        this.expenseItemId = expenseItemId;
    }

    public ItemEnum getItemEnum() {
        return itemEnum;
    }

    public void setItemEnum(ItemEnum itemEnum) {
        this.itemEnum = itemEnum;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    /**
     * The property is gootsName, not goodsName, and the amount before tax is excludedTaxAmount,
     * not detailAmount, so neither is filled by a copy by name from an InvoiceItemVO.
     */
    public String getGootsName() {
        return gootsName;
    }

    public void setGootsName(String gootsName) {
        this.gootsName = gootsName;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getExcludedTaxAmount() {
        return excludedTaxAmount;
    }

    public void setExcludedTaxAmount(BigDecimal excludedTaxAmount) {
        this.excludedTaxAmount = excludedTaxAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * A primitive boolean, so a line never marked reads as not offset rather than null.
     */
    public boolean getIsOffset() {
        return isOffset;
    }

    /**
     * Paired with getIsOffset so that the JSON key is isOffset both ways.
     */
    public void setIsOffset(boolean offset) {
        isOffset = offset;
    }

    public BigDecimal getOffsetAmount() {
        return offsetAmount;
    }

    public void setOffsetAmount(BigDecimal offsetAmount) {
        this.offsetAmount = offsetAmount;
    }

    @Override
    public String toString() {
        // The head and the expense row are named by their ids only: both link back to this line,
        // so printing them whole would never end.
        return "InvoiceItemEntryBO{" +
                "invoiceEntryId=" + (invoiceEntryBO == null ? null : invoiceEntryBO.getEntryId()) +
                ", expenseEntryId=" + (expenseEntryBO == null ? null : expenseEntryBO.getEntryId()) +
                ", expenseItemId=" + expenseItemId +
                ", itemEnum=" + itemEnum +
                ", goodsCode='" + goodsCode + '\'' +
                ", gootsName='" + gootsName + '\'' +
                ", taxRate=" + taxRate +
                ", taxAmount=" + taxAmount +
                ", excludedTaxAmount=" + excludedTaxAmount +
                ", totalAmount=" + totalAmount +
                ", isOffset=" + isOffset +
                ", offsetAmount=" + offsetAmount +
                '}';
    }
}
