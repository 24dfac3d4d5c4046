/*
 * Mobile bill plugin that fills and shows the applier header (photo, name, department, phone,
 * position) and lets the user switch to another applier. A new bill is filled from the current
 * user's data: department, company by department, base currency, status A and creator. If no
 * company is found, an error is shown and the toolbars are hidden. Clicking lb_change hands off to
 * a shared helper. A close callback with the applier picker action id then writes the chosen
 * applier, department and company into the model and the labels, and caches the applier id as
 * "consignorId". The change link is visible only while the status is A, and it is shown again
 * after a successful unsubmit.
 */
package kd.fi.er.formplugin.daily.reimctl.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class ErChangeApplierMobPlugin extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {
	/**
	 * Key of the control that starts the applier change; its visibility follows the bill status.
	 */
	private static final String LB_CHANGE = "lb_change";
	private static final Logger logger = Logger.getLogger(ErChangeApplierMobPlugin.class.getName());
	/**
	 * Action id that closedCallBack matches, compared ignoring case.
	 */
	private static final String ER_DAILY_APPLIER_MOB = "er_daily_applier_mb";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(LB_CHANGE);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		// The bill's entity name is passed so the shared helper knows which bill type is changing
		// its applier.
		String entityName = getModel().getDataEntity().getDataEntityType().getName();

		if (StringUtils.equals(key, LB_CHANGE)) {

			CommonViewControlUtil.changeApplier(entityName, this, getView());
		}

	}
	
	@Override
    public void afterCreateNewData(EventObject e) {
	    super.afterCreateNewData(e);
        initUserData();
        // The company is derived from the user's department in getInitData, so a user without a
        // department, or a department without a company, ends up here.
        if (getModel().getValue("company") == null) {
            getView().showErrorNotification(ResManager.loadKDString("申请人公司为空，请联系管理员设置。",
                    "ErChangeApplierMobPlugin_0", "fi-er-formplugin", new Object[0]));
            // Hiding both toolbars keeps the bill from being used without a company.
            getView().setVisible(false, "tbmain","mtoolbarap");
        }
    }

    private void initUserData() {
        // The request context holds the user id as a string, and it is parsed to Long here.
        Long currentUserID = Long.valueOf(RequestContext.get().getUserId());
        Map<String, Object> billMap = getInitData(currentUserID);
        // The map goes to extService before initObjByMap writes it into the model.
        CoreBaseBillServiceHelper.extService(getView(), billMap);
        CoreBaseBillServiceHelper.initObjByMap(getModel(), billMap);
        // The labels read from the model, so they are refreshed only after the model is filled.
        this.handleUserInfoLable();
    }

	/**
	 * Returns an empty map when the id is null or no user data is found. Otherwise the user's org
	 * fills both org and costdept. For example, a user in department D gets org = costdept = D and
	 * company = the company looked up from D's id.
	 */
	private static Map<String, Object> getInitData(Long applierId) {
		Map<String, Object> billMap = new HashMap<>();
		if (applierId == null) {
			return billMap;
		}
		Map<String, Object> userMap = CommonServiceHelper.getUserMap(applierId);
		if (userMap == null) {
			return billMap;
		}
		DynamicObject dept = (DynamicObject) userMap.get("org");
		billMap.put("applier", applierId);
		billMap.put("org", dept);
		billMap.put("costdept", dept);
		Long deptId = null;
        Long companyId = null;
		if (dept != null) {
		    deptId = (Long) dept.getPkValue();
		    companyId = CoreBaseBillServiceHelper.initCompanyByDept(deptId);
		    billMap.put("company", companyId);
		}
        // tel and position are copied even when null.
        billMap.put("tel", userMap.get("tel"));
        billMap.put("applierpositionstr", userMap.get("applierpositionstr"));
        // companyId is null when the user has no department; the currency is added only if the
        // lookup returns one.
        Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(companyId);
        if (currencyId != null) {
            billMap.put("currency", currencyId);
        }
        // New bills start in status A, the only status in which afterLoadData keeps the change
        // link visible.
        billMap.put("billstatus", "A");
        billMap.put("creator", CommonServiceHelper.getCurrentUserID());
		return billMap;
	}

    /**
     * The photo and name are set only when an applier exists, and the department label only when
     * both the department and its control exist. The phone and position labels are not guarded, so
     * those controls must be on the form; a null value sets null text.
     */
    private void handleUserInfoLable() {
	    IDataModel model = this.getModel();
        IFormView formView = this.getView();
        DynamicObject applier = (DynamicObject) model.getValue("applier");
        if (applier != null) {
            String applierPicUrl = ErCommonUtils.getUserImageFullPath((Long) applier.getPkValue());
            Image imageap_photo = (Image) formView.getControl("imageap_photo");
            imageap_photo.setUrl(applierPicUrl);

            String name = applier.getString("name");
            Label control = (Label) formView.getControl("lb_name");
            control.setText(name);
        }

        DynamicObject dept = (DynamicObject) model.getValue("org");
        if (dept != null) {
            Label deptName = (Label) formView.getControl("lb_org");
            if (deptName != null) {
                deptName.setText(dept.getString("name"));
            }
        }
        Object telOb = model.getValue("tel");
        Label lb_tel = (Label) formView.getControl("lb_tel");
        lb_tel.setText(telOb == null ? null : telOb.toString());
        Object position = model.getValue("applierpositionstr");
        Label lb_position = (Label) formView.getControl("lab_position");
        lb_position.setText(position == null ? null : position.toString());
    }

    @Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		IDataModel model = getModel();
		String billStatus = (String) model.getValue("billstatus");

		// A null status also hides the link, since equalsIgnoreCase(null, "A") is false.
		if (!StringUtils.equalsIgnoreCase(billStatus, "A")) {
			getView().setVisible(false, LB_CHANGE);
		}
		CommonServiceHelper.setUnsubmitToVisible(this.getModel(), this.getView(), "bar_unsubmit");
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
        this.handleUserInfoLable();
		// The scene check runs first on this view, then on the parent view, but hideBillHead
		// always hides the panel on this plugin's own view.
		hideBillHead(getView());
		if (getView().getParentView() != null) {
			logger.info("父亲页面是:" + getView().getParentView().getEntityId());
			hideBillHead(getView().getParentView());
		}
		
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		IDataModel model = getModel();
		// Only the applier picker's close with return data is handled. The return data must be a
		// Map whose "applier" entry is not null, because its id is read right away.
		if (ER_DAILY_APPLIER_MOB.equalsIgnoreCase(event.getActionId()) && event.getReturnData() != null) {
			Map<String, Object> map = (Map<String, Object>) event.getReturnData();
			// 设置人员字段信息
			DynamicObject applier = (DynamicObject) map.get("applier");
			String userId = applier.getString("id");
			IPageCache pageCache = getView().getService(IPageCache.class);

			// 设置人员信息
			setApplierInfo(model, map);
			// 设置组织、公司信息
			setDeptInfo(model, map);
			// setApplierInfo already cached the same id; this writes it again from the id read
			// above.
			pageCache.put("consignorId", userId);
		}

	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		IFormView parentView = getView().getParentView();
		if (parentView != null) {
			// Only a parent whose entity id contains "moblist" is refreshed, and its updates are
			// pushed with sendFormAction after updateView.
			if (parentView.getEntityId().contains("moblist")) {
				parentView.updateView();
				getView().sendFormAction(parentView);
			}
		}
	}

	/**
	 * The applier is set by primary key and then read back from the model to get its localized
	 * name and photo, so the key must resolve to a non-null applier object.
	 */
	private void setApplierInfo(IDataModel model, Map paraMap) {
		DynamicObject applier = (DynamicObject) paraMap.get("applier");
		model.setValue("applier", applier == null ? null : applier.getPkValue());
		DynamicObject applierobj = (DynamicObject) model.getValue("applier");
		String applierStr = applierobj.getLocaleString("name").getLocaleValue();
		Label applierName = (Label) this.getControl("lb_name");

		applierName.setText(applierStr);
		String applierPicUrl = ErCommonUtils.getUserImageFullPath((Long) applierobj.getPkValue());
		Image imageap_photo = (Image) this.getControl("imageap_photo");
		imageap_photo.setUrl(applierPicUrl);
		// 设置岗位
		model.setValue("applierpositionstr", paraMap.get("applierpositionstr"));
		Object position = paraMap.get("applierpositionstr");
		Label lb_position = (Label) this.getView().getControl("lab_position");
		lb_position.setText(position == null ? null : position.toString());
		model.setValue("tel", paraMap.get("tel"));
		Label lb_tel = (Label) this.getControl("lb_tel");
		lb_tel.setText(paraMap.get("tel") == null ? null : paraMap.get("tel").toString());
		if (applier != null) {
			IPageCache pageCache = getView().getService(IPageCache.class);
			// The cached consignorId always follows the most recently chosen applier.
			pageCache.put("consignorId", applier.getString("id"));
		}
	}

	/**
	 *
	 * @description 设置组织信息
	 *
	 * @param model 数据模型
	 * @param map 人员信息map
	 *
	 * @return void
	 */
	private void setDeptInfo(IDataModel model, Map<String, Object> map) {
		DynamicObject org = (DynamicObject) map.get("org");
		DynamicObject company = (DynamicObject) map.get("company");

		// A missing org or company is written as 0, not null; for example, a map without "company"
		// sets company to 0.
		Long orgId = 0L;
		if (org != null) {
			orgId = (Long) org.getPkValue();
		}
		Long companyId = 0L;
		if (company != null) {
			companyId = (Long) company.getPkValue();
		}

		// 设置组织形态
		model.setValue("org", orgId);
		model.setValue("company", companyId);

		// The department label is updated only for a non-null org, so with a missing org the label
		// keeps its old text.
		if (org != null) {
			Label deptName = (Label) this.getView().getControl("lb_org");
			if (deptName != null) {
				deptName.setText(org.getString("name"));
			}
		}
	}

	/**
	 * The scene check uses the given view, but the panel is always hidden on this plugin's own
	 * view.
	 */
	protected void hideBillHead(IFormView view) {
		if (CommonServiceHelper.isSCENE(view)) {
			getView().setVisible(false, "flex_applierinfo");
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		IOperationResult result = afterDoOperationEventArgs.getOperationResult();
        // A null or failed result changes nothing.
        if (result == null || !result.isSuccess()) {
            return;
        }
        String key = afterDoOperationEventArgs.getOperateKey();
		switch (key) {
			// After a successful unsubmit the change link is shown again, which reverses the
			// hiding done in afterLoadData for non-A statuses.
			case "unsubmit":
				getView().setVisible(true, LB_CHANGE);
				break;
			default:
				break;
		}
	}
}
