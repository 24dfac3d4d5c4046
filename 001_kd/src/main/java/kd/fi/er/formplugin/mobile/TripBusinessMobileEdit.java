/*
 * Runs a mobile travel-business home page. It registers click handlers on supplier booking tiles,
 * order lists, help icons and service buttons, and click routes each control key to a supplier
 * login, an external order page, a trip-request picker or creator, or a form taken from a static
 * key-to-MainPageModel map. afterCreateNewData hides supplier panels and tiles according to
 * per-supplier enable flags, fills the overdue-order count and amount, and warms a login token.
 * beforeBindData fills the date labels and picks a random banner and slogan. closedCallBack acts
 * on what the opened dialogs return, either opening a chosen FormModel or creating a trip request
 * or vehicle bill.
 */
package kd.fi.er.formplugin.mobile;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.overtime.TripOrderBillOvertimeHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;
import kd.fi.er.model.MainPageModel;

import org.apache.commons.lang.StringUtils;

public class TripBusinessMobileEdit extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {

    private static Log logger = LogFactory.getLog(TripBusinessMobileEdit.class);

    /**
     * Maps a clickable control key to the form that showPage(String) opens for it. Its keys are
     * also registered as click listeners in registerListener, so adding an entry makes the control
     * both clickable and routable.
     */
    protected static final Map<String, MainPageModel> controlMap = new HashMap<String, MainPageModel>();

    /**
     * Holds the same keys as controlMap, filled in the second static block. showPage(String) uses
     * it instead of controlMap when isDailyExpense finds an er_mainpage_daily ancestor view.
     */
    protected static final Map<String, MainPageModel> dailyControlMap = new HashMap<String, MainPageModel>();

    protected static final String[] userArray = { "8638558", "1688480", "11850374", "3059307", "850423", "76039514",
            "878357", "11850505", "77176637", "207762" , "8640558" , "100324" , "875772" , "9136860" , "7758013" , "848697"};

    /**
     * Banner candidates for beforeBindData, which picks one of these eight entries at random each
     * time the page binds.
     */
    protected static final String[] backgroundImageArray = { "/images/mobile/banner/banner1_2x.jpg",
            "/images/mobile/banner/banner2_2x.jpg", "/images/mobile/banner/banner3_2x.jpg",
            "/images/mobile/banner/banner4_2x.jpg", "/images/mobile/banner/banner5_2x.jpg",
            "/images/mobile/banner/banner6_2x.jpg", "/images/mobile/banner/banner7_2x.jpg",
            "/images/mobile/banner/banner8_2x.jpg", };

