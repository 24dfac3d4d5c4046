/*
 * Drives a mobile trip report page: afterCreateNewData embeds the timeline form, clears the entry
 * grid and refills it from TripReportUtil's ordered list, toggling between a people list and an
 * empty placeholder. Clicks on the focused row's on/off buttons toggle praise and update scores
 * through IntegralServiceHelper; clicks on mapped buttons open pages from a static key-to-page
 * map, picking the daily variant when an er_mainpage_daily view is above this one. The group chat
 * label opens a chat dialog with parallel open-id and city lists, and closedCallBack forwards
 * results from the add-new and group chat dialogs.
 */
package kd.fi.er.formplugin.mobile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.IntegralServiceHelper;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.util.TripReportUtil;
import kd.fi.er.model.FormModel;
import kd.fi.er.model.MainPageModel;

import org.apache.commons.lang.StringUtils;

public class TripReportMobileEdit extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener, TabSelectListener {

    private static Log logger = LogFactory.getLog(TripReportMobileEdit.class);

    /**
     * Control key to the page opened on click; a null value still registers the key as clickable
     * but opens nothing from the map.
     */
    protected static final Map<String, MainPageModel> controlMap = new HashMap();
    protected static final Map<String, MainPageModel> dailyControlMap = new HashMap();

    protected static final String ENTRY_NAME = "entryentity";
    protected static final String NOBODY_FLEX = "nobody_flex";
    protected static final String ONEBUTTON_FLEX = "onebutton_flex";

    static {

        controlMap.put("buttonswitch",
                new MainPageModel("er_timeline", ResManager.loadKDString("个人足迹",
                        "TripReportMobileEdit_0", "fi-er-formplugin"), "5"));

        controlMap.put("floatbuttonap",
                new MainPageModel("er_addNew_dialog",
                        ResManager.loadKDString("新增", "TripReportMobileEdit_1", "fi-er-formplugin"),
                        "5", true));
        controlMap.put("labelap1", null); //暂时占位
        // The daily map starts as a full copy and only the add-new button is repointed to the
        // daily dialog, so both maps share one key set.
        dailyControlMap.putAll(controlMap);
        dailyControlMap.put("floatbuttonap",
                new MainPageModel("er_addNew_dialog_daily",
                        ResManager.loadKDString("新增", "TripReportMobileEdit_1", "fi-er-formplugin"),
                        "5", true));

    }

    @Override
    public void initialize() {
        Tab tab = (Tab) getControl("tabap");
        tab.addTabSelectListener(this);

        // Registering only controlMap keys also covers the daily map, since both maps hold the
        // same keys.
        Set<String> controlIdSet = controlMap.keySet();
        String[] controlIds = controlIdSet.toArray(new String[controlIdSet.size()]);
        this.addClickListeners(controlIds);

        this.addClickListeners(new String[]{"on", "off"});
    }

    @Override
    public void click(EventObject evt) {

        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // labelap1 opens the group chat and then still goes through the praise and map steps
        // below; its null map entry means nothing else opens.
        if ("labelap1".equals(key)) { //群聊
            toGroupChat();
        }

        IDataModel model = this.getModel();
        AbstractGrid grid = (AbstractGrid) this.getView().getControl(ENTRY_NAME);
        // A focus row of -1 means no entry row is selected, so no praise change is made.
        int index = grid.getEntryState().getFocusRow();
        if (index != -1) {
            RequestContext requestContext = RequestContext.get();
            // Both ids are parsed before the switch for every clicked key, so a focused row with a
            // missing or non-numeric userid throws even when a page button was clicked.
            Long curUserId = Long.parseLong(requestContext.getUserId());
            Long userId = Long.parseLong(model.getValue("userid", index).toString());
            switch (key) {
                // on clears the row's praise flag to 0 and removes the praise records; off sets it
                // to 1 and inserts them, each paired with a score update for the praised user.
                case "on":
                    model.setValue("ispraise", "0", index);
                    IntegralServiceHelper.deletePraiseRecord(curUserId, userId);
                    IntegralServiceHelper.insertUserScore(userId, 0, false, true);
                    IntegralServiceHelper.deletePraiseIntegralRercord(userId);
                    break;
                case "off":
                    model.setValue("ispraise", "1", index);
                    IntegralServiceHelper.insertPraiseRecord(curUserId, userId);
                    IntegralServiceHelper.insertUserScore(userId, 0, true, false);
                    IntegralServiceHelper.insertPraiseIntegralRercord(userId);
                    break;
                default:
                    break;
            }
        }
        // The view is refreshed on every click, whether or not the praise flag changed.
        this.getView().updateView();

        FormModel formModel = null;

        boolean result = isDailyExpense(this.getView());
        MainPageModel mainPageModel = null;
        if (result) {
            mainPageModel = dailyControlMap.get(key);
        } else {
            mainPageModel = controlMap.get(key);
        }
        if (mainPageModel != null) {
            formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(), mainPageModel.getFormType(), mainPageModel.getCallBack().booleanValue(), mainPageModel.getCustomParam());
        }

        // Keys with no non-null map entry, including on, off and labelap1, stop here after the
        // refresh.
        if (formModel == null) {
            return;
        }

        String formId = formModel.getFormId();

