/*
 * Bill plugin for rows of expenseentryentity, each holding a company, employee, expense item, cost
 * company and effective and due dates. addLine fills a row's defaults from the header company and
 * applier, with dates running from the first of next month to the end of that year. It runs for
 * rows present after new data is created and for rows added later. A copy-row operation sets the
 * page cache key othercopy in beforeDoOperation, and afterAddRow reads and removes that key to
 * skip the defaults. Selector filters and propertyChanged tie each row's employee, expense item
 * and dates to its company and to each other.
 */
package kd.fi.er.formplugin.daily.reimctl;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.formop.CopyEntryRow;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.LeafExpenseItemSelectListener;

public class ErApplyReimburseAmountNewPlugin  extends AbstractBillPlugIn implements BeforeF7SelectListener {

	private static final Log log=LogFactory.getLog(ErApplyReimburseAmountNewPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The plugin itself answers beforeF7Select for the employee and cost company selectors;
		// controls missing from the form are skipped.
		UserEdit employee = this.getControl("entryemployee");
		if(employee!=null) {
			employee.addBeforeF7SelectListener(this);
		}

		BasedataEdit expenseitemF7 = this.getControl("expenseitem");
		if (expenseitemF7 != null) {
			// The expense item selector gets two listeners. This one limits both tree and list to
			// items with isreimburseamountctl equal to "1", and LeafExpenseItemSelectListener is
			// added after it.
			expenseitemF7.addBeforeF7SelectListener(event -> {

				ListShowParameter showParam = (ListShowParameter) event.getFormShowParameter();
				List<QFilter> qFilter = Collections.singletonList(new QFilter("isreimburseamountctl", "=", "1"));
				showParam.getTreeFilterParameter().getQFilters().addAll(qFilter);
				showParam.getListFilterParameter().getQFilters().addAll(qFilter);
			});
			expenseitemF7.addBeforeF7SelectListener(new LeafExpenseItemSelectListener("expenseitem"));
		}

		BasedataEdit entrycostcompanyF7 = this.getControl("entrycostcompany");
		if (entrycostcompanyF7 != null) {
			entrycostcompanyF7.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		if("entryemployee".equals(e.getProperty().getName())) {
			// Limits the employee list to people whose department masterid is among the orgs
			// OrgUnitServiceHelper returns for the row company's masterid, and passes
			// isIncludeAllSub to the list. When the row has no company, no filter is added.
			int rowindex = e.getRow();// 先获取到当前界面选中分录的行数
			DynamicObject company = (DynamicObject) this.getModel().getValue("entrycompany", rowindex);// 获取分录上填写的公司
			if(company!=null) {
				ListShowParameter cardF7Param = (ListShowParameter) e.getFormShowParameter();
				// 获取当前公司下所有的部门及子部门
				List<Long> allSubordinateOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs(1L,
						Collections.singletonList(Long.valueOf(company.get("masterid").toString())), true);
				QFilter qFilter = new QFilter("entryentity.dpt.masterid", "in", allSubordinateOrgs);

				cardF7Param.getListFilterParameter().getQFilters().add(qFilter);
				cardF7Param.setCustomParam("isIncludeAllSub", Boolean.TRUE);

			}
		}

		// Cost companies are offered only when enable is true. This filter goes into the event's
		// custom filters, not the list parameter.
		if("entrycostcompany".equals(e.getProperty().getName())){
			//只显示启用的费用承担公司
			QFilter qFilter = new QFilter("enable", "=", true);
			e.getCustomQFilters().add(qFilter);
		}
	}

	//新增完数据进行相关操作
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IDataModel model = this.getModel();

		// Rows already present after new data is created get the same defaults as rows added
		// later.
		int entryRowCount = model.getEntryRowCount("expenseentryentity");
		for (int i=0;i<entryRowCount;i++) {
			addLine(i);
		}
	}

