/*
 * Runs when a reimbursement quota application is audited. It has the framework load the approved
 * amount, the header expense item with its control method, the validity dates and the month,
 * quarter and total fields, then registers a validator that walks the bills in the batch. For each
 * bill with a header expense item, the validator takes the month and year of the effective and due
 * dates. It hands them, with the approved amount, to ErApplyReimburseAmountUtil, which spreads the
 * amount by month, by quarter or as one total, depending on the control method. It adds no error
 * messages, so no bill is rejected here, and each processed bill is logged as JSON.
 */
package kd.fi.er.opplugin.web.reimctl.apply;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.common.constant.ErExpenseItemConstant.ReimburseAmountCtlMethod;

@Deprecated
public class ErApplyReimburseAuditOp extends AbstractOperationServicePlugIn {

	private static final Log logger = LogFactory.getLog(ErApplyReimburseAuditOp.class);

	/**
	 * Only the keys added to this list are loaded onto the bills given to the operation, so a
	 * field read in the validator has to appear here.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("approveamount");
		fieldKeys.add("headexpenseitem");
		fieldKeys.add("headexpenseitem.reimburseamountctlmethod");

		fieldKeys.add("effectivedate");
		fieldKeys.add("duedate");
		fieldKeys.add("totalamount");
		fieldKeys.add("month1");
		fieldKeys.add("month2");
		fieldKeys.add("month3");
		fieldKeys.add("month4");
		fieldKeys.add("month5");
		fieldKeys.add("month6");
		fieldKeys.add("month7");
		fieldKeys.add("month8");
		fieldKeys.add("month9");
		fieldKeys.add("month10");
		fieldKeys.add("month11");
		fieldKeys.add("month12");
		fieldKeys.add("quarter1");
		fieldKeys.add("quarter2");
		fieldKeys.add("quarter3");
		fieldKeys.add("quarter4");
		fieldKeys.add("reimbursecontrolcomany");
		fieldKeys.add("employee");
		fieldKeys.add("company");
		fieldKeys.add("applier");

	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new AbstractValidator() {
			public void validate() {
				ExtendedDataEntity[] billEntitys = getDataEntities();
				for (ExtendedDataEntity billEntity : billEntitys) {
					DynamicObject bill = billEntity.getDataEntity();
					BigDecimal approveamount = (BigDecimal) bill.get("approveamount");
					Object headexpenseitemOb = bill.get("headexpenseitem");
					// Continuing here skips only this bill, so later bills in the same batch are
					// still processed.
					if (headexpenseitemOb == null) {
						continue;
					}
					DynamicObject headexpenseitem = (DynamicObject) headexpenseitemOb;
					// The control method comes from the expense item loaded with the bill, which
					// is why the nested key headexpenseitem.reimburseamountctlmethod is requested
					// above.
					String controlmethod = (String) headexpenseitem.get("reimburseamountctlmethod");
					// 生效日期
					Date effectiveDate = (Date) bill.get("effectivedate");
					// 截止日期
					Date duedate = (Date) bill.get("duedate");
					// 生效日期的月份
					int monthAf = ErApplyReimburseAmountUtil.getMonth(effectiveDate);
					// 截止日期的月份
					int monthDue = ErApplyReimburseAmountUtil.getMonth(duedate);

					// 生效日期的年份
					int yearAf = ErApplyReimburseAmountUtil.getYear(effectiveDate);
					// 截止日期的年份
					int yearDue = ErApplyReimburseAmountUtil.getYear(duedate);

					// Monthly and Accumulative share the month split, and every comparison ignores
					// case. The three checks are separate ifs, so a control method that matches
					// none of them gets no split, while the bill is still logged.
					if (controlmethod.equalsIgnoreCase(ReimburseAmountCtlMethod.Monthly.getValue())
							|| controlmethod.equalsIgnoreCase(ReimburseAmountCtlMethod.Accumulative.getValue())) {

						ErApplyReimburseAmountUtil.calculateMonthAmount(monthAf, monthDue, yearAf, yearDue,
								approveamount, bill);
					}
					if (controlmethod.equalsIgnoreCase(ReimburseAmountCtlMethod.Quarterly.getValue())) {
						ErApplyReimburseAmountUtil.calculateQuarterAmount(monthAf, monthDue, yearAf, yearDue,
								approveamount, bill);
					}

					if (controlmethod.equalsIgnoreCase(ReimburseAmountCtlMethod.Yearly.getValue())) {
						ErApplyReimburseAmountUtil.calculateTotalAmount(approveamount, bill);

					}
					logger.info("额度申请单,审核通过,单据信息:" + SerializationUtils.toJsonString(bill));
				}
			}
		});
	}

}