        // A mapped page with an empty form id shows the localized placeholder message instead of
        // opening a form.
        if (StringUtils.isEmpty(formId)) {
            this.getView().showMessage(ResManager.loadKDString("敬请期待", "TripReportMobileEdit_2", "fi-er-formplugin"));
        } else {
            ShowPageUtils.showPage(formModel, this);
        }
    }

    /**
     * Recurses up the parent chain with a case-insensitive match on er_mainpage_daily; it returns
     * false once a view has no parent.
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
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        IDataModel thisModel = getModel();
        IFormView view = getView();

        // The timeline form is embedded before the grid is rebuilt, whatever the list contents.
        initTimeLineTab();
        int peopleListCount = thisModel.getEntryRowCount(ENTRY_NAME);
        if (peopleListCount > 0) {
            // rows shift up after each delete, so always remove the first one
            for (int i = 0; i < peopleListCount; i++) {
                thisModel.deleteEntryRow(ENTRY_NAME, 0);
            }
        }

        TripReportUtil tripReportUtil = new TripReportUtil();
        List<Map<String, String>> orderedList = tripReportUtil.getOrderedList(Boolean.TRUE);
        String description = "";
        if (!orderedList.isEmpty()) {
            for (int i = 0; i < orderedList.size(); i++) {
                // Rows are appended to an entry just emptied, so the new row's index equals the
                // loop index i.
                thisModel.createNewEntryRow(ENTRY_NAME);
                thisModel.setValue("userid", orderedList.get(i).get("userID"), i);
                thisModel.setValue("textfield_name", orderedList.get(i).get("textfield_name"), i);
                thisModel.setValue("textfield_city", orderedList.get(i).get("textfield_city"), i);
                thisModel.setValue("picturefield", orderedList.get(i).get("picturefield"), i);
                description = orderedList.get(i).get("description");
                // Descriptions longer than 15 characters become their first 15 plus three dots,
                // e.g. 20 characters give 18; exactly 15 are kept whole, and a null description
                // throws here.
                description = description.length() > 15 ? description.substring(0, 15) + "..." : description;
                thisModel.setValue("description", description, i);
                logger.info("yzj chat information: name: " + orderedList.get(i).get("textfield_name") + " openid: " + orderedList.get(i).get("useropenid"));

                // The isPraise value must be numeric text, otherwise parseInt throws and the
                // remaining rows are not filled.
                int isPraise = Integer.parseInt(orderedList.get(i).get("isPraise"));
                thisModel.setValue("ispraise", isPraise, i);

            }

            //显示总共多少人
            Label totalamount = (Label) getView().getControl("label_number");
            // The count label shows how many people were listed, one per row.
            totalamount.setText(orderedList.size() + "");

            //nobody不可见
            view.setVisible(false, NOBODY_FLEX);
            //entity可见
            view.setVisible(true, ENTRY_NAME);
        } else {
            // With an empty list the placeholder is shown and both the grid and the group chat
            // button are hidden.
            view.setVisible(true, NOBODY_FLEX);
            view.setVisible(false, ENTRY_NAME);
            //群聊隐藏
            view.setVisible(false, ONEBUTTON_FLEX);
        }
    }

    /**
     * Opens er_timeline in view mode inside the flex_timeline container, with er_trip_report set
     * as parent form id.
     */
    private void initTimeLineTab() {

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("er_timeline");
        showParameter.setParentFormId("er_trip_report");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flex_timeline");
        showParameter.setStatus(OperationStatus.VIEW);

        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        // Both add-new dialogs (the daily one too) must return a FormModel. Any other return type
        // fails on the cast.
        if ("er_addNew_dialog".equalsIgnoreCase(actionId) || "er_addNew_dialog_daily".equalsIgnoreCase(actionId)) {
            if (e.getReturnData() != null) {
                FormModel formModel = (FormModel) e.getReturnData();

                if (formModel == null) {
                    return;
                }

                String formId = formModel.getFormId();

                if (StringUtils.isEmpty(formId)) {
                    this.getView().showMessage(ResManager.loadKDString("敬请期待", "TripReportMobileEdit_2", "fi-er-formplugin"));
                } else {
                    ShowPageUtils.showPage(formModel, this);
                }
            }
        } else if ("er_groupchat_dialog".equals(actionId)) {
            // Only the three known return types show a message; any other returned value is
            // ignored.
            if (e.getReturnData() != null) {
                String type = e.getReturnData().toString();
                if (type.equals("citydinnerpart")) {
                    this.getView().showMessage(ResManager.loadKDString("同城约饭test", "TripReportMobileEdit_3", "fi-er-formplugin"));
                } else if (type.equals("handoutredenvelope")) {
                    this.getView().showMessage(ResManager.loadKDString("发红包test", "TripReportMobileEdit_4", "fi-er-formplugin"));
                } else if (type.equals("chat")) {
                    this.getView().showMessage(ResManager.loadKDString("闲聊test", "TripReportMobileEdit_5", "fi-er-formplugin"));
                }
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent event) {

    }

    /**
     * Collects each listed person's open id and city into two lists at matching indexes, so
     * element i of both belongs to the same person, and passes them to the chat dialog.
     */
    public void toGroupChat() {
        Map<String, Object> customParam = new HashMap<>();
        TripReportUtil tripReportUtil = new TripReportUtil();
        List<Map<String, String>> orderedList = tripReportUtil.getOrderedList(Boolean.FALSE);
        List<String> user_openid_list = new ArrayList<>(orderedList.size());
        List<String> user_city_list  = new ArrayList<>(orderedList.size());
        for (int i = 0; i < orderedList.size(); i++) {
            user_openid_list.add(i, orderedList.get(i).get("useropenid"));
            user_city_list.add(i, orderedList.get(i).get("textfield_city"));
        }
        customParam.put("user_openid_list", user_openid_list);
        customParam.put("user_city_list", user_city_list);

        // The callback flag is true, and closedCallBack reacts to the er_groupchat_dialog action
        // id.
        FormModel formModel = new FormModel("er_groupchat_dialog", ResManager.loadKDString("报告", "TripReportMobileEdit_6", "fi-er-formplugin"), "5", true, customParam);
        ShowPageUtils.showPage(formModel, this);
    }
}
