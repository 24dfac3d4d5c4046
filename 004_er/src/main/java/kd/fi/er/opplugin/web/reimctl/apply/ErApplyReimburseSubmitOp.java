/*
 * Checks reimbursement quota applications on submit. For each bill, a validator rejects a due date
 * earlier than the effective date. When the employee, control company, header expense item and
 * currency are all set, it also rejects the bill if an er_reimburseamount record with audit status
 * '1' already exists for that combination in the effective date's year.
 */
package kd.fi.er.opplugin.web.reimctl.apply;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

@Deprecated
public class ErApplyReimburseSubmitOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("effectivedate");
		fieldKeys.add("duedate");
		fieldKeys.add("costdept");
		fieldKeys.add("costcompany");
		fieldKeys.add("employee");
		fieldKeys.add("reimbursecontrolcomany");
		fieldKeys.add("headexpenseitem");
		fieldKeys.add("currency");
		fieldKeys.add("company");
		fieldKeys.add("expenseitem");
		fieldKeys.add("dateyear");
		fieldKeys.add("auditstatus");

	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
      e.addValidator(new AbstractValidator() {
			
			@Override
			public void validate() {
				ExtendedDataEntity[] billEntitys = getDataEntities();
				for (ExtendedDataEntity billEntity : billEntitys) {
					DynamicObject bill = billEntity.getDataEntity();
					// 清空费用承担部门和公司
					bill.set("costdept", null);
					// Both fields are cleared before any check, so a bill that then fails the date
					// or duplicate check still leaves validation with them empty in memory.
					bill.set("costcompany", null);
					
					Date effectiveDate = (Date) bill.get("effectivedate");
					Date dueDate = (Date) bill.get("duedate");
					// Equal dates pass; only a due date earlier than the effective date is
					// rejected. Checking then moves on to the next bill.
					if (dueDate.before(effectiveDate)) {
						addErrorMessage(billEntity, ResManager.loadKDString("截止日期不能小于生效日期。", "ErApplyReimburseSubmitOp_0",
								"fi-er-opplugin", new Object[0]));
						continue;

					}
					DynamicObject applier = (DynamicObject) bill.get("employee");
					
					// 报销控制主体
					DynamicObject company = (DynamicObject) bill.get("reimbursecontrolcomany");
					DynamicObject headexpenseitem = (DynamicObject) bill.get("headexpenseitem");
					DynamicObject currency = (DynamicObject) bill.get("currency");
					// 生效日期的年份
					int yearAf = ErApplyReimburseAmountUtil.getYear(effectiveDate);

					// If any of the four references is missing, the duplicate lookup is skipped
					// and the bill passes.
					if (applier != null && company != null && headexpenseitem != null && currency != null) {
						QFilter qf = new QFilter("employee", "=", applier.getPkValue());
						qf.and(new QFilter("company", "=", company.getPkValue()));
						qf.and(new QFilter("expenseitem", "=", headexpenseitem.getPkValue()));
						qf.and(new QFilter("currency", "=", currency.getPkValue()));
						// 生效日期的年份
						qf.and(new QFilter("dateyear", "=", String.valueOf(yearAf)));
						// auditstatus is compared with the character '1', so only records in that
						// status count as an existing quota.
						qf.and(new QFilter("auditstatus", "=", '1'));
						// Only the id is fetched because existence alone decides the outcome.
						// queryOne gives null when nothing matches, and the bill then passes.
						DynamicObject dB_PersonReimDym_id = QueryServiceHelper.queryOne("er_reimburseamount", "id", qf.toArray());
						if (dB_PersonReimDym_id != null) {
							addErrorMessage(billEntity,
									ResManager.loadKDString("当前申请人额度已存在。", "ErApplyReimburseSubmitOp_1",
											"fi-er-opplugin", new Object[0]));
							continue;
						}
					}
				}
			}
		});
	}
}
