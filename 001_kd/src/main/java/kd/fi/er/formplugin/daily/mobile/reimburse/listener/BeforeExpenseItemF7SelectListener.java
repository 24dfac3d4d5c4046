/*
 * F7 selection listener that filters the expense item pickers of the listed item properties by the
 * cost department of the bill header or the current row. For a matching property it first reads
 * that department and company and stores the department in costDeptPkId. On a mobile view with the
 * tree option on, it cancels the standard picker and opens a floating tree list. That list
 * receives the IDs and two trip flags and returns through a callback keyed by the property name.
 * Otherwise it filters the list picker to related items, plus items of the upstream bill, and to
 * leaf nodes only.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.servicehelper.ExpenseItemServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用项目-过滤
 *
 */
public class BeforeExpenseItemF7SelectListener implements BeforeF7SelectListener {

	/**
	 * The view is used both to read cost fields and to open the tree list.
	 */
	private IFormView view;

	@Deprecated
	public BeforeExpenseItemF7SelectListener(IFormView view, String number, Long costDeptId) {
		this.view = view;
		this.number = number;
		this.costDeptPkId = costDeptId;
	}

	public BeforeExpenseItemF7SelectListener(IFormView view, String number, String entryCostDeptKey) {
		this.view = view;
		this.number = number;
		this.entryCostDeptKey = entryCostDeptKey;
	}

	private String number = null;
	private String entryCostDeptKey;
	/**
	 * Set by the deprecated constructor, but overwritten by getCostOrgIDByView each time a
	 * matching picker opens.
	 */
	private Long costDeptPkId;
    
	private void setCostDeptPkId(Long costDeptPkId) {
		this.costDeptPkId = costDeptPkId;
	}


	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String propName = event.getProperty().getName();

