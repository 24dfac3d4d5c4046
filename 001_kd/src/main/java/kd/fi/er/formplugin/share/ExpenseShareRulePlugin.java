/*
 * Form plugin that keeps the share rule entry "expenseentryentity_rule" in step with the bill's
 * expense rows. Each rule row links to one expense row through "sharewaitid_comrule" (that row's
 * id) and "sharewaitseq_comrule" (its seq). afterAddRow fills these in, afterDeleteRow re-syncs
 * them, and propertyChanged copies currency changes along the link. The expense rows come from
 * "expenseentryentity_wait" on share bills and from "expenseentryentity" otherwise, and trip
 * reimburse bills skip most of this handling. Cost department and cost company edits run lookups
 * that clear a rule row's expense item or project once it is no longer available.
 */
package kd.fi.er.formplugin.share;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.servicehelper.ExpenseItemServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用分摊单-表单插件
 *
 */
public class ExpenseShareRulePlugin extends CommonShareRulePlugin {

	/**
	 * 新增时按分摊规则设置第一行影响规则
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		IDataModel model = this.getModel();
		DynamicObject bill = model.getDataEntity(true);
		//添加影响规则
		DynamicObjectCollection ruleEntrys = bill.getDynamicObjectCollection("expenseentryentity_rule");
		// Values are written only into row 0, so a bill that starts with no rule rows gets
		// nothing.
		if (ruleEntrys != null && ruleEntrys.size() > 0) {
			Object shareRule = this.getModel().getValue("sharerule");
			// 成本组织、成本部门
			if (StringUtils.equals("orgrule", String.valueOf(shareRule))) {
				if (model.getValue("costcompany") != null) {
					Object costcompanyId = ((DynamicObject) model.getValue("costcompany")).getPkValue();
					model.setValue("entrycostcompany_orgrule", costcompanyId, 0);
				}

				if (model.getValue("costdept") != null) {
					Object costdeptId = ((DynamicObject) model.getValue("costdept")).getPkValue();
					model.setValue("entrycostdept_orgrule", costdeptId, 0);
				}
			}
			// 月次/年次规则
			if (StringUtils.equals("monthrule", String.valueOf(shareRule)) || StringUtils.equals("yearrule", String.valueOf(shareRule))) {
				// Under month or year rules, the first row's month takes the bill's business date.
				model.setValue("entrymonth_monthrule", model.getValue("bizdate"), 0);
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// propNewValue and rowIndex come from the first entry of the change set; the share amount
		// and currency handling below reads every entry of a batch change.
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		Object propNewValue = valueSet[0].getNewValue();
		int rowIndex = valueSet[0].getRowIndex();
		IDataModel model = getModel();
		// 分摊方式
		if ("sharemethod".equals(propName)) {
			// All rule rows are dropped, so rows built under the old share method do not survive.
			model.deleteEntryData("expenseentryentity_rule");
		}
		// 分摊规则改变
		if ("sharerule".equals(propName)) {
			// A rule change clears the rows and the rule date range, then sets which rule columns
			// must be filled: company and department for orgrule, plus expense item for
			// expenseitemrule, and none of the three for month or year rules.
			model.deleteEntryData("expenseentryentity_rule");
			model.setValue("sharerule_startdate", null);
			model.setValue("sharerule_enddate", null);
			// 成本组织、成本部门
			if (StringUtils.equals("orgrule", String.valueOf(propNewValue))) {
				setMustInput(true, "entrycostcompany_orgrule", "entrycostdept_orgrule");
			}
			if (StringUtils.equals("expenseitemrule", String.valueOf(propNewValue))) {
				setMustInput(true, "entrycostcompany_orgrule", "entrycostdept_orgrule", "entryexpenseitem");
			}
			if (StringUtils.equals("monthrule", String.valueOf(propNewValue)) || StringUtils.equals("yearrule", String.valueOf(propNewValue))) {
				setMustInput(false, "entrycostcompany_orgrule", "entrycostdept_orgrule", "entryexpenseitem");
			}
		}

		//差旅报销单不处理shareamount_comrule
		if ("shareamount_comrule".equals(propName) && !ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
			// Each changed amount is copied into the same row of shareappamount_comrule.
			for (ChangeData changeData : valueSet) {
				model.setValue("shareappamount_comrule", changeData.getNewValue(), changeData.getRowIndex());
			}
		}
		// Currency sync runs only on bills that are neither share bills nor trip reimburse bills,
		// and only under the amount method.
		if (!ErEntityTypeUtils.isShareBill(this.getView().getEntityId()) && !ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
			Object shareMethod = model.getValue("sharemethod");
			if ("entrycurrency".equals(propName) && StringUtils.equals("amount", String.valueOf(shareMethod))) {
				DynamicObject bill = model.getDataEntity(true);
				DynamicObjectCollection expenEntrys = bill.getDynamicObjectCollection("expenseentryentity");
				DynamicObjectCollection ruleEntrys = bill.getDynamicObjectCollection("expenseentryentity_rule");
				if (ruleEntrys != null && ruleEntrys.size() > 0) {
					for (ChangeData changeData : valueSet) {
						// The change's row index is taken as an index into "expenseentryentity",
						// the grid holding entrycurrency.
						DynamicObject expenEntry = expenEntrys.get(changeData.getRowIndex());
						// The cast assumes the expense row's primary key is a Long, and the lookup uses
						// the index of each changed expense row.
						Long entryId = (Long) expenEntry.getPkValue();
						for (int i = 0; i < ruleEntrys.size(); i++) {
							DynamicObject ruleEntry = ruleEntrys.get(i);
							Long waitId = ruleEntry.getLong("sharewaitid_comrule");
							// Every rule row linked to this expense row is updated. Example:
							// expense row id 100 is linked from rule rows 0 and 3, so both get the
							// new currency.
							if (waitId.compareTo(entryId) == 0) {
								model.setValue("sharecurrency_comrule", changeData.getNewValue(), i);
							}
						}
					}
					// The rule grid is refreshed once, after all rows are set.
					this.getView().updateView("expenseentryentity_rule");
				}
			}
		}
		if ("entrycostdept_orgrule".equals(propName)) {
			// The new department and the row index come from the first change only.
			checkShareExpenseItem((DynamicObject) propNewValue, rowIndex);
		}
		if ("entrycostcompany_orgrule".equals(propName)) {
			checkBdProject((DynamicObject) propNewValue, rowIndex);
		}

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate foper = (FormOperate) args.getSource();
		String key = foper.getOperateKey();
		// Only the operation that adds a share rule row is checked here.
		if (StringUtils.equals("newshareruleentry", key)) {//新增分摊信息
			IDataModel model = this.getModel();
			Object shareMethod = model.getValue("sharemethod");
			Object shareRule = model.getValue("sharerule");
			// Under the amount method or expenseitemrule, a new rule row is tied to one expense
			// row. Zero or several selected rows cancel the operation with a tip.
			if (StringUtils.equals("amount", String.valueOf(shareMethod)) || StringUtils.equals("expenseitemrule", String.valueOf(shareRule))) {
				int[] rowIndexs = null;
				if (ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {//差旅报销单
					//do nothing

				} else {
					if (ErEntityTypeUtils.isShareBill(this.getView().getEntityId())) {
						EntryGrid grid = (EntryGrid) this.getView().getControl("expenseentryentity_wait");
						rowIndexs = grid.getSelectRows();
					} else {
						EntryGrid grid = (EntryGrid) this.getView().getControl("expenseentryentity");
						rowIndexs = grid.getSelectRows();
					}
					if (rowIndexs == null || rowIndexs.length != 1) {
						args.setCancel(true);
						this.getView().showTipNotification(ResManager.loadKDString("请选择一条费用明细。", "ExpenseShareRulePlugin_0", "fi-er-formplugin", new Object[0]));
					}
				}
			}
		}
	}


	/**
	 * 新增分摊规则处理
	 *
	 */
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		String entryName = e.getEntryProp().getName();
		// Only rows added to the rule entry are handled; additions to other entries are ignored.
		if ("expenseentryentity_rule".equalsIgnoreCase(entryName)) {
			IDataModel model = this.getModel();
			Object shareMethod = model.getValue("sharemethod");
			Object shareRule = model.getValue("sharerule");
			if (StringUtils.equals("amount", String.valueOf(shareMethod))) {
				// 差旅报销单
				if (ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
					// This return also skips the expenseitemrule branch below, so trip bills under
					// the amount method get no values at all.
					return;
				} else {
					String entityProp;
					if (ErEntityTypeUtils.isShareBill(this.getView().getEntityId())) {
						entityProp = "expenseentryentity_wait";
					} else {
						entityProp = "expenseentryentity";
					}
					DynamicObjectCollection expenEntrys = model.getDataEntity(true).getDynamicObjectCollection(entityProp);
					// With no expense rows the method ends here, which also skips the
					// expenseitemrule branch.
					if (expenEntrys == null || expenEntrys.size() < 1) {
						return;
					}
					// The linked expense row is the grid's current row, not a value carried by the
					// event.
					int expenEntryIndex = model.getEntryCurrentRowIndex(entityProp);
					DynamicObject expenEntry = expenEntrys.get(expenEntryIndex);
					// 带出费用行序号、币别
					int seq = expenEntry.getInt("seq");
					DynamicObject entryCurrency = null;
					if (ErEntityTypeUtils.isShareBill(this.getView().getEntityId())) {
						entryCurrency = expenEntry.getDynamicObject("entrycurrency_wait");
					} else {
						entryCurrency = expenEntry.getDynamicObject("entrycurrency");
					}
					//如果没有ID，则设置
					Long entryId = (Long) expenEntry.getPkValue();
					// An id of 0 marks a row not yet given an id. A new long id is generated and
					// set on the row, so rule rows can reference it before the bill is saved.
					if (Objects.equals(entryId, 0L)) {
						entryId = ORM.create().genLongId(this.getView().getEntityId());
						expenEntry.set("id", entryId);
					}
					// 带出费用行序号、币别、关联费用行数据ID
					RowDataEntity[] rowDataEntities = e.getRowDataEntities();
					// Every added rule row gets the same seq, id and currency from that one
					// expense row.
					for (RowDataEntity rowData : rowDataEntities) {
						int index = rowData.getRowIndex();
						model.setValue("sharewaitseq_comrule", seq, index);
						model.setValue("sharewaitid_comrule", entryId, index);
						model.setValue("sharecurrency_comrule", entryCurrency, index);
					}
				}
			}
			// This branch can also run after the amount branch. Seq and id are then written again
			// with the same values, and item, company and department are added.
			if (StringUtils.equals("expenseitemrule", String.valueOf(shareRule))) {
				String entityProp;
				if (ErEntityTypeUtils.isShareBill(this.getView().getEntityId())) {
					entityProp = "expenseentryentity_wait";
				} else {
					entityProp = "expenseentryentity";
				}
				DynamicObjectCollection expenEntrys = model.getDataEntity(true).getDynamicObjectCollection(entityProp);
				if (expenEntrys == null || expenEntrys.size() < 1) {
					return;
				}
				int expenEntryIndex = model.getEntryCurrentRowIndex(entityProp);
				DynamicObject expenEntry = expenEntrys.get(expenEntryIndex);
				// 带出费用行序号
				int seq = expenEntry.getInt("seq");
				//如果没有ID，则设置
				Long entryId = (Long) expenEntry.getPkValue();
				if (Objects.equals(entryId, 0L)) {
					entryId = ORM.create().genLongId(this.getView().getEntityId());
					expenEntry.set("id", entryId);
				}
				DynamicObject expenseitem = null;
				DynamicObject costCompany = null;
				DynamicObject costDept = null;
				// 从费用行带入费用项目、成本公司、成本部门
				if ("expenseentryentity_wait".equals(entityProp)) {
					expenseitem = expenEntry.getDynamicObject("expenseitem_wait");
					costCompany = expenEntry.getDynamicObject("entrycostcompany_wait");
					costDept = expenEntry.getDynamicObject("entrycostdept_wait");
				} else {
					expenseitem = expenEntry.getDynamicObject("expenseitem");
					costCompany = expenEntry.getDynamicObject("entrycostcompany");
					costDept = expenEntry.getDynamicObject("entrycostdept");
				}
				RowDataEntity[] rowDataEntities = e.getRowDataEntities();
				for (RowDataEntity rowData : rowDataEntities) {
					int index = rowData.getRowIndex();
					model.setValue("entryexpenseitem", expenseitem, index);
					model.setValue("entrycostcompany_orgrule", costCompany, index);
					model.setValue("entrycostdept_orgrule", costDept, index);
					model.setValue("sharewaitseq_comrule", seq, index);
					model.setValue("sharewaitid_comrule", entryId, index);
				}
			}
		}
	}

	/**
	 * 删除表格行后的操作
	 */
	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		super.afterDeleteRow(e);
		String entryName = e.getEntryProp().getName();

		IDataModel model = this.getModel();
		Object shareMethod = model.getValue("sharemethod");
		Object shareRule = model.getValue("sharerule");

		// Only deletions of expense rows on bills that are not share bills are handled here.
		if (StringUtils.equals("expenseentryentity", entryName) && !ErEntityTypeUtils.isShareBill(this.getView().getEntityId())) {
			if (StringUtils.equals("amount", String.valueOf(shareMethod)) || StringUtils.equals("expenseitemrule", String.valueOf(shareRule))) {
				DynamicObjectCollection ruleEntrys = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity_rule");
				// With no rule rows there is nothing to re-link.
				if (ruleEntrys == null || ruleEntrys.size() < 1) {
					return;
				}

				DynamicObjectCollection expenEntrys = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
				if (expenEntrys != null && expenEntrys.size() > 0) {
					// Maps each remaining expense row id to its seq. If two rows share an id, the
					// first one is kept.
					Map<Long, Integer> entryIdSeqMap = expenEntrys.stream().collect(Collectors.toMap(e2 -> {
						return ErCommonUtils.getPk(e2.getPkValue());
					}, r -> r.getInt("seq"), (a, b) -> a));

					List<Integer> needDelIndexs = Lists.newArrayListWithExpectedSize(ruleEntrys.size());
					// Seqs shift after a delete, so linked rule rows take the new seq and orphaned
					// ones are collected. Example: ids 10, 20 and 30 have seqs 1, 2 and 3;
					// deleting 20 gives 30 seq 2, and rule rows linked to 20 are removed.
					for (int i = 0; i < ruleEntrys.size(); i++) {
						DynamicObject ruleEntry = ruleEntrys.get(i);
						Long relId = ruleEntry.getLong("sharewaitid_comrule");
						if (entryIdSeqMap.get(relId) != null) {
							model.setValue("sharewaitseq_comrule", entryIdSeqMap.get(relId), i);
						} else {
							needDelIndexs.add(i);
						}
					}
					// Indexes are gathered first and deleted in one call, so removing rows does
					// not shift the positions still being read in the loop.
					if (!needDelIndexs.isEmpty()) {
						model.deleteEntryRows("expenseentryentity_rule", needDelIndexs.stream().mapToInt(Integer::intValue).toArray());
					}
				} else {
					// With no expense rows left, every rule row is removed.
					model.deleteEntryData("expenseentryentity_rule");
				}
			}
		}
	}

	/**
	 *  影响规则中的成本公司、成本部门设为必录。
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// This runs on every bind; must-input follows the share rule set on the bill.
		// Trip reimbursement bills are skipped inside setMustInput.
		Object shareRule = getModel().getValue("sharerule");
		// A null or unset rule is not a period rule, so company and department become must-input.
		boolean periodRule = StringUtils.equals("monthrule", String.valueOf(shareRule)) || StringUtils.equals("yearrule", String.valueOf(shareRule));
		setMustInput(!periodRule, "entrycostcompany_orgrule", "entrycostdept_orgrule");
	}

	/**
	 * 校验分摊行的费用项目是否可用，不可用时清空
	 */
	protected void checkShareExpenseItem(DynamicObject costDept, int rowIndex) {
		if (ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
			//do nothing
		} else {
			// Nothing is checked when the row has no expense item.
			Long shareExpItemId = ErCommonUtils.getPk(getModel().getValue("entryexpenseitem", rowIndex));
			if (shareExpItemId == null) {
				return;
			}
			Long costDeptId = ErCommonUtils.getPk(costDept);
			if (costDeptId == null) {
				//成本部门为空时直接清空费用项目
				getModel().setValue("entryexpenseitem", null, rowIndex);
				return;
			}

			// 获取费用项目是否存在
			QFilter qFilter = new QFilter("isleaf", "=", true);
			qFilter.and("id", "=", shareExpItemId);
			QFilter filter1 = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit",
					ErCommonUtils.getPk(getModel().getValue("entrycostcompany_orgrule", rowIndex)));//成本公司
			qFilter.and(filter1);
			if (!ErEntityTypeUtils.isShareBill(this.getView().getEntityId())) {
				//费用类型- 部门
				qFilter.and(ExpenseItemServiceHelper.getRelExpItemsFilter(this.getView().getEntityId(), costDeptId));
				//处理关联前置费用明细
				List<Long> upBillExpitemIds = ExpenseItemServiceHelper.getUpBillExpItemId(this.getModel().getDataEntity(true));
				if (upBillExpitemIds != null && upBillExpitemIds.size() > 0) {
					// The or is applied after all the and-conditions. The row's item passes on its
					// own when it is taken from an upstream bill, whatever the company or
					// department limits.
					qFilter.or(new QFilter("id", "=", shareExpItemId).and("id", "in", upBillExpitemIds));
				}
			} else {
				DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("expenseentryentity_wait");
				if (!dynamicObjectCollection.isEmpty()) {
					// Share bills with pending rows filter by the srcbilltype value at row 0;
					// without pending rows they use the share bill's own entity id.
					qFilter.and(ExpenseItemServiceHelper.getRelExpItemsFilter((String) this.getModel().getValue("srcbilltype", 0), costDeptId));
				} else {
					qFilter.and(ExpenseItemServiceHelper.getRelExpItemsFilter(this.getView().getEntityId(), costDeptId));
				}
			}
			//判断费用类型
			if (!QueryServiceHelper.exists("er_expenseitemedit", new QFilter[]{qFilter})) {
				getModel().setValue("entryexpenseitem", null, rowIndex);
			}
		}
	}

	/**
	 * Clears the row's project when the cost company is cleared or the project is not available to
	 * the new company. A row with no project is left as is.
	 */
	protected void checkBdProject(DynamicObject costcompany, int rowIndex) {
		Long bdProjectId = ErCommonUtils.getPk(getModel().getValue("std_project_comrule", rowIndex));
		if (bdProjectId == null) {
			return;
		}
		Long costcompanyId = ErCommonUtils.getPk(costcompany);
		if (costcompanyId == null) {
			getModel().setValue("std_project_comrule", null, rowIndex);
			return;
		}
		//取出成本公司
		if (costcompany != null) {//判断项目
			// The project must be visible to the cost company and must carry the row's id.
			QFilter bdProjectFilter = BaseDataServiceHelper.getBaseDataFilter("bd_project", costcompanyId);
			QFilter[] bdProjectAndQFilter = new QFilter[]{bdProjectFilter, QFilter.of("id=?", bdProjectId)};
			boolean bdProjectExists = QueryServiceHelper.exists("bd_project", bdProjectAndQFilter);
			if (!bdProjectExists) {
				getModel().setValue("std_project_comrule", null, rowIndex);
			}
		}
	}

	/**
	 * Each id is looked up as a control and cast to FieldEdit, and ids with no control are
	 * skipped. On trip reimburse bills the call changes nothing.
	 */
	private void setMustInput(boolean result, String... controlIds) {
		if (!ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
			FieldEdit[] controls = Arrays.stream(controlIds).map(this::getControl).toArray(FieldEdit[]::new);
			for (FieldEdit control : controls) {
				if (control != null) {
					control.setMustInput(result);
				}
			}
		}
	}

}
