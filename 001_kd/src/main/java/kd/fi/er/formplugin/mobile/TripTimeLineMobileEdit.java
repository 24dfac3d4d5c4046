/*
 * Mobile travel timeline page. During initialize it registers click listeners for every key in
 * controlMap and counts the current user's trip request bills in statuses E, F, G or I. If the
 * user has any, it shows the timeline panel and embeds an iframe loading timeline/timeline.html
 * for that user; otherwise it shows the no-record panel. A button click looks up its key in
 * dailyControlMap when any ancestor view is er_mainpage_daily, and in controlMap otherwise, then
 * opens the mapped form. When one of the two add-new dialogs closes, closedCallBack opens the form
 * it returned.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.externalsystem.Base64UrlParameters;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;
import kd.fi.er.model.MainPageModel;

import org.apache.commons.lang.StringUtils;

/**
 * 处理商旅集成的timeline相关逻辑
 */
public class TripTimeLineMobileEdit extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {
  private static Log logger = LogFactory.getLog(TripTimeLineMobileEdit.class);
  // 存储按钮与页面关系的MAP
  protected static final Map<String, MainPageModel> controlMap = new HashMap<>();
  /**
   * Has the same keys as controlMap and differs only in the floatbuttonap form,
   * er_addNew_dialog_daily; because listeners come from controlMap's keys, the shared keys are
   * what let these entries receive clicks.
   */
  protected static final Map<String, MainPageModel> dailyControlMap = new HashMap<>();

  static {
    controlMap.put("buttonswitch", new MainPageModel("er_trip_report",
        ResManager.loadKDString("足迹", "TripTimeLineMobileEdit_0", "fi-er-formplugin", new Object[0]),
        "5"));
    controlMap.put("buttonshare", new MainPageModel("er_tripshare",
        ResManager.loadKDString("分享", "TripTimeLineMobileEdit_1", "fi-er-formplugin", new Object[0]),
        "13"));
    // Only this entry uses the four-argument MainPageModel constructor; closedCallBack reacts to
    // action ids with the same names as this dialog and its daily variant.
    controlMap.put("floatbuttonap", new MainPageModel("er_addNew_dialog",
        ResManager.loadKDString("新增", "TripTimeLineMobileEdit_2", "fi-er-formplugin", new Object[0]),
        "5", true));


    dailyControlMap.put("buttonswitch", new MainPageModel("er_trip_report",
        ResManager.loadKDString("足迹", "TripTimeLineMobileEdit_0", "fi-er-formplugin", new Object[0]),
        "5"));
    dailyControlMap.put("buttonshare", new MainPageModel("er_tripshare",
        ResManager.loadKDString("分享", "TripTimeLineMobileEdit_1", "fi-er-formplugin", new Object[0]),
        "13"));
    dailyControlMap.put("floatbuttonap", new MainPageModel("er_addNew_dialog_daily",
            ResManager.loadKDString("新增", "TripTimeLineMobileEdit_2", "fi-er-formplugin", new Object[0]),
            "5", true));
  }

  @Override
  public void initialize() {
    Set<String> controlIdSet = controlMap.keySet();
    String[] controlIds = controlIdSet.toArray(new String[controlIdSet.size()]);

    this.addClickListeners(controlIds);

    IFormView view = this.getView();
    Long currentUser = this.getCurrentUser();
    //获取当前用户已提交的出差申请单个数
    int tripReqBillCount = this.getTripReqBillCount(currentUser);
    // Exactly one of the two panels is visible: the timeline when the count is above zero, the
    // no-record panel otherwise.
    if (tripReqBillCount > 0) {
      view.setVisible(false, new String[]{"norecordflex"});
      view.setVisible(true, new String[]{"timelineflex"});
      this.setHtmlContent(currentUser);
    } else {
      view.setVisible(false, new String[]{"timelineflex"});
      view.setVisible(true, new String[]{"norecordflex"});
    }

  }

  private void setHtmlContent(Long currentUser){
    RequestContext requestContext = RequestContext.get();
    String fullContextPath = requestContext.getClientFullContextPath();
    Base64UrlParameters base64UrlParameters = new Base64UrlParameters();
    String base64_host_url = base64UrlParameters.encodeUrl(fullContextPath);
    // The relative path is appended directly to the context path with no separator added; name
    // carries the numeric user id, and hosturl carries the context path Base64-encoded by
    // Base64UrlParameters.
    String url = fullContextPath + "timeline/timeline.html?name=" + currentUser + "&hosturl=" + base64_host_url;
    String contentStr = this.getContentStr(url);
    Html htmlap = this.getControl("htmlap");
    htmlap.setConent(contentStr);
  }

