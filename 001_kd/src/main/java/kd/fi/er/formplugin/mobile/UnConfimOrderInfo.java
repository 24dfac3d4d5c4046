/*
 * Shows a mobile page for a trip request that still has unconfirmed orders, and lets the user
 * either leave or push the request into a trip reimbursement bill. When the page is created it
 * reads the request number, applier, currency, description and reimburse flag from the custom
 * parameters. It fills the model and embeds a child form that lists the orders in a container. On
 * "btn_reimburse", beforeClick first checks whether the bill can be reimbursed and cancels the
 * click if not. Only if the click is not cancelled does click update the request bill, push it and
 * open the resulting reimbursement bill.
 */
package kd.fi.er.formplugin.mobile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.ConvertReport;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripNotReimbursedOrderUtil;
import kd.fi.er.business.utils.BillRelateUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

public class UnConfimOrderInfo extends AbstractMobFormPlugin {

    private static final Log logger = LogFactory.getLog(UnConfimOrderInfo.class);

    @Override
    public void initialize() {
        super.initialize();
        // Registering both buttons is what makes beforeClick and click receive their events; a
        // button left out here is silently ignored.
        this.addClickListeners("btn_reimburse","btn_later");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> mapCustomParam = showParameter.getCustomParams();

        // Without any of these four keys the page stays empty. currencyId is not part of this
        // check but is still converted to a Long further down.
        if (mapCustomParam.size() == 0 ||
                mapCustomParam.get("isReimburse") == null ||
                mapCustomParam.get("billNo") == null ||
                mapCustomParam.get("applierId") == null ||
                mapCustomParam.get("description") == null ){
            return;
        }

        // billNo, applierId, currencyId and description are cast to String and isReimburse to
        // boolean, so callers must pass these types or the casts fail.
        String billNo = (String)mapCustomParam.get("billNo");
        String applierId = (String) mapCustomParam.get("applierId");
        String currencyId= (String)mapCustomParam.get("currencyId");
        String description= (String)mapCustomParam.get("description");
        boolean isReimburse = (boolean)mapCustomParam.get("isReimburse");

        // Default cost company and cost department are derived from the applier, not from the
        // request bill.
        Map<String,Object> billMap= CoreBaseBillServiceHelper.createNewData(Long.valueOf(applierId));
        IDataModel  model = this.getModel();
        model.setValue("isreimburse",isReimburse);
        model.setValue("applier",Long.valueOf(applierId));
        model.setValue("billno",billNo);
        model.setValue("description",description );
        model.setValue("costcompany", ErCommonUtils.getPk(billMap.get("costcompany")));//预报销+费用承担公司
        model.setValue("costdept",ErCommonUtils.getPk(billMap.get("costdept")));//预报销+费用承担部门
        //组织数据展示到详情页
        initOrderFormPage(billNo,Long.valueOf(currencyId),isReimburse);

    }
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        FormShowParameter showParameter = source.getView().getFormShowParameter();
        // The app id is set for every clicked control, before the key is checked.
        showParameter.setAppId("tra");
        switch (key){
            case "btn_reimburse":
                String billNo = (String)this.getModel().getValue("billno");
                //校验申请单是否已经生成关联报销单，校验是否存在未关联的肆联单
                DynamicObject tripreqbillInfo = BusinessDataServiceHelper.loadSingle("er_tripreqbill", "billno,company,isloan,istravelers,tripentry.id",
                        new QFilter[]{new QFilter("billno", "=",billNo)});
                //已生成关联单
                if (BillRelateUtils.existReimburse(tripreqbillInfo, this.getView())) {
                    evt.setCancel(true);
                    return;
                }
                //未关联肆联单
                List<Object> reqBillList = new ArrayList<>();
                reqBillList.add(tripreqbillInfo);
                String warningStr = TripNotReimbursedOrderUtil.getNotUsedOrderWarningStrByReq(reqBillList);
                if (StringUtils.isNotBlank(warningStr)) {
                    // Cancelling here stops click from running, so the request bill is neither
                    // updated nor pushed.
                    evt.setCancel(true);
                    this.getView().showTipNotification(warningStr);
                    return;
                }

                break;
            default:
                break;
        }
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        IDataModel model = this.getModel();
        switch (key){
            case "btn_later":
                this.getView().close();
                break;
            case "btn_reimburse":
                // The bill number comes from the model field set in afterCreateNewData.
                String billNo = (String)model.getValue("billno");
                //更新出差申请单
                CommonServiceHelper.changeReqBillInfo(model,billNo);

                //执行下推
                IErDao dao = ErDaoFactory.getInstance("er_tripreqbill");
                // The id is looked up by bill number after changeReqBillInfo, so the push starts
                // from the request bill as updated on the line above.
                DynamicObject Obj= dao.queryOne("id" ,  new QFilter("billno", "=", billNo));
                Long billId = Obj.getLong("id");
                ListSelectedRow listSelectedRow = new ListSelectedRow(billId);
                doPush(listSelectedRow);

                break;
            default:
                break;
        }

    }

    private void doPush(ListSelectedRow listSelectedRow) {
        // Pushes exactly one trip request row into the trip reimbursement entity, with a
        // conversion report built so that failures can be described.
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber("er_tripreqbill");
        pushArgs.setTargetEntityNumber("er_tripreimbursebill");
        List<ListSelectedRow> list = new ArrayList<>();
        list.add(listSelectedRow);
        pushArgs.setSelectedRows(list);
        pushArgs.setBuildConvReport(true);
        // Options from the current view are added to the push arguments before
        // ConvertServiceHelper.push runs.
        Push.addPushByBillOption(getView(), pushArgs);
        ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
        // A push that succeeds but yields no cached target page falls through to the failure
        // branch below.
        if (convertResult.isSuccess() && convertResult.getCachePageIds().size() != 0) {
            // Exactly one target page opens directly. With two or more, a mobile bill view only
            // gets a tip, and any other view gets the multi-bill display.
            if (convertResult.getCachePageIds().size() == 1) {
                showTargetBill(this.getView(), listSelectedRow, convertResult, false);
            }else{
                if(this.getView() instanceof MobileBillView){
                    this.getView().showTipNotification(ResManager.loadKDString("移动端不支持一次下推生成多张目标单，请到PC端操作！",
                            "UnConfimOrderInfo_0", "fi-er-formplugin"));
                    return;
                }

                Push.showMultiTargetBills(this.getView(), pushArgs, convertResult, false);
            }
        } else {
            // A list view only gets a generic message ("execute" + "push" + "failed"), not the
            // report details.
            if(this.getView() instanceof MobileListView){
                this.getView().showErrorNotification(String.format("%1$s%2$s%3$s",
                        ResManager.loadKDString("执行", "UnConfimOrderInfo_1", "fi-er-formplugin"),
                        "push", ResManager.loadKDString("失败，请保证执行条件成立！",
                                "UnConfimOrderInfo_2", "fi-er-formplugin")));
                return;
            }
            if(this.getView() instanceof MobileFormView){
                List<ConvertReport> reports = convertResult.getReports();
                // Only the first report's fail message is shown, although the full message of that
                // report is also logged. With no reports, the overall result message is shown
                // instead.
                if(reports.size() > 0 ){
                    logger.info("reports.size()"+reports.get(0).getMessage());
                    this.getView().showErrorNotification(String.format("%1$s%2$s",
                            ResManager.loadKDString("执行操作失败: ",
                                    "UnConfimOrderInfo_3", "fi-er-formplugin"),
                            reports.get(0).getFailMessage()));
                }else{
                    this.getView().showErrorNotification(String.format("%1$s%2$s",
                            ResManager.loadKDString("执行操作失败: ",
                                    "UnConfimOrderInfo_3", "fi-er-formplugin"),
                            convertResult.getMessage()));
                }
            }else{
                // Views that are neither list nor form views show the full conversion report.
                Push.showReport(this.getView(), pushArgs, convertResult);
            }
        }
    }

    /**
     * Opens the single pushed reimbursement bill in add-new status, reading its data from the page
     * cached by the push.
     */
    private void showTargetBill(IFormView view, ListSelectedRow listSelectedRow, ConvertOperationResult convertResult, boolean showReport) {
        FormShowParameter showParameter = new MobileBillShowParameter();
        // Reloads only the company of the source request, using the selected row's primary key, so
        // the reimbursement layout can be chosen per company.
        DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(convertResult.getSourceEntityNumber(), "company", new QFilter[]{new QFilter("id", "=", listSelectedRow.getPrimaryKeyValue())});
        DynamicObject company = sourceBill.getDynamicObject("company");
        String formId ;
        // The comparison ignores case. Any reimburse type other than "card", including a blank
        // one, opens the grid form "er_tripreim_grid_mb", and only "card" opens
        // "er_tripreimbursebill_mob".
        if (!StringUtils.equalsIgnoreCase("card", SystemParamterUtil.getTripReimburseType(ErCommonUtils.getPk(company)))){
            formId = "er_tripreim_grid_mb";
        }else{
            formId = "er_tripreimbursebill_mob";
        }
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setAppId("18XD+/5EDN8X");//移动端报销单所在应用
        showParameter.setHasRight(true);
        showParameter.setStatus(OperationStatus.ADDNEW);
        // ConvertTrackerEdit is attached to the opened bill, and showreport is passed as the
        // string "true" or "false".
        showParameter.addCustPlugin("kd.bos.form.plugin.botp.ConvertTrackerEdit");
        showParameter.getCustomParams().put("showreport", String.valueOf(showReport));
        ((BillShowParameter)showParameter).setCachePageId(convertResult.getCachePageIds().get(0));
        // The whole conversion result is serialized into the calling view's page cache under
        // "ConvertOperationResult" before the form is shown.
        String resultJson = SerializationUtils.toJsonString(convertResult);
        IPageCache pageCache = view.getService(IPageCache.class);
        pageCache.put("ConvertOperationResult", resultJson);
        view.showForm(showParameter);
    }

    /**
     * 详情页信息呈现 Tab 方式
     * @param oaBillNum 出差申请单编号
     */
    private void initOrderFormPage(final String oaBillNum ,Long currencyId, boolean isReimburse) {
        // The child form is opened in view status inside the "flex_triporder" container of this
        // page. It receives the bill number, currency id and reimburse flag as custom parameters.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("er_triporderinfo_m");
        showParameter.setParentFormId("er_unconfirmbillinfo");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flex_triporder");
        showParameter.setStatus(OperationStatus.VIEW);
        Map<String, Object> orderInfoMap = new HashMap<>();
        orderInfoMap.put("billNo", oaBillNum);//用innercontainer实现parent和childform关联
        orderInfoMap.put("currencyId", currencyId);//用innercontainer实现parent和childform关联
        orderInfoMap.put("isReimburse", isReimburse);//用innercontainer实现parent和childform关联
        showParameter.setCustomParams(orderInfoMap);
        this.getView().showForm(showParameter);
    }
}
