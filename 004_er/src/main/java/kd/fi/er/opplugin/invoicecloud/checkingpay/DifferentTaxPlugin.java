/*
 * Computes the differenttax field on each bill just before the operation's transaction runs.
 * Operation types 1, 5 and 3 compare the total of type-"4" invoice amounts with the sum of all
 * allocation amounts. Types 2, 4 and 6 compare that total with only the allocation lines whose
 * serviceitem is SERVICE. When the two sums match, the result is the offset amount minus the
 * matching tax sum. Otherwise, and for any other operation type, it is zero.
 */
package kd.fi.er.opplugin.invoicecloud.checkingpay;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class DifferentTaxPlugin extends AbstractOperationServicePlugIn {
	
	private static final String ENTRYENTITY = "entryentity";
	private static final String INVOICEENTRY = "invoiceentry";
	private static final String OPERATIONTYPE = "operationtype"; 

	@Override
	 public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Each field read in beforeExecuteOperationTransaction must be loaded here, or
		// getString/getBigDecimal would see nothing.
		List<String> list = e.getFieldKeys();
		list.add(OPERATIONTYPE); //修改类型
		list.add("differenttax"); //异票差额
		list.add("entryentity.serviceitem"); //费用项目
		list.add("entryentity.actentryamount"); //实际分摊金额
		list.add("entryentity.taxamount"); //税额
		list.add("invoiceentry.invoicetype"); //发票类型
		list.add("invoiceentry.offsetamount"); //消账金额
		list.add("invoiceentry.totalamount"); //含税金额
	}
	
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		for (DynamicObject d : e.getDataEntities()) {
			// Only invoice lines whose invoicetype is "4" count toward totalAmount, in both
			// branches.
			Set<String> invoiceTypes = Collections.singleton("4");
			// Starts at zero for every bill, so a bill whose sums do not match, or whose type is
			// unlisted, has any earlier value overwritten with zero.
			BigDecimal differenttax = BigDecimal.ZERO;
			if (Arrays.asList("1", "5", "3").contains(d.getString(OPERATIONTYPE))) {
				BigDecimal totalAmount = getSumAmount(d.getDynamicObjectCollection(INVOICEENTRY).stream().filter(m -> invoiceTypes.contains(m.getString("invoicetype"))), "totalamount");
				// In this branch the offset amount sums every invoice line, not only type-"4"
				// lines.
				BigDecimal offsetamount = getSumAmount(d.getDynamicObjectCollection(INVOICEENTRY).stream(),"offsetamount");
				BigDecimal actentryamount = getSumAmount(d, ENTRYENTITY,"actentryamount");
				// compareTo ignores scale, so 300.00 matches 300. For example, a type-4 total of
				// 300, allocations of 300, an offset of 280 and tax of 20 give differenttax 260.
				if (totalAmount.compareTo(actentryamount) == 0) {
					//异票差额的金额 = 消账金额 - 分摊行上所有“税额”之和
					BigDecimal taxamount = getSumAmount(d, ENTRYENTITY,"taxamount"); 
					differenttax = offsetamount.subtract(taxamount);
				}
			} else if (Arrays.asList("2", "4", "6").contains(d.getString(OPERATIONTYPE))) {
				BigDecimal totalAmount = getSumAmount(d.getDynamicObjectCollection(INVOICEENTRY).stream().filter(m -> invoiceTypes.contains(m.getString("invoicetype"))), "totalamount");
				// Unlike the first branch, the offset amount here sums only type-"4" invoice
				// lines.
				BigDecimal offsetamount = getSumAmount(d.getDynamicObjectCollection(INVOICEENTRY).stream()
						.filter(m -> invoiceTypes.contains(m.getString("invoicetype"))), "offsetamount");
				// getSumAmount consumes this stream, so the tax sum below builds a fresh filtered
				// stream rather than reusing it.
				Stream<DynamicObject> serviceStream = d.getDynamicObjectCollection(ENTRYENTITY).stream().filter(m -> "SERVICE".equals(m.getString("serviceitem")));
				BigDecimal serviceAmount = getSumAmount(serviceStream, "actentryamount");
				if (totalAmount.compareTo(serviceAmount) == 0) {
					//异票差额的金额 = 消账金额-差旅报销单分摊行中费用项目等于服务费的分摊行上所有“税额”之和
					BigDecimal taxamount = getSumAmount(d.getDynamicObjectCollection("entryentity").stream().filter(m -> "SERVICE".equals(m.getString("serviceitem"))), "taxamount"); 
					differenttax = offsetamount.subtract(taxamount);
				}
			}
			// Runs for every bill, including those that keep the zero default.
			d.set("differenttax", differenttax);
		}
	}

	/**
	 * Lines whose field is null are skipped, and an empty collection sums to zero.
	 */
	private BigDecimal getSumAmount(DynamicObject d , String entryName, String field) {
		return d.getDynamicObjectCollection(entryName).stream().filter(m -> m.getBigDecimal(field) != null).map(n -> n.getBigDecimal(field))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}
	
	/**
	 * Uses up the given stream, so each call needs a new one.
	 */
	private BigDecimal getSumAmount(Stream<DynamicObject> stream , String field) {
		return stream.filter(m -> m.getBigDecimal(field) != null).map(n -> n.getBigDecimal(field))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}


}
