/*
 * Merges an incoming invoice model into an invoice row that is already loaded, then recomputes its
 * tax, differences and status. generateData maps the third-party invoice id to a sequence key,
 * finds the row, overwrites its fields from the model, and derives tax and amount differences
 * against the settlement amounts. When only the tax differs, it adds that difference to the latest
 * settlement relation row and sums it per settlement bill in a map shared across calls. The
 * existing-data model must be set first; an invoice with no matching row is left untouched.
 */
package kd.fi.er.business.trip.dao;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.invoice.Serviceitem;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.ExistDataModel;
import kd.fi.er.business.trip.model.IDataModel;
import kd.fi.er.business.trip.model.InvoiceExistDataModel;
import kd.fi.er.business.trip.model.InvoiceModel;
import kd.fi.er.business.trip.util.TripFieldSetValueUtil;

import org.apache.commons.lang3.ObjectUtils;

public class InvoiceDao implements IDataHandleDao {

	private static final Log logger = LogFactory.getLog(InvoiceDao.class);

	/**
	 * Set by setExistDataModel and read on every generateData call; its maps include the
	 * per-settlement tax difference accumulator.
	 */
	private InvoiceExistDataModel existModel;

	@Override
	public void generateData(IDataModel dataModel) throws TripException {
		InvoiceModel  invoice = (InvoiceModel)dataModel;
		// Two-step lookup: when no sequence is mapped for the id, or no row exists for that
		// sequence, nothing is changed.
		String custInvSequence  = existModel.getCustInvSequenceInvoiceidRelMap().get(invoice.getTrdInvoiceId());
		DynamicObject invoiceDyn = existModel.getInvoiceMapping().get(custInvSequence);
		if (invoiceDyn != null) {
			invoice.setModifyTime(new Date());
			//这些字段保留
			String invoicestatus = invoiceDyn.getString("invoicestatus");//发票状态
			// Copies the fields of the model's class onto the row; tax, differences and status are
			// then overwritten below.
			TripFieldSetValueUtil.getInstance().HandleAllClassField(invoiceDyn,invoice,invoice.getClass());
			BigDecimal invoicetax = invoiceDyn.getBigDecimal("taxamount");
			String serviceitem = invoiceDyn.getString("serviceitem");
			// For itinerary invoices, the deductible tax and the rate come from settleamounttax
			// and systemtaxrate; otherwise the taxamount just copied from the model is used.
			if(Serviceitem.ITINERARY.getName().equals(serviceitem)) {
				//机票改成用本次结算单税额抵扣
				invoicetax = invoiceDyn.getBigDecimal("settleamounttax");
				invoiceDyn.set("invoicetaxrate", invoiceDyn.getBigDecimal("systemtaxrate"));
				logger.info("商旅集成,发票接收保存,可抵扣税额："+invoicetax+"，可抵扣发票号："+custInvSequence);
			}
			invoiceDyn.set("taxamount",invoicetax);
			invoiceDyn.set("invoicetax",invoicetax);
			// Example: invoicetax 6.00 and settleamounttax 5.40 give a difference of 0.60; for an
			// itinerary invoice both sides read settleamounttax, so the difference is 0.
			BigDecimal diffTaxAmount = substract(invoicetax,invoiceDyn.getBigDecimal("settleamounttax"));
			invoiceDyn.set("difftaxamount",diffTaxAmount);
			// Example: invoiceamount 106.00 and settleamountwithtax 106.00 give 0; a null on
			// either side counts as zero.
			BigDecimal diffAmount = substract(invoiceDyn.getBigDecimal("invoiceamount"),invoiceDyn.getBigDecimal("settleamountwithtax"));
			invoiceDyn.set("diffamountwithtax",diffAmount);

			DynamicObject invoiceSettleRelDyn = existModel.getInvoiceSettleRelMaxMapping().get(custInvSequence);
			/*
			 * 税差 <> 0 而且 【金额差】 = 0：税差在关联结算单里面抵消，并按结算单累计税差；
			 * 【金额差】 = 0：【发票状态】为3；
			 * 【金额差】 <> 0：【发票状态】为7；
			 * 发票代码或发票号码为空时保留原发票状态
			 */
			if(diffTaxAmount.compareTo(BigDecimal.ZERO)!=0&&diffAmount.compareTo(BigDecimal.ZERO)==0) {
				// Runs only when the amounts match but the taxes differ; diffAmount is zero here,
				// so totalamount is effectively unchanged and only taxamount absorbs the tax
				// difference.
				invoiceSettleRelDyn.set("totalamount", invoiceSettleRelDyn.getBigDecimal("totalamount").add(diffAmount));
				invoiceSettleRelDyn.set("taxamount", invoiceSettleRelDyn.getBigDecimal("taxamount").add(diffTaxAmount));
				
				// Keys the accumulator by settlement form id and settlement id joined with "&", so
				// invoices of the same settlement bill share one total.
				String tempDiffKey = invoiceSettleRelDyn.getString("settleformid")+"&"+invoiceSettleRelDyn.getLong("settleid");
				BigDecimal tempDiff = existModel.getCheckingBillMapping_().get(tempDiffKey);
				// The first difference for a settlement starts the sum and later ones are added:
				// for example, 0.60 then -0.20 gives 0.40.
				if (tempDiff == null) {
					tempDiff = diffTaxAmount;
				}else {
					tempDiff = tempDiff.add(diffTaxAmount);
				}
				existModel.getCheckingBillMapping_().put(tempDiffKey, tempDiff);
			}
			
			// Status becomes 3 when the amounts match, and 7 otherwise.
			if(diffAmount.compareTo(BigDecimal.ZERO)==0) {
				invoiceDyn.set("invoicestatus","3");
			}else if(diffAmount.compareTo(BigDecimal.ZERO)!=0) {
				invoiceDyn.set("invoicestatus","7");
			}

			// isEmpty is true for null or an empty string; in that case the status captured before
			// the merge is restored.
			if (ObjectUtils.isEmpty(invoiceDyn.getString("invoicecode"))
					||ObjectUtils.isEmpty(invoiceDyn.getString("invoicenum"))) {
				invoiceDyn.set("invoicestatus",invoicestatus);
			}
		}
	}

	/**
	 * Treats a null operand as zero: for example, null minus 5 gives -5, and 6 minus null gives 6.
	 */
	private BigDecimal substract(BigDecimal taxamount, BigDecimal systaxamount) {
		if(taxamount==null) {
			taxamount = BigDecimal.ZERO;
		}
		if(systaxamount==null) {
			systaxamount = BigDecimal.ZERO;
		}
		
		return taxamount.subtract(systaxamount);
	}

	@Override
	public void setExistDataModel(ExistDataModel existModel) {
		// Passing any ExistDataModel other than an InvoiceExistDataModel throws
		// ClassCastException.
		this.existModel = (InvoiceExistDataModel)existModel;

	}


}
