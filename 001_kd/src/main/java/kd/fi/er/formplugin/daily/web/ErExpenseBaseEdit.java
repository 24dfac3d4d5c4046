/*
 * Drives the edit form shared by the expense bills: it registers click and F7 listeners, fills
 * default applier, company, currency and pay company values when a bill is created, and keeps the
 * header cost department and cost company in step with the expense entry rows as fields change.
 * Most of this syncing depends on the expense-assume show type looked up per company (1, 2 or 3),
 * so one property change may update the header, the first row or every row. afterBindData and
 * closedCallBack both drop write-off apply rows whose bill numbers fall outside the company's
 * filter range, using getAllBillIdSet. Many setValue calls here re-enter propertyChanged, so the
 * handlers chain into one another.
 */
package kd.fi.er.formplugin.daily.web;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.bean.CostDeptF7ChangePram;
import kd.fi.er.business.ext.enums.ErExtcaseEnum;
import kd.fi.er.business.ext.helper.ErExtHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.CreditLevelServiceHelper;
import kd.fi.er.business.servicehelper.DailyBillServiceHelper;
import kd.fi.er.business.servicehelper.ExpenseItemServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.common.utils.Er;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostCompanyF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostDeptF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeExpenseItemF7SelectListener;
import kd.fi.er.formplugin.daily.web.util.ShowUserInfoUtils;
import kd.fi.er.formplugin.util.DataCopyUtils;
import kd.fi.er.formplugin.util.FormOperateUtil;
import kd.fi.er.model.FormModel;

import org.apache.commons.lang3.StringUtils;

/**
 * 表单插件基类(报销、日常费用申请、还款、收款)
 *
 */
public class ErExpenseBaseEdit extends AbstractBillPlugIn implements ItemClickListener{

	private static Log logger = LogFactory.getLog(ErExpenseBaseEdit.class);

	/**
	 * These two keys serve both as registered click controls and as case labels in click, so
	 * renaming one requires changing both places.
	 */
	public final static String CHANGE_COSTDEPT = "changecostdept";
	public final static String CHANGE_APPLIER = "changeapplier";
	
	/**
	 * <p>注册相关事件</p>
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 注册更换费用承担部门点击事件
		this.addClickListeners(new String[] { CHANGE_COSTDEPT ,CHANGE_APPLIER,"creditlevel","bar_copyentry"});
		// Registered for item clicks on this toolbar, but itemClick below only delegates to the
		// superclass.
		this.addItemClickListeners("advcontoolbarap3");
		IDataModel model = this.getModel();
		// The entity name is passed to the expense item filter so it can pick the expense item
		// relations for this bill type.
		String number = model.getDataEntityType().getName();
		// 费用项目的过滤
		BasedataEdit expenseitemF7 = this.getControl("expenseitem");
		if(null != expenseitemF7){
			// Both the header and the entry expense item F7 are filtered against the entry cost
			// department field.
			expenseitemF7.addBeforeF7SelectListener(new BeforeExpenseItemF7SelectListener(this.getView(), number, "entrycostdept"));
		}
		// 分录费用项目的过滤
		BasedataEdit entryexpenseitemF7 = this.getControl("entryexpenseitem");
		if(null != entryexpenseitemF7){
			entryexpenseitemF7.addBeforeF7SelectListener(new BeforeExpenseItemF7SelectListener(this.getView(), number, "entrycostdept"));
		}
		// 费用承担部门的过滤
		costDeptF7Filter();
		// 费用承担公司过滤
		costCompanyF7Filter();
	}

	/**
	 * 费用承担部门的过滤
	 */
	protected void costDeptF7Filter(){
		// Either control can be missing on a given bill form, so each listener is attached only
		// when getControl returns a control.
		BasedataEdit costDeptF7 = this.getControl("costdept");
		BasedataEdit entrycostDeptF7 = this.getControl("entrycostdept");
		// 过滤费用承担部门
		BeforeCostDeptF7SelectListener beforeCostDeptF7SelectListener = new BeforeCostDeptF7SelectListener(this.getModel());
		if(costDeptF7!=null){
			costDeptF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
		}
		// 过滤分录承担部门
		if(entrycostDeptF7!=null){
			entrycostDeptF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
		}
	}

	/**
	 * 费用承担公司过滤
	 */
	protected void costCompanyF7Filter(){
		BasedataEdit costCompanyF7 = this.getControl("costcompany");
		BasedataEdit entrycostCompanyF7 = this.getControl("entrycostcompany");
		// 过滤表头承担公司
		if(costCompanyF7!=null){
			// The department and company are read when the F7 is opened.
			costCompanyF7.addBeforeF7SelectListener(evt -> {
				// If either the cost department or the applier company is empty, no company filter
				// is applied and the F7 opens unfiltered.
				Long deptID = ErCommonUtils.getPk(this.getModel().getValue("costdept"));
				Object company = this.getModel().getValue("company");
				if(deptID!=null && company!=null){
					new BeforeCostCompanyF7SelectListener(deptID, ErCommonUtils.getPk(company)).beforeF7Select(evt);
				}
			});
		}
		// 过滤分录承担公司
		if(entrycostCompanyF7!=null){
			entrycostCompanyF7.addBeforeF7SelectListener(new BeforeF7SelectListener() {
				@Override
				public void beforeF7Select(BeforeF7SelectEvent event) {
					// The current row of the expense entry supplies the department, so the filter
					// follows whichever row the user is editing.
					int index = getModel().getEntryCurrentRowIndex("expenseentryentity");
					Object rowDept = getModel().getValue("entrycostdept",index);
					if(rowDept==null){
						return;
					}
					// The row's department and the header applier company drive the filter; the
					// header company is not null-checked here.
					new BeforeCostCompanyF7SelectListener(ErCommonUtils.getPk(rowDept), ErCommonUtils.getPk(getModel().getValue("company"))).beforeF7Select(event);
					ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
					// After filtering, the entry cost company F7 is forced to single selection.
					listShowParameter.setMultiSelect(false);
				}
			});
		}
	}

