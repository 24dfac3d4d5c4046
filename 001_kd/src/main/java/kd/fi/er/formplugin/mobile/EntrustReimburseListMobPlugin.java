/*
 * Mobile list of reimbursement entrustments that turns the btn_addbank button into an
 * add-entrustment entry. Clicking it opens the er_entrustreimburse_mob form with a callback, and
 * when that form closes the list refreshes. Rows are limited by the personal filter added after
 * the base filter, and each fetched page is tagged with whether the current user is the row's
 * trustee.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.web.EntrustReimburseList;

/**
 * @Description: 企业委托报销单移动端ORM 在PC端报销委托的基础上，添加新的【委托人】、【被委托人】
 */
public class EntrustReimburseListMobPlugin extends EntrustReimburseList {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btn_addbank");
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		Label addButton = this.getControl("btn_addbank");
		// The label text is replaced after the base binding so the localized add-entrustment
		// caption is what shows.
		addButton.setText(ResManager.loadKDString("新增委托", "EntrustReimburseListMobPlugin_0", "fi-er-formplugin", new Object[0]));
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if ("btn_addbank".equals(key)) {
			Map<String, Object> paramMap=new HashMap<>();
			paramMap.put("formId","er_entrustreimburse_mob");
			paramMap.put("formType","8");
			// needCallBack lets the closing of the opened form reach closedCallBack below.
			paramMap.put("needCallBack",true);
			ShowPageUtils.showPage(paramMap,this);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Only the callback whose action id is er_entrustreimburse_mob triggers the refresh; other
		// callbacks get the base handling alone.
		if ("er_entrustreimburse_mob".equals(closedCallBackEvent.getActionId())){
			getView().invokeOperation("refresh");
		}

	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		this.addPersonalFilter(e);
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		args.setListDataProvider(new ListDataProvider() {
			@Override
			public DynamicObjectCollection getData(int start, int limit) {
				DynamicObjectCollection collection = super.getData(start, limit);
				Iterator<DynamicObject> iterator = collection.iterator();
				String curUser = RequestContext.get().getUserId();
				// 标记当前用户是否为被委托人
				while (iterator.hasNext()) {
					DynamicObject entrustInfo = iterator.next();
					// curuser becomes true only when the row's trustee id string equals the
					// current user id; rows are updated in the fetched page before it is returned.
					entrustInfo.set("curuser", curUser.equals(entrustInfo.getString("trustee.id")));
				}
				return collection;
			}
		});
	}

}