  @Override
  public void click(EventObject evt) {
    FormModel formModel = null;
    Control control = (Control) evt.getSource();
    String key = control.getKey();
    // 是否从日常报销首页打开
    boolean result = isDailyExpense(this.getView());
    MainPageModel mainPageModel = null;
    if(result){
      // Keys missing from the chosen map leave mainPageModel null, and the click then does
      // nothing.
      mainPageModel = this.dailyControlMap.get(key);
    }else{
      mainPageModel = this.controlMap.get(key);
    }
    if (mainPageModel != null) {
      formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(),
          mainPageModel.getFormType(), mainPageModel.getCallBack(), mainPageModel.getCustomParam());
    }
    if (formModel == null) {
      return;
    }
    // 显示页面公共方法
    ShowPageUtils.showPage(formModel, this);

  }
  
  /**
   * Checks only ancestors, not the starting view: it walks getParentView upward and returns true
   * at the first entity id equal to er_mainpage_daily (ignoring case), or false at the root.
   */
  private boolean isDailyExpense(IFormView formView) {
    IFormView parentView= formView.getParentView();
    if(parentView == null){
      return false;
    } else if (StringUtils.equalsIgnoreCase(parentView.getEntityId(), "er_mainpage_daily")) {
      return true;
    }else{
      return isDailyExpense(parentView);
    }
  }

  /**
   * Wraps the URL in a scrollable div whose iframe fills the width, with touch scrolling on
   * WebKit.
   */
  private String getContentStr(String url){
    return "<div style='width:100%;height:auto; overflow: scroll; -webkit-overflow-scrolling: touch;'>" +
        "<iframe name='iframe1' id='iframe1' style='width:100%;height:100%;border:none;' src='" + url + "' ></iframe>" +
        "</div>";
  }

  /**
   * Throws NumberFormatException when the context user id is not numeric.
   */
  private Long getCurrentUser() throws NumberFormatException {
    RequestContext requestContext = RequestContext.get();
    return Long.valueOf(requestContext.getUserId());
  }

  /**
   * Counts the bills where the user is applier_Id and billstatus is E, F, G or I; any failure is
   * logged and rethrown as a KDException whose message is the localized prefix followed by the
   * cause's message.
   */
  private int getTripReqBillCount(Long currentUser){
    int result = 0;
    try {
      //获取当前出差人已提交、审批通过的差旅申请单
      IErDao erDao = ErDaoFactory.getInstance("er_tripreqbill");
      QFilter[] qFilters = new QFilter[]{
          new QFilter("applier_Id", "=", currentUser),
          new QFilter("billstatus", "in", new String[]{"E", "F", "G", "I"})
      };
      DynamicObject[] dynamicObjects = erDao.query(qFilters);
      result = dynamicObjects.length;
    } catch (Exception e) {
      logger.error(e);
      throw new KDException(String.format("%1$s%2$s", ResManager.loadKDString("获取出差申请单错误：", "TripTimeLineMobileEdit_3", "fi-er-formplugin", new Object[0]), e.getMessage()));
    }
    return result;
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent e) {
    String actionId = e.getActionId();
    // Only the two add-new dialogs are handled; for them, no returned FormModel means nothing
    // happens, and an empty form id shows a localized notice instead of opening a page.
    if ("er_addNew_dialog".equalsIgnoreCase(actionId) || "er_addNew_dialog_daily".equalsIgnoreCase(actionId)){
      if (e.getReturnData() == null) return;
      FormModel formModel = (FormModel) e.getReturnData();
      if(formModel == null) return;
      String formId = formModel.getFormId();
      if (StringUtils.isEmpty(formId)) {
        this.getView().showMessage(ResManager.loadKDString("敬请期待",
            "TripTimeLineMobileEdit_4", "fi-er-formplugin", new Object[0]));
        return;
      }
      // The app id is changed on this view's own show parameter before the returned form is shown.
      FormShowParameter viewFormShowParameter = this.getView().getFormShowParameter();
      //切换appId
      viewFormShowParameter.setAppId("18XD+/5EDN8X");
      // 显示页面公共方法
      ShowPageUtils.showPage(formModel, this);
    }
  }
}