		// tripexpenseitem is compared ignoring case, and the other names must match exactly. Any
		// other property leaves the event unchanged.
		if("expenseitem".equals(propName) || "tripexpenseitem".equalsIgnoreCase(propName)
				|| "headexpenseitem".equals(propName)
				|| "travelexpenseitem".equals(propName)
				|| "entryexpenseitem".equals(propName)
				|| "entrytravelexpenseitem".equals(propName)) {

			// This call also stores the department in costDeptPkId for the list filter below.
			Map<String, Long> costorgMap = getCostOrgIDByView(this.view, propName,event.getRow());

			// 费用项目F7走新的树控件
			if(view instanceof IMobileView && ErStdConfig.getBoolean("mobile_expenseitem_treeview")) {
				event.setCancel(true);
				MobileFormShowParameter para = new MobileFormShowParameter();
				para.setFormId("er_expenseitem_mobilelist");
				para.getOpenStyle().setShowType(ShowType.Floating);
				para.setCustomParam("entityId", "er_expenseitemedit");
				para.setCustomParam("formIdSign", this.number);
				para.setCustomParam("costOrgId", costorgMap.get("costDeptId"));
				para.setCustomParam("costcompanyId", costorgMap.get("costCompanyId"));

				DynamicObject company = (DynamicObject)this.view.getModel().getValue("company");
				// The company on this view's model supplies both bill lists. A list containing "2"
				// sets its flag to false.
				List<String> empCltList = SystemParamterUtil.getEmpCltBillList((Long)company.getPkValue());
				List<String> deptCltList = SystemParamterUtil.getDeptCltBillList((Long)company.getPkValue());
				
				boolean empNotContainsTrip = !empCltList.contains("2");
				boolean deptNotContainsTrip = !deptCltList.contains("2");
				para.setCustomParam("empNotContainsTrip", empNotContainsTrip);
				para.setCustomParam("deptNotContainsTrip", deptNotContainsTrip);

				CloseCallBack closeCallBack = new CloseCallBack();
				// The callback key is the property name, so the close handler can tell which field
				// the selection belongs to.
				closeCallBack.setControlKey(event.getProperty().getName());
				para.setCloseCallBack(closeCallBack);
				this.view.showForm(para);
			} else {
				ListShowParameter cardF7Param = (ListShowParameter) event.getFormShowParameter();
				// The filter is built from the form number and the department just stored by
				// getCostOrgIDByView.
				QFilter treeFilter = ExpenseItemServiceHelper.getRelExpItemsFilter(this.number, this.costDeptPkId);

				// 获取已经关联上审批单的费用项目，要一起显示出来
				List<Long> expenseItemId = getUpBillExpItemId(this.view);
				if (expenseItemId != null && expenseItemId.size() > 0) {
					// The OR widens only this filter, and the leaf-only filter added next still
					// applies to the list.
					treeFilter.or(new QFilter("id", "in", expenseItemId));
				}

				cardF7Param.getListFilterParameter().getQFilters().add(treeFilter);
				// 增加只查询叶子节点过滤
				cardF7Param.getListFilterParameter().getQFilters().add(QFilter.of("isleaf=?", true));
				List<QFilter> treeQFilterList = new ArrayList<>(1);
				treeQFilterList.add(treeFilter);
				// 树形结构使用同一过滤条件
				cardF7Param.setCustomParam("treeFilter", treeFilter.toSerializedString());
				cardF7Param.getTreeFilterParameter().setQFilters(treeQFilterList);
			}

		}

	}

	/**
	 * Reads upstream item IDs from the bill model. On a non-PC form with a parent page, the parent
	 * view's model is used. A bill with both writeoffapply and writeoffmoney, or a share or daily
	 * loan bill, queries the service, and the second query replaces the first result. Otherwise
	 * the list is empty.
	 */
	private static List<Long> getUpBillExpItemId(IFormView view) {
		List<Long> result = new ArrayList<>();
		IDataModel model = view.getModel();

		if (!isPCBill(view) && StringUtils.isNotBlank(view.getFormShowParameter().getParentPageId())) {
			model = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId()).getModel();
		}

		if (model.getProperty("writeoffapply") != null
				&& model.getProperty("writeoffmoney") != null) {
			result = ExpenseItemServiceHelper.getUpBillExpItemId(model.getDataEntity(true));
		}

		String billType = model.getDataEntity(true).getDynamicObjectType().getName();

		if (ErEntityTypeUtils.isShareBill(billType) || ErEntityTypeUtils.isDailyLoanBill(billType)) {
			result = ExpenseItemServiceHelper.getUpBillExpItemId(model.getDataEntity(true));
		}

		return result;
	}

	/**
	 * Picks the fields by property name: header fields for headexpenseitem, travel fields for the
	 * two travel names, orgrule fields for entryexpenseitem, and entrycostdept with
	 * entrycostcompany for the rest. Both IDs start at 0L.
	 */
	private Map<String, Long> getCostOrgIDByView(IFormView view, String propName,int rowIndex) {
		IDataModel model = view.getModel();
		Long costDeptId = 0L;
		Long costCompanyId = 0L;

		if ("headexpenseitem".equals(propName)) {
			costDeptId = ErCommonUtils.getPk(model.getDataEntity().getDynamicObject("costdept"));
			costCompanyId = ErCommonUtils.getPk(model.getDataEntity().getDynamicObject("costcompany"));
		} else if ("travelexpenseitem".equals(propName) || "entrytravelexpenseitem".equals(propName)) {
			if(isPCBill(view)) {
				// On PC bills a third index of 0 is passed along with the row.
				costDeptId = ErCommonUtils.getPk(model.getValue("travelcostdept",rowIndex,0));
				costCompanyId = ErCommonUtils.getPk(model.getValue("travelcostcompany",rowIndex,0));
			} else {
				costDeptId = ErCommonUtils.getPk(model.getValue("travelcostdept",rowIndex));
				costCompanyId = ErCommonUtils.getPk(model.getValue("travelcostcompany",rowIndex));
			}
		} else if ("entryexpenseitem".equals(propName)) {
			costDeptId = ErCommonUtils.getPk(model.getValue("entrycostdept_orgrule", rowIndex));
			costCompanyId = ErCommonUtils.getPk(model.getValue("entrycostcompany_orgrule", rowIndex));
		} else {
			costDeptId = ErCommonUtils.getPk(model.getValue("entrycostdept", rowIndex));
			costCompanyId = ErCommonUtils.getPk(model.getValue("entrycostcompany", rowIndex));
		}

		// Stored before the map is built, so the list filter in beforeF7Select uses this row's
		// department.
		setCostDeptPkId(costDeptId);
		Map<String, Long> costorgMap = new HashMap<>();
		costorgMap.put("costDeptId", costDeptId);
		costorgMap.put("costCompanyId", costCompanyId);
		return costorgMap;
	}

	/**
	 * A form counts as a PC bill when its config model type equals "bill", ignoring case.
	 */
	private static boolean isPCBill(IFormView view) {
	    String modelType = view.getFormShowParameter().getFormConfig().getModelType();
	    return modelType.equalsIgnoreCase("bill"); //$NON-NLS-1$
	}

	/**
	 * Deprecated helpers return a constant 1 = 1 filter or an empty list, and nothing in this
	 * class calls them.
	 */
	@Deprecated
	public QFilter getExpenseItemTreeFilter(){
	    return new QFilter("1","=",1);
	}

	@Deprecated
    public static List<String> exceptRelExpItems(Long costDeptId) {
	    return new ArrayList<>();
	}

	@Deprecated
	public List<Long> getUpExpenseitemId (IDataModel model,boolean isCurrentView) { return new ArrayList<>();}

}