	//值变化时监听
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataModel model = this.getModel();
		String propName = e.getProperty().getName();
		// Only the first change in the set is read, so a batch change is handled for its first row
		// alone.
		ChangeData[] valueSet = e.getChangeSet();
		Object newValue = valueSet[0].getNewValue();
		Object oldValue = valueSet[0].getOldValue();
		int rowIndex = valueSet[0].getRowIndex();
		switch (propName) {
			// A header company change is pushed into every row's entrycompany. entryemployee is
			// cleared because its selector is filtered by that company.
			case "company":
				DynamicObjectCollection expenseentryentity = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
				for(int i = 0;i<expenseentryentity.size();i++) {
					model.setValue("entrycompany",newValue, i);
					model.setValue("entryemployee",null, i);
				}
				break;
			case "entryeffectivedate":
			case "entryduedate":
				// Both dates are read from the changed row. If effective is after due, a tip is
				// shown and only the field just changed reverts to its old value, so the other
				// date stays.
				Date begindate = (Date)model.getValue("entryeffectivedate",rowIndex);
				Date enddate = (Date)model.getValue("entryduedate",rowIndex);
				if(!belongCalendar(begindate, enddate)){
					this.getView().showTipNotification(ResManager.loadKDString("生效日期不能大于截止日期。", "ErApplyReimburseAmountNewPlugin_1", "fi-er-formplugin", new Object[0]));
					model.setValue(propName,oldValue,rowIndex);
				}
				break;
			// Clearing the cost company skips the check. The primary key is cast to Long.
			case "entrycostcompany":
				if (newValue != null) {
					checkExpenseItemValid((Long) ((DynamicObject) newValue).getPkValue(), rowIndex, model);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 校验费用承担公司变化，费用类别是否在承担公司下可用
	 */
	public static void checkExpenseItemValid(Long newCostCompanyPk, int rowIndex, IDataModel model) {
		if (newCostCompanyPk == null) {
			return;
		}
		DynamicObject expenseitem = (DynamicObject) model.getValue("expenseitem", rowIndex);
		if (expenseitem == null) {
			return;
		}

		QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit", newCostCompanyPk);
		DynamicObject single = QueryServiceHelper.queryOne("er_expenseitemedit", "id",
				new QFilter[]{ baseDataFilter, QFilter.of("id = ?", expenseitem.getPkValue())});
		if (single == null) {
			model.setValue("expenseitem", null);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		Object operate = args.getSource();
		// Marks a copy-row operation in the page cache, so the following afterAddRow leaves the
		// copied values alone.
		if(operate instanceof CopyEntryRow){
			this.getPageCache().put("othercopy","true");
		}
	}

	/**
	 * Returns true when either date is null or begin is not after end, so equal times count as
	 * valid.
	 */
	public boolean belongCalendar(Date beginTime, Date endTime) {
		if(beginTime==null||endTime==null){
			return true;
		}
		Calendar begin = Calendar.getInstance();
		begin.setTime(beginTime);
		Calendar end = Calendar.getInstance();
		end.setTime(endTime);
		if(begin.after(end)){
			return false;
		}
		return true;
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		// Boolean.valueOf on a missing key gives false. The key is removed before the check, so
		// one copy skips the defaults for one afterAddRow event only.
		Boolean isCopy = Boolean.valueOf(this.getPageCache().get("othercopy"));
		this.getPageCache().remove("othercopy");

		if(isCopy){
			return;
		}

		String entryName = e.getEntryProp().getName();
		if(StringUtils.equals("expenseentryentity", entryName)){
			RowDataEntity[] rowDataEntities = e.getRowDataEntities();
			if(rowDataEntities.length>0){
				for(RowDataEntity rowDataEntity:rowDataEntities){
					int rowIndex = rowDataEntity.getRowIndex();
					addLine(rowIndex);
				}
			}
		}
	}
	/**
	 * Fills a row from the header company and applier, then sets the dates. start keeps the
	 * current time of day, moves to day 1 of this month and then one month on. In March it becomes
	 * 1 April; in December it becomes 1 January of next year.
	 */
	private void addLine(int rowIndex){
		IDataModel model = this.getModel();
		DynamicObject company = (DynamicObject) model.getValue("company");
		DynamicObject employee = (DynamicObject) model.getValue("applier");
		model.setValue("entrycompany", company,rowIndex);
		model.setValue("entryemployee", employee,rowIndex);

		Calendar start = Calendar.getInstance();
		start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
		start.add(Calendar.MONTH, 1);
		model.setValue("entryeffectivedate", start.getTime(),rowIndex);

		Calendar end = Calendar.getInstance();
		// end is cleared to 1 January, midnight, of start's year. Rolling DAY_OF_YEAR back by one
		// wraps to that year's last day without changing the year, so end is 31 December of the
		// year start falls in.
		end.clear();
		end.set(Calendar.YEAR, start.get(Calendar.YEAR));
		end.roll(Calendar.DAY_OF_YEAR, -1);
		model.setValue("entryduedate", end.getTime(),rowIndex);
	}

}
