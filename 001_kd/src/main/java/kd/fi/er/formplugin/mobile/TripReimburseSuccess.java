/*
 * Shows a success screen after a trip reimbursement: initialize fills day/month labels from the
 * system time service and, from the applier and to custom params, the applier's name,
 * distinct-city and trip counts, destination city name and its picture card. afterBindData then
 * builds share data (title, content text, share link, callback URL) when a pkId param is present,
 * caches it as JSON and copies it into the show parameter's custom params. The back button reopens
 * the daily or normal main page, chosen by walking the parent view chain, and closes this view and
 * its parent.
 */
package kd.fi.er.formplugin.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.YzjShareDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.time.TimeService;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.common.ShowPageUtils;

import org.apache.commons.lang.StringUtils;

public class TripReimburseSuccess extends AbstractFormPlugin implements ClickListener {
	
	private final String DAY_LABEL = "daylabel";
	private final String MONTH_LABEL = "monthlabel";
	
	private Log logger = LogFactory.getLog(TripReimburseSuccess.class);

	/**
	 * Bill status codes whose bills count toward the applier's totals; the query keeps only bills
	 * whose billstatus is one of these seven values.
	 */
	private String[] states = { "B", "C", "D", "E", "F", "G", "I" };
	
	@Override
    public void initialize() {
        super.initialize();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();

        this.initPageInfo(customParams);
        // Both keys get this plugin as listener, but click acts only on backmianpage, so
        // viewtripreimburse clicks have no effect here.
        addClickListeners(new String[] { "viewtripreimburse", "backmianpage" });
    }

    private void initPageInfo(Map<String, Object> customParams) {
    	// set date
    	TimeService timeService = new TimeService();
		// Time comes from TimeService, not the device clock; Calendar months are zero-based, so
		// the +1 below turns March (2) into 3.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(timeService.getCurrentSystemTime());

		Label dayLabel = getControl(DAY_LABEL);
		String dayStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		dayLabel.setText(dayStr);

		Label monthLabel = getControl(MONTH_LABEL);
		String monthStr = String.format(
				ResManager.loadKDString("%1$s月", "TripReimburseSuccess_6",
						"fi-er-formplugin"),
				calendar.get(Calendar.MONTH) + 1);
		monthLabel.setText(monthStr);
		ORM orm = ORM.create();
		// Name, city count and trip count are filled only when an applier id was passed; without
		// one those labels keep their designed text.
		if (customParams.get("applier") != null) {
			// set name
			Object applierId = customParams.get("applier");
			DynamicObject applier = orm.getById("bos_user", applierId);
	        ILocaleString applierName = applier.getLocaleString("name");
	        Label whoLabel = getControl("name");
	        whoLabel.setText(applierName.getLocaleValue());
	        // set city count
	        QFilter qA = new QFilter("applier", "=", applierId);	    
	        QFilter qB = new QFilter("billstatus", "in", Arrays.asList(states));

	        QFilter[] qFilters = { qA, qB};
	        // Any failure in the query or the label updates is logged and swallowed, so the count
	        // labels may be left unset or only partly set.
	        try {
	        	DynamicObjectCollection collection = orm.query("er_tripreimbursebill", 
	        			"id,tripentry.from from,tripentry.to to",
	        			qFilters);
	        	// Each returned row adds both its origin and destination, so trips A to B and B to
	        	// A add A, B, B, A and single() reduces that to two cities.
	        	List<Long> cityList = new ArrayList<Long>();
	        	for( DynamicObject object : collection) {
	        		Long from = object.getLong("from");
	        		Long to = object.getLong("to");
	        		cityList.add(from);
	        		cityList.add(to);
	        	}
	        	List<Long> single = single(cityList);
				int cityCount = single.size();
				Label citycountLabel = getControl("citycount");			
				citycountLabel.setText(cityCount+"");
		        // set trip count
				Label countLabel = getControl("count");
				// The trip count is the number of rows the query returned, which is counted
				// independently of the distinct-city figure.
				int count = collection.size();
				countLabel.setText(count+"");
	        }
			catch(Exception e)
	        {
	        	logger.error("tripreiburse submit error", e);
	        }  
		}
		
		if(customParams.get("to") != null){
			// set destination city name, words and background picture
			String id = customParams.get("to").toString();
			// If to is not numeric, the empty catch leaves cityId at 0, the city label unset, and
			// the picture lookup below still runs with 0.
			Long cityId = (long) 0;
			try {
				cityId = Long.valueOf(id);
				// set city name
				String name = getCityName(cityId);
		        Label city = getControl("city");
		        city.setText(name+",");
			} catch (Exception e )
			{}
			
			QFilter qA = new QFilter("city", "=", cityId);
			QFilter[] qFilters = { qA };
			// Only one picture row is used per city; when none exists the card words and
			// background image stay unchanged.
			DynamicObject cityPicture = orm.queryOne("er_citypicture", qFilters);
			if (cityPicture != null)
			{
				// set city card picture
				Label citylabel = getControl("citylabel");
				String picture = cityPicture.getString("picture");
				String wordStr = cityPicture.getString("citywords");
				citylabel.setText(wordStr);
				IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
				// The stored picture value is handed to the client as the argument of
				// setBackgroundImg on the backgroundflex control.
				proxy.invokeControlMethod("backgroundflex", "setBackgroundImg", new Object[]{picture});

			}
		}
        
    }
    
