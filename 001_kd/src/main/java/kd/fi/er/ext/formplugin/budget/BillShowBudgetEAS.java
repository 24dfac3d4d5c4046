/*
 * Shows an external budget balance in the budgetamount field of expense and trip bills. Before the
 * data is bound, an integration setting decides whether the field is visible and sets a flag in
 * the page cache that each of the three query paths checks first. Queries start when a mobile
 * second page binds its data (row 0), when a tripentry or expenseentryentity row is clicked on PC,
 * or when the expense item, project or trip expense item changes. Each path builds a query object
 * and passes it to buildBudgetAmountField, which calls the integration facade, parses the JSON
 * reply and writes the balance or a no-budget-control text into the row. A toolbar button opens a
 * modal balance form.
 */
package kd.fi.er.ext.formplugin.budget;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.isc.IscHelper;
import kd.fi.er.business.servicehelper.ErExceptionServiceHelper;
import kd.fi.er.formplugin.budget.BudgetCommonUtil;

/**
 * 增加一个动态显示预算余额字段【单据上提交前查询EAS预算】
 */
public class BillShowBudgetEAS extends AbstractBillPlugIn implements RowClickEventListener {
	
	private static final Log logger = LogFactory.getLog(BillShowBudgetEAS.class);
	private static final String BAR_VIEW_EAS_BUDGET = "bar_vieweasbudget";// EAS预算查询按钮
	private static final String ER_SHOW_EAS_BUDGET = "er_showeasbudget";// "查询EAS预算"-页面的标识
	
	@Override
	public void registerListener(EventObject e) 
	{
		super.registerListener(e);
		// Each grid exists only on some bills, hence the null checks; a registered grid sends its
		// row clicks to entryRowClick.
		EntryGrid tripEntry = this.getView().getControl("tripentry");
        if (tripEntry != null) {
            tripEntry.addRowClickListener(this);
        }
        EntryGrid expenseEntry = this.getView().getControl("expenseentryentity");
        if (expenseEntry != null) {
        	expenseEntry.addRowClickListener(this);
        }
        
        // itemClick acts only on the budget button key, so a click on bar_reim only reaches the
        // superclass.
        this.addItemClickListeners("bar_reim");
	}
	
	@Override
	public void beforeBindData(EventObject e)
	{
		super.beforeBindData(e);
		
		setVisible();
	}
	
	// 1. 设置了“是否查询预算”参数才显示预算余额字段
	private void setVisible() 
	{
		// The query button is always shown, whatever the setting; only the amount field and the
		// page-cache flag follow the setting.
		this.getView().setVisible(true, BAR_VIEW_EAS_BUDGET);
        BudgetCommonUtil.setIsTripReqShowExpenseitemFlag(getPageCache(), true);
		// Boolean.parseBoolean enables the query only for the text "true" in any case; a null or
		// any other value hides the field and clears the flag.
		if (Boolean.parseBoolean(IscHelper.getISCSettingValue("is_query_eas_budget_now")))
		{
			this.getView().setVisible(true, "budgetamount");
			BudgetCommonUtil.setIsQueryEASBudgetFlag(getPageCache(), true);
		}else
		{
			this.getView().setVisible(false, "budgetamount");
			BudgetCommonUtil.setIsQueryEASBudgetFlag(getPageCache(), false);
		}
	}
	
	@Override
	public void afterBindData(EventObject e) 
	{
		super.afterBindData(e);
		
		mobSecondPageBindData();
	}
	
	/**
	 * 2.1、如果当前不是移动端页面，直接return掉
	 * 
	 * 2.2 根据首页传递过来的基本信息,封装成DynamicObject对象并查询预算
	 */
	private void mobSecondPageBindData()
	{
		// 如果没有开启预算查询，则直接return
        if (!BudgetCommonUtil.getIsQueryEASBudgetFlag(getPageCache())) 
        {
            // This runs in afterBindData, after setVisible has stored the flag in beforeBindData.
            return;
        }
		
        // 如果当前不是移动端页面，则直接return
        boolean isMob = this.getView() instanceof IMobileView;
        if (!isMob){
			return; 
        }
        
        // 解析首页传递过来的FormID
		if (null == this.getView().getParentView() || null == this.getView().getParentView().getModel()) 
		{
			return;
		} else 
		{
			// The query needs a parent view whose model both declares a formid property and holds
			// a value in it; otherwise nothing is queried.
			IDataModel parentModel = this.getView().getParentView().getModel();
			if (null == parentModel.getProperty("formid") || null == parentModel.getValue("formid")) 
			{
				return ;
			}
		}
        
		// The mobile page always queries for row 0. A null query object means there is nothing to
		// query.
		DynamicObject bgDO = BudgetCommonUtil.genBgDynamicObject(this.getView(), 0);
		if (null == bgDO){
			return;
		}
		// 2.4、执行字段映射，请求EAS集成接口，查询预算
		buildBudgetAmountField(bgDO, 0);// 查询EAS集成接口
		
	}
	
