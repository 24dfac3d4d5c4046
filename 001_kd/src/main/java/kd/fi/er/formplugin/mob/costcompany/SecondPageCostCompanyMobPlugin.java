/*
 * Supports the second page where cost company and cost department are set for daily expense rows
 * on mobile. It listens for clicks on the reimburser field and filters the expense item selector
 * by the parent bill's entity name. When the reimburser changes on a bill with several
 * reimbursers, it picks a default cost department from the reimburser's department rows that
 * belong to the header company. When the first cost company changes, it closes the page if a row
 * taken from the invoice cloud belongs to a company where the invoice cloud is not enabled.
 */
package kd.fi.er.formplugin.mob.costcompany;

import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeExpenseItemF7SelectListener;
import kd.fi.er.formplugin.daily.web.util.TempCheckExpenseItemUtils;

import org.apache.commons.lang3.StringUtils;

public class SecondPageCostCompanyMobPlugin extends AbstractSecondPageCostCompanyMobPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		this.addClickListeners("reimburser");

		if (this.getView().getParentView() != null && this.getView().getParentView().getModel() != null) {
			IDataModel parentModel = this.getView().getParentView().getModel();
			String number = parentModel.getDataEntityType().getName();

			BasedataEdit expenseitemF7 = this.getControl("expenseitem");
			expenseitemF7
					.addBeforeF7SelectListener(new BeforeExpenseItemF7SelectListener(this.getView(), number, "entrycostdept"));
		}
	}

	/**
	 * 多报销人的
	 * 
	 * @param e
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		// Only the first change is read; its row index is the row whose cost department gets the
		// default.
		Object propValue = valueSet[0].getNewValue();

		switch (propName) {
			case "reimburser":
				// 默认变化根据多报销人根据新的下拉数据默认成本承担
				IDataModel pModel = this.getView().getParentView().getModel();
				// 单据头是否显示分摊
				String costOrgHeadShow = CommonServiceHelper.getBillCostOrgShowType(getView());
				// Nothing is defaulted when the header shows the cost organization ("1") or when
				// the reimburser was cleared.
				if (StringUtils.equals("1", costOrgHeadShow) || propValue == null) {
					return;
				}
				// Unboxed directly, so the model must hold a non-null value.
				Boolean ismulti = (Boolean) this.getModel().getValue("ismultireimburser");

				if (ismulti) {
					Long companyId = ErCommonUtils.getPk(pModel.getValue("company"));
					// When the system parameter for this company returns false, no default
					// department is set.
					boolean isCompany = SystemParamterUtil.getScopeOfMultiReimburser(companyId);
					if (!isCompany) {
						return;
					}
					DynamicObjectCollection reimburserEntry = ((DynamicObject) propValue).getDynamicObjectCollection("entryentity");
					// Keeps department rows whose department is the company itself or has the
					// company among its superiors under org function "01". For example, with
					// company 100, a department 100 is kept, and so is a department 205 whose
					// superiors include 100.
					List<DynamicObject> validDpts = reimburserEntry.stream().filter(row -> {
						long dptId = row.getDynamicObject("dpt").getLong("id");
						return dptId == companyId.longValue()
								|| OrgUnitServiceHelper.getAllSuperiorOrgs("01", dptId).stream()
										.collect(Collectors.toSet()).contains(companyId);
					}).collect(Collectors.toList());
					
					// partitioningBy always returns both the true and false keys, so both lookups
					// below give a list, which may be empty.
					Map<Boolean, List<DynamicObject>> groupByIspartDeptMap = validDpts.stream()
							.collect(Collectors.partitioningBy(row -> row.getBoolean("ispartjob")));
					// A department that is not part-time wins, taking the first one in entry
					// order.
					if (!groupByIspartDeptMap.get(false).isEmpty()) {
						this.getModel().setValue("entrycostdept",
								groupByIspartDeptMap.get(false).get(0).getDynamicObject("dpt"), valueSet[0].getRowIndex());
						return;
					}
					if (!groupByIspartDeptMap.get(true).isEmpty()) {
						// Otherwise, the part-time department with the smallest id is used: with
						// ids 30 and 12, department 12 is chosen.
						Optional<DynamicObject> dptOp = groupByIspartDeptMap.get(true).stream()
								.sorted(Comparator.comparing(row -> row.getDynamicObject("dpt").getLong("id"))).findFirst();
						this.getModel().setValue("entrycostdept", dptOp.get().getDynamicObject("dpt"),
								valueSet[0].getRowIndex());
						return;
					}
				}

			// When no default is set in the reimburser branch, control falls through to here and
			// the method simply ends.
			default:
				break;
		}
	}

	@Override
	public String getExpenseEntryName() {
		return "expenseentryentity";
	}

	@Override
	public String getExpenseItemKey() {
		return "expenseitem";
	}

	@Override
	protected void processWhenFirstCostCompayChanged(Long costCompanyID, int rowIndex) {
		IDataModel model = getModel();

		// Only models that define itemfrom are checked, so the row lookup below has a property to
		// read.
		if (model.getProperty("itemfrom") != null) {
			// 判断引用的是否是云票夹数据当单据页面行上成本公司是否已启用云票夹，未启用关闭该页面
			String itemFrom = (String) model.getValue("itemfrom", rowIndex);
			// The row's source is compared with the invoice cloud source value, and the new cost
			// company's invoice cloud configuration is checked.
			if (StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())
					&& !KingdeeInvoiceCloudConfig.isEnabled(costCompanyID)) {
				getView().close();
			}
		}
	}

	@Override
	protected void checkExpenseItem(DynamicObject costDept, int rowIndex) {
		// Uses the daily expense item check rather than the trip check used by the trip page.
		TempCheckExpenseItemUtils.checkExpenseItemDaily(costDept, this.getModel(), this.getView(), rowIndex);

	}
}
