/*
 * Groups the switches and entry keys that drive invoice loading. A new instance starts with every
 * switch on and the default head and item entry keys until setters change them.
 */
package kd.fi.er.common.model.invoice;

/**
 * 发票配置参数对象
 *
 */
public class InvoiceConfig {
	/**
	 * Setter names drop the is prefix, so setOrgOffset writes isOrgOffset and
	 * setImportNonDeductionTaxAmout writes isImportNonDeductionTaxAmout.
	 */
	private boolean isOrgOffset = true;// 是否按照组织配置使用工具类加载校验抵账
	private boolean isImportNonDeductionTaxAmout = true;// 是否引入不可抵扣税额
	private boolean nonOffsetComputOutAount = true;// 非抵账票据，是否计算不含税金额
	private boolean offsetOnlyFromInvoice = true;// 厂商发票加载不可抵扣税额是否只从发票明细获取，不从外购附件和其他附件获取
	// 发票主单和明细key
	private String invoiceHeadKey = "invoiceentry";
	/**
	 * Defaults for the head and item entry names. getInvoiceHeadKey and getInvoiceItemKey return
	 * these until the setters replace them.
	 */
	private String invoiceItemKey = "invoiceitementry";

	public boolean isOrgOffset() {
		return isOrgOffset;
	}

	public void setOrgOffset(boolean isOrgOffset) {
		this.isOrgOffset = isOrgOffset;
	}

	public boolean isImportNonDeductionTaxAmout() {
		return isImportNonDeductionTaxAmout;
	}

	public void setImportNonDeductionTaxAmout(boolean isImportNonDeductionTaxAmout) {
		this.isImportNonDeductionTaxAmout = isImportNonDeductionTaxAmout;
	}

	public String getInvoiceHeadKey() {
		return invoiceHeadKey;
	}

	public void setInvoiceHeadKey(String invoiceHeadKey) {
		this.invoiceHeadKey = invoiceHeadKey;
	}

	public String getInvoiceItemKey() {
		return invoiceItemKey;
	}

	public void setInvoiceItemKey(String invoiceItemKey) {
		this.invoiceItemKey = invoiceItemKey;
	}

	public boolean isNonOffsetComputOutAount() {
		return nonOffsetComputOutAount;
	}

	public void setNonOffsetComputOutAount(boolean nonOffsetComputOutAount) {
		this.nonOffsetComputOutAount = nonOffsetComputOutAount;
	}

	public boolean isOffsetOnlyFromInvoice() {
		return offsetOnlyFromInvoice;
	}

	public void setOffsetOnlyFromInvoice(boolean offsetOnlyFromInvoice) {
		this.offsetOnlyFromInvoice = offsetOnlyFromInvoice;
	}
}