	@Deprecated
	private String getCityName(Integer cityID) {
		DynamicObject city = BusinessDataServiceHelper.loadSingleFromCache(cityID, "bd_admindivision", "name");
		if (city == null) {
			return "";
		}
        return city.getString("name");
    }
	
	private String getCityName(Long cityID) {
		DynamicObject city = BusinessDataServiceHelper.loadSingleFromCache(cityID, "bd_admindivision", "name");
		if (city == null) {
			return "";
		}
        return city.getString("name");
    }

    /**
     * Removes duplicates while keeping first-seen order, e.g. [3,5,3,7,5] gives [3,5,7]; each item
     * scans the result list, so cost grows with the square of the input size.
     */
    public List<Long> single(List<Long> sourceList) {
        List<Long> resultList = new ArrayList<Long>();
        for (Long item : sourceList) {
            if (!resultList.contains(item)) {
                resultList.add(item);
            }

        }
        return resultList;
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("backmianpage".equals(key)) {
            // The main page form id depends on whether an er_mainpage_daily view sits anywhere
            // above this one; formType 5 is passed on to ShowPageUtils.
            Map<String, Object> paramMap = new HashMap();

            boolean result = isDailyExpense(this.getView());
            if (result) {
                paramMap.put("formId", "er_mainpage_daily");
            } else {
                paramMap.put("formId", "er_mainpage");
            }

            paramMap.put("formType", "5");
            ShowPageUtils.showPage(paramMap, this);
			// The main page is shown first, then the parent view and this view are closed, so both
			// leave the view stack.
			IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.close();
            }
            this.getView().close();
        }
    }

    /**
     * Recurses up the parent chain with a case-insensitive entity id match; for this view, then a
     * bill form, then er_mainpage_daily it returns true on the second step, and false once a view
     * has no parent.
     */
    private boolean isDailyExpense(IFormView formView) {
        IFormView parentView = formView.getParentView();
        if (parentView == null) {
            return false;
        } else if (StringUtils.equalsIgnoreCase(parentView.getEntityId(), "er_mainpage_daily")) {
            return true;
        } else {
            return isDailyExpense(parentView);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The share service is registered on every bind, but share data below is built only when a
        // pkId param is present.
        this.getView().addService(YzjShareDataModel.class, new YzjShareDataModel());
        String title = ResManager.loadKDString("我的差旅足迹", "TripReimburseSuccess_1", "fi-er-formplugin");
        String formid = this.getView().getFormShowParameter().getFormId();
        String cellContent = "";
        String weixinShareWebpageUrl = "";
        String webpageUrl = "";
        String pkid = "";
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		if (customParams.size() != 0 && customParams.get("pkId") != null) {
            pkid = customParams.get("pkId").toString();
            RequestContext requestContext = RequestContext.get();
            String clientUrl = requestContext.getClientUrl();
            // The app base is the text before the action path, e.g. BASE/form/invokeAction.do
            // gives BASE; a match at index 0 counts as no match, and with neither path found the
            // share link stays empty.
            int last = clientUrl.lastIndexOf("/form/invokeAction.do");
            if (last <= 0) {
                last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
            }

            if (last > 0) {
                clientUrl = clientUrl.substring(0, last);
                weixinShareWebpageUrl = clientUrl + "/mobile.html?ierpanchor=form/" + formid;
                if (!StringUtils.isBlank(pkid)) {
                    weixinShareWebpageUrl = weixinShareWebpageUrl + "/?pkId=" + pkid;
                }
            }
			Object applier = customParams.get("applier");
			Object toValue = customParams.get("to");
			// Assumes "to" holds a number as text. Anything else is treated as absent.
			Long to = null;
			try {
				to = toValue == null ? null : Long.valueOf(String.valueOf(toValue));
			} catch (NumberFormatException ex) {
				logger.error("invalid to param", ex);
			}

            // The localized placeholder stays when to is missing or not numeric; a numeric id
            // without an admin division row gives an empty name.
            String cityname = ResManager.loadKDString("这里", "TripReimburseSuccess_2", "fi-er-formplugin");
            if (to != null) {
                cityname = getCityName(to);
            }

			// add date and to
			TimeService timeService = new TimeService();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeService.getCurrentSystemTime());
			String dayStr = String.format(
					ResManager.loadKDString("%1$s日", "TripReimburseSuccess_7",
							"fi-er-formplugin"),
					calendar.get(Calendar.DAY_OF_MONTH));
            String monthStr = String.format(
            		ResManager.loadKDString("%1$s月", "TripReimburseSuccess_6",
            						"fi-er-formplugin"), calendar.get(Calendar.MONTH) + 1);

            // Month, day, the two fixed localized phrases and the city name are joined in that
            // order with no separators.
            cellContent = String.format("%1$s%2$s%3$s%4$s%5$s", monthStr, dayStr,
            		ResManager.loadKDString("，我从", "TripReimburseSuccess_4", "fi-er-formplugin"),
            		cityname, 
            		ResManager.loadKDString("出差回来，那里的城市很棒，不信你看看", "TripReimburseSuccess_5", "fi-er-formplugin"));

            webpageUrl = weixinShareWebpageUrl;
            Map<String, Object> arg = new HashMap();
            arg.put("title", title);
            arg.put("content", cellContent);
			// The to value is appended as text, so a null to adds the literal null to the link.
			webpageUrl = webpageUrl + "&to=" + to;
			arg.put("webpageUrl", webpageUrl);
            arg.put("cellContent", cellContent);
            arg.put("applier", applier);
            arg.put("to", to);
            arg.put("callBackUrl", this.getCallBackUrl());
            arg.put("formid", formid);
            // The share data's pkId is the current user's id, and the copy loop below overwrites
            // the incoming pkId custom param with it.
            arg.put("pkId", CommonServiceHelper.getCurrentUserID());
            arg.put("shareUserId", CommonServiceHelper.getCurrentUserID());
            // The same map goes to the page cache as JSON under yzjShareData and into the show
            // parameter's custom params, so both hold identical share data.
            this.getPageCache().put("yzjShareData", SerializationUtils.toJsonString(arg));

            for (Map.Entry<String, Object> entry : arg.entrySet()) {
                this.getView().getFormShowParameter().setCustomParam(entry.getKey(), entry.getValue());
            }

        }
    }

    /**
     * Cuts the base URL the same way as the share link and yields
     * BASE/auth/yzjChatCallbackAction.do?&formId=F&pkId=U; it returns an empty string when no
     * action path is found and drops formId or pkId when blank or null.
     */
    private String getCallBackUrl() {
        String formid = this.getView().getFormShowParameter().getFormId();
        String callBackUrl = "";
        RequestContext requestContext = RequestContext.get();
        String clientUrl = requestContext.getClientUrl();
        int last = clientUrl.lastIndexOf("/form/invokeAction.do");
        if (last <= 0) {
            last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
        }

        if (last > 0) {
            clientUrl = clientUrl.substring(0, last);
            callBackUrl = clientUrl + "/auth/yzjChatCallbackAction.do?";
            if (!StringUtils.isBlank(formid)) {
                callBackUrl = callBackUrl + "&formId=" + formid;
            }

            if (requestContext.getUserId() != null) {
                String pkid = "";
                pkid = requestContext.getUserId();
                callBackUrl = callBackUrl + "&pkId=" + pkid;
            }
        }

        return callBackUrl;
	}
	
}
