/*
 * Form plugin for the trip reimbursement bill edit page that sets up its controls and keeps
 * derived entry values in step with user edits. When listeners are registered, it filters the
 * traveler picker by the header company and org. After data binding, it pins grid columns, marks
 * the header expense item as required, caps the trip date range at today, and sets the airport
 * construction fee's visibility from the expense rows of the first trip row. Property changes
 * recompute day counts and traveler counts. Newly added expense rows get the header currency and
 * the applier as their traveler.
 */
package kd.fi.er.formplugin.web;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.TripBillTravelerUtils;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;

import org.apache.commons.lang3.StringUtils;

public class TripReimburseBillEditNew extends AbstractTripReimburseBillEditNew {
	private static Log logger = LogFactory.getLog(TripReimburseBillEditNew.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 出差人员F7过滤
		setTravelsF7Filter();
	}

	/**
	 * 根据布局表单获取billtypeid
	 */

	@Override
	protected String getBillTypeId() {

		// A bill type is resolved only when the form being shown differs from the entity itself.
		// Otherwise, or when neither lookup step finds a match, null is returned.
		BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
		if (!StringUtils.equals(formShowParameter.getFormId(), getView().getEntityId())) {
			Object billTypeId = getBillTypeIdByLayOutForm(formShowParameter.getFormId());
			if (billTypeId != null) {
				return billTypeId.toString();
			}
		}
		return null;
	}

	/**
	 * 出差人员F7过滤
	 */
	protected void setTravelsF7Filter() {
		// The filter is built from the header company and org values as read when listeners are
		// registered.
		MulBasedataEdit travelersF7 = this.getControl("trip2travelers");
		DynamicObject company = (DynamicObject) this.getModel().getValue("company");
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		TripBillTravelerUtils.getF7FilterInfo(company, org, travelersF7);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 冻结行程录入的部分列
		freezeTripItemEntryColumn();
		// 是否产生机建费
		this.showAirPortConstructionfee(0);
		// 设置总页签费用id必填
		BasedataEdit headExpenseItemF7 = this.getControl("headexpenseitem");
		// The null check lets layouts without this control skip the required flag.
		if (headExpenseItemF7 != null) {
			headExpenseItemF7.setMustInput(true);
		}
		setTripDateControl();
	}

	private void setTripDateControl() {
		final DateRangeEdit tripDate = this.getControl("trip2tripdate");
		LocalDate now = LocalDate.now();
		// The trip date range picker cannot select a day after today.
		tripDate.setMaxDate(ErCommonUtils.getDateFromLocalDate(now));
	}

	private void freezeTripItemEntryColumn() {
		// Pins the cost department, company, expense item, date, amount and route columns of the
		// expense grid so they stay fixed in place.
		EntryGrid tripItemEntryGrid = this.getControl("entryentity");
		tripItemEntryGrid.setColumnProperty("travelcostdept", "isFixed", true);
		tripItemEntryGrid.setColumnProperty("travelcostcompany", "isFixed", true);
		tripItemEntryGrid.setColumnProperty("travelexpenseitem", "isFixed", true);
		tripItemEntryGrid.setColumnProperty("travelhappendate", "isFixed", true);
		tripItemEntryGrid.setColumnProperty("travelbalanceamount", "isFixed", true);
		tripItemEntryGrid.setColumnProperty("expenseitem", "isFixed", true);
		tripItemEntryGrid.setColumnProperty("trip2tripdate", "isFixed", true);
		tripItemEntryGrid.setColumnProperty("trip2from", "isFixed", true);
		tripItemEntryGrid.setColumnProperty("trip2to", "isFixed", true);
	}

