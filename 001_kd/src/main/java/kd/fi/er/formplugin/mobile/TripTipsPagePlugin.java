/*
 * Shows a mobile trip tip page: when the "isTipReq" custom parameter is true, it hides the return
 * button and fills flight labels from the "tripInfoMap" custom parameter; otherwise it hides the
 * trip info panel. The click handler opens a home page as a floating view, choosing the daily
 * variant when some ancestor view is "er_mainpage_daily", then closes the parent view and this
 * view.
 */
package kd.fi.er.formplugin.mobile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;

public class TripTipsPagePlugin extends AbstractMobBillPlugIn {

	private static Log logger = LogFactory.getLog(TripTipsPagePlugin.class);
	private static final String BTN_RETURN =  "backmainpage";

	private static final String TRIPINFOFLEX = "tripinfoflex";

	private static final String TAKEOFFTIME = "takeofftime";

	@Override
	public void initialize() {
		
		addClickListeners(BTN_RETURN);
		
	}
	
	/**
	 * 页面渲染事件,是否显示机票行程信息
	 */
	@Override
	public void beforeBindData(EventObject e) {
		FormShowParameter param = getView().getFormShowParameter();
		// A missing "isTipReq" entry counts as false, which takes the else branch and hides the
		// trip info panel.
		boolean isTipReq = param.getCustomParams().get("isTipReq")==null ? Boolean.FALSE : (boolean)param.getCustomParams().get("isTipReq");
		if(isTipReq){
			getView().setVisible(Boolean.FALSE, BTN_RETURN);
			Map<String,Object> tripInfoMap = (Map<String,Object>) param.getCustomParams().get("tripInfoMap");
			if(tripInfoMap != null){
				
				getView().setVisible(Boolean.TRUE, TRIPINFOFLEX);
				
				DateFormat dfDate = new SimpleDateFormat(ResManager.loadKDString("yyyy年MM月dd日", "TripTipsPagePlugin_0", "fi-er-formplugin", new Object[0]));
				DateFormat dfTime = new SimpleDateFormat("HH:mm");
				// Incoming times must match "yyyy-MM-dd HH:mm:ss": a takeoff value ending in "
				// 08:05:00" shows "08:05" in the time label, while its date part is reformatted
				// with the localized date pattern for the date label.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				
				Label routeLabel = this.getControl("cityroute");
				Label airLine = this.getControl("airlineandno");
				Label takeofftime = this.getControl("takeofftime");
				Label landingtime = this.getControl("landingtime");
				Label planedate = this.getControl("planedate");
				Label takeoffportname = this.getControl("takeoffportname");
				Label landingportname = this.getControl("landingportname");
				
				// These two lines sit outside the try, so a missing city, airline or flight key
				// throws from here rather than being logged.
				routeLabel.setText(tripInfoMap.get("fromcityname").toString()+"-"+tripInfoMap.get("tocityname").toString());
				airLine.setText(tripInfoMap.get("airlinename").toString()+tripInfoMap.get("flightno").toString());
				// If one parse fails, the labels after it in this block stay unset, but the port
				// names below are still filled because they sit outside the try.
				try {
					takeofftime.setText(dfTime.format(df.parse(tripInfoMap.get("takeofftime").toString())));
					landingtime.setText(dfTime.format(df.parse(tripInfoMap.get("landingtime").toString())));
					planedate.setText(dfDate.format(df.parse(tripInfoMap.get("takeofftime").toString())));
				} catch (Exception e1) {
					logger.info("天气信息类型转换错误"+e1.getMessage());
				}
				takeoffportname.setText(tripInfoMap.get("takeoffportname").toString());
				landingportname.setText(tripInfoMap.get("landingportname").toString());
			}
		}else{
			getView().setVisible(Boolean.FALSE, TRIPINFOFLEX);
		}
	}

	@Override
	public void click(EventObject evt) {
		 // The daily home page is chosen when any ancestor view is the daily main page; this
		 // view's own entity is not checked.
		 boolean result = isDailyExpense(this.getView());
		 FormModel formModel = null;
		 if(result) {
			 formModel = new FormModel("er_mainpage_daily", ResManager.loadKDString("首页", "TripTipsPagePlugin_1", "fi-er-formplugin", new Object[0]),  "11");
		 }else {
			 formModel = new FormModel("er_mainpage", ResManager.loadKDString("首页", "TripTipsPagePlugin_1", "fi-er-formplugin", new Object[0]),  "11");
		 }
		
		formModel.setShowType(ShowType.Floating);
		ShowPageUtils.showPage(formModel, this);
		
		// The new page is shown before the parent and this view are closed.
		IFormView parentView = this.getView().getParentView();
		if(parentView != null){
			parentView.close();
		}
		this.getView().close();
	}
	
	/**
	 * Walks up the parent chain recursively and returns true at the first ancestor whose entity id
	 * equals "er_mainpage_daily" ignoring case, or false once a view has no parent.
	 */
	private boolean isDailyExpense(IFormView view) {
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return false;
		}
		if (StringUtils.equalsIgnoreCase(parentView.getEntityId(), "er_mainpage_daily")) {
			return true;
		}

		return isDailyExpense(parentView);
	}
	

}
