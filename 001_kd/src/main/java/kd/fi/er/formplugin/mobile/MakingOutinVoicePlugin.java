/*
 * Fills a mobile invoicing-information form from the company of the current user's department and
 * refreshes it when companyid changes. afterCreateNewData resolves user to department to company,
 * sets companyid and copies six billing fields from the company's bos_org record. propertyChanged
 * does the same copy for a newly chosen company and clears the six fields when the company is
 * cleared. The company picker gets a localized list caption. A click on the registered back key
 * opens er_mainpage as a floating form.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractMobBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

/**
 * Description:发票信息设置
 */
public class MakingOutinVoicePlugin extends AbstractMobBasePlugIn implements ClickListener {

	@Override
	public void initialize() {
		setCompanyF7Caption();
		addClickListeners(new String[]{"back"});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 默认赋值
		IDataModel model = this.getModel();
		Long userId = CommonServiceHelper.getCurrentUserID();
		// dptId stays 0 when the user map is null, empty or has no "org" entry, and the company
		// lookup then runs with 0.
		Long dptId = 0L;
		Map<String, Object> userMap = CommonServiceHelper.getUserMap(userId);
		if (userMap != null && userMap.size() > 0 && userMap.get("org")!=null) {
			DynamicObject dept = (DynamicObject) userMap.get("org");
			dptId = (Long) dept.getPkValue();
		}
		// 根据部门查找公司
		Map<String, Object> map = OrgUnitServiceHelper.getCompanyfromOrg(dptId);
		long companyId = 0L;
		// An empty result leaves companyId 0, which is still set on companyid and used for the
		// billing lookup.
		if (map.size() > 0) {
			companyId = (Long) map.get("id");
		}
		model.setValue("companyid", companyId);
		// 根据公司ID查询开票信息表
		DynamicObject billingInfo = getDefaultMakeOutVoiceOrg(companyId);
		if (billingInfo != null) {
			// 刷新开票信息
			initBillingInfomation(model, billingInfo);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		// Only the first entry of the change set is read for the new value.
		Object propValue = valueSet[0].getNewValue();
		switch (propName) {
			case "companyid":
				IDataModel model = this.getModel();
				// Clearing the company clears all six billing fields and returns before any
				// lookup.
				if (propValue == null) {
					model.setValue("taxpayerid", null);
					model.setValue("address", null);
					model.setValue("tel", null);
					model.setValue("openbank", null);
					model.setValue("account", null);
					model.setValue("companyname", null);
					return;
				}
				DynamicObject companyObj = (DynamicObject) propValue;
				long companyId = (long) companyObj.getPkValue();
				DynamicObject billingInfo = getDefaultMakeOutVoiceOrg(companyId);
				if (billingInfo != null) {
					// 刷新开票信息
					initBillingInfomation(model, billingInfo);
				} else {
					this.getView().showTipNotification(ResManager.loadKDString("没有查询到该公司的开票信息数据~","MakingOutinVoicePlugin_0","fi-er-formplugin"));
				}
				break;
			default:
				break;
		}
	}

	/*
	 * 刷新数据
	 */
	protected void initBillingInfomation(IDataModel model, DynamicObject billingInfo) {
		// Each form field is copied from the matching bos_org property loaded by
		// getDefaultMakeOutVoiceOrg, so any new field needs its property added to that load list
		// too.
		String taxpayerid = billingInfo.getString("ftaxregnum");
		model.setValue("taxpayerid", taxpayerid);
		// 地址
		String address = billingInfo.getString("faddress");
		model.setValue("address", address);
		// 电话
		String tel = billingInfo.getString("phone");
		model.setValue("tel", tel);
		// 开户行
		String openbank = billingInfo.getString("depositbank");
		model.setValue("openbank", openbank);
		// 账号
		String account = billingInfo.getString("bankaccount");
		model.setValue("account", account);
		// 公司名称
		String companyname = billingInfo.getString("ffirmname");
		model.setValue("companyname", companyname);
	}

	/**
	 * 设置公司列的F7 Caption
	 */
	private void setCompanyF7Caption() {
		BasedataEdit companyF7 = (BasedataEdit) this.getControl("companyid");
		// The caption is set each time the company list opens, just before it is shown.
		companyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			listShowParameter.setCaption(ResManager.loadKDString("开票信息","MakingOutinVoicePlugin_1","fi-er-formplugin"));
		});
	}

	/**
	 * 根据公司ID获取开票信息
	 */
	private DynamicObject getDefaultMakeOutVoiceOrg(Long companyId) {
		// 根据公司ID查询开票信息表
		DynamicObject billingInfo = BusinessDataServiceHelper.loadSingleFromCache(companyId, "bos_org",
				"id,ffirmname,ftaxregnum,faddress,phone,depositbank,bankaccount,frepresentative");
		return billingInfo;
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// back is the only click key registered in initialize, so every click here opens the main
		// page.
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId("er_mainpage");
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		this.getView().showForm(parameter);
	}
}