	private Object getBillTypeIdByLayOutForm(String formId) {
		// This is a two-step lookup. The form number gives the form metadata id (at most one row),
		// and that id is matched against the bill types' layout solution. The first bill type id
		// is returned, or null if either step finds nothing.
		QFilter qFilter = new QFilter("number", QCP.equals, formId);
		List<Object> solutionPks = QueryServiceHelper.queryPrimaryKeys("bos_formmeta", new QFilter[]{qFilter}, "id", 1);
		if (!solutionPks.isEmpty()) {
			qFilter = new QFilter("layoutsolution", QCP.equals, solutionPks.get(0));
			List<Object> pks = QueryServiceHelper.queryPrimaryKeys("bos_billtype", new QFilter[]{qFilter}, "id", 1);
			if (!pks.isEmpty()) {
				return pks.get(0);
			}
		}
		return null;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change-set entry is read, so the row and parent-row indexes locate the
        // edited row within its trip entry.
        Object newValue = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        int parentIndex = e.getChangeSet()[0].getParentRowIndex();
        switch (propName) {
            // Changing either date recomputes daycount on the same row from both dates, reading
            // the other date from the model.
            case "trip2startdate":
                Date startDate = (Date) newValue;
                Date endDate = (Date) getModel().getValue("trip2enddate", rowIndex, parentIndex);
                setTripDays(startDate, endDate, rowIndex, parentIndex);
                break;
            case "trip2enddate":
                endDate = (Date) newValue;
                startDate = (Date) getModel().getValue("trip2startdate", rowIndex, parentIndex);
                setTripDays(startDate, endDate, rowIndex, parentIndex);
                break;
            case "trip2travelers":
                IDataModel model = getModel();
				// A null or empty traveler selection is rejected by writing back the previous
				// value and returning, so the traveler count is not touched.
				if (newValue == null || ((DynamicObjectCollection)newValue).isEmpty()){
					// 无权限使用的出差人员数据恢复为旧值
					Object oldValue = e.getChangeSet()[0].getOldValue();
					model.setValue("trip2travelers", oldValue, rowIndex, parentIndex);
					return;
				}
                //更新出差人员人数
				model.setValue("trip2travelerscount", ((DynamicObjectCollection)newValue).size(), rowIndex, parentIndex);
                break;
            case "expenseitem": 
            	// The parent index is the trip row that owns the edited expense row, so the fee's
            	// visibility follows that trip's expense items.
            	this.showAirPortConstructionfee(parentIndex);
            	break;
		}
	}

    /*
     * 是否显示机建费的设置
     */
    protected void showAirPortConstructionfee(int tripEntryIndex) {
		// The single airportconstructionfee field is shown or hidden for the whole form, judged
		// from just the one trip row given.
		this.getView().setVisible(this.existAirPlane(tripEntryIndex), "airportconstructionfee");
	}
	
	/**
     * 行程安排分录是否存在飞机属性的费用项目
     * @param tripEntryIndex
     */
	protected boolean existAirPlane(int tripEntryIndex) {
        return this.existExpense(tripEntryIndex, ErTripExpenseItemConstant.Attribute.AirPlane.getValue());
    }
	
	private boolean existExpense(int tripEntryIndex, String... attributes) {
		// getDataEntity(true) includes entry data. tripEntryIndex must name an existing trip row,
		// whose nested entryentity rows are then scanned.
		DynamicObject tripEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry").get(tripEntryIndex);
	    DynamicObjectCollection entryColl = tripEntry.getDynamicObjectCollection("entryentity");
	    for (DynamicObject entry : entryColl) {
            // Returns true at the first expense row whose expense item attribute equals any of the
            // given values; a trip row with no expense rows yields false.
            if (Arrays.asList(attributes).contains(entry.get("expenseitem.attribute"))) {
                return true;
            }
        }
	    return false;
	}
	
    protected void setTripDays(Date startDate, Date endDate, int rowIndex, int parentIndex) {
        this.getModel().setValue("daycount", CommonServiceHelper.calcDays(startDate, endDate), rowIndex, parentIndex);
    }

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		// Defaults are applied only to added expense rows, and only while the page cache holds no
		// iscopyrow flag.
		if ("entryentity".equals(e.getEntryProp().getName()) && this.getPageCache().get("iscopyrow") == null) {
		    this.initCurrency(e.getRowDataEntities());
		    this.initTravels(e.getRowDataEntities());

		}
	}

	protected void initTravels(RowDataEntity[] rowDataEntities) {
		// Each new row starts with a one-element traveler list holding the applier's primary key.
		for (RowDataEntity rowDataEntity: rowDataEntities) {
			// 带入申请人
			this.getModel().setValue("trip2travelers", new Long[] {ErCommonUtils.getPk(this.getModel().getValue("applier"))}, rowDataEntity.getRowIndex(), rowDataEntity.getParentRowIndex());
		}
	}

	/**
	 * 将单头的币别带入分录币别
	 * @param rowDataEntities
	 */
	protected void initCurrency(RowDataEntity[] rowDataEntities) {
		Object currency = this.getModel().getValue("currency");
		for (RowDataEntity addRow: rowDataEntities) {
            // 添加币别
        	this.getModel().setValue("entrycurrency", currency, addRow.getRowIndex(), addRow.getParentRowIndex());
        }
	}

	/**
     * 将指定属性的值从源行复制到新增行
     * @param lastRow
     * @param addRow
     * @param props
     */
    protected void copyValue(DynamicObject lastRow, RowDataEntity addRow, String... props) {
        for (String propName: props) {
            // Values are always written under parent row 0, so the target row must belong to the
            // first trip row, whatever the source row's parent.
            this.getModel().setValue(propName, lastRow.get(propName), addRow.getRowIndex(), 0);
        }
    }

    
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // 是否产生机建费
        if ("entryentity".equals(e.getEntryProp().getName())) {
        	// After an expense row is removed, visibility is recomputed from the first trip row
        	// only, whichever trip row lost the expense.
        	this.showAirPortConstructionfee(0);
        }
    }

}
