/*
 * Shows the user's plane and hotel orders in a mobile bill form with two tabs, "tabpageap" and
 * "tabpageap1". Before data binding, each tab caption gets the combined plane and hotel count for
 * that tab, and the entry grid is filled for "tabpageap". Choosing a tab refills the grid with
 * that tab's merged orders, sorted by order date, and toggles a panel. The cancel and alter
 * buttons open an external-system form for plane bills only, passing the current user's number.
 */
package kd.fi.er.formplugin.mobile;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.mytrip.HotelBillStrategy;
import kd.fi.er.business.mytrip.IOrderBillStrategy;
import kd.fi.er.business.mytrip.PlaneBillStrategy;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;

import org.apache.commons.lang.StringUtils;

/**
 * 移动端机票、酒店
 */
public class BaseBillMobPlugin extends AbstractMobBillPlugIn implements TabSelectListener {

	/**
	 * Registers this plugin as the click listener for both buttons and as the tab-select listener
	 * on TabAp; without it, click and tabSelected are never called.
	 */
	@Override
	public void initialize() {
		super.initialize();
		addClickListeners("btncancel","btnalter");
		Tab tab = this.getControl("TabAp");
		tab.addTabSelectListener(this);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		initTab();
	}

	/**
	 * Captions are set first, then the grid is filled for "tabpageap", the tab shown on first
	 * display.
	 */
	private void initTab(){
		initTabCount();
		showData("tabpageap");

	}

	/**
	 * Each caption is the loaded prefix, then the sum of the plane and hotel counts for the same
	 * tab key, then ")"; for example, 2 plane and 3 hotel orders on tabpageap give the prefix
	 * followed by 5 and ")".
	 */
	private void initTabCount(){

		IOrderBillStrategy planeStrategy = new PlaneBillStrategy();
		IOrderBillStrategy hotelStrategy = new HotelBillStrategy();

		TabPage tabPage = this.getControl("tabpageap");
		tabPage.setMessage(String.format("%1$s%2$s%3$s", ResManager.loadKDString("未使用(", "BaseBillMobPlugin_0", "fi-er-formplugin",
				new Object[0]),planeStrategy.count("tabpageap")+hotelStrategy.count("tabpageap"),")"));

		tabPage = this.getControl("tabpageap1");
		tabPage.setMessage(String.format("%1$s%2$s%3$s", ResManager.loadKDString("已关闭(", "BaseBillMobPlugin_1", "fi-er-formplugin",
				new Object[0]),planeStrategy.count("tabpageap1")+hotelStrategy.count("tabpageap1"),")"));
	}

	/**
	 * Clears all rows in "entryentity" before refilling, so switching tabs leaves no rows from the
	 * previous tab; an empty result leaves the grid empty.
	 */
	private void showData(String tabKey){
		List<Map> orderBills = this.getData(tabKey);
		IDataModel model = this.getModel();
		model.deleteEntryData("entryentity");

		int size = orderBills.size();
		if(size==0){
			return;
		}

		// Rows are created in one batch and then filled by position; the map keys billId and
		// billType map to the fields billid and billtype.
		model.batchCreateNewEntryRow("entryentity",size);
		int index = 0;
		for(Map bill:orderBills) {
			model.setValue("title",bill.get("title"),index);
			model.setValue("amount",bill.get("amount"),index);
			model.setValue("info",bill.get("info"),index);
			model.setValue("address",bill.get("address"),index);
			model.setValue("billid",bill.get("billId"),index);
			model.setValue("billtype",bill.get("billType"),index);
			model.setValue("orderStatus",bill.get("orderStatus"),index);
			index++;
		}
	}

	/**
	 * Opens the external form only when the model's billType is "er_planebill" and the clicked key
	 * matches either button, ignoring case; any other click does nothing.
	 */
	@Override
	public void click(EventObject evt) {
		Object source = evt.getSource();
		if (source instanceof Control) {
			Control c = (Control)source;
			String key =c.getKey();
			if("er_planebill".equals(c.getModel().getValue("billType").toString())
					&& ("btncancel".equalsIgnoreCase(key) || "btnalter".equalsIgnoreCase(key))){
				showPage(new FormModel("er_externalsystem", ResManager
						.loadKDString("退改签", "BaseBillMobPlugin_2", "fi-er-formplugin",
								new Object[0]), "5",false,getZteSsoOrderParameter("domairorder")));
			}
		}
	}

	/**
	 * Builds the custom parameters: the invoke class name, the business type and a nested
	 * urlDataMap holding the current user's number, read from bos_user by user id.
	 */
	private static Map<String, Object> getZteSsoOrderParameter(String businessType) {
		Map<String, Object> customParam = new HashMap<>();
		customParam.put("externalInvokeClass","kd.fi.er.business.externalsystem.BeeToCInvoke");
		customParam.put("businessType",businessType);
		Map<String, String> urlDataMap = new HashMap<>();
		QFilter[] qFilters = new QFilter[] { new QFilter("id", "=", getCurrentUser()) };
		DynamicObject userObject=QueryServiceHelper.queryOne("bos_user","number",qFilters);
		urlDataMap.put("employeeNumber",userObject.get("number").toString());
		customParam.put("urlDataMap",urlDataMap);
		return customParam;
	}

	/**
	 * Parses the request context's user id as a Long and throws NumberFormatException if it is not
	 * numeric.
	 */
	private static Long getCurrentUser()
			throws NumberFormatException {
		RequestContext requestContext = RequestContext.get();
		return Long.valueOf(requestContext.getUserId());
	}

	/**
	 * A null model is ignored, and an empty form id shows a message instead of opening a page.
	 */
	private void showPage(FormModel formModel) {
		if (formModel == null) {
			return;
		}
		String formId = formModel.getFormId();
		if (StringUtils.isEmpty(formId)) {
			this.getView().showMessage(ResManager.loadKDString("敬请期待", "BaseBillMobPlugin_3", "fi-er-formplugin",
					new Object[0]));
			return;
		}
		ShowPageUtils.showPage(formModel, this);
	}

	/**
	 * Plane orders are added first and hotel orders are appended, then the combined list is
	 * sorted.
	 */
	private List<Map> getData(String tabKey){
		List<Map> ret = new PlaneBillStrategy().getData(tabKey);
		ret.addAll(new HotelBillStrategy().getData(tabKey));
		this.orderByBeginDate(ret);
		return ret;
	}

	/**
	 * Sorts the list in place by orderDate, earliest first, and returns the same list; List.sort
	 * is stable, so a plane and a hotel order with equal dates keep plane first.
	 */
	private List<Map> orderByBeginDate(List<Map> ret){
		ret.sort((v1, v2) -> {
			Date d1 = (Date)v1.get("orderDate");
			Date d2 = (Date)v2.get("orderDate");
			return d1.compareTo(d2);
		});
		return ret;
	}

	/**
	 * Refills the grid for the chosen tab; "cardentryflexpanelap3" is hidden only on tabpageap1
	 * (matched ignoring case) and shown on every other tab.
	 */
	public void tabSelected(TabSelectEvent tabSelectEvent) {
		String tabKey = tabSelectEvent.getTabKey();
		this.showData(tabKey);
		IFormView view = this.getView();
		if ("tabpageap1".equalsIgnoreCase(tabKey)) {
			view.setVisible(false, "cardentryflexpanelap3");
		} else {
			view.setVisible(true, "cardentryflexpanelap3");
		}
	}


}
