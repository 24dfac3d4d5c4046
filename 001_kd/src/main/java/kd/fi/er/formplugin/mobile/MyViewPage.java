/*
 * Drives the mobile "my" page: when new data is created it fills the user's name, department,
 * avatar and yearly low-carbon score labels, and click routes taps to other forms. Fixed hot-area
 * keys open the payee bank list or a no-bank-card form, the entrusted reimbursement list, a
 * year-end report, settings, or help and feedback. Any other key is looked up in one of two static
 * maps of MainPageModel, and the daily map is chosen when an ancestor view is the daily main page.
 * When either add-new dialog closes, closedCallBack opens the FormModel it returned.
 * registerListener binds the hot-area keys and the controlMap keys, so click only fires for those
 * controls.
 */
package kd.fi.er.formplugin.mobile;

import java.sql.SQLException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.IntegralServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;
import kd.fi.er.model.MainPageModel;

import org.apache.commons.lang.StringUtils;

/**
 * 我的
 */
public class MyViewPage extends AbstractMobBillPlugIn implements ClickListener {

    /**
     * Only used to log the SQLException raised in afterCreateNewData.
     */
    private final Log logger = LogFactory.getLog(MyViewPage.class);

    /**
     * Shared by all instances and filled once by the static block; maps a tapped control key to
     * the page it opens. Its keys are also the ones registerListener binds, so a new entry here
     * gets a click listener automatically. Several keys (the two images and two labels for
     * invoicing) lead to the same billing-information form.
     */
    protected static final Map<String, MainPageModel> controlMap = new HashMap<>();
    /**
     * Same key set as controlMap, because it is copied from it and then only an existing key is
     * overwritten; the listeners bound from controlMap's keys therefore cover it too.
     */
    protected static final Map<String, MainPageModel> dailyControlMap = new HashMap<>();
    static {
        //首页
        controlMap.put("mbaritemap_homepage",
                new MainPageModel("er_mainpage", ResManager.loadKDString("首页", "MyViewPage_0", "fi-er-formplugin", new Object[0]), "11"));
        //足迹
        controlMap.put("mbaritemap_report",
                new MainPageModel("er_trip_report", ResManager.loadKDString("足迹", "MyViewPage_1", "fi-er-formplugin", new Object[0]), "5"));
        //商旅
        controlMap.put("mbaritemap_trip",
                new MainPageModel("er_trip", ResManager.loadKDString("商旅", "MyViewPage_2", "fi-er-formplugin", new Object[0]), "5"));
        //我的
        controlMap.put("mbaritemap_my",
                new MainPageModel("er_myviewpage_m", ResManager.loadKDString("我的", "MyViewPage_3", "fi-er-formplugin", new Object[0]), "5"));
        //新增
        controlMap.put("floatbuttonap",
                new MainPageModel("er_addNew_dialog", ResManager.loadKDString("新增", "MyViewPage_4", "fi-er-formplugin", new Object[0]), "5", true));
        // 开票信息
        controlMap.put("imageap_enterinvoicing",
                new MainPageModel("er_billinginform_m", ResManager.loadKDString("开票信息", "MyViewPage_5", "fi-er-formplugin", new Object[0]), "5"));
        // 开票信息
        controlMap.put("labelap_enterinvoicing",
                new MainPageModel("er_billinginform_m", ResManager.loadKDString("开票信息", "MyViewPage_5", "fi-er-formplugin", new Object[0]), "5"));
        // 开票信息
        controlMap.put("labelap_enterinvoicing1",
                new MainPageModel("er_billinginform_m", ResManager.loadKDString("开票信息", "MyViewPage_5", "fi-er-formplugin", new Object[0]), "5"));
        // 开票信息
        controlMap.put("imageap_invoicing",
                new MainPageModel("er_billinginform_m", ResManager.loadKDString("开票信息", "MyViewPage_5", "fi-er-formplugin", new Object[0]), "5"));
        // 差旅标准查询
        controlMap.put("labelap_tripstd1",
                new MainPageModel("er_mytripstd_mb", ResManager.loadKDString("差旅标准查询", "MyViewPage_6", "fi-er-formplugin", new Object[0]), "5"));
        // 低碳积分
        controlMap.put("labelap_sorce",
                new MainPageModel("er_integralboard_m", ResManager.loadKDString("低碳积分", "MyViewPage_7", "fi-er-formplugin", new Object[0]), "5"));
        // 日常费用
        dailyControlMap.putAll(controlMap);
        // Replaces the copied floatbuttonap entry so the daily main page opens its own add-new
        // dialog; closedCallBack accepts both dialog ids.
        dailyControlMap.put("floatbuttonap", new MainPageModel("er_addNew_dialog_daily", ResManager.loadKDString("新增", "MyViewPage_4", "fi-er-formplugin", new Object[0]), "5", true));
    }