	/** 集成EAS  查询预算 按钮  */
	@Override
	public void itemClick(ItemClickEvent evt) 
	{
		super.itemClick(evt);
		String key = evt.getItemKey();
		if (BAR_VIEW_EAS_BUDGET.equals(key)) {
			showEASBg();
		}
	}
	
	// 展示预算页面
	private void showEASBg() 
	{
		FormShowParameter formShowParameter = new FormShowParameter();
		// The form opens as a modal, with this page set as its parent page.
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId(ER_SHOW_EAS_BUDGET);
		formShowParameter.setCaption(ResManager.loadKDString("预算余额查询","BillShowBudgetEAS_0", "fi-er-ext", new Object[0]));
		formShowParameter.setParentPageId(this.getView().getPageId());
		this.getView().showForm(formShowParameter);
	}
	
	@Override
	public void entryRowClick(RowClickEvent event) {
		// This is the PC counterpart of the mobile path: it needs the flag and returns on mobile
		// views.
		if (!BudgetCommonUtil.getIsQueryEASBudgetFlag(getPageCache())) 
        {
			return;
        }
		
		// 如果当前是移动端页面，不查预算,直接return掉
		boolean isMob = this.getView() instanceof IMobileView;
		if (isMob){
			return;
		}
		
		EntryGrid source = (EntryGrid) event.getSource();
		String key = source.getKey();
		int rowIndex = event.getRow();
		// A negative row index is clamped to 0, so the first row is queried.
		if(rowIndex < 0)
			rowIndex = 0;
		
		switch (key)
		{
			// This case has no break, so both grid keys run the same code; the key also names the
			// entry collection that is read.
			case ("tripentry"):
				//出差申请行
			case ("expenseentryentity"):
				//费用单行
				DynamicObject billObj = getModel().getDataEntity(true);
				// The query works on the clone that OrmUtils.clone returns for the bill.
				DynamicObject newBillObj = (DynamicObject) OrmUtils.clone(billObj, false, true);
				DynamicObjectCollection  rowEntrys = newBillObj.getDynamicObjectCollection(key);
				if (null == rowEntrys || rowEntrys.isEmpty()){
					return;
				}
				DynamicObject rowEntry = rowEntrys.get(rowIndex);
				// If the row type has an expense item or trip expense item property that is still
				// empty, the query is skipped.
				if (null != rowEntry.getDynamicObjectType().getProperties().get("expenseitem") && null == rowEntry.get("expenseitem")){
					break;
				}
				if (null != rowEntry.getDynamicObjectType().getProperties().get("tripexpenseitem") && null == rowEntry.get("tripexpenseitem")){
					break;
				}
				// The clone's entries are cut down to the clicked row, so the query object carries
				// only that row.
				rowEntrys.clear();
				
				rowEntrys.add(rowEntry);
				// The reply is written to the clicked row index of the form model.
				buildBudgetAmountField(newBillObj, rowIndex);
				break;
			default:
				break;
		}
	}
	
	@Override
 	public void propertyChanged(PropertyChangedArgs e)
 	{		
		// When the flag is off, this returns before super.propertyChanged is called.
		if (!BudgetCommonUtil.getIsQueryEASBudgetFlag(getPageCache())) 
        {
            return;
        }
		
 		super.propertyChanged(e);
 		String propName = e.getProperty().getName();
 		ChangeData[] valueSet = e.getChangeSet();
 		// Only the first change's new value is checked; clearing a field gives null and skips the
 		// query.
 		Object propValue = valueSet[0].getNewValue();
 		if (propValue == null)
 			return;
 		
 		boolean notQueryBgFlag = true;
 		// Only these three property names, matched case-insensitively, can start a query.
 		if ("expenseitem".equalsIgnoreCase(propName)){
 			notQueryBgFlag = false;
 		}else if ("std_project".equalsIgnoreCase(propName)) {
			notQueryBgFlag = false;
		}else if ("tripexpenseitem".equalsIgnoreCase(propName)){
			notQueryBgFlag = false;
		}
 		if (notQueryBgFlag)
 		{
 			return;
 		}
 		
		IFormView view = this.getView();
 		
 		boolean isPc = !(view instanceof IMobileView);
 		
 		IDataModel model = this.getModel();
 		boolean isDailyBill = false;
 		
 		// PC端只有费用分录单据或行程编辑页面才查询预算
 		if (null != model.getProperty("expenseitem") && "expenseentryentity".equalsIgnoreCase(model.getProperty("expenseitem").getParent().getName()))
 		{
 			isDailyBill = true;
 		}
 		// On PC, only the trip entry edit page or a daily bill goes on; mobile views always go on.
 		if (isPc && !"er_tripentryedit".equalsIgnoreCase(view.getEntityId()) 
 				&& !isDailyBill)
 		{
 			return;
 		}
 		
 		// A change to a header field has a negative row index, which becomes 0.
 		int rowIndex = valueSet[0].getRowIndex();
		if(rowIndex < 0)
			rowIndex = 0;
 		
 		// 构造预算查询对象
		DynamicObject bgDO = BudgetCommonUtil.genBgDynamicObject(view, rowIndex);
		if (null == bgDO){
			return;
		}
		
		// 2.4、执行字段映射，请求EAS集成接口，查询预算
		buildBudgetAmountField(bgDO, rowIndex);
	}
	