	/**
	 * <p>创建新单据时</p>
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
        // Fills the new bill with applier-based defaults and warns about missing company, cost
        // company or currency.
        this.loadData();//加载数据
	}

	/**
	 * <p>复制单据时</p>
	 */
	@Override
	public void afterCopyData(EventObject e) {
		super.afterCopyData(e);
		// Adjusts the copied bill through the shared copy helper before binding.
		DataCopyUtils.afterCopyBill(this.getModel(), this.getView());
	}

	/**
	 * <p>绑定数据时</p>
	 */
	@Override
	public void afterBindData(EventObject e) 
	{	
		super.afterBindData(e);
		IFormView view = this.getView();
        // The changed flag is read before any defaults are written and is restored at the end of
        // this method, so values set while binding do not leave the bill marked as changed.
        IDataModel model = this.getModel();
        //保存初始值
        boolean dataChanged = model.getDataChanged();
        //初始化基本信息（电话、部门、岗位等）
        ShowUserInfoUtils.initUserInfo(model,view);
		// 如果复制单据,携带行系统类型(所有费用类型多选)
		if (FormOperateUtil.isCopyOperate(e)) {
			// Only copy operations carry the row system types over here.
			DataCopyUtils.handleData(model,view);
		}
		//加载数据
		DynamicObject company = (DynamicObject)model.getValue("company");
		String billtype = (String)this.getModel().getValue("formid");
		if (company != null) 
		{		
			// Daily vehicle bills always use show type 1; other bills read it from the applier
			// company.
			int showType = 1;
			if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
				showType = ErCommonUtils.getExpenseAssumeShowTypes((Long) company.getPkValue());
			}
			//费用分摊显示样式
			model.setValue("expensesassumeshowtypes", String.valueOf(showType));
			//1：按单据显示（必填）；2：按明细显示（非必填）；3：按单据显示分录可修改
			if(showType == 1) {
                model.setValue("expensesassumeshowtypes", Integer.valueOf(1));
                // Show type 1 makes the header cost department and cost company required.
                BasedataEdit costdept = this.getControl("costdept");
                costdept.setMustInput(true);
                BasedataEdit costcompany = this.getControl("costcompany");
                costcompany.setMustInput(true); 
            }else{
                //如果不是还款单，设置分录承担部门和公司必填
            	String entityId = this.getView().getEntityId();
                // Show types 2 and 3 make the entry cost department and cost company required,
                // except on repayment bills.
                if(entityId!=null&&!ErEntityTypeUtils.isRepaymentBill(entityId)){
                    BasedataEdit costdept = this.getControl("entrycostdept");
                    if(null != costdept){
                    	costdept.setMustInput(true);
                    }
                    BasedataEdit costcompany = this.getControl("entrycostcompany");
                    if(null != costcompany){
                    	costcompany.setMustInput(true);
                    }
                }
            }
			
			// 对反写了核销申请单的报销单, 如果某些核销申请单不符合筛选类别( 所有报销人、 申请人所在部门、 申请人所在公司)，则取消反写
			boolean isPushBill = this.getModel().getDataEntity().getDataEntityState().isPushChanged();// 单据反写
			// Only bills with a writeoffapply entry that were filled by a push are pruned here.
			boolean billFlag = model.getDataEntity().getDataEntityType().getProperties().containsKey("writeoffapply");
			if(billFlag && isPushBill && company != null){
				// The company parameter selects which filter range getAllBillIdSet uses, e.g. "1"
				// keeps only apply bills of the applier's department.
				String filterType = ErCommonUtils.getEMParameter((Long)company.getPkValue(), "relatapplybillfilterrange").toString();
				DynamicObjectCollection writeOffApplyEntry = model.getDataEntity(true).getDynamicObjectCollection("writeoffapply");
				if(0 < writeOffApplyEntry.size()){
					List<Integer> noExistRow = new LinkedList<>();
					// Row indexes are collected first and removed in a single call, so the indexes
					// stay valid; for rows 0 to 3 with rows 1 and 3 missing from the set, [1, 3]
					// is deleted at once, whereas deleting row 1 first would shift row 3 to index
					// 2.
					Set<String> allBiiIdSet = getAllBillIdSet(filterType);//根据筛选条件获取申请单编号
					for (int i = 0;i<writeOffApplyEntry.size();i++) {
						if(!allBiiIdSet.contains(writeOffApplyEntry.get(i).getString("applybillno"))){
							noExistRow.add(i);
						}
					}
					//删除不满足分录
					int[] noExistIndexs = noExistRow.stream().mapToInt(Integer::intValue).toArray();
					model.deleteEntryRows("writeoffapply",noExistIndexs);
				}
			}
		}
		//隐藏变更申请人
		this.hiddenChangeApplier(view);
		//检查本位币币别是否为空，为空则再次获取并赋值
		if(!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
			// Vehicle bills skip the currency and pay company checks altogether.
			Object currencyDO = model.getValue("currency");
	        if (currencyDO == null) { 
	        	Long companyId = ErCommonUtils.getPk(model.getValue("company"));
	        	Long costCompanyId = ErCommonUtils.getPk(model.getValue("costcompany"));
	        	// The base currency is looked up again from both the applier company and the cost
	        	// company.
	        	Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(companyId,costCompanyId);//再次获取本位币
	        	logger.info("再次获取本位币，companyId={}, costCompanyId={}, currencyId={}", companyId ,costCompanyId ,currencyId);
	        	model.setValue("currency", currencyId);
	        }
	        
	        //匹配支付公司字段，手动保存不往支付公司赋值
	        if (model.getDataEntity().getDataEntityState().isPushChanged() && isNeedToSetPayCompany()) {
				//如果是下推单据带出的支付公司字段，则判断是否为空，若为空予以承担公司一致
				Object paycompany = model.getValue("paycompany");
				// A pay company brought over by the push is kept; only an empty one is filled from
				// the cost company.
				if (paycompany == null) {
					setFundingOrg();
				}
			}		
		}
		//恢复原有数据是否修改标志
		model.setDataChanged(dataChanged);
	}

	/**
	 * 隐藏变更申请人按钮
	 * @param view
	 */
	protected void hiddenChangeApplier(IFormView view) {
		// Delegates to the shared helper so subclasses can override how the button is hidden.
		ShowUserInfoUtils.hiddenChangeApplier(view);
	}

	/**
	 * <p>点击之后</p>
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The key of the clicked control selects the action.
		String key = ((Control)evt.getSource()).getKey();
		switch (key) {
			// 更换申请人
			case CHANGE_APPLIER:
		        Map<String, Object> customParam = new HashMap<String, Object>();
		        customParam.put("showProps", "applierprops");
		        // Opens the change-applier form modally; its return data is handled in
		        // closedCallBack under the action id er_changeapplier.
		        FormModel formModel = new FormModel("er_changeapplier", ResManager.loadKDString("个人信息","ErExpenseBaseEdit_0","fi-er-formplugin"),"1",true,customParam);
		        formModel.setShowType(ShowType.Modal);
		        ShowPageUtils.showPage(formModel,this);
		        break;
			// 更换费用承担部门
			case CHANGE_COSTDEPT:
				BasedataEdit costDept = this.getControl("costdept");
				// Triggering the cost department F7 lets the choice pass through its filter
				// listener and then propertyChanged.
				costDept.click();
				break;
			case "creditlevel":
				DynamicObject applier = (DynamicObject)getModel().getValue("applier");
				// The applier is read without a null check, and its key is passed as a string to
				// open the credit files form.
				String pk = String.valueOf(applier.getPkValue());
				CreditLevelServiceHelper.showCreditFilesForm(getView(), pk);
				break;
			default:
				break;
		}
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		// Only the expense entry is handled; other entries are ignored.
		String name = e.getEntryProp().getName();
		switch (name) {
			// 新增费用项目带出的申请金额，默认带出费用金额和申请金额一致
			case "expenseentryentity":
				RowDataEntity[] rowDataEntities = e.getRowDataEntities();
				IDataModel model = this.getModel();
				for (RowDataEntity row : rowDataEntities) {
					int rowIndex = row.getRowIndex();
					BigDecimal amount = (BigDecimal) model.getValue("expenseamount", rowIndex);
					BigDecimal approveAmount = (BigDecimal) model.getValue("expeapproveamount", rowIndex);
					// A new row's approved amount is copied from its expense amount when that
					// amount is zero or more; e.g. 120 becomes 120, while a negative amount leaves
					// the approved amount as it was.
					if(amount.compareTo(BigDecimal.ZERO)>=0){
						model.setValue("expeapproveamount", amount, rowIndex);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		// Only the first change in the change set is used, for both the new value and the row
		// index.
		Object propValue = valueSet[0].getNewValue();
		int rowIndex = valueSet[0].getRowIndex();
		switch (propName) {
			// 申请人变更刷新头像，申请人、岗位、电话变更刷新基本信息
			case "applier":
				// This case has no break: after the avatar is refreshed, control falls through to
				// the applier info refresh shared with position and phone.
				refreshApplyImg((DynamicObject)propValue);
			case "applierposition":
			case "tel":
				applierInfoChange(propName,propValue);
				break;
			// 申请部门变更，更换公司
			case "org":
				// A new applier department recomputes the header company and may set the first
				// row's cost department.
				deptChange((DynamicObject)propValue);
				break;
			// 费用承担公司变更，刷新报销单笔本位金额
			case "costcompany":
				// Clearing the cost company is undone by writing back the old value, which fires
				// this handler again with that value and runs the refresh below.
				if (propValue == null) {
					getModel().setValue(propName,valueSet[0].getOldValue());
					break;
				}
				// Currency refresh, entry sync, pay company and invoice company are updated in
				// this order for each new cost company.
				DailyBillServiceHelper.refreshCurrency(this.getView(),valueSet);
				costCompanychange((DynamicObject)propValue);
				//自动填充支付公司
				setFundingOrg();
				//更换承担公司后刷新自动发票（更改发票关联的公司）
				InvoiceUtils.changeAutoInvoice(this.getModel(),this.getView(),(Long)((DynamicObject)propValue).getPkValue());
				break;
			// 更换公司
			case "company":
				// A new applier company only refreshes the currency.
				DailyBillServiceHelper.refreshCurrency(this.getView(),valueSet);
				break;
			// 费用承担部门变更
			case "costdept":
		        // Clearing the cost department is undone the same way, and the old department
		        // object is passed on.
		        if (propValue == null) {//承担部门被清空时恢复原值
					propValue = valueSet[0].getOldValue();
					this.getModel().setValue("costdept",((DynamicObject)propValue).getPkValue());
		        }
		        costDeptChange(propName,(DynamicObject)propValue);
		        break;
			// 费用明细部门变更，更换公司
			case "entrycostdept":
				// A cleared entry department is restored from the old value; only a new value
				// recomputes the row's cost company.
				if (propValue == null) {
					propValue = valueSet[0].getOldValue();
					this.getModel().setValue("entrycostdept",((DynamicObject)propValue).getPkValue(),rowIndex);
				}else{
					//费用承担公司改变
					entryCostDeptChange((DynamicObject)propValue, rowIndex);
				}
				// The expense item is rechecked against the row's department in both branches.
				checkExpenseItem((DynamicObject)propValue,rowIndex);
				break;
			// 分录费用承担公司变更
			case "entrycostcompany":
				entryCostCompanyChange(rowIndex, (DynamicObject)propValue);
				break;
			// 费用明细外币开关变更，更换币别为主单据币别
			case "iscurrency":
				DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
				// Turning off foreign currency resets every row's currency to the header currency,
				// or to null when the header has none.
				if (!(Boolean)propValue) {
					DynamicObjectCollection entryEntity = getModel().getEntryEntity("expenseentryentity");
					int index = entryEntity.size();
					for(int i=0;i<index;i++){
						getModel().setValue("entrycurrency",currency == null ? null : currency.getPkValue(),i);
					}
					getView().updateView("expenseentryentity");
				}
				break;
			// 多对多开关变更
			case "ismultireimburser":
				if (!(Boolean) propValue) {
					// Turning off multiple reimbursers copies the header cost org back onto the
					// entries.
					CoreBaseBillServiceHelper.refreshEntryCostOrgByHeadCostOrg(getModel());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 刷新个人头像信息
	 * @param applier applier
	 */
	private void refreshApplyImg(DynamicObject applier){
		// A null applier leaves the avatar unchanged.
		if(applier != null){
			//获取头像fullUrl
			String applierPicUrl = ErCommonUtils.getUserImageFullPath((Long) applier.getPkValue());
			//设置头像的url
			Image applierPic = (Image) this.getView().getControl("applierpic");
			applierPic.setUrl(applierPicUrl);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData(){
		IDataModel model = this.getView().getModel();
        // The applier id comes from, in order: a consignorId left in the page cache by a previous
        // applier change, the imported applier_id, or the logged-in user.
        Long currentUserID = 0L;
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        if (pageCache.get("consignorId") != null) { // 申请人变更
        	currentUserID = Long.valueOf(pageCache.get("consignorId"));
        	// The cached id is removed once read, so it applies to a single new bill only.
        	pageCache.remove("consignorId");
        } else if(((IBillModel) model).isFromImport()){//单据导入
            currentUserID = (Long)model.getValue("applier_id");
        }else{
            //非申请人变更，使用RequestContext的userId值
            RequestContext requestContext = RequestContext.get();
            currentUserID = Long.valueOf(requestContext.getUserId());//当前登录用户id
        }
		//创建单据默认值并初始化
		Map<String,Object> billMap = CoreBaseBillServiceHelper.createNewData(currentUserID);//初始化值
		CoreBaseBillServiceHelper.extService(this.getView(),billMap);// 调用初始化默认值扩展服务
		CoreBaseBillServiceHelper.initObjByMap(model,billMap);
		ErExtHelper.invokeExpandPlugin(this.getView(),ErExtcaseEnum.ER_EXTCASE_BILLINIT);//调用费控开放扩展点
		// 若申请人公司为空，单据无法提交、提交
		if (model.getValue("company") == null) {
			// Both warnings register the "ok" callback, which confirmCallBack uses to close the
			// form.
			this.getView().showMessage(ResManager.loadKDString("申请人公司为空，请联系管理员设置。", "ErExpenseBaseEdit_1", "fi-er-formplugin"),MessageTypes.Permission, new ConfirmCallBackListener("ok", this));
		}
		if (model.getValue("costcompany") == null) {
			this.getView().showMessage(ResManager.loadKDString("费用承担公司为空，请联系管理员设置。", "ErExpenseBaseEdit_2", "fi-er-formplugin"),MessageTypes.Permission, new ConfirmCallBackListener("ok", this));
		}

		// 本位币为空,提示
		String billtype = (String)this.getModel().getValue("formid");
		// Vehicle bills are not checked for a base currency.
		if(!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
			if (model.getValue("company") != null && model.getValue("currency") == null) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("请联系管理员设置本位币", "ErExpenseBaseEdit_3", "fi-er-formplugin"));
			}
		}
        
        // 为支付公司赋值
        setFundingOrg();
	}

	/**
	 * 设置支付公司字段
	 */
	private void setFundingOrg() {
		IDataModel model = this.getModel();
		Object costCompany = model.getValue("costcompany");
		// The pay company is written only for the bill types in isNeedToSetPayCompany and only
		// when a cost company exists; the value written is whatever getFundingOrg returns.
		if (isNeedToSetPayCompany() && costCompany != null) {
			logger.info("开始设置支付公司");
			DynamicObject fundingCompany = CoreBaseBillServiceHelper.getFundingOrg((DynamicObject)costCompany);
			model.setValue("paycompany",fundingCompany);
		}
	}

	/**
	 *  匹配是否在需要设置支付公司的范围内
	 *  预付款申请单、日常借款申请单、申请即申报的费用申请单、日常费用报销单、公务卡报销单
	 *
	 * @return boolean
	 */
	private boolean isNeedToSetPayCompany() {
		String formId = this.getView().getEntityId();
		// True if the form's entity matches any one of the five bill type checks.
		boolean flag = ErEntityTypeUtils.isPrePayBill(formId) ||//预付款申请单
				ErEntityTypeUtils.isDailyLoanBill(formId) ||//日常借款申请单
				ErEntityTypeUtils.isApplyPayBill(formId) ||//申请即申报的费用申请单
				ErEntityTypeUtils.isDailyReimburseBill(formId) ||//日常费用报销单
				ErEntityTypeUtils.isPublicReimburseBill(formId);//公务卡报销单
		logger.info("是否在需要设置支付公司的单据范围：" + flag);
		return flag;
	}
    
    /**
	 * 供子类重写以自定义支付公司
	 * @return
	 */
	protected DynamicObject customerGetFundingOrg() { return null; }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Handles both message box callbacks raised by this form.
        super.confirmCallBack(messageBoxClosedEvent);
        //因清空币别重新赋值导致的模型状态置为true
        if ("currencychange".equals(messageBoxClosedEvent.getCallBackId())){
            // A currencychange callback only clears the changed flag.
            this.getModel().setDataChanged(false);
        }
        // The "ok" callback comes from the missing company messages in loadData; the form is
        // closed after the flag is cleared outside list views.
        if("ok".equalsIgnoreCase(messageBoxClosedEvent.getCallBackId())) {
        	// 非列表视图时重置数据修改状态
			if (!(this.getView() instanceof ListView)) {
				this.getModel().setDataChanged(false);
			}       	
            this.getView().close();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        IDataModel model = this.getModel();
        // Every failed check shows its message and sets this flag, so all problems are reported
        // before the operation is cancelled once at the end.
        boolean cancel = false;
        
        String billtype = (String)this.getModel().getValue("formid");
        
        // Save and submit both need a base currency (except on vehicle bills) and an applier
        // company.
        if (StringUtils.equalsIgnoreCase(operateKey, "save") || StringUtils.equalsIgnoreCase(operateKey, "submit")) {

        	if(!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
        		// 如果本位币为空，而模型又存在时，阻止
        		if (model.getValue("currency") == null) {
        			this.getView()
        					.showErrorNotification(ResManager.loadKDString("请联系管理员设置本位币", "ErExpenseBaseEdit_3", "fi-er-formplugin"));
        			cancel = true;
        		}
        	}
    			
    		// 申请人公司，若为空阻止单据保存提交，给出提示!
    		if ((model.getValue("company") == null)) {
    			this.getView().showErrorNotification(ResManager
    					.loadKDString("申请人公司不能为空！！！", "ErExpenseBaseEdit_4", "fi-er-formplugin"));
    			cancel = true;
    		}
        }
        
        // Submit additionally checks the cost organisation fields that the show type makes
        // required.
        if (StringUtils.equalsIgnoreCase(operateKey, "submit")) {
            // 非还款单，验证承担部门和公司
            DynamicObject dynamicObject = model.getDataEntity(true);
            DynamicObject company = (DynamicObject) model.getValue("company");
            if (company != null) {
                Long companyId = (Long) company.getPkValue();
                String entityType = model.getDataEntityType().toString();
                int showType = 1;
                if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
                	 showType = ErCommonUtils
                			.getExpenseAssumeShowTypes(companyId);
				}              		
                // Show type 1 requires the header cost company and cost department.
                if (showType == 1) {
                    DynamicObject costCompany = dynamicObject.getDynamicObject("costcompany");
                    DynamicObject costDept = dynamicObject.getDynamicObject("costdept");
                    if (null == costCompany) {
                        this.getView().showErrorNotification(
                                ResManager.loadKDString("请填写  “费用承担公司”", "ErExpenseBaseEdit_5", "fi-er-formplugin"));
                        cancel = true;
                    }
                    if (null == costDept) {
                        this.getView().showErrorNotification(
                                ResManager.loadKDString("请填写  “费用承担部门”", "ErExpenseBaseEdit_6", "fi-er-formplugin"));
                        cancel = true;
                    }
                }
                // Show type 2 checks each row, except on repayment bills, matched here by the
                // entity type name, and on vehicle bills.
                if (showType == 2 && !StringUtils.equalsIgnoreCase(entityType, "er_repaymentbill") && !ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
                    DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("expenseentryentity");
                    // The row number in the message is 1-based; the loop stops at the first row
                    // that is missing a field, so only that row is reported, e.g. if row 2 has no
                    // department the message names row 2 and the remaining rows are not checked.
                    int index = 1;
                    DynamicProperty property = getModel().getDataEntityType().getProperty("expenseentryentity");
					// The entry's display name is used in the message, so it follows the user's
					// language.
					String etnryName = property.getDisplayName().getLocaleValue();
                    for (DynamicObject obj : collection) {
                        DynamicObject entryCostCompany = obj.getDynamicObject("entrycostcompany");
                        DynamicObject entryCostDept = obj.getDynamicObject("entrycostdept");
                        if (null == entryCostDept) {
                        	this.getView().showErrorNotification(String.format("%1$s%2$s%3$s%4$s%5$s",ResManager.loadKDString("请填写“", "ErExpenseBaseEdit_7", "fi-er-formplugin"),etnryName,ResManager.loadKDString("”第", "ErExpenseBaseEdit_8", "fi-er-formplugin"),
                        			index,ResManager.loadKDString("行“费用承担部门”字段", "ErExpenseBaseEdit_9", "fi-er-formplugin")));
                            cancel = true;
                            break;
                        }
                        if (null == entryCostCompany) { 
                        	this.getView().showErrorNotification(String.format("%1$s%2$s%3$s%4$s%5$s",ResManager.loadKDString("请填写“", "ErExpenseBaseEdit_7", "fi-er-formplugin"),etnryName,ResManager.loadKDString("”第", "ErExpenseBaseEdit_8", "fi-er-formplugin"),
                        			index,ResManager.loadKDString("行“费用承担公司”字段", "ErExpenseBaseEdit_10", "fi-er-formplugin")));
                            cancel = true;
                            break;
                        } 
                        index++;
                    }
                }
            }
        }
        if (cancel) {
            args.setCancel(cancel);
        }
    }


    /**
     * 更换申请人基本信息状态更改
     * @param propName 字段
     * @param propValue 值
     */
    protected void applierInfoChange(String propName,Object propValue){
        // Subclasses can override this to react to applier, position or phone changes; the base
        // version only refreshes the label.
        this.refreshBaseInfoLabel(propName,propValue);
    }

    /**
     * 刷新表头某个基本信息labelV
     * @param propName  字段
     * @param propValue 值
     */
    protected void refreshBaseInfoLabel(String propName, Object propValue) {
        // A DynamicObject shows its localized name and a String shows as is; any other value,
        // including null, sets the label text to null.
        String propStr = null;
        if(propValue instanceof DynamicObject){
            DynamicObject obj = (DynamicObject)propValue;
            ILocaleString name=obj.getLocaleString("name");
            propStr = name.getLocaleValue();
        }
        else if(propValue instanceof String){
            propStr = (String)propValue;
        }
        // The label key is the property name plus "V", e.g. "tel" refreshes the label "telV"; a
        // form without that label is skipped.
        Label propControl = this.getControl(propName + "V");
        if(propControl != null){
            propControl.setText(propStr);
        }
    }

    /**
     * 申请部门变更，刷新公司及分录首行承担部门
     * @param dept 部门
     */
    protected void deptChange(DynamicObject dept){
        if(dept != null) {
            IDataModel model = this.getModel();
            Long deptId = (Long)dept.getPkValue();
            // Writing the company fires propertyChanged for company, which refreshes the currency.
            Long companyId = CoreBaseBillServiceHelper.initCompanyByDept(deptId);
            model.setValue("company", companyId);
            int showType = 1;
            String billtype = (String)this.getModel().getValue("formid");
            if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
            	showType = ErCommonUtils.getExpenseAssumeShowTypes(companyId);
			}
            // With show type 2 the new department also goes to the first row's cost department,
            // which runs the entry department handling for row 0.
            if (showType == 2) {
                DynamicObjectCollection expItems = getModel().getEntryEntity("expenseentryentity");
                if (expItems.size() > 0) {
                    getModel().setValue("entrycostdept",dept,0);
                }
            }
        }
        // The org label is refreshed even when the department is null.
        refreshBaseInfoLabel("org",dept);
    }

    /**
     * 检查费用项目
     * 明细部门变更后，需要检查费用项目，费用项目需要存在明细部门下
     * @param costDept 承担部门
     * @param rowIndex 序号
     */
    protected void checkExpenseItem(DynamicObject costDept,int rowIndex){
        // Rows with no expense item need no check.
        Long expItemId = ErCommonUtils.getPk(this.getModel().getValue("expenseitem", rowIndex));
        if (expItemId == null) {
            return;
        }
        // The first branch keeps the item if it is a leaf, belongs to the row's cost company and
        // is linked to the new department.
        QFilter qFilter = new QFilter("isleaf","=",true);
        qFilter.and("id","=",expItemId);
        QFilter filter1 = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit",
                ErCommonUtils.getPk(this.getModel().getValue("entrycostcompany",rowIndex)));//过滤公司下的费用项目
        qFilter.and(filter1);
        // 明细部门过滤关联的费用项目
        qFilter.and(ExpenseItemServiceHelper.getRelExpItemsFilter(this.getView().getEntityId(), ErCommonUtils.getPk(costDept)));
        List<Long> upBillExpitemIds = ExpenseItemServiceHelper.getUpBillExpItemId(this.getModel().getDataEntity(true));//已填写的费用项目（上下游单据）
        // The OR branch also keeps the item when it is among the expense items already used in
        // upstream or downstream bills.
        qFilter.or(new QFilter("id","=",expItemId).and("id","in",upBillExpitemIds));
        //查不到对应的费用项目，清空数据
        if (!QueryServiceHelper.exists("er_expenseitemedit", new QFilter[]{qFilter})) {
            // Clearing the item happens only when neither branch finds a match.
            this.getModel().setValue("expenseitem", null, rowIndex);
        }
    }

	/**
	 * 费用承担部门变更
	 * @param costDept 承担部门
	 */
	protected void costDeptChange(String propName, DynamicObject costDept) {
		// The null guard covers direct callers; propertyChanged has already restored a cleared
		// value.
		if (costDept == null) return;
		IDataModel model = this.getModel();
		this.refreshBaseInfoLabel(propName,costDept);
		//修改承担部门方式，影响到分摊相关
		Long costDeptId = (Long)costDept.getPkValue();
		// 表头公司
		DynamicObject company = (DynamicObject) model.getValue("company");
		// When the header company is empty the show type stays 1 and the show type field is not
		// written.
		int showType = 1;
		if (company != null) {
			String billtype = (String)this.getModel().getValue("formid");
			if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
				// 费用承担方式
				showType = ErCommonUtils.getExpenseAssumeShowTypes((Long) company.getPkValue());
			}
			model.setValue("expensesassumeshowtypes", String.valueOf(showType));
		}
		// Except under show type 3 on ordinary bills, the header cost company is recalculated from
		// the new department.
		if (showType != 3 || isShowTypeExceptionBill()) {
			// 根据承担部门重新获取费用承担公司
			DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");
			CostDeptF7ChangePram costDeptF7ChangePram = new CostDeptF7ChangePram(true, costDept, costCompany, company);
			Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(costDeptF7ChangePram);//更改承担部门从新获取承担公司
			model.setValue("costcompany", costCompanyId);

			// The cost company is read back after setValue to refresh its label.
			costCompany = (DynamicObject) model.getValue("costcompany");
			refreshBaseInfoLabel("costcompany", costCompany);
			//如果费用承担公司为空或0，不再同步分录
			if (costCompanyId == null || costCompanyId.compareTo(Long.valueOf("0")) == 0) return;
		}
		int entryRowCount = model.getEntryRowCount("expenseentryentity");
		// Show type 3 copies the department only to the first row; exception bills skip this.
		if (showType == 3 && entryRowCount > 0 && !isShowTypeExceptionBill()) {
			model.setValue("entrycostdept", costDeptId, 0);
		}
		// Show type 1 copies the department to every row, e.g. three rows get indexes 0, 1 and 2;
		// show type 2 leaves the rows unchanged.
		if (showType == 1) {
			for (int i = 0; i< entryRowCount; i++) {
				model.setValue("entrycostdept", costDeptId, i);
			}
		}
	}

    /**
     * 费用承担公司改变
     * @param propValue 承担公司
     */
    protected void costCompanychange(DynamicObject propValue){
        IDataModel model = this.getModel();
        Object company = model.getValue("company");
        
        
        // Vehicle bills use type 1; others read the type from the applier company key, which may
        // be null.
        int showType = 1;
        String billtype = (String)this.getModel().getValue("formid");
        if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
        	showType = ErCommonUtils.getExpenseAssumeShowTypes(ErCommonUtils.getPk(company));
		}
        
        // Under show types 1 and 3 every row takes the header cost company; show type 2 keeps
        // per-row companies.
        if (showType == 1 || showType == 3) {
            //分录的承担公司默认值为表头的承担公司
            int entryRowCount = model.getEntryRowCount("expenseentryentity");
            for (int i = 0; i < entryRowCount; i++) {
                model.setValue("entrycostcompany", propValue,i);
            }
        }
    }
	/**
	 * 分录的费用承担公司修改，按明细显示时首行同步到表头
	 *
	 * @param index
	 * @param propValue
	 */
	protected void entryCostCompanyChange(int index, DynamicObject propValue) {
		IDataModel model = this.getModel();
		Object company = model.getValue("company");

		int showType = 1;
		String billtype = (String) this.getModel().getValue("formid");
		if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
			showType = ErCommonUtils.getExpenseAssumeShowTypes(ErCommonUtils.getPk(company));
		}
		// Only the first row under show type 2 feeds back to the header; that write re-enters
		// propertyChanged for costcompany, whose costCompanychange does not touch rows under type
		// 2.
		if (showType == 2 && index == 0) {
			getModel().setValue("costcompany", propValue);
		}
	}
    /**
     * 费用承担明细部门变更
     * @param costDept 承担部门
     * @param rowIndex 序号
     */
    protected void entryCostDeptChange(DynamicObject costDept,int rowIndex){
    	if(costDept == null) return;
        IDataModel model = this.getModel();
        //修改承担部门方式，影响到分摊相关
        String billtype = (String)this.getModel().getValue("formid");
        DynamicObject company = (DynamicObject) model.getValue("company");//表头公司
        // The header company is dereferenced below without a null check for non-vehicle bills.
        Long costDeptId = (Long)costDept.getPkValue();
        int showType = 1;
        if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
        	showType = ErCommonUtils.getExpenseAssumeShowTypes((Long)company.getPkValue());
		}
        
        // The row's cost company is recalculated from the department unless show type 3 applies to
        // an ordinary bill.
        if (showType != 3 || isShowTypeExceptionBill()) {
            DynamicObject costCompany = (DynamicObject) model.getValue("entrycostcompany",rowIndex);
            CostDeptF7ChangePram costDeptF7ChangePram = new CostDeptF7ChangePram(true, costDept, costCompany, company);
            Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(costDeptF7ChangePram);//更改承担部门从新获取承担公司
            model.setValue("entrycostcompany", costCompanyId,rowIndex);
        }

        // Under show types 2 and 3, a change to the first row also becomes the header cost
        // department, which runs costDeptChange.
        if(company!=null&&rowIndex==0&&(showType==2||showType==3)){
            model.setValue("costdept", costDeptId);//改变了明细的费用承担部门，做为第一条明细数据的费用承担部门也相应的变化
        }
    }

    /**
     * 如果删除第一行明细，则需要把下面一行的部门和公司反应到主档上
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        // Here the show type comes from the bill's cost org setting as a string, not from the
        // company lookup used elsewhere.
        String showType = CommonServiceHelper.getBillCostOrgShowType(this.getView());
        if ("expenseentryentity".equals(entryName)) {
            int[] rowIndexs = e.getRowIndexs();
            for (int row : rowIndexs) {
                // Acts only when row 0 was among the deleted rows; the remaining first row then
                // supplies the header values.
                if (row == 0) {
                    int count = getModel().getEntryRowCount("expenseentryentity");
                    if (count > 0) {
                        Object entrycostdept = getModel().getValue("entrycostdept", 0);
                        Object entrycostcompany = getModel().getValue("entrycostcompany", 0);
                        if(entrycostdept != null){
                            if(entrycostcompany != null){
                                // The header department is written inside the init bracket and the
                                // control is then refreshed with updateView.
                                getModel().beginInit();
                                getModel().setValue("costdept",entrycostdept);
                                getModel().endInit();
                                this.getView().updateView("costdept");
                                // The cost company is copied under show type 2, or under show type
                                // 3 on bills that are not exception bills.
                                if ((StringUtils.equals(showType, "2")
                                        || (StringUtils.equals(showType, "3") && !isShowTypeExceptionBill()))) {
                                    getModel().setValue("costcompany",entrycostcompany);
                                }
                            }
                            else{
                                // When the new first row has no cost company, it is derived from
                                // its department through the entry department logic for row 0.
                                entryCostDeptChange((DynamicObject)entrycostdept,0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        IDataModel model = this.getModel();
        // 变更申请人
        if ("er_changeapplier".equals(actionId)) {
            logger.info("申请人变更——选择返回");
            // The returned map is expected to contain deptId, consignorId and newtel; the code
            // calls toString on each.
            if(e.getReturnData() != null) {
                Map map = (Map) e.getReturnData();
                long deptId = Long.parseLong(map.get("deptId").toString());
                String userId = map.get("consignorId").toString();
                String newtel = map.get("newtel").toString();
                DynamicObject applier = (DynamicObject) model.getValue("applier");
                // The current applier is compared by key so the avatar, phone and cache change
                // only when a different person was chosen.
                String applierId = applier.getPkValue().toString();
                String returnDataJson = Er.objToJson(map);
                logger.info(String.format("申请人变更——选择返回数据: %s",returnDataJson));
                //属于真正修改了申请人
                if(!applierId.equals(userId)){
                    //更改申请人后，更改头像信息
                    model.setValue("applier",Long.valueOf(userId));
                    // The applier is read back after setValue to get the object for the avatar
                    // lookup.
                    DynamicObject newapplier = (DynamicObject) model.getValue("applier");
                    String applierPicUrl = ErCommonUtils.getUserImageFullPath((Long) newapplier.getPkValue());
                    //获取头像fullUrl
                    Image applierPic = (Image) this.getControl("applierpic");
                    applierPic.setUrl(applierPicUrl);
                    model.setValue("tel", newtel);
                    //传递参数记录申请人id,便于下次修改
                    IPageCache pageCache = this.getView().getService(IPageCache.class);
                    // loadData reads this cached id the next time a new bill is created from this
                    // page.
                    pageCache.put("consignorId", userId);
                }
                // Position text is updated even when the applier stayed the same.
                model.setValue("applierpositionstr",(String)map.get("newPositionStr"));
                Label propControl = this.getControl( "applierpositionv");
                propControl.setText((String)map.get("newPositionStr"));

                // Company, org and cost department are written in turn, and each write runs its
                // propertyChanged handler (currency refresh, deptChange, costDeptChange).
                model.setValue("company", ErCommonUtils.getObjectValue(map.get("newCompanyId")));
                model.setValue("org", Long.valueOf(deptId));
                // 费用承担部门和费用承担公司也发生变化
                model.setValue("costdept", Long.valueOf(deptId));
                // Under cost org show type "3", the cost company is set from the new department's
                // accounting org.
                if (StringUtils.equals(CommonServiceHelper.getBillCostOrgShowType(this.getView()), "3")) {
                    Long costCompany = CoreBaseBillServiceHelper.getAccountOrgId(Long.valueOf(deptId));
                    model.setValue("costcompany", costCompany);
                }
                String formId = (String) model.getValue("formid");
				// Bills other than daily apply bills recompute each row's cost company and the
				// header cost company.
				if (!ErEntityTypeUtils.isDailyApplyBill(formId)) {
				    // 重新获取所有明细的费用承担公司 重新计算主表费用承担公司
					CoreBaseBillServiceHelper.changeAccountEntry(model,Long.valueOf(userId));
				}
				//刷新申请人信用等级
                String creditlevelStr = CreditLevelServiceHelper.getCreditLevelByUserAndView(userId,this.getView());
				// An empty credit level hides the credit level label instead of showing blank
				// text.
				if (org.apache.commons.lang.StringUtils.isEmpty(creditlevelStr)) {
                    this.getView().setVisible(false,"creditlevel");
                }else {
					((Label) this.getView().getControl("creditlevel")).setText(creditlevelStr);
				}

            }

			// Runs on every change-applier close, including one with no return data.
			if(model.getDataEntity().getDataEntityType().getProperties().containsKey("writeoffapply")){
				Long newCompanyID = (Long)((DynamicObject)model.getValue("company")).getPkValue();//新公司ID
				Object costCompany = model.getValue("costcompany");//费用承担公司可能会为多选
				String filterType = ErCommonUtils.getEMParameter(newCompanyID, "relatapplybillfilterrange").toString();
				Long oldCurrencyID = ErCommonUtils.getPk(model.getValue("currency"));//原本位币ID
				// If the base currency for the new company and cost company differs from the old
				// one, all write-off rows are cleared before filtering.
				Long newCurrencyID = BaseCurrencyServiceHelper.getBaseCurrencyId(newCompanyID,costCompany);//新本位币ID
				// 更换公司，若币别改变，则清空表格数据
				if(!oldCurrencyID.equals(newCurrencyID)){
					model.deleteEntryData("writeoffapply");
				}
				
				// The collection is read again after a possible clear, so the size check sees the
				// current rows.
				DynamicObjectCollection writeOffApplyEntry = model.getDataEntity(true).getDynamicObjectCollection("writeoffapply");
				// 删除不满足筛选条件的核销申请单前提是 核销申请单分录不为空
				if(0 < writeOffApplyEntry.size()) {
					List<Integer> noExistRow = new LinkedList<>();
					Set<String> allBiiIdSet = getAllBillIdSet(filterType);//根据筛选条件获取申请单编号
					for (int i = 0;i<writeOffApplyEntry.size();i++) {
						if(!allBiiIdSet.contains(writeOffApplyEntry.get(i).getString("applybillno"))){
							noExistRow.add(i);
						}
					}
					//删除不满足分录
					int[] noExistIndexs = noExistRow.stream().mapToInt(Integer::intValue).toArray();
					// Remaining rows outside the filter range are removed together, as in
					// afterBindData.
					model.deleteEntryRows("writeoffapply",noExistIndexs);
				}
			}
		}
	}

	/**
	 * 根据筛选参数， 获取符合条件的申请单编号
	 * @return 查询结果
	 */
	private Set<String> getAllBillIdSet(String filterType) {
		// 已过审，且待核销金额大于0 的 核销申请单
		String selectFieds = "id as billid,billno,applier,org,company";
		// Candidate apply bills have status value E and at least one entry with a balance amount
		// above zero.
		QFilter qFilter = new QFilter("billstatus", "=", "E");
		qFilter.and(new QFilter("expenseentryentity.orgiexpebalanceamount", ">", BigDecimal.ZERO));

		// "0" restricts to applier and company, "1" to department, "2" to company; any other value
		// adds no restriction.
		switch (filterType){
			case  "0" :// 申请人及申请人所在公司
				qFilter.and(new QFilter("applier", "=", getFilterTypeId("applier")));
				qFilter.and(new QFilter("company", "=", getFilterTypeId("company")));
				break;
			case  "1" :// 申请人所在部门
				qFilter.and(new QFilter("org", "=", getFilterTypeId("org")));
				break;
			case  "2" :// 申请人所在公司
				qFilter.and(new QFilter("company", "=", getFilterTypeId("company")));
				break;
			default:
				break;
		}
		// 核销申请单
		Map<Object, DynamicObject> allBillMap = BusinessDataServiceHelper.loadFromCache("er_dailyapplybill", selectFieds, new QFilter[]{qFilter});
		// Loaded apply bills are reduced to a set of bill numbers, which callers compare with each
		// row's applybillno.
		Set<String> allBillIdSet = allBillMap.entrySet().stream().map(Map.Entry::getValue)
				.collect(Collectors.toSet()).stream().map(v -> v.getString("billno"))
				.collect(Collectors.toSet());
		return allBillIdSet;
	}

	/**
	 * 获取表头上的数据编号
	 * @return 表头上的数据编号
	 */
	private Long getFilterTypeId(String type) {
		// An empty header field, or a type other than company, org or applier, yields 0, and the
		// filter then compares against 0.
		Long defualtValue = 0l;
		if(StringUtils.equals("company",type) || StringUtils.equals("org",type) || StringUtils.equals("applier",type)){
			DynamicObject typeObject = (DynamicObject)getModel().getValue(type);
			return typeObject == null ? defualtValue :(Long)typeObject.getPkValue();
		}
		return defualtValue;
	}

	/**
	 * 判断当前单据是否属于承担方式处理例外的单据类型
	 * @return 查询结果
	 */
	private boolean isShowTypeExceptionBill() {
		// Returns true for any of seven bill type checks; these bills skip the show type 3 special
		// handling in costDeptChange, entryCostDeptChange and afterDeleteRow.
		String entryName = this.getView().getEntityId();
		boolean isProjectBill = ErEntityTypeUtils.isApplyProjectBill(entryName);
		if (isProjectBill) { // 项目申请单
			return true;
		}
		boolean isCostEstimateBill = ErEntityTypeUtils.isCostEstimateBill(entryName);
		if (isCostEstimateBill) {
			return true;
		}
		boolean isApplyPayBill = ErEntityTypeUtils.isApplyPayBill(entryName);
		if (isApplyPayBill) { // 申请即申报申请单
			return true;
		}
		boolean isPrePayBill = ErEntityTypeUtils.isPrePayBill(entryName);
		if (isPrePayBill) { // 预付款申请单
			return true;
		}
		boolean isRepaymentBill = ErEntityTypeUtils.isRepaymentBill(entryName);
		if (isRepaymentBill) { // 还款单
			return true;
		}
		boolean isShareBill = ErEntityTypeUtils.isShareBill(entryName);
		if (isShareBill) {
			return true;
		}
		boolean isWithholdingBill = ErEntityTypeUtils.isWithholdingBill(entryName);
		if (isWithholdingBill) {
			return true;
		}
		return false;
	}
}