    // 平台appId
    private static final String ER_APP_ID = "18XD+/5EDN8X";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys are matched by the explicit branches at the top of click and are not in
        // controlMap, so they are bound separately.
        String[] hotAreaArr = new String[]{"labelap_bank", "imageap_enterbank", "imageap_bank", "labelap_bank1",
                "flexpanelap", "labelap_personalsetting", "labelap_personalsetting1", "imageap_personalsetting", "imageap_enpersonalsetting",
                "labelap_helpfeedbackq", "flexpanel_helpfeedback", "labelap_helpfeedback", "imageap_enhelpfeedback",
                "labelap_service1", "labelap_service", "imageap_service", "imageap_enterservice"};
        addClickListeners(hotAreaArr);
        // 添加按钮事件
        Set<String> controlIdSet = controlMap.keySet();
        // addClickListeners takes a String array, so the key set is copied into one sized to the
        // map.
        String[] controlIds = controlIdSet.toArray(new String[controlIdSet.size()]);
        addClickListeners(controlIds);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        try {
            // Its return value is not used here; a SQLException is only logged, and the name,
            // department, avatar and score are still filled.
            IntegralServiceHelper.ishaveMyId(CommonServiceHelper.getCurrentUserID());
        } catch (SQLException e1) {
            logger.error("MyViewPage_afterCreateNewData", e1);
        }

        ((Label) getControl("labelap_name")).setText(CommonServiceHelper.getCurrentUserName());
        Map<String, Object> userInfoMap = CommonServiceHelper.getUserMap(CommonServiceHelper.getCurrentUserID());
        // 获取用户所在部门
        if (userInfoMap != null && userInfoMap.size() > 0&&userInfoMap.get("org") != null) {
            DynamicObject dept = (DynamicObject) userInfoMap.get("org");
            String deptStr = "";
            // A missing localized name leaves the label empty rather than throwing.
            if(dept.getLocaleString("name")!= null){
                deptStr = dept.getLocaleString("name").getLocaleValue();
            }
            ((Label) getControl("labelap_dept")).setText(deptStr);
        }

        // 获取个人头像
        Long userID = CommonServiceHelper.getCurrentUserID();
        String favatarUrl = null;
        // With no user id the avatar URL stays null and is passed to the image as is.
        if (userID != null) {
            favatarUrl = ErCommonUtils.getUserImageFullPath(userID);
        }
        Image avatarImage = (Image) this.getView().getControl("image_avatar");
        avatarImage.setUrl(favatarUrl);

