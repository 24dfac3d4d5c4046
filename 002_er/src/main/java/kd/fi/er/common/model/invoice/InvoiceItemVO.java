/*
 * Holds one invoice detail line as plain get/set properties. Its code and names are strings, and
 * its quantity, prices, amount, rate and tax are BigDecimal. Any of them may be null, and no
 * property is computed from another. toString prints only the code, name, amount, rate and tax,
 * and leaves out spec, unit, quantity and unit price.
 */
package kd.fi.er.common.model.invoice;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One detail line of an InvoiceVO, under the invoice cloud's item keys (goodsCode, goodsName,
 * detailAmount, taxAmount, taxRate ...). Equality is identity, so two lines with the same values
 * stay distinct.
 */
public class InvoiceItemVO implements Serializable {

    /**
     * Fixed version id for Java serialization, so stored or sent instances stay readable while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 税收分类编码
     */
    private String goodsCode;

    /**
     * 货物或应税劳务名称
     */
    private String goodsName;

    /**
     * 规格型号
     */
    private String specModel;

    /**
     * 单位
     */
    private String unit;

    /**
     * 数量
     */
    private BigDecimal num;

    /**
     * 单价
     */
    private BigDecimal unitPrice;

    /**
     * 金额（不含税）
     */
    private BigDecimal detailAmount;

    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 税额
     */
    private BigDecimal taxAmount;

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpecModel() {
        return specModel;
    }

    public void setSpecModel(String specModel) {
        this.specModel = specModel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getNum() {
        return num;
    }

    /**
     * num and unitPrice are independent; nothing here multiplies them into detailAmount.
     */
    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getDetailAmount() {
        return detailAmount;
    }

    public void setDetailAmount(BigDecimal detailAmount) {
        this.detailAmount = detailAmount;
    }

    /**
     * The rate is kept as given. Nothing here ties it to detailAmount and taxAmount, so the three
     * can disagree.
     */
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

    @Override
    public String toString() {
        // Strings are wrapped in quotes and numbers are not, so a null goodsCode prints as 'null'
        // between quotes.
        return "InvoiceItemVO{" +
                "goodsCode='" + goodsCode + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", detailAmount=" + detailAmount +
                ", taxRate=" + taxRate +
                ", taxAmount=" + taxAmount +
                '}';
    }
}
