/*
 * Drives the mobile "add new" dialog: each menu control key maps to a description of the form it
 * opens. Clicks go to one of three branches: the float button closes the dialog, the robot item
 * invokes the AI robot, and any other key opens its mapped form with a close callback keyed by the
 * form id. After data binding, the robot item is shown only when the user's main company enables
 * it, and one of the two trip reimbursement entries (card or grid) is made visible. When a trip
 * reimbursement form closes and returns a UserCurrentDeptInfo, closedCallBack works out which
 * reimbursement type applies and opens that form with the user info attached.
 */
package kd.fi.er.formplugin.mobile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.ai.util.AIPlatformUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripReimOpenTypeUtils;
import kd.fi.er.common.model.UserCurrentDeptInfo;
import kd.fi.er.common.model.trip.TripReimburseOpenType;
import kd.fi.er.model.FormModel;
import kd.fi.er.model.MainPageModel;

import org.apache.commons.lang3.StringUtils;

public class HomeAddNewDialogPlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * Shared by all instances and built once in the static block. Keys are control keys, and each
     * value holds form id, title, form type "6", a callback flag and custom parameters.
     */
    protected final static Map<String, MainPageModel> controlMap = new HashMap<>();

    private static final String K_YUNROBOT = "mbmenuitem_yunrobot";
    private static final String FLOATBUTTONAP_ADDNEW = "floatbuttonap_addnew";

    static {
        Map<String, Object> customParam1 = new HashMap<>();
        customParam1.put("appId", "18XD+/5EDN8X");
        controlMap.put("mbmenuitem_reimbursement", new MainPageModel(
            "er_tripreimbursebill_mob", ResManager.loadKDString("新建差旅报销", "HomeAddNewDialogPlugin_0", "fi-er-formplugin", new Object[0]), "6", false, customParam1));
        Map<String, Object> customParam2 = new HashMap<>();
        // The same form er_tripreqbill_mob is opened in both modes; only the isloan flag separates
        // this entry from mbmenuitem_loanbill.
        customParam2.put("isloan", Boolean.FALSE);
        customParam2.put("appId", "18XD+/5EDN8X");
        controlMap.put("mbmenuitem_tripresquest", new MainPageModel(
            "er_tripreqbill_mob", ResManager.loadKDString("新建出差申请", "HomeAddNewDialogPlugin_1", "fi-er-formplugin", new Object[0]), "6", false, customParam2));
        Map<String, Object> customParam3 = new HashMap<>();
        customParam3.put("isloan", Boolean.TRUE);
        customParam3.put("appId", "18XD+/5EDN8X");
        controlMap.put("mbmenuitem_loanbill", new MainPageModel(
            "er_tripreqbill_mob", ResManager.loadKDString("新建出差申请(借)", "HomeAddNewDialogPlugin_2", "fi-er-formplugin", new Object[0]), "6", false, customParam3));
        // add new form button.
        controlMap.put(FLOATBUTTONAP_ADDNEW, null);

        // 差旅报销按列明细版格式
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("appId", "18XD+/5EDN8X");
        // The grid version reuses the card version's title resource key, so both entries show the
        // same title.
        controlMap.put("menu_tripreim_grid", new MainPageModel("er_tripreim_grid_mb", ResManager.loadKDString("新建差旅报销", "HomeAddNewDialogPlugin_0", "fi-er-formplugin", new Object[0]), "6", false, customParam));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    	super.afterCreateNewData(e);
    	String url="/icons/mobile/shortcut_entrance/icon_loan_for_business_80_80_l.png";
    	Map<String, Object> item = new HashMap<>();
    	item.put("imageKey", url);
    	String language = ResManager.getLanguage();
    	//借款图标只在非中文（简体、繁体以外）语言中使用
		if (!"zh_CN".equals(language) && !"zh_TW".equals(language)) {
				// The loan icon is replaced only for languages other than zh_CN and zh_TW; in
				// those two, the control keeps its designed icon.
				this.getView().updateControlMetadata("mbmenuitem_loanbill", item);
		}
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Set<String> controlIdSet = controlMap.keySet();
        String[] controlIds = controlIdSet.toArray(new String[controlIdSet.size()]);
        this.addClickListeners(controlIds);
        // K_YUNROBOT is not a controlMap key, so this is where it gets its listener.
        this.addClickListeners(new String[] { FLOATBUTTONAP_ADDNEW, K_YUNROBOT });
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long mainCompany = CommonServiceHelper.getCompanyIdByUserId(CommonServiceHelper.getCurrentUserID());
        // A user with no main company gets false without a parameter check, so the robot item is
        // hidden.
        boolean isEnableAIRobot = mainCompany != null && SystemParamterUtil.isUseLittleKApp(mainCompany);

        if (isEnableAIRobot) {
            this.getView().setVisible(true, K_YUNROBOT);
        } else {
            this.getView().setVisible(false, K_YUNROBOT);
        }
        setTripReimMenu();
    }
    
    /**
     * 设置差旅报销的菜单菜单可见性
     */
    private void setTripReimMenu() {
        String tripReimType = SystemParamterUtil.getTripReimburseTypeByCurrentUser();

        // StringUtils.equals handles null. Any value other than "card" or "grid", null included,
        // leaves both items' visibility unchanged.
        if (StringUtils.equals(tripReimType, "card")) {
            this.getView().setVisible(Boolean.TRUE, "mbmenuitem_reimbursement");
            this.getView().setVisible(Boolean.FALSE, "menu_tripreim_grid");
        } else if (StringUtils.equals(tripReimType, "grid")) {
            this.getView().setVisible(Boolean.FALSE, "mbmenuitem_reimbursement");
            this.getView().setVisible(Boolean.TRUE, "menu_tripreim_grid");
        }
    }
    
    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Keys are compared case-insensitively here, but the map lookup below is case-sensitive.
        if (key.equalsIgnoreCase(FLOATBUTTONAP_ADDNEW)) {// 关闭新建框
            this.getView().close();
        } else if (key.equalsIgnoreCase(K_YUNROBOT)) {
            AIPlatformUtil.invokeAIRobot(this.getView());
        } else {
            // A key with no model, such as the float button's null entry, opens nothing.
            MainPageModel mainPageModel = controlMap.get(key);
            if (mainPageModel != null) {
                FormModel formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(),
                        mainPageModel.getFormType(), mainPageModel.getCallBack(), mainPageModel.getCustomParam());
                mainPageModel.getCustomParam().put("checkRightAppId", "tra");
                FormShowParameter formShowParameter = formModel.getFormShowParameter();
                // The callback's action id is the form id, which closedCallBack matches against
                // the two trip reimbursement form ids.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, formModel.getFormId()));
                if (formShowParameter.getAppId() == null) {
                    // If no app id was set from the parameters, the same fixed app id used in the
                    // static block is applied.
                    formShowParameter.setAppId("18XD+/5EDN8X");
                }
                this.getView().showForm(formShowParameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        // Other forms, and reimbursement closes that return anything other than a
        // UserCurrentDeptInfo, are ignored.
        if (("er_tripreimbursebill_mob".equals(actionId) || "er_tripreim_grid_mb".equals(actionId))
            && event.getReturnData() instanceof UserCurrentDeptInfo) {
            UserCurrentDeptInfo userInfo = (UserCurrentDeptInfo) event.getReturnData();
            // 确定打开哪一种类型的差旅报销单据
            String tripOpenType = TripReimOpenTypeUtils.getTripReimburseOpenType(userInfo.getOldCompanyId(),
                userInfo.getCompanyId(), userInfo.getUserId());
            // The open type string is resolved to an enum value whose mobile button key is reused
            // as a controlMap key. A key missing from the map, or mapped to null, opens nothing.
            String key = TripReimburseOpenType.getTripReimburseOpenType(tripOpenType).getMobBtn();
            MainPageModel mainPageModel = controlMap.get(key);
            if (mainPageModel != null) {
                FormModel formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(),
                        mainPageModel.getFormType(), mainPageModel.getCallBack(), Maps.newHashMap(mainPageModel.getCustomParam()));
                formModel.getCustomParam().put("checkRightAppId", "tra");
                // The user info is passed to the next form as a fastjson JSON string.
                formModel.getCustomParam().put("userInfo", JSON.toJSONString(userInfo));
                FormShowParameter formShowParameter = formModel.getFormShowParameter();
                // The reopened form uses the same callback, so its close comes back here and can
                // open another form whenever it returns user info.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, formModel.getFormId()));
                if (formShowParameter.getAppId() == null) {
                    formShowParameter.setAppId("18XD+/5EDN8X");
                }
                this.getView().showForm(formShowParameter);
            }
        }
    }
    
}