	// 从第三方系统查询预算，填充字段
	private void buildBudgetAmountField(DynamicObject bgDO, int rowIndex)
	{
		IFormView view = this.getView();
		IDataModel model = this.getModel();
			
		// The integration number picked for the query object decides which integration setup
		// builds the request JSON.
		String iscNumber = IscHelper.getEasBgIscNumber(bgDO); // 集成云接口自定义编码
		Object bgJson = null;
		try 
		{
			bgJson = IscHelper.doEASFacade("queryEASBillBudget", IscHelper.buildTargetBillJson(bgDO, iscNumber));
		} catch (KDBizException kdExcepetion) {
			logger.info("EAS集成,查询预算失败,集成平台转换单据数据出错 或者 集成云设置-连接配置编码不存在:" + kdExcepetion.getMessage());
			view.showTipNotification(ResManager.loadKDString("查询预算:【集成平台转换单据数据出错】或者【集成云设置-连接配置编码不存在】,请联系管理员!","BillShowBudgetEAS_1", "fi-er-ext", new Object[0]));
			return;
		} catch (Exception e)
		{
 			logger.error("EAS集成,查询预算失败,请联系管理员!详细信息:", e); // Exception 堆栈记录
			// The stack trace is turned into a description that is appended to the localized tip.
			String detail = ErExceptionServiceHelper.getStackTrace(e);
			
			view.showTipNotification(String.format("%1$s%2$s"
							,ResManager.loadKDString("查询预算失败,请联系管理员!详细信息:","BillShowBudgetEAS_2", "fi-er-ext", new Object[0])
							,IscHelper.getExceptionDescription(detail)));
			return;
		}
		// The reply is turned into a string and parsed into a map. The expected shape is
		// {"budgetdata":[{"success":...,"budgetamount":...,"currencyNumber":...,"currencyName":...}]}.
		Map<String, Object>  bgJsonMap = SerializationUtils.fromJsonString(String.valueOf(bgJson), Map.class);
		if (null == bgJsonMap || bgJsonMap.size() <1 || null == bgJsonMap.get("budgetdata"))
		{
			// A reply that is missing, empty or has no budgetdata writes the no-budget-control
			// text into the row.
			model.setValue("budgetamount","无预算控制", rowIndex);
			return;
		}
		
		List<Map<String,Object>>  bgList = (List<Map<String,Object>> )bgJsonMap.get("budgetdata");
		
		if (bgList == null || bgList.isEmpty())
		{
			model.setValue("budgetamount","无预算控制", rowIndex);
			return;
		}
		
		// Only the first budget entry is used.
		Map<String,Object> bgMap = bgList.get(0);
		
		if (null == bgMap || bgMap.size() <1)
		{
			model.setValue("budgetamount","无预算控制", rowIndex);
			return;
		}
		
		// When success is false, the field keeps its previous value.
		if((Boolean)bgMap.get("success")){
			Object bgAmount = bgMap.get("budgetamount");
			if (bgAmount == null)
			{
				model.setValue("budgetamount","无预算控制", rowIndex);
				return;
			}
			
			String currencySign = "";
			// Example: currencyNumber "CNY" with amount 1200 shows "￥ 1200"; any other currency
			// puts currencyName in front of the amount, separated by a space.
			if ("CNY".equalsIgnoreCase(String.valueOf(bgMap.get("currencyNumber"))))
			{
				currencySign = "￥";
			}else
			{
				currencySign = String.valueOf(bgMap.get("currencyName"));
			}
			
			model.setValue("budgetamount", currencySign + " " + bgAmount, rowIndex);
		}
		
	}

}