        //低碳积分
        DynamicObject scoreInfo = IntegralServiceHelper.getNowScore(CommonServiceHelper.getCurrentUserID());
        int yearScore = 0;
        // With no score record the label shows 0; the format joins the localized prefix, which
        // ends in spaces, and the number, so a score of 120 follows the prefix directly.
        if(scoreInfo!= null){
            yearScore = scoreInfo.getInt("yearscore");;
        }
        ((Label) getControl("labelap_sorce"))
                .setText(String.format("%1$s%2$s", ResManager.loadKDString("低碳积分  ", "MyViewPage_8", "fi-er-formplugin", new Object[0])
                        , yearScore));
    }

    /**
     * Loads one bos_user row by id from the cache with only the id, name, number, phone and
     * picture fields.
     */
    private DynamicObject getUserObj(Long userId) {
        String selectProperties = "id,name,number,phone,picturefield";
        return BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user", selectProperties);
    }

    @Override
    public void click(EventObject evt) {
        // Keys are compared ignoring case; parameter is built up front but only used by the
        // settings and help branches.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        MobileFormShowParameter parameter = new MobileFormShowParameter();

        if (key.equalsIgnoreCase("labelap_bank") || key.equalsIgnoreCase("imageap_bank")
                || key.equalsIgnoreCase("imageap_enterbank") || key.equalsIgnoreCase("labelap_bank1")) {
            // 新增银行账号(绑定收款方)
            Long currentUserID = CommonServiceHelper.getCurrentUserID();
            // The current user is passed as both arguments; a positive count shows the payee list
            // as a floating page, while zero opens a form through ShowPageUtils telling the user
            // there is no bank card.
            int count = CommonServiceHelper.getPayerCount(currentUserID, currentUserID);
            if (count > 0) {
                MobileListShowParameter payerListParameter = new MobileListShowParameter();
                // 列表标识
                payerListParameter.setBillFormId("er_payeer");
                payerListParameter.setFormId("er_basetemplate");
                payerListParameter.getOpenStyle().setShowType(ShowType.Floating);
                payerListParameter.setAppId(ER_APP_ID);
                payerListParameter.setHasRight(true);
                this.getView().showForm(payerListParameter);
            } else {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("formId", "er_nobankcard_mb");
                ShowPageUtils.showMobileForm(paramMap, this);
            }
        } else if (key.equalsIgnoreCase("labelap_service1") || key.equalsIgnoreCase("labelap_service")
                || key.equalsIgnoreCase("imageap_service") || key.equalsIgnoreCase("imageap_enterservice")) {
            // 委托报销
            MobileListShowParameter mobileListShowParameter = new MobileListShowParameter();
            mobileListShowParameter.setBillFormId("er_entrustreimburse");
            mobileListShowParameter.setAppId(ER_APP_ID);
            mobileListShowParameter.setHasRight(true);
            mobileListShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            this.getView().showForm(mobileListShowParameter);

        } else if (key.equalsIgnoreCase("flexpanelap")) {
            // 个人年终报告
            ShowPageUtils.showPage(new FormModel("er_my_yearendreport", ResManager.loadKDString("我的2017", "MyViewPage_9", "fi-er-formplugin", new Object[0]), "11"), this);

        } else if (key.equalsIgnoreCase("labelap_personalsetting") || key.equalsIgnoreCase("labelap_personalsetting1")
                || key.equalsIgnoreCase("imageap_personalsetting") || key.equalsIgnoreCase("imageap_enpersonalsetting")) {
            // 个人设置
            parameter.setFormId("er_tripsettingdata_mob");
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setAppId(ER_APP_ID);
            parameter.setCaption(ResManager.loadKDString("设置", "MyViewPage_10", "fi-er-formplugin", new Object[0]));
            this.getView().showForm(parameter);

        } else if (key.equalsIgnoreCase("labelap_helpfeedbackq") || key.equalsIgnoreCase("imageap_enhelpfeedback")
                || key.equalsIgnoreCase("flexpanel_helpfeedback") || key.equalsIgnoreCase("labelap_helpfeedback")) {
            // 帮助与反馈
            parameter.setFormId("er_helpandfeedback_mb");
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setAppId(ER_APP_ID);
            parameter.setCaption(ResManager.loadKDString("帮助与反馈", "MyViewPage_11", "fi-er-formplugin", new Object[0]));
            this.getView().showForm(parameter);
        } else {
            // All remaining keys are resolved through the maps; which map is used depends only on
            // whether some ancestor view is the daily main page.
            boolean result = isDailyExpense(this.getView());
            FormModel formModel = null;
            MainPageModel mainPageModel = null;
            if(result){
                mainPageModel = dailyControlMap.get(key);
            } else {
                mainPageModel = controlMap.get(key);
            }
            // A key found in neither map leaves formModel null, and the click is ignored.
            if (mainPageModel != null) {
                formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(), mainPageModel.getFormType(), mainPageModel.getCallBack(), mainPageModel.getCustomParam());
            }
            if (formModel == null) {
                return;
            }
            String formId = formModel.getFormId();
            // An entry with an empty form id shows a "coming soon" message instead of opening a
            // page.
            if (StringUtils.isEmpty(formId)) {
                this.getView().showMessage(ResManager.loadKDString("敬请期待", "MyViewPage_12", "fi-er-formplugin", new Object[0]));
                return;
            }
            ShowPageUtils.showPage(formModel, this);
        }

    }

    /**
     * Walks up the parent chain recursively, returning true at the first ancestor whose entity id
     * equals "er_mainpage_daily" ignoring case, and false when the chain ends. The view passed in
     * is not itself checked. For example, this page opened from the daily main page has that page
     * as its parent, so the first step returns true.
     */
    private boolean isDailyExpense(IFormView formView) {
        IFormView parentView = formView.getParentView();
        if(parentView == null){
            return false;
        }
        if(StringUtils.equalsIgnoreCase(parentView.getEntityId(),"er_mainpage_daily")){
            return true;
        }
        return isDailyExpense(parentView);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Only close events of the two add-new dialogs are handled; other callbacks just reach the
        // base class.
        if ("er_addNew_dialog".equalsIgnoreCase(e.getActionId()) || "er_addNew_dialog_daily".equalsIgnoreCase(e.getActionId())) {
            // Null return data means the dialog was closed without a choice, and nothing is
            // opened.
            if (e.getReturnData() != null) {
                FormModel formModel = (FormModel) e.getReturnData();
                if (formModel == null) {
                    return;
                }
                String formId = formModel.getFormId();
                if (StringUtils.isEmpty(formId)) {
                    this.getView().showMessage(ResManager.loadKDString("敬请期待", "MyViewPage_12", "fi-er-formplugin", new Object[0]));
                    return;
                }
                FormShowParameter viewFormShowParameter = this.getView().getFormShowParameter();
                // The app id is set on this view's show parameter before the chosen page is
                // opened.
                viewFormShowParameter.setAppId(ER_APP_ID);
                ShowPageUtils.showPage(formModel, this);
            }
        }
    }

}
