/*
 * Runs the "save supplementary invoices" operation on daily, public and trip reimbursement bills.
 * For bills that carry invoice item rows, the validator compares each bill's approved amount with
 * its invoice totals through InvoiceUtils.checkKeyAmount, but only when the company parameter
 * returns false. currenBillType and getAmount choose the bill type and the amount field for that
 * check. The transaction step marks image-scan settings only for the "saveinvoice" operation key,
 * and getTargetStatus hands the base class the audited status.
 */
package kd.fi.er.opplugin.invoicecloud.kingdee;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.util.HeadInvoiceStatusUtil;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 保存后补发票操作，校验核定金额与发票金额，并置为发票已审核状态
 */
public class BillSupplementSavePlugin extends BillOpPlugin{


	private static final Log logger = LogFactory.getLog(BillSupplementSavePlugin.class);




	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("company");
		fieldKeys.add("expenseentryentity.expeapproveamount");
		fieldKeys.add("entryentity.orientryappamount");
		fieldKeys.add("invoiceitementry");
		fieldKeys.add("invoiceitementry.totalamount");
		fieldKeys.add("imageno");
		fieldKeys.add("creator");
		fieldKeys.add("createtime");
		fieldKeys.add("modifier");
		fieldKeys.add("modifytime");
		fieldKeys.add("company");
		fieldKeys.add("billno");
		fieldKeys.add("is_all_einvoice");
		fieldKeys.add("noinvoice");
		fieldKeys.add("needimagescan");
		fieldKeys.add("expenseentryentity");
		fieldKeys.add("tripentry");
		fieldKeys.add("entryentity");
		fieldKeys.add("invoiceentry");
		fieldKeys.add("invoicetype");
		fieldKeys.add("expenseitem");
		fieldKeys.add("expenseitem.noinvoice");
		//是否拍照扫描
		fieldKeys.add("needimagescan");
		//费用项目来源
		fieldKeys.add("itemfrom");
		//发票来源
		fieldKeys.add("invoicefrom");
		//无票
		fieldKeys.add("expenseitem.noinvoice");
		//结算方式
		fieldKeys.add("settlementtype");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				ExtendedDataEntity[] extendedDataEntities = getDataEntities();
				for(ExtendedDataEntity billInfo : extendedDataEntities) {
					DynamicObject bill = billInfo.getDataEntity();
					DynamicObject company = bill.getDynamicObject("company");
					if(company==null) {
						return;
					}
					Long companyId = (Long)company.getPkValue();
					DynamicObjectCollection invoiceItemEntryDOs = bill.getDynamicObjectCollection("invoiceitementry");
					// A bill with no invoice item rows has no invoice total to compare, so it is
					// not checked.
					if(invoiceItemEntryDOs.isEmpty()) {
						continue;
					}
					// Despite the variable's name, the amount check below runs only when this
					// parameter returns false for the company.
					Boolean mustCheck = SystemParamterUtil.isAmountOverInvoice(companyId);// 是否允许金额超过发票金额
					if (!mustCheck) {
						// 检验合计发票金额
						InvoiceUtils.BillEntityType type = currenBillType(bill.getDynamicObjectType().getName());
						// A null type means the entity is none of the three reimbursement bills,
						// so no amount check is made.
						if (type != null) {
							// For a trip bill this passes "orientryappamount", and for daily or
							// public bills "expeapproveamount". Each message returned is added as
							// a separate error on the bill.
							List<String> results = InvoiceUtils.checkKeyAmount(bill, type, getAmount(bill.getDynamicObjectType().getName()),
									ResManager.loadKDString("核定金额", "BillSupplementSavePlugin_1", "fi-er-opplugin", new Object[] {}));
							for (String result : results) {
								addErrorMessage(billInfo, result);
							}
						}
					}

				}
			};
		});
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);

		String operationKey = e.getOperationKey();
		//保存
		if("saveinvoice".equals(operationKey)) {
			DynamicObject[] dataEntities = e.getDataEntities();
			for (DynamicObject dynamicObject : dataEntities) {
				//标记是否拍照扫描，来源影像部分
				HeadInvoiceStatusUtil.needScanSetting(dynamicObject);
			}
		}
	}

	@Override
	protected InvoiceStatusEnum getTargetStatus() {
		// Audited is the status handed to the base class for this operation.
		return InvoiceStatusEnum.audited;
	}



	@Override
	protected String getOpDesc() {
		return ResManager.loadKDString("保存后补发票", "BillSupplementSavePlugin_0", "fi-er-opplugin", new Object[]{});
	}

	/**
	 * The type is chosen by testing daily, then public, then trip, and null is returned for any
	 * other entity.
	 */
	protected InvoiceUtils.BillEntityType currenBillType(String entityId) {
		if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
			return InvoiceUtils.BillEntityType.DailyReimburse;
		} else if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
			return InvoiceUtils.BillEntityType.PublicReimburse;
		} else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			return InvoiceUtils.BillEntityType.TripReimburse;
		}
		return null;
	}

	/**
	 * Uses the same tests in the same order as currenBillType, so the empty string is returned
	 * only for entities where that method returns null and the check is skipped.
	 */
	protected String getAmount(String entityId) {
		if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
			return "expeapproveamount";
		} else if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
			return "expeapproveamount";
		} else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			return "orientryappamount";
		}
		return "";
	}

}
