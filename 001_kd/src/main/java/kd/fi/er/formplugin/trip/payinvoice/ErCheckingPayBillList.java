/*
 * Drives the list of er_checkingpaybill records. It narrows the org filter column and allows the
 * pushdown and view-order buttons to act on a single selected row only. Creating pay records takes
 * two steps: beforeDoOperation opens the er_checkingsetting dialog with an operation marker, and
 * closedCallBack later reads that marker from the returned map and asks CheckingBillServiceHelper
 * to generate the records, then reports its numeric result. Pushdown and the paybillnum hyperlink
 * both lead to an existing cas_paybill and open it in a new main tab; pushdown finds it through
 * the conversion tracker, the hyperlink by matching billno.
 */
package kd.fi.er.formplugin.trip.payinvoice;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CheckingBillServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.daily.ShowCompanyListPlugin;
import kd.fi.er.model.FormModel;

public class ErCheckingPayBillList extends ShowCompanyListPlugin{
	/**
	 * Toolbar item key handled in itemClick, matched case-insensitively.
	 */
	private static final String VIEW_ORDER_BTN="vieworderbtn";
	/**
	 * Operation key checked in beforeDoOperation, which opens the settings dialog when this
	 * operation starts.
	 */
	private static final String CREATE_PAY_RECORD_BTN="createpayrecordbtn";
	/**
	 * Marker put into the dialog's custom params as operation. closedCallBack generates records
	 * only when the returned data carries this same value, so both places must stay in sync.
	 */
	private static final String CHECKING_PAY_BILL="checkingpaybill";
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // Adds to the filters the parent already set, so the column only offers rows whose
        // orgpattern is 1, 2 or 5.
        args.getQFilters().add(new QFilter("orgpattern", "in", (new Object[]{1,2,5})));
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
    }

    
    @Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key=evt.getItemKey();
		// Only the view-order button is handled here. Other keys get only the parent's handling
		// above.
		if(VIEW_ORDER_BTN.equalsIgnoreCase(key)) {
			showOrderBill();
		}
		
	}
    
    

    @Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		// Cancelling this event stops the standard pushdown, so a record that already has a
		// payment bill opens that bill instead.
		String key = evt.getItemKey();
		if ("pushdown".equalsIgnoreCase(key)) {
			IListView view = (IListView) this.getView();
			ListSelectedRowCollection rowCollection = view.getSelectedRows();
			// With nothing selected the method returns without cancelling, and the pushdown goes
			// ahead as normal.
			if (rowCollection.size() == 0) {
				return;
			} else if (rowCollection.size() > 1) {
				this.getView().showTipNotification(
						ResManager.loadKDString("\u4e0d\u652f\u6301\u6279\u91cf\u4ed8\u6b3e\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u6570\u636e", "ErCheckingPayBillList_7", "fi-er-formplugin"));
				evt.setCancel(true);
				return;
			}
			// The empty array only gives toArray its element type. Exactly one row is selected at
			// this point, so the result holds that row's primary key once.
			Long[] ids = {};
			ids = rowCollection.stream().map(e -> (Long) rowCollection.get(0).getPrimaryKeyValue())
					.collect(Collectors.toList()).toArray(ids);
			// Finds bills already generated downstream from this record, keyed by target entity
			// id. An empty map means nothing has been pushed yet, and the standard pushdown
			// proceeds.
			Map<String, HashSet<Long>> map = BFTrackerServiceHelper.findTargetBills("er_checkingpaybill",
					ids);
			if (map.size() > 0) {
				BillShowParameter showParameter = new BillShowParameter();
				showParameter.setFormId("cas_paybill");
				showParameter.setPkId(map.get("cas_paybill").toArray()[0]);
				showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				showParameter.getOpenStyle().setTargetKey("_submaintab_");
				showParameter.setCaption("");
				this.getView().showForm(showParameter);
				// Cancelling here stops a second payment bill from being pushed from a record that
				// already has one.
				evt.setCancel(true);
				return;
			}
		}
	}
    
    /**
     * Opens the order list for the selected record. It reads the record's happenddate, company,
     * operationtype and orderformid, gets the check period containing that date, and shows a
     * bos_list of that order form filtered to the same company, operation type and period.
     */
    private void showOrderBill() {
    	IListView view=(IListView)this.getView();
    	ListSelectedRowCollection RowCollection = view.getSelectedRows();
		if (RowCollection.size() > 1) {
			view.showTipNotification(ResManager.loadKDString("\u4e0d\u652f\u6301\u6279\u91cf\u67e5\u770b!",
					"ErCheckingPayBillList_0", "fi-er-formplugin", new Object[0]));
			return;
		} 
		// An empty selection gets its own tip. The multi-row case has already returned above.
		if (RowCollection.size() <= 0)  {
			view.showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u8981\u6267\u884c\u7684\u6570\u636e\u3002",
					"ErCheckingPayBillList_1", "fi-er-formplugin", new Object[0]));
			return;
		}
		ListSelectedRow row=RowCollection.get(0);
		Object pkValue=row.getPrimaryKeyValue();
		IErDao checkingPayBillDao=ErDaoFactory.getInstance("er_checkingpaybill");
		// The steps below read happenddate and company from this stored record directly.
		DynamicObject currentRowData=checkingPayBillDao.queryOne(pkValue);
		Date periodDate=currentRowData.getDate("happenddate");
		// The list covers the whole range the helper returns for happenddate, not just that day.
		// Both ends are inclusive in the filter below.
		CheckingBillServiceHelper.CheckDateRange orderDateRange = CheckingBillServiceHelper.getCheckDateRange(periodDate);
		Date startDate=orderDateRange.getStartDate();
		Date endDate=orderDateRange.getEndDate();
		Long companyId=(Long)currentRowData.getDynamicObject("company").getPkValue();
		String operationType=currentRowData.getString("operationtype");
		String orderFormId=currentRowData.getString("orderformid");
		ListShowParameter listShowParameter=new ListShowParameter();
		listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		listShowParameter.setFormId("bos_list");
		// bos_list is the generic list form. The entity actually listed is the orderformid stored
		// on the record, so one button serves different order forms.
		listShowParameter.setBillFormId(orderFormId);
		ListFilterParameter listFilterParameter=new ListFilterParameter();
		// Placeholders bind in order: company, operation type, start date, end date. Rows whose
		// producttype is '2' are always excluded.
		String filterStr = "company=? and operationtype=? and happenddate>=? and happenddate<=? and producttype!='2'";
		QFilter orderListFilter = QFilter.of(filterStr,companyId, operationType, startDate, endDate);
		listFilterParameter.setFilter(orderListFilter);
		listShowParameter.setListFilterParameter(listFilterParameter);
		view.showForm(listShowParameter);
		
		
    }
    /**
     * 生成付款申请单入口
     */
    private void createPayRecord() {
    	// operation is the marker closedCallBack expects back in the returned data. curApplier
    	// passes the current user id to the dialog.
    	Map<String, Object> customParam=new HashMap<>();
    	customParam.put("operation", CHECKING_PAY_BILL);
    	customParam.put("curApplier", CommonServiceHelper.getCurrentUserID());
    	// closedCallBack recognises this dialog by the action id er_checkingsetting, so this form
    	// id and that check must match.
    	FormModel formModel=new FormModel("er_checkingsetting", ResManager.loadKDString("\u751f\u6210\u5546\u65c5\u4ed8\u6b3e\u7533\u8bf7\u5355\u8bbe\u7f6e", 
                "ErCheckingPayBillList_2", "fi-er-formplugin"), "14", Boolean.TRUE, customParam);
    	ShowPageUtils.showPage(formModel, this);
    	
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    	super.closedCallBack(e);
    	Map<String, Object> returnData = (Map<String, Object>)e.getReturnData();
		String actionId = e.getActionId();
		// Closing the dialog without return data ends the callback here.
		if(returnData == null){
			return;
		}
		//创建商旅付款申请单
		if ("er_checkingsetting".equalsIgnoreCase(actionId)) {
			String operation = (String)returnData.get("operation");
			if(CHECKING_PAY_BILL.equalsIgnoreCase(operation)) {
				 // The helper reports by code. Results 0 and 2 each show an error, and 1 refreshes
				 // billlistap so the new rows appear and then shows success. Any other value shows
				 // nothing.
				 int result=CheckingBillServiceHelper.createCheckingPayBill(returnData);
				if(result==0) {
					getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u5b8c\u6210\u5bf9\u8d26\u6216\u8005\u5ba1\u6838\uff0c\u518d\u751f\u6210\u4ed8\u6b3e\u8bb0\u5f55", 
			                "ErCheckingPayBillList_3", "fi-er-formplugin"));
				}else if(result==1) {
					BillList billList=this.getControl("billlistap");
					billList.refresh();
					getView().showSuccessNotification(ResManager.loadKDString("\u6708\u7ed3\u4ed8\u6b3e\u6570\u636e\u751f\u6210\u6210\u529f", 
			                "ErCheckingPayBillList_4", "fi-er-formplugin"));
				}else if(result==2) {
					getView().showErrorNotification(ResManager.loadKDString("\u6708\u7ed3\u4ed8\u6b3e\u6570\u636e\u751f\u6210\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458", 
			                "ErCheckingPayBillList_5", "fi-er-formplugin"));
				}
			}
		}    	
    }
    
   @Override
	public void billListHyperLinkClick(HyperLinkClickArgs event) {
		// The record comes from the view's current row, not from the event. A row without a
		// primary key ends the handler before any field check.
		IListView view = (IListView) this.getView();
		ListSelectedRow currenctRow = view.getCurrentSelectedRowInfo();
		Object pk = currenctRow.getPrimaryKeyValue();
		if (pk == null) {
			return;
		} 
		String fieldName = event.getFieldName();
		if ("paybillnum".equalsIgnoreCase(fieldName)) {
			// Cancelling replaces the list's default hyperlink action with opening the linked
			// payment bill.
			event.setCancel(true);
			IErDao dao = null;
			dao = ErDaoFactory.getInstance("er_checkingpaybill");
			// Loads only paybillnum for this record, then looks up the cas_paybill whose billno
			// equals it. The link is by bill number, not by id.
			DynamicObject checkingPay= dao.queryOne("paybillnum",pk);
			Object payBillNum=checkingPay.get("paybillnum");
			String formId="cas_paybill";
			dao=ErDaoFactory.getInstance(formId);
			DynamicObject order=dao.queryOne("id",new QFilter("billno","=",payBillNum));
			// When no payment bill carries that number, an error is shown instead of opening a
			// form.
			if(order!=null)
				this.openLinkedForm(order.getPkValue(), formId);
			else
				view.showErrorNotification(ResManager.loadKDString("\u4ed8\u6b3e\u5355\u5173\u8054\u6570\u636e\u6709\u95ee\u9898\uff0c\u8bf7\u68c0\u67e5",
						"ErCheckingPayBillList_6", "fi-er-formplugin", new Object[0]));
		} 
   }   
   /**
	 * 打开单据
	 */
	private void openLinkedForm(Object pkValue, String FormId) {
		// Opens the given record in a new main tab and passes this list's parent form id on to the
		// new view.
		IFormView view = this.getView();
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setPkId(pkValue);
		parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.setFormId(FormId);
		this.getView().showForm(parameter);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
    	// Only form operations are checked. For createpayrecordbtn the settings dialog opens, and
    	// the operation itself is not cancelled here.
    	Object source = args.getSource();
    	//生成商旅付款申请单
    	if (source instanceof FormOperate) {
			String operate = ((FormOperate) source).getOperateKey();
			if (CREATE_PAY_RECORD_BTN.equalsIgnoreCase(operate)) {
				createPayRecord();
			} 
    	}
	}
	
	
    
    
}
