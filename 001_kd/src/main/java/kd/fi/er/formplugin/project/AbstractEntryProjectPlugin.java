/*
 * Handles the project field "std_project" on reimbursement bill entries. It filters the project
 * picker by a company and a user. It fills the project from the "project" show parameter on
 * creation and on row add. It clears a row's project when that row's "entrycostcompany" changes.
 * Subclasses name the entry and choose whether the filter user is read per row or from the header.
 * PC bills read values from their own model; other forms fall back to the parent view. A
 * page-cache flag set in afterAddRow spares the next cost company change from clearing the
 * filled-in project.
 */
package kd.fi.er.formplugin.project;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeProjectF7SelectListener;

/**
 * @Description 报销单和日常报销单中，分录项目的处理
 * 
 */
public abstract class AbstractEntryProjectPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
	
	private static final Log logger = LogFactory.getLog(AbstractEntryProjectPlugin.class);
	private static final String PC_BILL_FLAG ="bill";
	// 标识新增行时已带入项目值，避免随后分录承担公司变更时被清空
	private static final String IS_AFTERADDROW = "isAfterAddRow";

	// 页面传入的项目参数名
	protected static final String PARAM_PROJECT = "project";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// Forms without a "std_project" control get no listener, so this plugin adds no filter to
		// their picker.
		BasedataEdit projectEdit = (BasedataEdit) getView().getControl("std_project");
		if (null != projectEdit) {
			projectEdit.addBeforeF7SelectListener(this);
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		Long userId = getFilterUserID(beforeF7SelectEvent.getRow());
		Long companyId = getCompanyID();
		// getCompanyID returns 0 rather than null when no company is found, so the zero check is
		// what triggers the fallback to the user's company.
		if (companyId == null || companyId.compareTo(0l) <=0){
			companyId = CommonServiceHelper.getCompanyIdByUserId(userId);
		}
		BeforeProjectF7SelectListener.beforeProjectF7Select(beforeF7SelectEvent,companyId,userId);
	}

	/**
	 * With the default hooks a PC bill filters by the header "applier". With the daily
	 * reimbursement hooks it uses the row's "reimburser", and the header applier only if that row
	 * is empty.
	 */
	protected Long getFilterUserID(int rowIndex) {
		DynamicObject user;
		if (isPCBill()) {
			user = getUserFromBillModel(rowIndex);
		} else {
			user = getUserFromMobAndFormModel(rowIndex);
		}

		if (user != null) {
			return (Long) user.getPkValue();
		}
		// 0 rather than null marks "no user".
		return 0L;
	}
	
	protected Long getCompanyID() {
		DynamicObject company = null;
		if (isPCBill()) {
			company = (DynamicObject) this.getModel().getValue("company");
		} else {
			// Non-PC forms have no company of their own; it is read from the parent page, and with
			// no parent page id the result is 0.
			String pageID = this.getView().getFormShowParameter().getParentPageId();
			if (!StringUtils.isEmpty(pageID))
				company = (DynamicObject) this.getView().getViewNoPlugin(pageID).getModel().getValue("company");
		}
		if (company != null)
			return (Long) company.getPkValue();
		return 0L;
	}
	/**
	 * 是否PC端 bill表单标识
	 */
	private boolean isPCBill() {
		String modelType = this.getView().getFormShowParameter().getFormConfig().getModelType();
		return modelType.equalsIgnoreCase(PC_BILL_FLAG);
	}
	
	private DynamicObject getUserFromBillModel(int rowIndex) {
		DynamicObject user;
		IDataModel model = getModel();
		if (isFilterUserFromEntry()) {
			user = (DynamicObject) model.getValue(this.getFilterUserPropertyName(), rowIndex);
			if (user == null) {
				user = (DynamicObject) model.getValue("applier");
			}
		} else {
			user = (DynamicObject) model.getValue(this.getFilterUserPropertyName());
		}
		return user;
	}
	
	private DynamicObject getUserFromMobAndFormModel(int rowIndex) {
		DynamicObject user= null;
		IDataModel model = getModel();
		if (isFilterUserFromEntry()) {
			 // The row value wins; the parent's applier is used only when the row is empty and a
			 // parent view exists.
			 user = (DynamicObject) model.getValue(this.getFilterUserPropertyName(), rowIndex);
			IFormView parentView = this.getView().getParentView();
			if (user == null && parentView != null) {
				user = (DynamicObject) parentView.getModel().getValue("applier");
			}
		} else {
			IFormView parentView = this.getView().getParentView();
			if(parentView != null){
				// The header user is read from the parent view's model, not this form's; without a
				// parent view the user stays null and the caller gets 0.
				model = parentView.getModel();
				user = (DynamicObject) model.getValue(this.getFilterUserPropertyName());
			}
		}
		return user;
	}
	
	/**
	 * 是否通过行获取用户,
	 * 如果行获取用户为null 则获取单据的申请人，
	 * 日常费用报销单的报销人员在分录上
	 */
	protected Boolean isFilterUserFromEntry(){
		return Boolean.FALSE;
	}
	/**
	 *  过滤项目根据申请人或报销人来过滤
	 */
	protected String getFilterUserPropertyName() {
		return "applier";
	}

	/**
	 * 调用项目云接口，根据人员获取有权限的项目ID
	 */
	private Set<Long> getProjectIDByUser(Long userID) {
		Object result = null;
		try {
			result = DispatchServiceHelper.invokeBizService("pmgt", "pmas", "ProjectService", "getPermissionProjects",
					new Object[] { String.valueOf(userID) });
		} catch (KDBizException e) {
			logger.error("调用项目云根据人员获取项目ID出错:" + e);
		}
		return (Set<Long>) result;
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		setProjectAfterCreateNewData();
	}

	/**
	 * 获取分录实体编号
	 */
	abstract protected String getEntryNumOfProject();

	/**
	 * 创建日常报销单、报销单，会根据传过来的参数，设置项目值
	 */
	protected void setProjectAfterCreateNewData() {
		// Every existing row of the subclass's entry is overwritten with the parameter's project,
		// even rows that already hold one; with zero rows nothing is written.
		Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
		Object projectId = paraMap.get(PARAM_PROJECT);

		if (null != projectId) {
			IDataModel model = this.getModel();

			int entrySize = model.getEntryRowCount(this.getEntryNumOfProject());
			for (int i = 0; i < entrySize; i++) {
				model.setValue("std_project", projectId, i);
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String fieldName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		// Only the first change in the set is used, so its row index decides which row's project
		// is cleared.
		int rowIndex = valueSet[0].getRowIndex();

		IPageCache pageCache = this.getPageCache();
		// 分录承担公司变更时清空项目，新增行已带入项目值的情况除外
		if (fieldName.equalsIgnoreCase("entrycostcompany")) {
			// The flag set in afterAddRow suppresses one clear; every cost company change resets
			// the flag to null.
			if (!Boolean.parseBoolean(pageCache.get(IS_AFTERADDROW))) {
				clearExpenseEntryProject(rowIndex);
			}
			pageCache.put(IS_AFTERADDROW, null);
		}
	}

	/**
	 * 编辑承担公司，清掉项目的值
	 * 
	 * @param rowIndex
	 */
	protected void clearExpenseEntryProject(int rowIndex) {
		IDataModel model = this.getModel();
		Object project = model.getValue("std_project", rowIndex);
		// Only a row that actually holds a project is written to.
		if (project == null) {
			return;
		}
		model.setValue("std_project", null, rowIndex);
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		String entryName = e.getEntryProp().getName();

		Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
		Object projectId = paraMap.get(PARAM_PROJECT);
		// Rows of other entries are ignored, and new rows that already carry a project keep it.
		if (null != projectId && entryName.equals(this.getEntryNumOfProject())) {
			RowDataEntity[] rowDataEntities = e.getRowDataEntities();

			IDataModel model = this.getModel();
			for (RowDataEntity rowData : rowDataEntities) {
				Object project = rowData.getDataEntity().get("std_project");
				if (project == null) {
					int index = rowData.getRowIndex();
					model.setValue("std_project", projectId, index);
				}
			}
			// The flag is set whenever the parameter and entry match, even if every new row
			// already had a project and nothing was filled.
			this.getPageCache().put(IS_AFTERADDROW,"true");
		}
	}
}