    /**
     * Slogans shown in citylabel. Each is loaded through ResManager for the current language,
     * except the one English literal, which is shown as is; there are sixteen entries in all.
     */
    protected static final String[] wordArray = {
            ResManager.loadKDString("每个人都是一条河流，每条河都有自己的方向", "TripBusinessMobileEdit_0", "fi-er-formplugin",
                    new Object[0]),
            ResManager.loadKDString("看过世界的孩子更强大", "TripBusinessMobileEdit_1", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("跑下去，天自己会亮", "TripBusinessMobileEdit_2", "fi-er-formplugin", new Object[0]),
            "Life Writes the Best Stories",
            ResManager.loadKDString("哪有什么天生如此，只是我们天天坚持", "TripBusinessMobileEdit_3", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("真正的对手，是你最想赢的那个", "TripBusinessMobileEdit_4", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("人生没有白走的路，每一步都算数", "TripBusinessMobileEdit_5", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("普通的改变，将改变普通", "TripBusinessMobileEdit_6", "fi-er-formplugin", new Object[0]),
            
            ResManager.loadKDString("去征服，所有不服", "TripBusinessMobileEdit_7", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("只看风景，不问脚下", "TripBusinessMobileEdit_8", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("只要心中有沙，哪里都是马尔代夫", "TripBusinessMobileEdit_9", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("别赶路，去感受路", "TripBusinessMobileEdit_10", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("理想就是离乡", "TripBusinessMobileEdit_11", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("用实力让情怀落地", "TripBusinessMobileEdit_12", "fi-er-formplugin", new Object[0]),
            
            ResManager.loadKDString("每个人都是生活的导演", "TripBusinessMobileEdit_13", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("朝生活卖萌，它就朝你笑", "TripBusinessMobileEdit_14", "fi-er-formplugin", new Object[0]) };
    /*bee_domair：国内机票，bee_intair：国际机票，bee_hotel：酒店，bee_train：火车票，bee_car：用车
    flex_beetrain：火车票，flex_beecar：用车
    corp_domair：国内国际机票，corp_hotel：国内国际酒店，corp_car：用车，corp_train：火车票*/
    protected static final String[] tripControlIds = {
    		"bee_domair","bee_intair","bee_hotel","bee_train","bee_car", 
    		"flex_beetrain","flex_beecar", 
    		//携程
    		"corp_domair","corp_hotel","corp_car","corp_train", 
    		//差旅壹号
    		"travelnoone_domair","travelnoone_hotel","travelnoone_train","travelnoone_car"
    };
    
    /**
     * A subset of tripControlIds that getNumber checks first. handleBookingBillEvent needs more
     * than one open trip request before it shows the picker for these keys, and it opens the
     * supplier directly when there is exactly one.
     */
    protected static final String[] travelnooneKeys = {
    		"travelnoone_domair","travelnoone_hotel","travelnoone_train","travelnoone_car"
    };
    
    //滴滴
    protected static final String[] didiControlIds = {"didi_car", "didi_carlabelap", "didi_list", "didi_listabelap"};
    /**
     * getNumber resolves these keys to Supplier.ZHONGXING, including the flex_ keys that are not
     * prefixed with bee_.
     */
    protected static final String[] beeControlIds = {"bee_domair","bee_intair","bee_hotel","bee_car","bee_train","bee_list","flex_beetrain","flex_beecar"};
    /**
     * getNumber resolves these keys to Supplier.XIECHENG.
     */
    protected static final String[] corpControlIds = {"corp_domair","corp_hotel","corp_car","corp_train","corp_list"};
    
    static {
        // The add-new dialog is opened with a callback; closedCallBack handles an actionId equal
        // to this form id and opens the FormModel the dialog returns.
        controlMap.put("floatbuttonap",
                new MainPageModel("er_addNew_dialog", ResManager.loadKDString("新增", "TripBusinessMobileEdit_15",
                        "fi-er-formplugin", new Object[0]), "5", true));

        // 查看超期未确认订单
        Map<String, Object> customParam = new HashMap<String, Object>();
        customParam = new HashMap<String, Object>();
        customParam.put("isRealTime", true);
        customParam.put("isOverdue", true);
        // The overdue count and amount tiles share one map instance, so both open the order view
        // with isRealTime and isOverdue set.
        controlMap.put("flex_overduecount", new MainPageModel("er_vieworder",
                ResManager.loadKDString("查看订单", "TripBusinessMobileEdit_16", "fi-er-formplugin", new Object[0]), "5",
                false, customParam));
        controlMap.put("flex_overdueamount", new MainPageModel("er_vieworder",
                ResManager.loadKDString("查看订单", "TripBusinessMobileEdit_16", "fi-er-formplugin", new Object[0]), "5",
                false, customParam));

        // A fresh map gives flex_overdue_more only isRealTime. Putting into the earlier map
        // instead would also change the parameters of the two overdue tiles that already hold it.
        customParam = new HashMap<String, Object>();
        customParam.put("isRealTime", true);
        controlMap.put("flex_overdue_more", new MainPageModel("er_vieworder",
                ResManager.loadKDString("查看订单", "TripBusinessMobileEdit_16", "fi-er-formplugin", new Object[0]), "5",
                false, customParam));
    }
    static{
        // This copies every controlMap entry, which relies on the first static block having run;
        // Java runs static blocks in textual order. The next line then replaces only floatbuttonap
        // so the daily page opens its own add-new dialog.
        dailyControlMap.putAll(controlMap);
        dailyControlMap.put("floatbuttonap",
                new MainPageModel("er_addNew_dialog_daily", ResManager.loadKDString("新增", "TripBusinessMobileEdit_15",
                        "fi-er-formplugin", new Object[0]), "5", true));
    }

    @Override
    public void registerListener(EventObject e) {
        // Every controlMap key becomes clickable here, so the fallback branch of click can reach
        // any of them.
        Set<String> controlIdSet = controlMap.keySet();
        String[] controlIds = controlIdSet.toArray(new String[controlIdSet.size()]);
        this.addClickListeners(controlIds);
        this.addClickListeners(tripControlIds);
        this.addClickListeners(didiControlIds);
        this.addClickListeners("imag_help1", "imag_help2",
        		"flex_overduecount", "flex_overdueamount",
                "labelap_myorder", "flex_overdue_more");
        this.addClickListeners("bee_list","travelnoone_car","travelnoone_list","corp_list");
        // These four buttons are wired directly on the Button controls, and each must exist on the
        // form for the cast and listener call to succeed.
        Button xiecheng =  getControl("xiecheng");
        Button zhongxing =  getControl("zhongxing");
        Button no1 =  getControl("no1");
        
        xiecheng.addClickListener(this);
        zhongxing.addClickListener(this);
        no1.addClickListener(this);
        
        Button diditel =  getControl("diditel");
        diditel.addClickListener(this);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
    	// Every click passes through TripCommonUtil.validateBizInfo first, and a true result
    	// cancels the event.
    	super.beforeClick(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        boolean isCancel = TripCommonUtil.validateBizInfo(key,this.getView());
        evt.setCancel(isCancel);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void click(EventObject evt) {
    	Control control = (Control)evt.getSource();
        String key = control.getKey();
        // The four service buttons open the customer-service dialog and return before logging or
        // building customParam; diditel passes "didi" rather than its own key.
        switch(key) {
        case "zhongxing":
        	show("zhongxing");
        	return;
        case "xiecheng":
        	show("xiecheng");
        	return;
        case "no1":
        	show("no1");
        	return;
        case "diditel":
        	show("didi");
        	return;
        }
        	
        Map<String, Object> customParam = new HashMap<String, Object>();
        customParam.put("isPC", false);
        logger.info("Click key is: " + key);
        // The tripControlIds test comes before the substring tests below. Booking keys such as
        // travelnoone_car or a key containing didi in that list are therefore handled by
        // handleBookingBillEvent and never reach the later branches.
        if(Arrays.asList(tripControlIds).contains(key)) {
        	handleBookingBillEvent(evt, key);
        }
        else if ("imag_help1".equalsIgnoreCase(key) || "imag_help2".equalsIgnoreCase(key)) {
            showDialog("er_triptips");
        }
        else if ("bee_list".equalsIgnoreCase(key)) {
        	// Loads the current user's number from the cached bos_user record. The external-system
        	// form receives it along with an invoke class name and the domairorder business type.
        	QFilter [] qFilters1 = new QFilter[]{new QFilter("id", "=", CommonServiceHelper.getCurrentUserID())};
            DynamicObject userObject = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "id,number",qFilters1);
        	customParam.put("employeeNumber", userObject.getString("number"));
        	customParam.put("externalInvokeClass", "kd.fi.er.business.externalsystem.BeeToCInvoke");
        	customParam.put("businessType", "domairorder");
        	showPage(new FormModel("er_externalsystem",ResManager.loadKDString("查看订单", "TripBusinessMobileEdit_16", "fi-er-formplugin", new Object[0]), "5", false, customParam));
        }
        else if("corp_list".equalsIgnoreCase(key)) {
        	// Logs in through the trip service registered as CTripService, asking it to open the
        	// MyOrder page for the current user's number.
        	Map<String , Object> params = new HashMap<String, Object>();
            params.put("InitPage","MyOrder");
            params.put("employeeNumber", UserServiceHelper.getUserInfoByID(Long.parseLong(RequestContext.get().getUserId())).get("number"));
            params.put("view", this.getView());
            params.put("isPC", false);
            params.put("tohtml", "logindetail.html");
	        ITripService tripService = TripServiceFactory.getTripService("CTripService");
	        tripService.login(params);
        }
        else if (key.contains("travelnoone")){
        	Map<String, String> travelnooneMap = new HashMap<String, String>();
        	travelnooneMap.put("travelnoone_list", "orderlist");
        	travelnooneMap.put("travelnoone_car", "car");
        	
        	// Open trip requests for the CHAILVYIHAO supplier decide between opening the supplier
        	// page and first creating a request.
        	List<Map<String,Object>> bills =  TripReqSelectPlugin.getData(Supplier.CHAILVYIHAO.name());
        	//用车时没有可用的出差申请单，先新建出差申请
        	if((bills != null && !bills.isEmpty()) || !"travelnoone_car".equals(key)){
        		// Opens the supplier URL only for the map entry matching the clicked key.
        		// travelnoone_list opens "orderlist", and a key with no entry opens nothing.
        		for(Map.Entry<String, String> entry: travelnooneMap.entrySet()){
            		String travelnooneKey = entry.getKey();
            		String travelnooneValue = entry.getValue();
                	
                	if(travelnooneKey.equals(key)){
                		customParam.put("employeeNumber", UserServiceHelper.getUserInfoByID(Long.parseLong(RequestContext.get().getUserId())).get("number"));
                        TripCommonUtil.openURL(Supplier.CHAILVYIHAO.name(),travelnooneValue, customParam,this.getView());	
                	}
            	}
        	}else if(bills == null || bills.isEmpty()){
	        	// Reached only for travelnoone_car with no open trip request. It opens the
	        	// request-creation form as a modal whose close result returns to closedCallBack.
	        	Map<String,Object> paramMap = new HashMap<String,Object>();
	            paramMap.put("showType", ShowType.Modal);
	    		paramMap.put("needCallBack", true);
		    	paramMap.put("formId", "er_tripreq_create");
	    		ShowPageUtils.showMobileForm(paramMap, this);
	    		return;
        	}
       	
        }
        else if(key.contains("didi")) {
        	// Starts from the current user's details map. The view and a business type are added:
        	// car for the two car keys, orderlist for the two list keys. Any other didi key leaves
        	// the business type unset.
        	Map<String, Object> paramMap = CommonServiceHelper.getUserMap(CommonServiceHelper.getCurrentUserID());
        	paramMap.put("view", this.getView());
        	if(StringUtils.equalsIgnoreCase("didi_car", key) || StringUtils.equalsIgnoreCase("didi_carlabelap", key)) {
        		paramMap.put("businessType", "car");
        	}else if(StringUtils.equalsIgnoreCase("didi_list", key) || StringUtils.equalsIgnoreCase("didi_listabelap", key)) {
        		paramMap.put("businessType", "orderlist");
        	}
        	
        	ITripService tripService = TripServiceFactory.getTripService("DiDiTripService");
    	    tripService.login(paramMap);
        }
        else {
            // Falls back to the static maps. A key with no entry yields a null FormModel, which
            // showPage(FormModel) ignores silently.
            showPage(key);
        }
    }
    
    /**
     * 显示系统设置中设置的电话号码、客服名字等信息
     * @param service
     */
    private void show(String service) {
    	// Opens the customer-service info form as a modal and passes the service name as the
    	// custom parameter indexservice. The cast assumes the framework builds a mobile show
    	// parameter for this form id.
    	Map<String,Object> para = new HashMap<String,Object>();
    	para.put("formId", "er_customer_service_tel");
        MobileFormShowParameter formshow = (MobileFormShowParameter) FormShowParameter.createFormShowParameter(para);
        // 调用该方法进行赋参，然后在提示页面中获取参数。
        formshow.setCustomParam("indexservice", service);

        // 设置弹窗
        formshow.getOpenStyle().setShowType(ShowType.Modal);
        // 弹窗形式
        this.getView().showForm(formshow);
    }
    
    private void showDialog(String fid) {
    	Map<String,Object> para = new HashMap<String,Object>();
    	para.put("formId", fid);
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback carries actionId "callBackName", which matches neither add-new dialog
        // in closedCallBack. Only a Map result from this dialog is acted on there.
        CloseCallBack closeCallBack = new CloseCallBack(this, "callBackName");
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }
    private void handleBookingBillEvent(EventObject evt,String key){
    	Map<String,Object> paramMap = new HashMap<String,Object>();
        paramMap.put("showType", ShowType.Modal);
        Map<String, Object> customParam = new HashMap<String, Object>();
    	customParam.put("key", key);
    	// customParam goes into paramMap before the later puts of number and bills. Those puts are
    	// still seen when the form opens, because the nested map is stored by reference.
    	paramMap.put("customParam", customParam);
    	
    	// Every key in tripControlIds is in one of the getNumber lists, so number is a supplier
    	// name on this path. For example, flex_beecar resolves to ZHONGXING.
    	String number = this.getNumber(key);
    	// Any key containing "_car" takes this path, including bee_car, flex_beecar, corp_car and
    	// travelnoone_car. The vehicle filter matches on the server that getNumber returns.
    	if(key.contains("_car")){
    		// Only enabled vehicle settings of the resolved supplier count. For bee_car that means
    		// server equals ZHONGXING.
    		QFilter qA = new QFilter("enable","=","1");
    		QFilter qB = new QFilter("server", "=", number);
    		Map<Object,DynamicObject> dynamices =  BusinessDataServiceHelper.loadFromCache("er_trip_vehicle_setting",
    				"id,number,name,vehicletype",
    				new QFilter[]{qA,qB});
    		//如果没有设置用车的车型，进入第三方供应商页面
    		if(null != dynamices && !dynamices.isEmpty()){
    			// With at least one car type set, the user first picks one in er_trip_cartype_sel.
    			// A close result with isApply and formid er_dailyvehicle_create then creates a
    			// vehicle bill in closedCallBack.
    			paramMap.put("needCallBack", true);
    	        paramMap.put("formId", "er_trip_cartype_sel");
    	        customParam.put("number",number);
    	        ShowPageUtils.showMobileForm(paramMap, this);
    		}else{
    			// With no car type set, the supplier's car page opens directly, keyed by the
    			// current user's number.
    			Map<String,Object> travelnoCustomParam = new HashMap<String,Object>();
    	    	travelnoCustomParam.put("isPC", false);
    			travelnoCustomParam.put("employeeNumber", UserServiceHelper.getUserInfoByID(Long.parseLong(RequestContext.get().getUserId())).get("number"));
    			TripCommonUtil.openURL(number,"car", travelnoCustomParam,this.getView());	
    		}
    		
    	}
    	else{
    		// Open trip requests for the resolved supplier decide among the picker, a direct open
    		// and the creation form.
    		List<Map<String,Object>> bills =  TripReqSelectPlugin.getData(number);
	        // Worked cases: bee_hotel with one request shows the picker; travelnoone_hotel with
	        // one request skips to the next branch; travelnoone_hotel with two requests shows the
	        // picker. Zero requests, or a null list, falls to the creation form.
	        if(bills != null && ((!Arrays.asList(travelnooneKeys).contains(key) && !bills.isEmpty()) || 
	        		(Arrays.asList(travelnooneKeys).contains(key) && bills.size() > 1))) {
	        	paramMap.put("needCallBack", true);
	            paramMap.put("formId", "er_tripreq_sel");
	            customParam.put("bills", bills);//单据，这里要用个简单的form 让用户选择一个单据
	            ShowPageUtils.showMobileForm(paramMap, this);
	        } else if(bills != null && Arrays.asList(travelnooneKeys).contains(key) && bills.size() == 1) {
	        	// The single request's id is read as text and parsed to a long. The returned
	        	// business-section details are merged into the supplier URL parameters.
	        	Map<String,Object> paraMap = TripCommonUtil.getBusinessSectionInfo(Long.parseLong(bills.get(0).get("id").toString()));
	        	Map<String, String> travelnooneMap = new HashMap<String, String>();
	        	travelnooneMap.put("travelnoone_domair", "domair");
	        	travelnooneMap.put("travelnoone_hotel", "hotel");
	        	travelnooneMap.put("travelnoone_train", "train");
	        	travelnooneMap.put("travelnoone_car", "car");
	        	
	        	Map<String,Object> travelnoCustomParam = new HashMap<String,Object>();
	        	travelnoCustomParam.put("isPC", false);
	        	travelnoCustomParam.put("employeeNumber", UserServiceHelper.getUserInfoByID(Long.parseLong(RequestContext.get().getUserId())).get("number"));
	        	travelnoCustomParam.putAll(paraMap);
	            TripCommonUtil.openURL(Supplier.CHAILVYIHAO.name(),travelnooneMap.get(key), travelnoCustomParam,this.getView());
	        }else if(bills == null || bills.isEmpty()) {
	        	// Also covers a null list. The creation form returns through closedCallBack, where
	        	// an isApply result opens a new trip request.
	        	paramMap.put("needCallBack", true);
		    	paramMap.put("formId", "er_tripreq_create");
	    		ShowPageUtils.showMobileForm(paramMap, this);
	        }	
    	}
    }
    
    /**
     * Resolves a control key to its supplier name. The lists are checked in a fixed order, and a
     * key found in none of them gives null.
     */
    private String getNumber(String key){
    	if(Arrays.asList(travelnooneKeys).contains(key)){
    		return Supplier.CHAILVYIHAO.name();
    	}
    	else if(Arrays.asList(didiControlIds).contains(key)){
    		return Supplier.DIDI.name();
    	}
    	else if(Arrays.asList(beeControlIds).contains(key)){
    		return Supplier.ZHONGXING.name();
    	}
    	else if(Arrays.asList(corpControlIds).contains(key)){
    		return Supplier.XIECHENG.name();
    	}
    	
    	return null;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    	super.closedCallBack(closedCallBackEvent);
        FormShowParameter viewFormShowParameter = this.getView().getFormShowParameter();
        // Each close overwrites the app id on this page's own show parameter before the result is
        // inspected.
        viewFormShowParameter.setAppId("18XD+/5EDN8X");

        String actionId = closedCallBackEvent.getActionId();
        // Both add-new dialogs are handled alike. A null return, or a FormModel with an empty form
        // id, stops here; the empty form id also shows a message.
        if ("er_addNew_dialog".equalsIgnoreCase(actionId) || "er_addNew_dialog_daily".equalsIgnoreCase(actionId)) {
            if (closedCallBackEvent.getReturnData() != null) {
                FormModel formModel = (FormModel)closedCallBackEvent.getReturnData();
                if (formModel == null) {
                    return;
                }

                String formId = formModel.getFormId();
                if (StringUtils.isEmpty(formId)) {
                    this.getView().showMessage(
                            ResManager.loadKDString("敬请期待", "TripBusinessMobileEdit_17", "fi-er-formplugin", new Object[0]));
                    return;
                }
                ShowPageUtils.showPage(formModel, this);
            }
        }
        //获取子表单是否在弹窗界面点击申请进行跳转
        if(closedCallBackEvent.getReturnData() != null && closedCallBackEvent.getReturnData() instanceof Map){
    		Map ret = (Map)closedCallBackEvent.getReturnData();
    		if(ret.get("isApply") != null){
    			boolean isApply = Boolean.parseBoolean(ret.get("isApply").toString());
    			// A result carrying isApply must also carry formid, since its toString is read
    			// before isApply is tested.
    			String formid = ret.get("formid").toString();
    			if(isApply){
    				// Only the car-type picker returning er_dailyvehicle_create leads to a vehicle
    				// bill. Every other isApply true result opens a new trip request.
    				if(actionId.equals("er_trip_cartype_sel") && formid.equals("er_dailyvehicle_create"))
    					createDailyVehicleBill();
    				else
    					createTripReqBill();
    			}
    		}
    	}
    }
    
    private void createDailyVehicleBill() {
	//新建用车单
	Map<String, Object> customParam = new HashMap();
	// Opens the mobile vehicle-request form with empty custom parameters.
	showPage(new FormModel("er_dailyvehiclebill_mob",  ResManager.loadKDString("新建用车申请", "TripBusinessMobileEdit_19", "fi-er-formplugin", new Object[0]), "6", false, customParam));  
}    
    
    private void createTripReqBill(){
    	//新建申请单
    	Map<String, Object> customParam = new HashMap();
    	// The new trip request is opened with isloan false.
    	customParam.put("isloan", Boolean.FALSE);
    	showPage(new FormModel("er_tripreqbill_mob",  ResManager.loadKDString("新建出差申请", "TripBusinessMobileEdit_18", "fi-er-formplugin", new Object[0]), "6", false, customParam));  
    }

    /**
     * Shared by the fallback click path and the bill creators. A null model does nothing, and an
     * empty form id shows a message instead of opening a page.
     */
    private void showPage(FormModel formModel) {
        if (formModel == null) {
            return;
        }

        String formId = formModel.getFormId();
        if (StringUtils.isEmpty(formId)) {
            this.getView().showMessage(
                    ResManager.loadKDString("敬请期待", "TripBusinessMobileEdit_17", "fi-er-formplugin", new Object[0]));
            return;
        }
        ShowPageUtils.showPage(formModel, this);
    }

    /**
     * The choice between the daily map and the normal map only affects floatbuttonap, since that
     * is the one key whose entries differ.
     */
    private void showPage(String key) {
        boolean result = isDailyExpense(this.getView());
        FormModel formModel = null;
        MainPageModel mainPageModel = null;
        if(result){
            mainPageModel = dailyControlMap.get(key);
        }else{
            mainPageModel = controlMap.get(key);
        }
        if (mainPageModel != null) {
            formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(), mainPageModel.getFormType(), mainPageModel.getCallBack(), mainPageModel.getCustomParam());
        }
        this.showPage(formModel);
    }

    @SuppressWarnings("unchecked")
    private boolean isDailyExpense(IFormView formView) {
        IFormView parentView = formView.getParentView();
        if(parentView == null){
            return false;
        }
        if(StringUtils.equalsIgnoreCase(parentView.getEntityId(),"er_mainpage_daily")){
            return true;
        }else{
            return isDailyExpense(parentView);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void afterCreateNewData(EventObject evt) {
    	super.afterCreateNewData(evt);
        IFormView view = this.getView();
        
        // Each supplier follows the same pattern. A non-empty flag map keeps the panel and hides
        // each tile whose flag is false; a null or empty map hides the whole panel.
        Map<String, Boolean> beemap = TripCommonUtil.getTripBusinessServerTrialOrg(Supplier.ZHONGXING.name());
        if(beemap != null && beemap.size() > 0) {
			// 设置系统是否开启某些按钮的权限判断并对界面置灰字段赋值(编辑界面显示内容为系统设置中设置的东西，而不是组织机构授权中的)
			if (!beemap.get("enabledomestic")) {
				// 国内机票(如果没有开通，则隐藏【国内机票】这个按钮，其他的按钮同理)
				view.setVisible(false, new String[] { "flex_beedomair" });
			}
	
			if (!beemap.get("enableinternational")) {
				// 国际机票
				view.setVisible(false, new String[] { "flex_beeintair" });
			}
	
			if (!beemap.get("enablehotel")) {
				// 国内酒店
				view.setVisible(false, new String[] { "flex_beehotel" });
			}
			if (!beemap.get("enabletrain")) {
				// 火车票
				view.setVisible(false, new String[] { "flex_beetrain" });
			}
			if (!beemap.get("enablecar")) {
				// 用车
				view.setVisible(false, new String[] { "flex_beecar" });
			}
			
			TripCommonUtil.getServerMapValueSet(view,beemap,"beeflexpanel");
		} else {
			view.setVisible(false, new String[] { "beeflexpanel" });
		}
		
		//携程差旅
        Map<String, Boolean> corpmap = TripCommonUtil.getTripBusinessServerTrialOrg(Supplier.XIECHENG.name());
        if(corpmap != null && corpmap.size() > 0) {
			// 设置系统是否开启某些按钮的权限判断并对界面置灰字段赋值(编辑界面显示内容为系统设置中设置的东西，而不是组织机构授权中的)
			if (!corpmap.get("enabledomestic")
					&& !corpmap.get("enableinternational")) {
				// The corp air tile is hidden only when both domestic and international flights
				// are off, and the hotel tile below follows the same rule. One enabled flag keeps
				// the tile visible.
				view.setVisible(false,
						new String[] { "flex_corpdomair" });
			}
	
			if (!corpmap.get("enablehotel")
					&& !corpmap.get("enableinternationalhotel")) {
				view.setVisible(false, new String[] { "flex_corphotel" });
			}
	
			if (!corpmap.get("enablecar")) {
				// 用车
				view.setVisible(false, new String[] { "flex_corpcar" });
			}
	
			if (!corpmap.get("enabletrain")) {
				// 火车票
				view.setVisible(false, new String[] { "flex_corptrain" });
			}
			
			
			TripCommonUtil.getServerMapValueSet(view,corpmap,"corpflexpanel");
		} else {
			view.setVisible(false, new String[] { "corpflexpanel" });
		}
        
      //差旅壹号
        Map<String, Boolean> travelnooneMap = TripCommonUtil.getTripBusinessServerTrialOrg(Supplier.CHAILVYIHAO.name());
        if(travelnooneMap != null && travelnooneMap.size() > 0) {
			// 设置系统是否开启某些按钮的权限判断并对界面置灰字段赋值(编辑界面显示内容为系统设置中设置的东西，而不是组织机构授权中的)
			if (!travelnooneMap.get("enabledomestic")) {
				// 国内机票
				view.setVisible(false,
						new String[] { "flex_travelnoonedomair" });
			}
			if (!travelnooneMap.get("enablehotel")) {
				// 国内国际酒店
				view.setVisible(false, new String[] { "flex_travelnoonehotel" });
			}
			if (!travelnooneMap.get("enablecar")) {
				// 用车
				view.setVisible(false, new String[] { "flex_travelnoonecar" });
			}
			if (!travelnooneMap.get("enabletrain")) {
				// 火车票
				view.setVisible(false, new String[] { "flex_travelnoonetrain" });
			}
			
			TripCommonUtil.getServerMapValueSet(view,travelnooneMap,"travelnooneflexpanel");
		} else {
			view.setVisible(false, new String[] { "travelnooneflexpanel" });
		}
        
        //滴滴
        Map<String, Boolean> didiMap = TripCommonUtil.getTripBusinessServerTrialOrg(Supplier.DIDI.name());
        if(didiMap != null && didiMap.size() > 0) {
        	if (!didiMap.get("enablecar")) {
        		// 用车_滴滴
				view.setVisible(false, new String[] { "flex_didicar" });
			}
			
        	TripCommonUtil.getServerMapValueSet(view,didiMap,"didiflexpanel");
		} else {
			view.setVisible(false, new String[] { "didiflexpanel" });
		}
        
        // Fills the overdue-order labels. The count shows as plain text, so no overdue orders
        // shows "0".
        Map<String, Object> map = this.getUnConfirmOrderCountAndAmount();	
    	Label labelap_overduecount =(Label)this.getControl("labelap_overduecount");
    	labelap_overduecount.setText(String.valueOf(map.get("count")));
    	
    	RequestContext requestContext = RequestContext.get() ;
		Long orgId = requestContext.getOrgId() ;
		// The amount is formatted with the base currency of the current organization.
		DynamicObject currency = BaseCurrencyServiceHelper.getBaseCurrencyObject(orgId);
		String amountStr = CommonServiceHelper.getCurUserAmountFormatValueByCurrency((BigDecimal)map.get("amount"), currency);
    	Label labelap_overdueamount =(Label)this.getControl("labelap_overdueamount");
    	labelap_overdueamount.setText(amountStr);

		//初始化差旅壹号登陆token
		if(TripCommonUtil.isEnbleServer(Supplier.CHAILVYIHAO.name())){
			// The cache key is the token prefix, the date as yyyyMMdd and the unpadded 24-hour
			// hour, so a new key is used each hour. For example, hour 9 appends "9" and hour 19
			// appends "19".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			//获取当前时间
			String dateNowStr = sdf.format(new Date());
			//获取当前小时数（24小时）
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			//根据时间生成缓存key
			String currentTime = "TTRIPLOGINTOKEN" + dateNowStr + hour;
			// A token failure is only logged, so page creation still finishes with the labels
			// filled.
			try {
				TravelNoOneSync.getCacheToken(currentTime);
			} catch (Exception exception) {
				logger.info("获取差旅报销单token异常：{}",exception.getMessage());
			}
		}
    }
    
    /**
     * Sums totalamount over the orders that getOrderToRemind returns for the current user. For
     * amounts 100 and 250.5, the map holds count 2 and amount 350.5; a null or empty list gives
     * count 0 and BigDecimal.ZERO.
     */
    private Map<String, Object> getUnConfirmOrderCountAndAmount(){
    	long userId = Long.parseLong(RequestContext.get().getUserId());
   		TripOrderBillOvertimeHelper helper = new TripOrderBillOvertimeHelper();
		List<DynamicObject> overtimeOrderBills = helper.getOrderToRemind(userId);
		
		BigDecimal totalAmout = BigDecimal.ZERO;
		int count = 0;
		if(overtimeOrderBills != null && !overtimeOrderBills.isEmpty()){
			for(int i=0; i<overtimeOrderBills.size(); i++) {
	    		DynamicObject overtimeOrderBill = overtimeOrderBills.get(i);
	    		BigDecimal amount = (BigDecimal)overtimeOrderBill.get("totalamount");
	    		totalAmout = totalAmout.add(amount);
	    	}
			count = overtimeOrderBills.size();
		}
		
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("count",count);
    	map.put("amount",totalAmout);
       	return map;
    }

    @Override
    public void beforeBindData(EventObject e) {
    	super.beforeBindData(e);
    	
    	// yearlabel shows month and year, such as 03/2024-style text in MM/yyyy form, and daylabel
    	// shows the two-digit day.
    	DateFormat yearFm = new SimpleDateFormat("MM/yyyy");
    	DateFormat dayFm = new SimpleDateFormat("dd");
    	
    	Date date = new Date();
    	
    	Label yearlabel =  getControl("yearlabel");
    	yearlabel.setText(yearFm.format(date));
    	
    	Label daylabel =  getControl("daylabel");
    	daylabel.setText(dayFm.format(date));
    	
    	Label weeklabel =  getControl("weeklabel");
    	
    	String language = ResManager.getLanguage();
        // Chinese UI languages get the weekday name in the JVM's default locale. Any other
        // language gets the English weekday name.
        if ("zh_CN".equals(language) || "zh_TW".equals(language)) {
        	DateFormat weekFm = new SimpleDateFormat("EEEE");
			weeklabel.setText(weekFm.format(date));
		}else {
			DateFormat weekFm = new SimpleDateFormat("EEEE", Locale.ENGLISH);
			weeklabel.setText(weekFm.format(date));
		}
        
        // nextDouble returns a value in [0, 1), so multiplying by the array length and truncating
        // always gives a valid index, 0 to 7 for the eight banners.
        SecureRandom secRandom = new SecureRandom();
    	
    	// 随机更换头部背景图片
    	int imageRandom = (int) (secRandom.nextDouble() * backgroundImageArray.length);
    	// The banner is set by calling setBackgroundImg on the backgroundflex control through the
    	// client view proxy.
    	IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod("backgroundflex", "setBackgroundImg",new Object[]{backgroundImageArray[imageRandom]});
        
        Label citylabel =  getControl("citylabel");
        
        // The same scaling picks a slogan index from 0 to 15.
        int random = (int) (secRandom.nextDouble() * wordArray.length);
        citylabel.setText(wordArray[random]);
	}
    
}
